/*
 * Callback that receives the view and the string of a tapped text link.
 */
package com.welmera.util;

import android.view.View;

public interface TextLinkClickListener {
    void onTextLinkClick(View textView, String clickedString);
}
