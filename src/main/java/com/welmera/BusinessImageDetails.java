/*
 * Shows one business image passed in by the launching Intent, with its like and comment counts,
 * and lets the user like it, open the comment or like list, report it, or share it as a link.
 * onCreate reads the "image", "imagegallery" and "position" extras, binds the views and calls
 * showData. showData is called again after every change (a like response, a returned comment
 * screen) to redraw the counts, icon states and, for visitor images, the uploader's name and
 * picture. One onClick switch serves both the screen's views and the report dialog's rows, so the
 * dialog must be built by initializeDialogData before its rows can be clicked. On back, the
 * possibly updated image goes back to the caller with its position.
 */
package com.welmera;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.custom.CustomTextView;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessImageDetails extends ActionBarActivity implements View.OnClickListener {

    private ImageView navigation_back_button, menuicon, reportimage;
    private ImageView likeimage, profile_image;
    private TextView navigation_title;
    private CustomTextView businessReport, shareOnFacebook,
            shareTwitter, cancel;
    private ImageView imageview;
    /**
     * These values are used both as request codes for startActivityForResult and as the "pagename"
     * extra, which tells the comment screen which list to open.
     */
    public static final int COMMENT = 1, LIKE = 2;
    private BusinessDetailsImage imagedetail;
    /**
     * True, which is also the default when the extra is missing, means the image is in the
     * business's own gallery; false makes showData reveal the report button and the uploader's
     * profile row.
     */
    private boolean isgallery;
    private ImageLoader imageloader;
    private TextView likeicon, commenticon, username, txtCaption;
    /**
     * Built lazily on the first report tap and reused after that; it stays null until then, so the
     * code that dismisses it can run only once it exists.
     */
    Dialog dialogShare;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Index of this image in the caller's list, or -1 when the extra is absent; it is only echoed
     * back in onback.
     */
    private int position;
    private LinearLayout profile_imagelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);
        setContentView(R.layout.businessimagedetails);
        setactionbar();

        // The image extra is required: displayImage and showData dereference imagedetail without a
        // null check.
        imagedetail = getIntent().getParcelableExtra("image");
        isgallery = getIntent().getBooleanExtra("imagegallery",
                true);
        position = getIntent().getIntExtra("position", -1);
        imageview = (ImageView) findViewById(R.id.imageview);
        likeimage = (ImageView) findViewById(R.id.likeimage);
        txtCaption = (TextView) findViewById(R.id.txt_captionBusinessImage);

        imageloader = ImageLoader.getInstance();
        // The image is loaded asynchronously into the view by the shared ImageLoader instance,
        // which is reused later for the profile picture.
        imageloader.displayImage(imagedetail.imageUrl, imageview);
        likeicon = (TextView) findViewById(R.id.likeicon);
        commenticon = (TextView) findViewById(R.id.commenticon);
        reportimage = (ImageView) findViewById(R.id.reportImageBusiness);
        profile_image = (ImageView) findViewById(R.id.profile_image);
        username = (TextView) findViewById(R.id.username);

        reportimage.setOnClickListener(this);
        likeicon.setOnClickListener(this);
        commenticon.setOnClickListener(this);
        likeimage.setOnClickListener(this);
        profile_imagelayout = (LinearLayout) findViewById(R.id.profile_imagelayout);
        // showData runs last because it writes to every view found above.
        showData();

    }

    private void showData() {

        commenticon.setText(imagedetail.comment);
        likeicon.setText(imagedetail.favrite);

        // A flag of "yes" in any letter case means the user has commented, which gives the filled
        // icon and the highlight colour; any other value gives the unfocused look.
        if (imagedetail.iscomment.equalsIgnoreCase("yes")) {
            commenticon.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.comment_icon, 0, 0, 0);
            commenticon.setTextColor(getResources().getColor(
                    R.color.color_code_11));
        } else {
            // For "en" the icon sits left of the count; for any other language key it is placed on
            // the right, so "ar" gets right-to-left placement.
            if (Config.getLanguageKey(getApplicationContext())
                    .equalsIgnoreCase("en"))
                commenticon
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.unfocus_comment_icon, 0, 0, 0);
            else
                commenticon
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0, 0,
                                R.drawable.unfocus_comment_icon, 0);

            commenticon.setTextColor(getResources().getColor(
                    R.color.color_code_1));
        }

        // The like flag is handled like the comment flag: "yes" gives the filled heart and
        // highlight colour, anything else the unfocused icon.
        if (imagedetail.islike.equalsIgnoreCase("yes")) {
            likeimage.setImageResource(R.drawable.like_icon);

            likeicon.setTextColor(getResources().getColor(R.color.color_code_11));

        } else {
            likeimage.setImageResource(R.drawable.like_unfoucs);

            likeicon.setTextColor(getResources().getColor(R.color.color_code_1));
        }

        // Only visitor images (isgallery false) show the uploader; showData never hides these
        // views again, so once shown they stay visible.
        if (!isgallery) {
            reportimage.setVisibility(View.VISIBLE);
            profile_imagelayout.setVisibility(View.VISIBLE);
            username.setText(imagedetail.userName);
            imageloader.displayImage(imagedetail.profileimage, profile_image);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The transitions here are the reverse pair of those set in onCreate, so leaving the
        // screen animates the opposite way.
        overridePendingTransition(R.anim.activity_open_scale,
                R.anim.activity_close_translate);

    }

    /**
     * Replaces the default action bar with the shared custom layout, hides its user image, menu
     * icon and pencil, and sets an upper-case title.
     */
    private void setactionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // add the custom view to the action bar
        LayoutInflater inflator = this
                .getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layout);
        actionBar.setCustomView(v);
        // The custom view's parent is the support Toolbar; clearing its content insets lets the
        // custom layout span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        RelativeLayout userImage = (RelativeLayout) v
                .findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);
        navigation_title = (TextView) v
                .findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.imagedetails));

        menuicon = (ImageView) v.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);

        menuicon.setOnClickListener(this);
        navigation_back_button = (ImageView) v
                .findViewById(R.id.navigation_back_button);
        // With the "ar" language key the back arrow is turned 180 degrees so it points the right
        // way in a right-to-left layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase(
                "ar"))
            navigation_back_button.setRotation(180.0F);
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
        navigation_back_button.setOnClickListener(this);
        navigation_back_button.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        // The takephoto, gallary and cancel ids belong to rows of the report dialog, whose clicks
        // initializeDialogData routes here.
        switch (view.getId()) {
            case R.id.navigation_back_button:
                onback();
                break;
            case R.id.likeimage:
                likeimage.startAnimation(Utils.getPopAnimation());
                likeimage();
                break;
            case R.id.cancel:
                dialogShare.dismiss();
                break;
            // The like list opens only when the count string is not "0", since there would be
            // nothing to list.
            case R.id.likeicon:
                if (!imagedetail.favrite.equalsIgnoreCase("0"))
                    openCommentActivity(LIKE);
                break;
            case R.id.commenticon:
                openCommentActivity(COMMENT);
                break;
            case R.id.reportImageBusiness:
                // The dialog is built and wired once and only shown on later taps.
                if (dialogShare == null) {
                    dialogShare = Utils.dialogview(this, R.layout.selectiondialog,
                            R.style.DialogAnimation);
                    initializeDialogData(dialogShare);
                }
                dialogShare.show();
                break;
            // This dialog row is relabelled as the report action in initializeDialogData.
            case R.id.takephoto:
                sendReport();

                break;
            case R.id.gallary:
                shareAppOnFacebook();
                break;
        }

    }

    /**
     * Sends a report request for this image with type "image". On success the server's replyCode
     * becomes the alert title and isReport is set to "1", so the flag goes back to the caller
     * through onback. On failure replyMsg is shown under the error title.
     */
    private void sendReport() {
        RestClientAsykTask task = new RestClientAsykTask(
                BusinessImageDetails.this,
                new RestClientAsykTask.OnRestComplete() {
                    @Override
                    public void onComplete(String json) {
                        try {
                            // A null response is ignored entirely, which leaves the dialog open.
                            if (json != null) {
                                JSONObject jsonobj = new JSONObject(json);
                                if (jsonobj.getString("replyCode").equalsIgnoreCase(
                                        "success")) {
                                    Config.showAlert(BusinessImageDetails.this,
                                            jsonobj.getString("replyCode"),
                                            jsonobj.getString("replyMsg"));
                                    imagedetail.isReport = "1";
                                } else {
                                    Config.showAlert(BusinessImageDetails.this,
                                            getString(R.string.error),
                                            jsonobj.getString("replyMsg"));
                                }
                                // The dialog is dismissed after either reply, but only when a
                                // response arrived.
                                dialogShare.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, "Get Business Report");
        // Errors while building the body are only logged, so the request is sent with whatever
        // fields were added.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("language_id", Config.getLanguageKey(this));
            jsonobj.put("report_id", imagedetail.id);
            jsonobj.put("type", "image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("makereport", jsonobj.toString());

    }

    /**
     * Reuses a generic selection dialog. The takephoto row becomes the report action, the gallary
     * row is labelled as the Facebook share but hidden, the twitter row is hidden, cancel is
     * shown, and every row's clicks go to this activity's onClick.
     */
    private void initializeDialogData(Dialog view) {

        businessReport = (CustomTextView) view
                .findViewById(R.id.takephoto);
        businessReport.setText(R.string.reportImage);

        shareOnFacebook = (CustomTextView) view
                .findViewById(R.id.gallary);

        shareOnFacebook.setVisibility(View.GONE);
        shareOnFacebook.setText(R.string.shareFacebook);
        cancel = (CustomTextView) view.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        shareTwitter = (CustomTextView) view
                .findViewById(R.id.txtTwitter);
        shareTwitter.setVisibility(View.GONE);
        shareTwitter.setOnClickListener(this);
        businessReport.setOnClickListener(this);
        shareOnFacebook.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * Initialises the Facebook SDK and creates a new callback manager and share dialog on each
     * call. It then shows a link share that uses the image URL as the preview image. On success
     * the callback runs isFacebookInstalled; cancel and error do nothing.
     */
    private void shareAppOnFacebook() {
        dialogShare.dismiss();
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        isFacebookInstalled();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
        String imagePath = imagedetail.imageUrl;
        // When the share dialog cannot show link content nothing is displayed, and the selection
        // dialog has already been dismissed.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(
                            "My liked business image on FindMe app, have a look ...")
                    .setImageUrl(Uri.parse(imagePath))
                    .setContentUrl(
                            Uri.parse("http://developers.facebook.com/android"))
                    .build();
            shareDialog.show(linkContent);
        }

    }

    private void openreportScreen() {
        Intent i = new Intent(this, Report_Activity.class);
        i.putExtra("image", imagedetail);
        startActivity(i);
    }

    /**
     * Toggles the like on the server. A success reply carries the new count under
     * image_details.BusinessImage and an islike flag; both are copied into the bean and showData
     * redraws. Any exception, including one from a null or malformed response, is only logged.
     */
    private void likeimage() {
        RestClientAsykTask task = new RestClientAsykTask(
                BusinessImageDetails.this,
                new RestClientAsykTask.OnRestComplete() {
                    @Override
                    public void onComplete(String json) {
                        try {
                            JSONObject jsonobj = new JSONObject(json);
                            if (jsonobj.getString("replyCode").equalsIgnoreCase(
                                    "success")) {
                                imagedetail.favrite = jsonobj.getJSONObject("image_details")
                                        .getJSONObject("BusinessImage").getString("business_images_like_count");
                                // Any value other than "yes" is stored as "no", so showData sees
                                // only these two values.
                                if (jsonobj.getString("islike").equalsIgnoreCase(
                                        "yes"))
                                    imagedetail.islike = "yes";
                                else
                                    imagedetail.islike = "no";
                                showData();
                            } else {
                                Config.showAlert(BusinessImageDetails.this,

                                        getResources().getString(R.string.error),
                                        jsonobj.getString("replyMsg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, "");
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("business_image_id", imagedetail.id);
            jsonobj.put("language_id", Config.getLanguageKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.execute("favourite_unfavourite_image", jsonobj.toString());
    }

    /**
     * The request code is also sent as "pagename", so COMMENT or LIKE selects the list the comment
     * screen shows.
     */
    private void openCommentActivity(int requestCode) {
        Intent intent = new Intent(this, Activity_Comment_like.class);
        intent.putExtra("image", imagedetail);
        intent.putExtra("pagename", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the returned Intent to carry an "image" extra; it replaces the local copy so
        // counts changed on the comment screen show after showData.
        imagedetail = data.getParcelableExtra("image");
        showData();
    }

    /**
     * Returns true when the package manager finds an application with the given package name;
     * NameNotFoundException leaves the result false.
     */
    public boolean isFacebookInstalled() {
        boolean appInstalled = false;

        try {
            getPackageManager().getApplicationInfo(
                    "com.facebook.katana", 0);
            appInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return appInstalled;
    }

    @Override
    public void onBackPressed() {
        onback();
    }

    /**
     * Writes the updated image, its position and the gallery flag into the launching Intent and
     * returns it with RESULT_OK, so the caller can update its list entry; the flag is sent back
     * under "isgallery", not the "imagegallery" key it was read from.
     */
    private void onback() {

        Intent i = getIntent();
        i.putExtra("image", imagedetail);
        i.putExtra("position", position);
        i.putExtra("isgallery", isgallery);
        setResult(RESULT_OK, i);
        finish();

    }

}
