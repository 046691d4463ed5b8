/*
 * Collects stateless helpers used across screens. Relative times pick the largest whole unit of an
 * elapsed gap. The shift checks parse "hh:mma" strings of the kind updateTime writes. The expand
 * and collapse animations change a view's layout height frame by frame. The geocoding and dialog
 * helpers wrap platform classes, so failures come back as null or a dismissable alert.
 */
package com.welmera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.welmera.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: alerts, relative times, image loading and decoding,
 * dialogs, animations, time-of-day checks, geocoding and input filters.
 */
public class Utils {

    private static final String TAG = "Utils";

    /** The format of the server's date-time strings ("created", "current_time"). */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Months count as 30 days and years as 365, so these ages are approximate.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * Relative age of createdMillis measured against the server's current time, a date string in
     * dateFormat; the device clock is used when that string does not parse.
     */
    public static String getBeforeTime(long createdMillis, Context context, String serverCurrentTime) {
        long now;
        try {
            // A null or malformed server time throws here and falls back to the device clock
            // instead of failing.
            now = dateFormat.parse(serverCurrentTime).getTime();
        } catch (Exception e) {
            now = System.currentTimeMillis();
        }
        // A created time later than now gives a negative gap, shown as "just now".
        return relativeTime(now - createdMillis);
    }

    /**
     * Relative age of createdMillis measured against currentMillis, both epoch milliseconds as
     * strings.
     */
    public static String getBeforeTimewithcurrent(String createdMillis, Context context, String currentMillis) {
        // Non-numeric input throws NumberFormatException to the caller.
        return relativeTime(Long.parseLong(currentMillis) - Long.parseLong(createdMillis));
    }

    /**
     * Uses the first unit the gap is under and truncates. Example: 5,400,000 ms (90 minutes) is at
     * least HOUR, so 5,400,000 / 3,600,000 = 1 gives "1 hour ago". Likewise 45 days gives "1 month
     * ago".
     */
    private static String relativeTime(long diff) {
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return plural(diff / MINUTE, "minute");
        } else if (diff < DAY) {
            return plural(diff / HOUR, "hour");
        } else if (diff < MONTH) {
            return plural(diff / DAY, "day");
        } else if (diff < YEAR) {
            return plural(diff / MONTH, "month");
        }
        return plural(diff / YEAR, "year");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    /**
     * OK alert showing message. The OK button calls listener.onPositiveButtonClick when a listener
     * is given.
     */
    public static void showAlertDialogBox(Context context, String message, final AlertDialogButtonClickListenr listener) {
        // Not cancelable, so back and outside taps do nothing and the listener runs only through
        // OK.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the callback, and a null listener just
                        // closes it.
                        if (listener != null) {
                            listener.onPositiveButtonClick();
                        }
                    }
                })
                .show();
    }

    public static void showServerErrorOKAlertDialog(Context context, AlertDialogButtonClickListenr listener) {
        showAlertDialogBox(context, context.getString(R.string.error_server_message), listener);
    }

    public static void showInternetErrorOKAlertDialog(Context context) {
        showAlertDialogBox(context, context.getString(R.string.error_no_internet_message), null);
    }

    public static boolean isOnline(Context context) {
        return Config.isConnectingToInternet(context);
    }

    /**
     * Loads url into imageView with Glide, showing progressBar until the load succeeds or fails.
     */
    public static void imageLoadWithGlide(Context context, String url, ImageView imageView, final ProgressBar progressBar) {
        // Both callbacks hide the bar and return false, so Glide still puts the image, or its
        // error handling, into the view.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * The display size in pixels as {width, height}.
     */
    public static int[] getScreenSize(Context context) {
        // The values follow the current orientation, so width and height swap when the device
        // rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Decodes file sampled down by a power of two while staying at least reqWidth x reqHeight.
     * Null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubles while both halved sides stay at or above the request. Example: 4000x3000 with a
        // 1000x1000 request stops at 2, because 3000 / 4 = 750 falls below 1000, so about
        // 2000x1500 is decoded.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
    }

    /**
     * An untitled dialog showing layoutRes, opening and closing with animationStyle.
     */
    public static Dialog dialogview(Context context, int layoutRes, int animationStyle) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        return dialog;
    }

    /**
     * Shows v, growing it from height 0 to its measured height.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Starting at height 0 before showing avoids a frame at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: target 300 px at time 0.5 gives 150 px; the last frame returns to
                // WRAP_CONTENT so the view can resize with its content later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        a.setInterpolator(new LinearInterpolator());
        v.startAnimation(a);
    }

    /**
     * Shrinks v from its measured height and leaves it GONE.
     */
    public static void collapse(final View v) {
        // Uses the height from the last measure, so a view never laid out collapses from 0.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The last frame hides the view without resetting its layout height, which
                    // keeps the previous frame's small value until expand sets it again.
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        a.setInterpolator(new LinearInterpolator());
        v.startAnimation(a);
    }

    /**
     * Writes the time of day as "hh:mma", for example "09:30PM".
     */
    public static void updateTime(int hour, int minute, TextView textView) {
        Calendar cal = Calendar.getInstance();
        // Only hour and minute are set; the date comes from today, and seconds do not appear in
        // the output.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        String time = new SimpleDateFormat("hh:mma", Locale.getDefault()).format(cal.getTime());
        // Locales that write the AM/PM marker with dots are reduced to the undotted forms; other
        // markers pass through unchanged.
        time = time.replace("a.m.", "am").replace("p.m.", "pm").replace("A.M.", "AM").replace("P.M.", "PM");
        textView.setText(time);
    }

    /**
     * True when the "hh:mma" time to is later than from.
     */
    public static boolean dateisgreater(String from, String to, int mode) {
        Date fromTime = parseTime(from);
        Date toTime = parseTime(to);
        // Both times parse onto the same day, so a range running past midnight, such as "11:00PM"
        // to "01:00AM", is never greater; an unparseable time also gives false.
        return fromTime != null && toTime != null && toTime.after(fromTime);
    }

    /**
     * Checks the second shift against the first, all "hh:mma" times. Mode 1: shift 2 starts after
     * shift 1 ends. Mode 2: shift 2 ends after it starts.
     */
    public static boolean dateisgreaterTwo(String shift1To, String shift1From, String shift2To, String shift2From, int mode) {
        if (mode == 1) {
            return dateisgreater(shift1To, shift2From, 0);
        }
        // Any mode other than 1 runs the mode 2 check.
        return dateisgreater(shift2From, shift2To, 0);
    }

    private static Date parseTime(String time) {
        try {
            // A new formatter is made per call in the default locale, so the AM/PM text must match
            // that locale's markers.
            return new SimpleDateFormat("hh:mma", Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Forward-geocodes address; null when it cannot be found.
     */
    public static LatLng getLocationFromAddress(Context context, String address) {
        try {
            // Asks for at most one match; IOException and any other failure are logged and give
            // null.
            List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address location = addresses.get(0);
            return new LatLng(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public static boolean isValidPhoneNumber(String number) {
        // Matches the whole string against Android's general phone pattern, not any country's
        // numbering rules.
        return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches();
    }

    public static void hideVirtualKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token the keyboard is
            // tied to.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A short grow-and-return scale about the view's centre, as tap feedback.
     */
    public static Animation getPopAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        // One reverse repeat grows the view to 130% in 150 ms, then shrinks it back over another
        // 150 ms.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Rejects inserted text that contains a surrogate char, which covers emoji outside the Basic
     * Multilingual Plane.
     */
    public static InputFilter getEditTextFilterEmoji() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int index = start; index < end; index++) {
                    if (Character.getType(source.charAt(index)) == Character.SURROGATE) {
                        // Returning "" drops the whole inserted text, so a paste with one emoji
                        // loses its other characters too; returning null accepts the text
                        // unchanged.
                        return "";
                    }
                }
                return null;
            }
        };
    }
}
