/*
 * Shows one business image fetched from the server, with its like and comment counts, a caption
 * whose tagged users become tappable names, and a dialog for reporting or removing the user's own
 * tag. onCreateView reads the image id from the arguments, wires the views and the host activity's
 * toolbar, and starts getImageDetails; onResume starts it again. A successful detail response
 * clears arrImagedetails and stores one ImageDetailResponse, which setData renders. Like toggles,
 * untagging and results returned from the comment or like screen update that same element at index
 * 0 and call setData again. Click handlers that read index 0 first check that the list is not
 * empty.
 */
package com.welmera.fragments;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.welmera.Activity_Report_Reason;
import com.welmera.Activity_User_Comment_Like;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.WelcomeActivity;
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
 * Implementing View.OnClickListener lets one onClick serve this fragment's own views, the host
 * activity's back button and the rows of the report dialog, told apart by view id.
 */
public class FragmentImageDetail extends Fragment implements View.OnClickListener{
    private String LOGTAG;
    /**
     * getImageDetails clears this list before it adds, so it holds at most one element, and every
     * reader uses index 0.
     */
    ArrayList<ImageDetailResponse> arrImagedetails = new ArrayList<ImageDetailResponse>();
    ImageLoader loader;
    private ImageView imgReport, navigation_back_button, menuicon;
    TouchImageView imgDetails;
    TextView txtTitle, txtLikeCount, txtCommentCount, txtCaption;
    private TextView navigation_title;
    ImageView imgLike, imgComment;
    RelativeLayout bottomLayout;
    Typeface font2;
    Dialog dialogShare;
    private CustomTextView businessReport;
    private CustomTextView txtUntag;
    private CustomTextView shareOnFacebook, shareTwitter;
    private CustomTextView cancel;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * businesssId is filled from the detail response and passed on to the comment and like screen;
     * businessId is set only by newInstance.
     */
    String imageId, businesssId,businessId;
    int position;
    /**
     * Holds the last parsed like response; only its like flag and like count are copied into the
     * displayed data.
     */
    UserImageLike likeImage;
    /**
     * Holds the ImageDetailResponse parcel returned by the comment or like screen in
     * onActivityResult.
     */
    ImageDetailResponse itemsData;
    boolean isBusiness;
    ProgressBar imageDetailProgress;
    public final String consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
    public final String secret_key = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * String_to_File writes to this same file on every call, deleting the previous copy first.
     */
    private File casted_image;
    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * the values are also passed through arguments.
     */
    public FragmentImageDetail() {
    }

    /**
     * The image id is kept in the fragment arguments too, which the framework gives back when it
     * recreates the fragment through the empty constructor; onCreateView reads it from there.
     */
    public static android.support.v4.app.Fragment newInstance(String imageId,String strBusinessID) {
        FragmentImageDetail fm = new FragmentImageDetail();
        fm.imageId = imageId;
        // businessId does not go into the arguments bundle, so a fragment that the framework
        // recreates will not have it.
        fm.businessId = strBusinessID;
        Bundle args = new Bundle();
        args.putString("imageId", imageId);
        fm.setArguments(args);
        return fm;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_image_details, container, false);
        // getArguments() must not be null here, so the fragment has to be created through
        // newInstance or given an equivalent bundle.
        imageId = getArguments().getString("imageId");
        // font2 styles the tagged user names that setData builds into the caption.
        font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NexaBold.otf");
        LOGTAG = getActivity().getClass().getName();
        initView(view);
        // onResume runs after this and sends a second detail request; each successful response
        // clears the list and refills it, so the later response is the one shown.
        getImageDetails();
        return view;
    }

    private void initView(View view) {
        loader = ImageLoader.getInstance();
        imgDetails = (TouchImageView) view.findViewById(R.id.imgDetail);
        imgLike = (ImageView) view.findViewById(R.id.likeimage);
        txtLikeCount = (TextView) view.findViewById(R.id.txtLike);
        txtCommentCount = (TextView) view.findViewById(R.id.txtCount);
        imgReport = (ImageView) view.findViewById(R.id.reportImage);
        imageDetailProgress=(ProgressBar)view.findViewById(R.id.imageDetailProgress);
        imgReport.setOnClickListener(this);
        txtCaption = (TextView) view.findViewById(R.id.txt_caption);
        txtCommentCount.setOnClickListener(this);
        imgLike.setOnClickListener(this);
        txtLikeCount.setOnClickListener(this);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rlBottomLayout);
        // setPadding takes pixels, so the bottom gap is 25 px at any density. The calls that
        // follow cast the host to BaseActivityUsers, so this fragment can only live in that
        // activity, or a ClassCastException is thrown. They retarget its back button to this
        // fragment and hide the host's profile, menu and bottom areas.
        bottomLayout.setPadding(0, 0, 0, 25);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setOnClickListener(this);
        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((BaseActivityUsers) getActivity()).navigation_title.setText(getResources().getString(R.string.imagedetails));
        ((BaseActivityUsers) getActivity()).rlProfileImage.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).container.setBackgroundColor(getResources().getColor(R.color.whiteBackground));
    }

    /**
     * Guests get the login prompt instead of a like, a list or the report dialog. The dialog ids
     * (cancel, takephoto, gallary, txtUntag, txtTwitter) only get this listener in
     * initializeDialogData, so dialogShare is already built when those cases run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                getActivity().onBackPressed();
                break;
            case R.id.likeimage:
                if (!Config.getIsGuestUser(getActivity())) {
                    // The like, list and report handlers read arrImagedetails.get(0), so they
                    // do nothing until a detail response has been stored.
                    if (!arrImagedetails.isEmpty()) {
                        likeImageData(arrImagedetails.get(0).imageId, 0);
                    }
                } else {
                    showLoginAlert();
                }
                break;
            case R.id.txtLike:
                if (!Config.getIsGuestUser(getActivity())) {
                    // The likes list opens only when the like count text is not "0"; request code
                    // 2 marks the result as a likes result in onActivityResult.
                    if (!arrImagedetails.isEmpty() && !arrImagedetails.get(0).totalLike.equalsIgnoreCase("0")) {
                        OpenCommentActivity(0, 2);
                    }
                } else {
                    showLoginAlert();
                }
                break;
            case R.id.txtCount:
                if (!Config.getIsGuestUser(getActivity())) {
                    if (!arrImagedetails.isEmpty()) {
                        // Unlike the likes list, the comments list opens whatever the count is;
                        // request code 1 routes its result to the comment branch.
                        OpenCommentActivity(0, 1);
                    }
                } else {
                    showLoginAlert();
                }
                break;
            case R.id.reportImage:
                if (!Config.getIsGuestUser(getActivity())) {
                    if (arrImagedetails.isEmpty()) {
                        break;
                    }
                    // The dialog is built once and then reused. initializeDialogData runs only on
                    // that first build, so the untag row's visibility is set from is_tag at that
                    // moment, and getUserUntag hides the row itself later.
                    if (dialogShare == null) {
                        dialogShare = Utils.dialogview(getActivity(), R.layout.selectiondialog, R.style.DialogAnimation);
                        initializeDialogData(dialogShare);
                    }
                    dialogShare.show();
                } else {
                    showLoginAlert();
                }
                break;
            case R.id.cancel:
                dialogShare.dismiss();
                break;
            case R.id.takephoto:
                // The takephoto row is relabelled as the report entry in initializeDialogData; it
                // opens the reason screen and closes the dialog.
                openReasonsActivity();
                dialogShare.dismiss();
                break;
            case R.id.gallary:
                // initializeDialogData hides the gallary and txtTwitter rows, so these two
                // branches run only if those rows are made visible again.
                shareAppOnFacebook();
                break;
            case R.id.txtUntag:
                getUserUntag();
                break;
            case R.id.txtTwitter:
                onClickTwitt();
                break;
        }
    }

    /**
     * Tells the reason screen the report is about an image and which one; the caller must have
     * checked that the list is not empty.
     */
    private void openReasonsActivity() {
        Intent i = new Intent(getActivity(), Activity_Report_Reason.class);
        i.putExtra("type", "image");
        i.putExtra("imageId", arrImagedetails.get(0).imageId);
        startActivity(i);
    }

    /**
     * The list must hold at least one element: get(0) on an empty list throws, and the null check
     * only covers a null element. The image, counts, icon colours and caption are all rebuilt from
     * element 0 on every call, which is what lets the other methods refresh the screen just by
     * updating that element.
     */
    private void setData(ArrayList<ImageDetailResponse> arrImageData) {
        if (arrImageData.get(0) != null) {
            // The spinner stays visible until onResourceReady hands over the decoded bitmap.
            imageDetailProgress.setVisibility(View.VISIBLE);
            // The URL is path plus name; getImageDetails stores an empty path, so for a name
            // "a.jpg" the request goes to "a.jpg" alone. asBitmap with a SimpleTarget delivers a
            // Bitmap that is set directly on the TouchImageView.
            Glide.with(getActivity()).load(arrImageData.get(0).businessImagePath + arrImageData.get(0).businessImageName).asBitmap().animate(android.R.anim.fade_in)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageDetailProgress.setVisibility(View.GONE);
                            imgDetails.setImageBitmap(resource);
                        }
                    });

            txtLikeCount.setText(arrImageData.get(0).totalLike);
            txtCommentCount.setText(arrImageData.get(0).totalComment);
            // Only the value "no" (any case) shows the unliked state; any other text, including a
            // raw server flag stored by likeImageData, shows the liked icon and colour.
            if (arrImageData.get(0).isLike.equalsIgnoreCase("no")) {
                imgLike.setImageResource(R.drawable.like_unfoucs);
                txtLikeCount.setTextColor(getResources().getColor(R.color.color_code_1));
            } else {
                imgLike.setImageResource(R.drawable.like_icon);
                txtLikeCount.setTextColor(getResources().getColor(R.color.color_code_5));
            }
            if (arrImageData.get(0).isComment.equalsIgnoreCase("no")) {
                txtCommentCount.setTextColor(getResources().getColor(R.color.color_code_1));
                Drawable img = getActivity().getResources().getDrawable(R.drawable.unfocus_comment_icon);
                // The comment icon goes on the left for the "en" language key and on the right for
                // any other key.
                if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                    txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                } else {
                    txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                }
            } else {
                txtCommentCount.setTextColor(getResources().getColor(R.color.color_code_5));
                Drawable img = getActivity().getResources().getDrawable(R.drawable.comment_icon);
                if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                    txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                } else {
                    txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                }
            }
            try {
                // The caption is built by appending, so it has to be cleared first; otherwise each
                // repeated setData call would add the caption again.
                txtCaption.setText("");
                ArrayList<String> replaceNames = new ArrayList<>();
                ArrayList<String> arrId = new ArrayList<>();
                // replace_array is parsed into two parallel lists of names and ids. Entries that
                // are not JSON objects are skipped in both lists, so they stay the same length,
                // and missing fields become empty strings through optString.
                if (!TextUtils.isEmpty(arrImageData.get(0).replaceArray)) {
                    final JSONArray replaceJsonArray = new JSONArray(arrImageData.get(0).replaceArray);
                    if (replaceJsonArray.length() != 0) {
                        for (int x = 0; x < replaceJsonArray.length(); x++) {
                            JSONObject replaceObj = replaceJsonArray.optJSONObject(x);
                            if (replaceObj != null) {
                                replaceNames.add(replaceObj.optString("name"));
                                arrId.add(replaceObj.optString("id"));
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(arrImageData.get(0).caption)) {
                    String caption = arrImageData.get(0).caption;
                    StringBuilder sb = new StringBuilder();
                    // each @[replace] token becomes the next tagged user name as a clickable span
                    if (caption.contains("@[replace]")) {
                        // Splitting on single spaces means a token joined to punctuation, such as
                        // "@[replace],", does not match and is shown as literal text.
                        String[] splitCaption = caption.split(" ");
                        int i = 0;
                        for (int count = 0; count < splitCaption.length; count++) {
                            if (splitCaption[count].equalsIgnoreCase("@[replace]")) {
                                // If the caption has more tokens than tagged names, the extra
                                // tokens are dropped and nothing is shown for them.
                                if (replaceNames.size() > 0) {
                                    // Names are taken from the front and removed after use, while
                                    // ids are read by the counter i, so the k-th token gets the
                                    // k-th name and the k-th id. With names [A, B] and ids [7, 9],
                                    // the first token becomes "@A " linked to 7 and the second "@B
                                    // " linked to 9.
                                    String replaceName = replaceNames.get(0);
                                    if (sb.length() > 0) {
                                        sb.append(" ");
                                    }
                                    sb.append("@" + replaceName);
                                    replaceName = "@" + replaceName + " ";
                                    // The anonymous span needs an effectively final copy of the
                                    // counter, because i keeps increasing.
                                    final int finalI = i;
                                    Spannable span = new SpannableString(replaceName);
                                    // A tap on the name opens that user's profile through the host
                                    // activity, using the id matched to this token.
                                    span.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            ((BaseActivityUsers) getActivity()).addProfileFragmnt(arrId.get(finalI), true, "");
                                        }
                                    }, 0, replaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.userNameColor)), 0, replaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    span.setSpan(new URLSpanNoUnderline(replaceNames.get(0)), 0, replaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    span.setSpan(new CustomTypefaceSpan("", font2), 0, replaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    txtCaption.append(span);
                                    // Without LinkMovementMethod the TextView would not pass taps
                                    // to the ClickableSpan.
                                    txtCaption.setMovementMethod(LinkMovementMethod.getInstance());
                                    replaceNames.remove(0);
                                    i++;
                                }
                            } else {
                                String value = "";
                                if (sb.length() > 0) {
                                    sb.append(" ");
                                    value = " " + value;
                                }
                                sb.append(splitCaption[count]);
                                value = splitCaption[count];
                                // Each plain word is written with a trailing space. For "hi
                                // @[replace] there" with names [Ann], the text becomes "hi " +
                                // "@Ann " + "there ", that is "hi @Ann there ".
                                txtCaption.append(value + " ");
                            }
                        }
                    } else {
                        // A caption with no token is shown exactly as given.
                        txtCaption.setText(caption);
                    }
                    Log.d(LOGTAG, caption);
                }
            } catch (Exception e) {
                // Any parse or span error is only logged, so the caption may stay empty or
                // half-built.
                Log.e(LOGTAG, e.toString());
            }
        }
    }

    /**
     * Posts a report for imageId; on success the server's reply code and message are shown and
     * element 0 is marked reported. A null response is ignored and the dialog is left open.
     */
    private void sendReport() {
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            Config.showAlert(getActivity(), jsonObject.getString("replyCode"), jsonObject.getString("replyMsg"));
                            arrImagedetails.get(0).isReport = "1";
                        } else {
                            Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                        // The dialog is closed after both success and server error, but not after
                        // a JSON parse failure.
                        dialogShare.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Get Business Report");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonObject.put("report_id", imageId);
            jsonObject.put("type", "image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the action name and the JSON body text; the result comes back through the
        // onComplete callback above.
        task.execute("makereport", jsonObject.toString());

    }

    /**
     * Reuses a general selection layout: takephoto becomes the report entry, the Facebook and
     * Twitter rows are hidden, cancel is shown, and the untag row appears only when is_tag is
     * "yes". It reads element 0, so it must run only after details are loaded, as onClick ensures.
     */
    private void initializeDialogData(Dialog view) {
        businessReport = (CustomTextView) view.findViewById(R.id.takephoto);
        businessReport.setText(R.string.reportImage);
        businessReport.setAllCaps(true);
        shareOnFacebook = (CustomTextView) view.findViewById(R.id.gallary);
        shareOnFacebook.setVisibility(View.GONE);
        shareOnFacebook.setText(R.string.shareFacebook);
        cancel = (CustomTextView) view.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setAllCaps(true);
        txtUntag = (CustomTextView) view.findViewById(R.id.txtUntag);
        txtUntag.setAllCaps(true);
        shareTwitter = (CustomTextView) view.findViewById(R.id.txtTwitter);
        shareTwitter.setVisibility(View.GONE);
        if (arrImagedetails.get(0).is_tag.equalsIgnoreCase("yes")) {
            txtUntag.setVisibility(View.VISIBLE);
        } else {
            txtUntag.setVisibility(View.GONE);
        }
        shareTwitter.setOnClickListener(this);
        businessReport.setOnClickListener(this);
        shareOnFacebook.setOnClickListener(this);
        cancel.setOnClickListener(this);
        txtUntag.setOnClickListener(this);
    }

    private void shareAppOnFacebook() {
        dialogShare.dismiss();
        // The callback manager created here is the one onActivityResult forwards to; before a
        // share is started it stays null and forwarding is skipped.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        // Building the ShareDialog on the fragment sends its result to this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("in success", "");
                // A success toast is shown only when the Facebook app package is not found on the
                // device.
                boolean isfbInstalled = isFacebookInstalled();
                if (!isfbInstalled) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.imagePosted), Toast.LENGTH_SHORT).show();
                }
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
        String imagePath = arrImagedetails.get(0).businessImagePath + arrImagedetails.get(0).businessImageName;
        // If the dialog cannot show link content, nothing happens; the selection dialog has
        // already been closed.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("My liked business image on FindMe app, have a look ...")
                    .setImageUrl(Uri.parse(imagePath))
                    .setContentUrl(Uri.parse("http://developers.facebook.com/android"))
                    .build();
            shareDialog.show(linkContent);
        }

    }

    /**
     * "Yes" finishes the host activity and opens the welcome screen; "no" only closes the alert.
     */
    public void showLoginAlert(){
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.loginFirstText))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        startActivity(i);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    /**
     * The pageName argument doubles as the request code: 1 opens comments, 2 opens likes, and
     * onActivityResult matches on it. Position is sent as a string.
     */
    private void OpenCommentActivity(int position, int pageName) {
        Log.e("image id adapter", "" + arrImagedetails.get(0).imageId);
        Intent intent = new Intent(getActivity(), Activity_User_Comment_Like.class);
        // A separate ImageDetailResponse holding the same fields is put into the intent as a
        // parcel; the other screen sends its changes back in the result rather than through this
        // object.
        ImageDetailResponse imagesData = new ImageDetailResponse(arrImagedetails.get(0).imageId, arrImagedetails.get(0).isLike, arrImagedetails.get(0).isReport, arrImagedetails.get(0).isComment, arrImagedetails.get(0).businessImageName,
                arrImagedetails.get(0).businessImagePath, arrImagedetails.get(0).totalLike, arrImagedetails.get(0).totalComment, arrImagedetails.get(0).caption,arrImagedetails.get(0).replaceArray,arrImagedetails.get(0).is_tag);
        intent.putExtra("image", imagesData);
        intent.putExtra("position", "" + position);
        intent.putExtra("pagename", pageName);
        intent.putExtra("businessId", businesssId);
        intent.putExtra("isBusiness", false);
        // Because pageName is also the request code, onActivityResult sees 1 for comments and 2
        // for likes.
        startActivityForResult(intent, pageName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // A result with no intent, for example when the other screen closes without setting data,
        // leaves the displayed values unchanged.
        if (data != null) {
            switch (requestCode) {
                case 2:
                    itemsData = data.getParcelableExtra("image");
                    if (itemsData != null) {
                        arrImagedetails.get(0).totalLike = itemsData.totalLike;
                        // The like screen reports "0" for not liked, which is turned into "no"
                        // here; any other value becomes "yes". For example, isLike "1" with
                        // totalLike "5" is stored as "yes" and "5", and the liked icon is shown.
                        if (itemsData.isLike.equalsIgnoreCase("0")) {
                            arrImagedetails.get(0).isLike = "no";
                        } else {
                            arrImagedetails.get(0).isLike = "yes";
                        }
                        setData(arrImagedetails);
                    }
                    break;
                case 1:
                    itemsData = data.getParcelableExtra("image");
                    if (itemsData != null) {
                        arrImagedetails.get(0).totalComment = itemsData.totalComment;
                        // The comment screen already sends "no" or another value; only "no" keeps
                        // the unhighlighted comment style.
                        if (itemsData.isComment.equalsIgnoreCase("no")) {
                            arrImagedetails.get(0).isComment = "no";
                        } else {
                            arrImagedetails.get(0).isComment = "yes";
                        }
                        setData(arrImagedetails);
                    }
                    break;
            }

        }
    }

    /**
     * Toggles the like for the given image id on the server. On success the response's islike flag
     * and the image's like count replace those of element 0, and setData redraws; a server error
     * shows its reply message.
     */
    public void likeImageData(String id, final int position) {
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        JSONObject businessImage = jsonObject.getJSONObject("image_details").getJSONObject("BusinessImage");
                        // Every field of the returned BusinessImage must be present, or getString
                        // throws and the screen is not updated.
                        likeImage = new UserImageLike(jsonObject.getString("islike"), businessImage.getString("id"), businessImage.getString("imagename"), businessImage.getString("caption"), businessImage.getString("business_id")
                                , businessImage.getString("business_images_like_count"), businessImage.getString("uploaded_by"), businessImage.getString("business_image_report_count"), businessImage.getString("created"));
                        // islike is stored exactly as the server sends it; setData shows the liked
                        // state for any value other than "no".
                        arrImagedetails.get(0).isLike = likeImage.islike;
                        arrImagedetails.get(0).totalLike = likeImage.imageLikeCount;
                        setData(arrImagedetails);
                    } else {
                        Config.showAlert(getActivity(), getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "");
        JSONObject json = new JSONObject();
        try {
            json.put("business_image_id", id);
            json.put("language_id", Config.getLanguageKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("favourite_unfavourite_image", json.toString());
    }

    /**
     * Loads the image details for imageId and makes them the single element of arrImagedetails,
     * then renders them.
     */
    public void getImageDetails() {
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        // The list is cleared before the nested objects are read, so a response
                        // that is missing a field throws and leaves the list empty. The click
                        // handlers then do nothing until a later load succeeds.
                        arrImagedetails.clear();
                        JSONObject arrImage = jsonObject.getJSONObject("business_image_detail_data");
                        JSONObject imageBusiness = arrImage.getJSONObject("BusinessImage");
                        JSONArray imageLikeCount = arrImage.getJSONArray("BusinessImagesFavourite");
                        JSONArray imageCommentCount = arrImage.getJSONArray("BusinessImagesComment");
                        businesssId = imageBusiness.getString("business_id");
                        String likeCount = "0";
                        String commentCount = "0";
                        if (imageLikeCount != null) {
                            // The counts are the lengths of the favourite and comment arrays;
                            // three entries in BusinessImagesFavourite give a like count of "3".
                            likeCount = String.valueOf(imageLikeCount.length());
                        }
                        if (imageCommentCount != null) {
                            commentCount = String.valueOf(imageCommentCount.length());
                        }
                        // The image path is passed as an empty string, so setData loads the image
                        // from imagename alone.
                        ImageDetailResponse imageDetail = new ImageDetailResponse(imageBusiness.getString("id"), imageBusiness.getString("is_like"), imageBusiness.getString("is_report"), imageBusiness.getString("is_commnet"),
                                imageBusiness.getString("imagename"), "", likeCount, commentCount, imageBusiness.getString("caption"),imageBusiness.getString("replace_array"),imageBusiness.getString("is_tag"));
                        arrImagedetails.add(imageDetail);
                        setData(arrImagedetails);
                    } else {
                        Config.showAlert(getActivity(), getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Get Image Detail");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonObject.put("business_image_id", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("business_image_detail", jsonObject.toString());
    }

    public boolean isFacebookInstalled() {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that
        // exception alone decides the result.
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Does nothing when no network is connected, leaving the dialog open. Otherwise it downloads
     * the image to a local file on the calling thread and passes that file with the message to the
     * sharing helper.
     */
    public void onClickTwitt(){
        if (isNetworkAvailable()) {
            dialogShare.dismiss();
            Twitt_Sharing twitt = new Twitt_Sharing(getActivity(), consumer_key, secret_key);
            String string_img_url = arrImagedetails.get(0).businessImagePath + arrImagedetails.get(0).businessImageName;
            String string_msg = "My liked business image on FindMe app, have a look ...";
            File imageFile = String_to_File(string_img_url);
            twitt.shareToTwitter(string_msg, imageFile); }
    }
    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state, and false if none is or the service is unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            } } return false; }
    /**
     * Copies the image at img_url into attachment.jpg in the external storage root, replacing any
     * earlier copy, in 1 KB chunks. On any exception it prints the error and still returns the
     * File, so the caller can get a path whose content is empty or partial.
     */
    public File String_to_File(String img_url) {
        try {
            File rootSdDirectory = Environment.getExternalStorageDirectory();
            casted_image = new File(rootSdDirectory, "attachment.jpg");
            if (casted_image.exists()) { casted_image.delete(); }
            casted_image.createNewFile();
            FileOutputStream fos = new FileOutputStream(casted_image);
            URL url = new URL(img_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int size = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((size = in.read(buffer)) > 0) { fos.write(buffer, 0, size); }
            fos.close(); return casted_image; }
        catch (Exception e) { System.out.print(e);}
        return casted_image; }

    /**
     * Removes the current user's tag from this image. On success it closes the dialog, hides the
     * untag row (the reused dialog is not set up again), reloads the details and shows the
     * server's message.
     */
    public void getUserUntag() {
        RestClientAsykTask restClientAsykTask = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        dialogShare.dismiss();
                        txtUntag.setVisibility(View.GONE);
                        getImageDetails();
                        Config.showAlert(getActivity(), getResources().getString(R.string.app_name), jsonObject.getString("replyMsg"));
                    } else {
                        Config.showAlert(getActivity(), getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonObject.put("business_image_id", imageId);
            jsonObject.put("tag_user_id", Config.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        restClientAsykTask.execute("business_image_remove_tag", jsonObject.toString());
    }
    @Override
    public void onResume() {
        super.onResume();
        getImageDetails();
    }
}
