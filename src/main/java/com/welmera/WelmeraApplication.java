/*
 * Initializes the shared Universal Image Loader instance with its default configuration when the
 * process starts.
 */
package com.welmera;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: sets up Universal Image Loader, which the adapters and screens use
 * through ImageLoader.getInstance(), before any screen starts.
 */
public class WelmeraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The default configuration is built from the application context; init runs once per
        // process.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
