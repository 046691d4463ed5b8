/*
 * Subclasses TextView with only the constructor that layout inflation calls, adding no drawing,
 * state or behaviour of its own.
 */
package com.welmera.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView meant to carry clickable links (see TextLinkClickListener); callers only create it.
 */
public class LinkEnabledTextView extends TextView {

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
