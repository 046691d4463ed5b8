/*
 * Supplies ViewPager pages that each show one image from mItems. instantiateItem inflates a page
 * and fills its image: items with an empty id are shown from a local URI, and the others are
 * loaded from imageUri while the page's progress bar shows. It then adds the page to the pager.
 * The page view itself is the key returned to the pager, so isViewFromObject compares identity and
 * destroyItem removes that same view.
 */
package com.welmera.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welmera.AddBusinessActivity;
import com.welmera.R;
import com.welmera.bean.ImageUris;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CustomAdapter extends PagerAdapter {

    Context context;
    public ArrayList<ImageUris> mItems;
    private ImageLoader imageloader;
    public ProgressBar progressImageAdapter;

    public CustomAdapter(Context context, ArrayList<ImageUris> mItems) {
        this.context = context;
        this.mItems = mItems;
        this.imageloader = ImageLoader.getInstance();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Casting context needs an Activity; any other Context type throws ClassCastException
        // here.
        View mItemView = ((Activity) context).getLayoutInflater().inflate(
                R.layout.imageslider_items, container, false);
        ImageView imageView = (ImageView) mItemView.findViewById(R.id.
                imageView);
        // This public field is overwritten on every page made, so it refers to the bar of the page
        // most recently instantiated, which may be a neighbour of the one on screen.
        progressImageAdapter = (ProgressBar) mItemView.findViewById(R.id.progressImageAdapter);

        // Items without an id are local images not yet uploaded
        if (mItems.get(position).id.isEmpty()) {
            imageView.setImageURI(null);
            // A URI equal to AddBusinessActivity.uri_name (ignoring case) is set directly. Other
            // local items are decoded from their file path, sampled down while both sides stay at
            // least the screen's shorter side (in either orientation), and a file that fails to
            // decode leaves the image empty.
            if ((Uri.parse(mItems.get(position).imageUri).toString().equalsIgnoreCase(AddBusinessActivity.uri_name.toString()))) {
                imageView.setImageURI(Uri.parse(mItems.get(position).imageUri));
            } else {
                final String path = Uri.parse(mItems.get(position).imageUri).getPath();
                int[] screen = Utils.getScreenSize(context);
                // Example: a 1080 x 1920 screen gives side 1080, passed as both the width and the
                // height bound.
                int side = Math.min(screen[0], screen[1]);
                Bitmap bitmap = Utils.decodeFile(new File(path), side, side);
                imageView.setImageBitmap(bitmap);
            }
        } else {
            // Items with an id are loaded from imageUri with this page's progress bar.
            Utils.imageLoadWithGlide(this.context, mItems.get(position).imageUri, imageView, progressImageAdapter);
        }
        ((ViewPager) container).addView(mItemView);
        return mItemView;

    }


    @Override
    public int getCount() {
        // The page count follows mItems directly.
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so only the same instance matches.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
