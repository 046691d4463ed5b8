/*
 * Builds its whole content in code: a horizontal, vertically centred LinearLayout padded 16dp on
 * every side, holding a ProgressBar and, after it, a TextView when a message is given. Everything
 * happens in the constructor, so the dialog is ready to show once it has been created.
 */
package com.welmera.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Untitled modal dialog showing an indeterminate spinner beside a message. An empty message shows
 * the spinner alone.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16dp converted to pixels for the screen density, e.g. 32 px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(new ProgressBar(context));
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(message);
            // Left padding only, to separate the text from the spinner.
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
        }
        setContentView(layout);
    }
}
