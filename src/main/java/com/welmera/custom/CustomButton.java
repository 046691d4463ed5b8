/*
 * Button subclass with only the XML-inflation constructor, so it can be declared in layouts but
 * not built from code with a bare Context.
 */
package com.welmera.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used in the app's layouts; it adds nothing to Button.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
