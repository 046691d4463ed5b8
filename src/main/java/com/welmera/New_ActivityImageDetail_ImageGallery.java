/*
 * Shows one business gallery image with its like count, comment count and a caption whose tagged
 * users become tappable links, and lets a non-guest user like it, open the comment or like list,
 * or report it. onCreate reads the image id, binds the views, sends the detail request and builds
 * the action bar. The request's callback fills arrImagedetails with one entry, and setData draws
 * it. That list is the shared state: like replies, results from the comment/like screen and the
 * click handlers all read or update index 0 and then call setData again. A report dialog built on
 * first use sends its item clicks back to the same onClick, which also holds Facebook and Twitter
 * sharing paths.
 */
package com.welmera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chintan.chintan.khetiya.android.Twitter_code.Twitt_Sharing;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welmera.bean.ImageDetailResponse;
import com.welmera.bean.UserImageLike;
import com.welmera.custom.CustomTextView;
import com.welmera.custom.TouchImageView;
import com.welmera.util.Config;
import com.welmera.util.CustomTypefaceSpan;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.URLSpanNoUnderline;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener both for its own views and for the report dialog's items, so
 * onClick switches on view ids from both layouts.
 */
public class New_ActivityImageDetail_ImageGallery extends ActionBarActivity implements View.OnClickListener {

    //Primary Variables
    ImageLoader loader;
    TouchImageView imgDetails;
    ImageView imgLike;

    /**
     * Holds the last parsed like reply; only its like state and like count are copied into
     * arrImagedetails.
     */
    UserImageLike likeImage;
    /**
     * Read from the "imageId" extra and sent as business_image_id and report_id; it stays null
     * when the intent carries no extras.
     */
    String imageId;
    /**
     * Cleared before each successful detail response adds to it, so it holds at most one entry and
     * every reader uses index 0.
     */
    ArrayList<ImageDetailResponse> arrImagedetails = new ArrayList<ImageDetailResponse>();
    int position = 0;
    Typeface font2;
    ShareDialog shareDialog;
    /**
     * Stays null until shareAppOnFacebook runs; onActivityResult forwards results to it only when
     * it is set.
     */
    CallbackManager callbackManager;
    TextView txtCommentCount, txtLikeCount;
    private TextView navigation_title;
    ImageDetailResponse itemsData;
    ImageView imgComment;
    /**
     * Built on the first report click and then reused; its items call back into onClick, which
     * dismisses it.
     */
    Dialog dialogShare;
    private CustomTextView businessReport, shareOnFacebook, cancel;
    private ImageView imgReport;
    private ImageView navigation_back_button;
    TextView txtTitle, txtCaption;
    private ImageView menuicon;
    private  String LOGTAG;
    private CustomTextView shareTwitter;

    //Store the api key and secret key
    public final String consumer_key = "YOUR_TWITTER_CONSUMER_KEY"; //Twitter consumer key
    public final String secret_key = "YOUR_TWITTER_CONSUMER_SECRET"; //Twitter consumer secret
    
    /**
     * Made visible when setData starts the image load and hidden once the bitmap arrives.
     */
    ProgressBar imageDetailProgress;
    boolean isBusiness;
    String businesssId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGTAG = this.getClass().getName();
        setContentView(R.layout.activity_image_details);
        // Applied to the tagged-user spans in the caption.
        font2 = Typeface.createFromAsset(getAssets(), "fonts/NexaBold.otf");
        if (getIntent().getExtras() != null) {
            imageId = getIntent().getStringExtra("imageId");
        }
        // Views must be bound before the detail request, because its callback calls setData, which
        // writes into these views.
        initView();
        getImageDetails();
        setActionBar();
    }

    //Declare Action Bar
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflate your custom layout
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        actionBar.setCustomView(view);
        // The custom view's parent is read as a Toolbar; setting its content insets to zero
        // removes the start gap, so the MATCH_PARENT custom view fills the bar.
        final Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        // Reference your views here
        txtTitle = (TextView) view.findViewById(R.id.txtCtaegoryName);
        // The category title is hidden and navigation_title is used instead; the AllCaps filter
        // shows its text in capitals.
        txtTitle.setVisibility(View.GONE);
        txtTitle.setText(getResources().getString(R.string.imagedetails));
        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{
                new InputFilter.AllCaps()
        });
        navigation_title.setVisibility(View.VISIBLE);
        navigation_title.setText(getResources().getString(R.string.imagedetails));
        menuicon = (ImageView) view.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);
        RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);
        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        // For the "ar" language key the back arrow is turned 180 degrees so it points the other
        // way in a right-to-left layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);
        // Looked up in the activity layout, not in the inflated action bar view.
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
    }

    //Initialize the each of the Views Here
    private void initView() {
        loader = ImageLoader.getInstance();
        imgDetails = (TouchImageView) findViewById(R.id.imgDetail);
        imgLike = (ImageView) findViewById(R.id.likeimage);
        txtLikeCount = (TextView) findViewById(R.id.txtLike);
        txtCommentCount = (TextView) findViewById(R.id.txtCount);
        imgReport = (ImageView) findViewById(R.id.reportImage);
        // The report icon, the comment count, the like icon and the like count are all handled by
        // onClick.
        imgReport.setOnClickListener(this);
        txtCaption = (TextView) findViewById(R.id.txt_caption);
        txtCommentCount.setOnClickListener(this);
        imgLike.setOnClickListener(this);
        txtLikeCount.setOnClickListener(this);
        imageDetailProgress = (ProgressBar) findViewById(R.id.imageDetailProgress);
    }
/**
 * 
 * Set Data on ImageVIew
 * @param arrImageData
 */
    //Method to set Data in Fields
    private void setData(final ArrayList<ImageDetailResponse> arrImageData) {

        // Only element 0 is drawn; every caller passes arrImagedetails, which holds a single
        // entry.
        if (arrImageData.get(0) != null) {
            imageDetailProgress.setVisibility(View.VISIBLE);

            // The image URL is the path and the name joined together. The progress bar stays
            // visible until onResourceReady replaces the image with the loaded bitmap.
            Glide.with(this)
                    .load(arrImageData.get(0).businessImagePath + arrImageData.get(0).businessImageName)
                    .asBitmap()
                    .animate(android.R.anim.fade_in)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageDetailProgress.setVisibility(View.GONE);
                            imgDetails.setImageBitmap(resource);
                        }
                    });

            // Both counts are strings from the server or the returned result, shown as they are.
            txtLikeCount.setText(arrImageData.get(0).totalLike);
            txtCommentCount.setText(arrImageData.get(0).totalComment);
            //Like On or OFF
            if (arrImageData.get(0).isLike.equalsIgnoreCase("no")) {
                imgLike.setImageResource(R.drawable.like_unfoucs);
                txtLikeCount.setTextColor(getResources().getColor(R.color.color_code_1));

            } else {
                imgLike.setImageResource(R.drawable.like_icon);
                txtLikeCount.setTextColor(getResources().getColor(R.color.color_code_5));
            }
            //Comment On or OFF
            if (arrImageData.get(0).isComment.equalsIgnoreCase("no")) {
                txtCommentCount.setTextColor(getResources().getColor(R.color.color_code_1));
                Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.unfocus_comment_icon);
                if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")) {
                    txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                } else {
                    txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                }
            } else {
                txtCommentCount.setTextColor(getResources().getColor(R.color.color_code_5));
                Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.comment_icon);

                txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }
            //set caption here


            try {
                // The caption is built with append, and setData runs again after every like and
                // returned result, so the text must be cleared first or it would be repeated.
                txtCaption.setText("");
                ArrayList<String> replaceNames=new ArrayList<String>();
                ArrayList<String> arrId=new ArrayList<String>();
                // replace_array is read into two parallel lists of names and ids. Entries that are
                // not objects are skipped from both, so name n and id n stay together; a missing
                // key gives an empty string.
                if(!TextUtils.isEmpty(arrImageData.get(0).replaceArray))
                {
                  JSONArray replaceJsonArray = new JSONArray(arrImageData.get(0).replaceArray);
                    if (replaceJsonArray.length()!=0){
                        for (int x = 0; x < replaceJsonArray.length(); x++) {
                            JSONObject replaceObj = replaceJsonArray.optJSONObject(x);
                            if (replaceObj != null) {
                                replaceNames.add(replaceObj.optString("name"));
                                arrId.add(replaceObj.optString("id"));
                            }
                        }

                    }
                }
                if(!TextUtils.isEmpty(arrImageData.get(0).caption)) {

                    String caption = arrImageData.get(0).caption;
                    StringBuilder sb=new StringBuilder();
                    // Example: caption "hi @[replace] and @[replace]" with replace_array
                    // [{name:"A",id:"7"},{name:"B",id:"9"}] yields "hi ", a link "@A " to user 7,
                    // "and ", then a link "@B " to user 9.
                    if(caption.contains("@[replace]"))
                    {
                       // Splitting is on single spaces, and a token is replaced only when it
                       // equals "@[replace]" ignoring case, so "@[replace]," with a comma is
                       // printed as written.
                       String [] splitCaption=caption.split(" ");
                        // index into arrId for the next tagged user
                        int i=0;
                        for(int count=0;count<splitCaption.length;count++) {
                            String value="";

                            if (splitCaption[count].equalsIgnoreCase("@[replace]")) {
                                // Once the names run out, any further placeholder adds nothing to
                                // the caption.
                                if (replaceNames.size() > 0)
                                {
                                    // Names are taken from the front and removed at the end of
                                    // this branch, while ids are read by the counter i, so the nth
                                    // placeholder gets the nth name and the nth id.
                                    String replaceName=replaceNames.get(0);
                                    if(sb.length()>0) {
                                        sb.append(" ");
                                    }
                                    sb.append("@"+replaceName);
                                    replaceName="@"+replaceName+" ";
                                    Spannable span = new SpannableString(replaceName);
                                    // Each span keeps its own copy of the counter, so tapping it
                                    // opens the profile for that tag even though i keeps growing.
                                    final int finalI=i;
                                    span.setSpan(new ClickableSpan() {

                                        @Override
                                        public void onClick(View widget) {
                                            // Opens the tagged user's profile, marked as another
                                            // user's, with the id from arrId.
                                            Intent i = new Intent(New_ActivityImageDetail_ImageGallery.this, Activity_Business_UserProfile.class);
                                            i.putExtra("isOther","other");
                                            i.putExtra("userId",arrId.get(finalI));
                                            startActivity(i);
                                        }

                                    }, 0, replaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.userNameColor)), 0,replaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    span.setSpan(new URLSpanNoUnderline(replaceNames.get(0)),0,replaceName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    span.setSpan (new CustomTypefaceSpan("", font2), 0, replaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    txtCaption.append(span);
                                    // ClickableSpan only gets taps when the TextView uses
                                    // LinkMovementMethod.
                                    txtCaption.setMovementMethod(LinkMovementMethod.getInstance());
                                    replaceNames.remove(0);
                                    i=i+1;
                                }
                            } else {
                                if(sb.length()>0) {
                                    sb.append(" ");
                                }
                                sb.append(splitCaption[count]);
                                value=splitCaption[count];
                                value=value+" ";
                                // Each plain word is appended with a trailing space to keep words
                                // apart.
                                txtCaption.append(value);

                            }


                        }

                    }
                    else
                    {
                        // A caption without placeholders is shown unchanged.
                        txtCaption.setText(caption );
                    }
                    Log.d(LOGTAG,caption);
                }

            }catch (Exception e)
            {
                // A malformed replace_array or any other error is logged, and the caption keeps
                // whatever had been appended before the failure.
                Log.e(LOGTAG, e.toString());
            }
        }

    }

    //OnClick Method Here
    @Override
    public void onClick(View v) {
        // The like, comment, report and share branches read arrImagedetails.get(0). That entry
        // exists only after getImageDetails has succeeded, so until then only back is handled.
        if (arrImagedetails.isEmpty() && v.getId() != R.id.navigation_back_button) {
            return;
        }
        switch (v.getId()) {
            case R.id.navigation_back_button:
                onBackPressed();
                break;
            case R.id.likeimage:
                if (!Config.getIsGuestUser(this)) {
                    likeImageData(arrImagedetails.get(0).imageId, 0);
                } else {
                    showLoginAlert();
                }
                break;
            case R.id.txtLike:
                if (!Config.getIsGuestUser(this)) {
                    // The like list opens only when the like count is not the string "0"; the
                    // comment list below opens at any count.
                    if (!arrImagedetails.get(0).totalLike.equalsIgnoreCase("0")) {
                        OpenCommentActivity(0, 2);
                    }
                } else {
                    showLoginAlert();
                }
                break;
            case R.id.txtCount:
                if (!Config.getIsGuestUser(this)) {
                    OpenCommentActivity(0, 1);
                } else {
                    showLoginAlert();
                }
                break;
            case R.id.reportImage:
                if (!Config.getIsGuestUser(this)) {
                    // The dialog is inflated and wired only once, then shown again on later
                    // clicks.
                    if (dialogShare == null) {
                        dialogShare = Utils.dialogview(this, R.layout.selectiondialog, R.style.DialogAnimation);
                        initializeDialogData(dialogShare);
                    }
                    dialogShare.show();
                } else {
                    showLoginAlert();
                }
                break;

            // The cases from here down are items of the report dialog, wired in
            // initializeDialogData; takephoto is the report item and gallary the Facebook item.
            case R.id.cancel:
                dialogShare.dismiss();
                break;
            case R.id.takephoto:
                // The dialog is closed before moving to the report reason screen.
                dialogShare.dismiss();
                reportImage();
                break;
            case R.id.gallary:
                shareAppOnFacebook();
                break;
            case R.id.txtTwitter:
                onClickTwitt();
                break;

        }
    }

    //Report Image & Business Method
    private void reportImage() {

        // Opens the reason screen with type "image" and the current image's id.
        Intent i=new Intent(this, Activity_Report_Reason.class);
        i.putExtra("type","image");
        i.putExtra("imageId",arrImagedetails.get(0).imageId);
        startActivity(i);

    }

    //Business Report API Call
    private void sendReport() {
        // When a reply arrives, success shows an alert titled with the reply code and marks the
        // item as reported ("1"); failure shows the server message. The dialog is dismissed in
        // both cases, and a null reply does nothing.
        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {

                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            Config.showAlert(New_ActivityImageDetail_ImageGallery.this, jsonObject.getString("replyCode"), jsonObject.getString("replyMsg"));
                            arrImagedetails.get(0).isReport = "1";
                        } else {
                            Config.showAlert(New_ActivityImageDetail_ImageGallery.this, getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                        dialogShare.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Get Business Report");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
            // The report target is the id read from the launching intent.
            jsonObject.put("report_id", imageId);
            jsonObject.put("type", "image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("makereport", jsonObject.toString());
    }

    //Initialize the DialogBox
    private void initializeDialogData(Dialog view) {
        // The takephoto item is relabelled as the report action. The Facebook and Twitter items
        // are hidden, so only report and cancel appear, although all four get this activity as
        // listener.
        businessReport = (CustomTextView) view.findViewById(R.id.takephoto);
        businessReport.setText(R.string.reportImage);
        shareOnFacebook = (CustomTextView) view.findViewById(R.id.gallary);
        shareOnFacebook.setVisibility(View.GONE);
        shareOnFacebook.setText(R.string.shareFacebook);
        cancel = (CustomTextView) view.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        shareTwitter = (CustomTextView) view.findViewById(R.id.txtTwitter);
        shareTwitter.setVisibility(View.GONE);
        shareTwitter.setOnClickListener(this);
        businessReport.setOnClickListener(this);
        shareOnFacebook.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void shareAppOnFacebook() {
        dialogShare.dismiss();
        // The SDK and the callback manager are set up here on each share; onActivityResult passes
        // results to this manager so the registered callback runs.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                Log.e("in success", "");
                isFacebookInstalled();
            }

            @Override
            public void onCancel() {
                Log.e("in cancel", "block");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("in error", "block");
            }
        });

        // The shared image is the same path-and-name URL that setData loads.
        String imagePath = arrImagedetails.get(0).businessImagePath + arrImagedetails.get(0).businessImageName;
        // The link content is shown only when the share dialog can handle it; otherwise nothing
        // happens after the dialog closes.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("My liked business image on FindMe app, have a look ...")
                    .setImageUrl(Uri.parse(imagePath))
                    .setContentUrl(Uri.parse("http://developers.facebook.com/android"))
                    .build();
            shareDialog.show(linkContent);
        }

    }

    public void showLoginAlert() {
        // Yes closes this screen and opens WelcomeActivity; No only closes the alert.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.loginFirstText))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent i = new Intent(New_ActivityImageDetail_ImageGallery.this, WelcomeActivity.class);
                        startActivity(i);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * pageName is used both as the request code and as "pagename": 1 opens comments and 2 opens
     * likes. onActivityResult switches on the same two values. The current item is copied into a
     * new ImageDetailResponse before it is passed along.
     */
    private void OpenCommentActivity(int position, int pageName) {
        Intent intent = new Intent(getApplicationContext(), Activity_User_Comment_Like.class);
        ImageDetailResponse imagesData = new ImageDetailResponse(arrImagedetails.get(0).imageId, arrImagedetails.get(0).isLike, arrImagedetails.get(0).isReport, arrImagedetails.get(0).isComment,
                arrImagedetails.get(0).businessImageName, arrImagedetails.get(0).businessImagePath, arrImagedetails.get(0).totalLike, arrImagedetails.get(0).totalComment, arrImagedetails.get(0).caption, arrImagedetails.get(0).replaceArray,arrImagedetails.get(0).is_tag);
        intent.putExtra("image", imagesData);
        // Sent as a string; both callers pass 0.
        intent.putExtra("position", position + "");
        intent.putExtra("pagename", pageName);
        intent.putExtra("isBusiness", true);
        // The result comes back in onActivityResult with pageName as its request code.
        startActivityForResult(intent, pageName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs before the data check so Facebook share results reach their callback even
        // without a result intent.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // A result without an intent leaves the stored item unchanged.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    // Copies only the comment count and comment flag back, setting the flag to
                    // "no" or "yes", then redraws.
                    itemsData = data.getParcelableExtra("image");
                    if (itemsData != null) {

                        arrImagedetails.get(0).totalComment = itemsData.totalComment;
                        // Any value other than "no" is stored as "yes".
                        if (itemsData.isComment.equalsIgnoreCase("no")) {
                            arrImagedetails.get(0).isComment = "no";
                        } else {
                            arrImagedetails.get(0).isComment = "yes";
                        }
                        setData(arrImagedetails);
                    }
                    break;
                case 2:
                    itemsData = data.getParcelableExtra("image");
                    if (itemsData != null) {

                        // Copies only the like count and like flag back, with the same "no"/"yes"
                        // rule, then redraws.
                        arrImagedetails.get(0).totalLike = itemsData.totalLike;
                        if (itemsData.isLike.equalsIgnoreCase("no")) {
                            arrImagedetails.get(0).isLike = "no";
                        } else {
                            arrImagedetails.get(0).isLike = "yes";
                        }
                        setData(arrImagedetails);
                    }
                    break;
            }
        }

    }

    //Back Button handling
    @Override
    public void onBackPressed() {

        // Closes the screen directly, without calling the parent method.
        finish();
    }

    //Like ImageAPI
    public void likeImageData(final String id, final int position) {
        // On success, the reply's islike and business_images_like_count replace the stored values
        // and the screen is redrawn. For example, a reply with islike "yes" and count "4" switches
        // on the liked icon and shows 4.
        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        JSONObject businessImage = jsonObject.getJSONObject("image_details").getJSONObject("BusinessImage");
                        // Every listed BusinessImage key is read with getString, so a missing key
                        // throws JSONException and the update is skipped.
                        likeImage = new UserImageLike(jsonObject.getString("islike"), businessImage.getString("id"), businessImage.getString("imagename"), businessImage.getString("caption"), businessImage.getString("business_id"), businessImage.getString("business_images_like_count"), businessImage.getString("uploaded_by"), businessImage.getString("business_image_report_count"), businessImage.getString("created"));
                        arrImagedetails.get(0).isLike = likeImage.islike;
                        arrImagedetails.get(0).totalLike = likeImage.imageLikeCount;

                        setData(arrImagedetails);
                    } else {
                        // A failed reply only shows the server message; the stored like state is
                        // left as it was.
                        Config.showAlert(New_ActivityImageDetail_ImageGallery.this, getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "");


        JSONObject json = new JSONObject();
        try {
            json.put("business_image_id", id);
            json.put("language_id", Config.getLanguageKey(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server is sent only the image id and language; the new like state comes from its
        // reply.
        task.execute("favourite_unfavourite_image", json.toString());
    }

    //Image Detail API
    public void getImageDetails() {
        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {

                        // Clearing first keeps the list at one entry, even if this callback runs
                        // more than once.
                        arrImagedetails.clear();
                        JSONObject imageData = jsonObject.getJSONObject("business_image_detail_data");
                        JSONObject imageBusiness = imageData.getJSONObject("BusinessImage");
                        JSONArray imageLikes = imageData.getJSONArray("BusinessImagesFavourite");
                        JSONArray imageComments = imageData.getJSONArray("BusinessImagesComment");
                        businesssId=imageBusiness.getString("business_id");
                        // Counts start at "0" and are replaced by the lengths of the favourite and
                        // comment arrays, so five favourite entries give "5".
                        String likeCount = "0";
                        String commentCount = "0";
                        if (imageLikes != null) {
                            likeCount = String.valueOf(imageLikes.length());
                        }
                        if (imageComments != null) {


                            commentCount = String.valueOf(imageComments.length());

                        }
                        // The path argument is passed empty, so in setData the image name alone
                        // forms the load URL.
                        ImageDetailResponse imageDetail = new ImageDetailResponse(imageBusiness.getString("id"),imageBusiness.getString("is_like"), imageBusiness.getString("is_report"), imageBusiness.getString("is_commnet"), imageBusiness.getString("imagename"), "", likeCount, commentCount, imageBusiness.getString("caption"), imageBusiness.getString("replace_array"),imageBusiness.getString("is_tag"));
                        arrImagedetails.add(imageDetail);
                        setData(arrImagedetails);

                    } else {
                        // On failure the list stays empty, so onClick ignores every view except
                        // back.
                        Config.showAlert(New_ActivityImageDetail_ImageGallery.this, getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Get Image Detail");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
            jsonObject.put("business_image_id", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("business_image_detail", jsonObject.toString());
    }

    // checking installed or not
    public boolean isFacebookInstalled() {

        PackageManager packageManager = this.getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // turned into false.
            packageManager.getPackageInfo("com.facebook.katana",
                    PackageManager.GET_ACTIVITIES);

            app_installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    //OnClick Method of twitt Link
    public void onClickTwitt() {
        // Without a connection the dialog stays open and nothing is shared.
        if (isNetworkAvailable()) {
            dialogShare.dismiss();
            Twitt_Sharing twitt = new Twitt_Sharing(this, consumer_key, secret_key);

            String string_img_url = arrImagedetails.get(0).businessImagePath + arrImagedetails.get(0).businessImageName;

            String string_msg = "My liked business image on FindMe app, have a look ...";
            // The image is downloaded to a local file before the text and file are passed to
            // Twitt_Sharing, and this happens on the calling thread.
            File imageFile = String_to_File(string_img_url);

            twitt.shareToTwitter(string_msg, imageFile);

        }
    }

    //Check Internet Connection
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {


            // Returns true as soon as any listed network reports CONNECTED, and false if none does
            // or the service gives nothing.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }


        }
        return false;
    }

    //Convert to File format
    private File casted_image = null;

    public File String_to_File(String img_url) {


        try {
            File sdcard = Environment.getExternalStorageDirectory();
            // The download always goes to attachment.jpg at the root of external storage; any old
            // copy is deleted first so the file holds only this download.
            casted_image = new File(sdcard, "attachment.jpg");
            if (casted_image.exists()) {
                casted_image.delete();
            }
            casted_image.createNewFile();
            FileOutputStream fos = new FileOutputStream(casted_image);
            URL url = new URL(img_url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            return casted_image;
        } catch (final Exception e) {
            // On any exception the field's current value is returned, which may be a partly
            // written file, an older file from an earlier call, or null if no file was assigned
            // yet.
            System.out.print(e);
            return casted_image;
        }
    }
}
