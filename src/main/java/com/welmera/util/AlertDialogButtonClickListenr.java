/*
 * Callback pair for the positive and negative buttons of an alert dialog.
 */
package com.welmera.util;

public interface AlertDialogButtonClickListenr {
    public void onPositiveButtonClick();
    public void onNegativeButtonClick();
}
