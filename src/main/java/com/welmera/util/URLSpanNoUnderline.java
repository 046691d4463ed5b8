/*
 * Clickable span that draws its text without an underline. Its onClick does nothing, so a tap has
 * no effect of its own.
 */
package com.welmera.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class URLSpanNoUnderline extends ClickableSpan {
    String clicked;

    public URLSpanNoUnderline(String string) {
        clicked = string;
    }

    @Override
    public void onClick(View tv) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

}
