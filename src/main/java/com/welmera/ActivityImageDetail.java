/*
 * Shows one business image at full size with its like and comment counts, a caption whose
 * tagged-user placeholders become tappable names, and a report/share menu. onCreate takes the
 * image list, business id and position from the launching intent, then initView binds the views
 * and calls setData, which the like request and onActivityResult call again to redraw after counts
 * change. Only element 0 of arrImageData is ever read or changed. The comment and like screens are
 * opened with request codes 1 and 2, and the image they return updates that element. Back returns
 * the list and position with RESULT_OK; tapping a tagged name instead returns that user's id with
 * isProfile set.
 */
package com.welmera;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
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

public class ActivityImageDetail extends ActionBarActivity implements View.OnClickListener {

	TouchImageView imgDetails;
	ImageLoader loader;
	Typeface font2;
	/**
	 * Replaced in onCreate by the intent's list; every later read uses index 0, so the caller must
	 * pass at least one item.
	 */
	ArrayList<ImageDetailResponse> arrImageData = new ArrayList<ImageDetailResponse>();
	private ImageView navigation_back_button, imgReport;
	ImageView imgLike, imgComment;
	/**
	 * Views of the selection dialog, bound by initializeDialogData when the dialog is first built.
	 */
	private CustomTextView shareTwitter, shareOnFacebook,businessReport,cancel,txtUntag;
	/**
	 * Stays null until a Facebook share starts; onActivityResult forwards results to it only once
	 * it is set.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	private TextView navigation_title;
	TextView txtTitle;
	private ImageView menuicon;	
	ImageDetailResponse itemsData;
	private String businessId;
	private String LOGTAG;
	TextView txtCaption;
	/**
	 * Target of String_to_File, reused for every download and handed to the Twitter share.
	 */
	private File casted_image;
	/**
	 * Built lazily on the first report tap and reused; the cancel, report and share handlers
	 * dismiss it and rely on it already existing.
	 */
	Dialog dialogShare;
	/**
	 * Taken from the intent (default -1) and returned unchanged in onBackPressed so the caller can
	 * find the item it opened.
	 */
	int position;
	public final String consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	public final String secret_key = "YOUR_TWITTER_SECRET_KEY";
	UserImageLike likeImage;
	ProgressBar imageDetailProgress;
	TextView txtLikeCount,txtCommentCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOGTAG = getClass().getName();
		setContentView(R.layout.activity_image_details);
		font2 = Typeface.createFromAsset(getAssets(), "fonts/NexaBold.otf");
		// The list is then replaced, not filled, by the intent's list when extras are present.
		arrImageData.clear();
		if(getIntent().getExtras()!=null){
			arrImageData = getIntent().getParcelableArrayListExtra("imageList");
			businessId = getIntent().getStringExtra("businessId");
			position = getIntent().getIntExtra("position", -1);
		}
		// initView runs first because it calls setData, which needs the content views;
		// setActionBar only touches the action bar's custom view.
		initView();
		setActionBar();
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        actionBar.setCustomView(view);

        // The custom view's parent is the support Toolbar; zeroing its content insets lets the
        // custom bar span the full width.
        Toolbar parent =(Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0,0);
        txtTitle = (TextView) view.findViewById(R.id.txtCtaegoryName);
		txtTitle.setVisibility(View.GONE);
		txtTitle.setText(getResources().getString(R.string.imagedetails));
		navigation_title = (TextView) view.findViewById(R.id.navigation_title);
		navigation_title.setVisibility(View.VISIBLE);
		navigation_title.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		navigation_title.setText(getResources().getString(R.string.imagedetails));		
		menuicon = (ImageView) view.findViewById(R.id.menuicon);
		menuicon.setVisibility(View.GONE);
		RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);
		navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
		// For the "ar" language key the back arrow is turned 180 degrees so it points the right
		// way in a right-to-left layout.
		if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")){
			navigation_back_button.setRotation(180);
		}
		navigation_back_button.setVisibility(View.VISIBLE);
		navigation_back_button.setOnClickListener(this);
		// The pencil is looked up in the activity layout, not in the inflated action bar view.
		ImageView pencil = (ImageView) findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);		
    }

	private void initView() {
		loader = ImageLoader.getInstance();
		imgDetails = (TouchImageView) findViewById(R.id.imgDetail);
		imgLike = (ImageView) findViewById(R.id.likeimage);
		txtLikeCount = (TextView) findViewById(R.id.txtLike);
		txtCommentCount = (TextView) findViewById(R.id.txtCount);
		imgReport = (ImageView) findViewById(R.id.reportImage);
		imgReport.setOnClickListener(this);
		txtCaption = (TextView) findViewById(R.id.txt_caption);
		txtCommentCount.setOnClickListener(this);
		imgLike.setOnClickListener(this);
		txtLikeCount.setOnClickListener(this);
		imageDetailProgress=(ProgressBar)findViewById(R.id.imageDetailProgress);
		setData();
		
	}

	private void setData() {
		// Redraws everything from element 0 and is called again after each like or comment change,
		// so each call reloads the image and resets counts, icons and caption.
		if(arrImageData.get(0)!=null){
			
			imageDetailProgress.setVisibility(View.VISIBLE);
			
			// The URL is the image path plus file name. The progress bar stays visible until Glide
			// hands the decoded bitmap to onResourceReady, which puts it in the zoomable view.
			Glide.with(this).load(arrImageData.get(0).businessImagePath+arrImageData.get(0).businessImageName).asBitmap().animate( android.R.anim.fade_in).into(new SimpleTarget<Bitmap>() {
			
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
	
					imageDetailProgress.setVisibility(View.GONE);
					imgDetails.setImageBitmap(resource);					
				}
			});
			
			
			txtLikeCount.setText(arrImageData.get(0).totalLike);
			txtCommentCount.setText(arrImageData.get(0).totalComment);
			// isLike "0" means not liked (unfocused icon, color_code_1); any other value shows the
			// liked icon in color_code_5.
			if(arrImageData.get(0).isLike.equalsIgnoreCase("0"))
			{
				imgLike.setImageResource(R.drawable.like_unfoucs);
				
				txtLikeCount.setTextColor(getResources().getColor(R.color.color_code_1));
			}
			else
			{
				imgLike.setImageResource(R.drawable.like_icon);
				
				txtLikeCount.setTextColor(getResources().getColor(R.color.color_code_5));
			}
			
			// Same rule for comments. The icon sits left of the count for the "en" key and right
			// of it for any other language key.
			if(arrImageData.get(0).isComment.equalsIgnoreCase("0"))
			{
				
				txtCommentCount.setTextColor(getResources().getColor(R.color.color_code_1));
				
				Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.unfocus_comment_icon);
				if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")){
					txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
				}	
				else
				{
					txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
				}
			}
			else
			{
						
				txtCommentCount.setTextColor(getResources().getColor(R.color.color_code_5));
				
				Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.comment_icon);
				if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")){
					txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
				}
				else
				{
					txtCommentCount.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
				}
			}
			
			 // makeCaptionString clears the caption first, so repeated setData calls do not
			 // duplicate text.
			 makeCaptionString(arrImageData.get(0).replaceArray,arrImageData.get(0).caption);
		
		}
	
	}

	@Override
	public void onClick(View v) {
		// One listener serves the action bar, the main views and the selection dialog items. Guest
		// users get the login alert instead of like, list, comment or report actions.
		switch (v.getId()) {
		case R.id.navigation_back_button:
			onBackPressed();
			break;
		case R.id.likeimage:
			if(!Config.getIsGuestUser(this))
			{
				likeImageData(arrImageData.get(0).imageId,0);
			}
			else
			{
				showLoginAlert();
			}
			break;
		
		case R.id.txtLike:
			if(!Config.getIsGuestUser(this))
			{
				// The like list (page 2) opens only when the like count is not "0"; the comment
				// screen (page 1) opens at any count.
				if(!arrImageData.get(0).totalLike.equalsIgnoreCase("0"))
				{
					OpenCommentActivity(0,2);
				}
			}
			else
			{
				showLoginAlert();
			}
			break;
		case R.id.txtCount:
			if(!Config.getIsGuestUser(this))
			{
				OpenCommentActivity(0,1);
			}
			else
			{
				showLoginAlert();
			}
			break;
		case R.id.reportImage:
				if(!Config.getIsGuestUser(this))
				{
					// The generic selection dialog is created and relabelled once, then shown
					// again on later taps.
					if (dialogShare == null) {
		      			dialogShare = Utils.dialogview(this,R.layout.selectiondialog, R.style.DialogAnimation);
		      			initializeDialogData(dialogShare);
		      		  }
		      		  dialogShare.show();
				}
				else
				{
					showLoginAlert();
				}
			break;
			
		case R.id.cancel:
			dialogShare.dismiss();
			break;
		// takephoto is the dialog's first item, relabelled as the report action in
		// initializeDialogData.
		case R.id.takephoto:
			dialogShare.dismiss();
			reportImage();
			
			
			break;
			
		case R.id.txtTwitter:
			onClickTwitt();
			break;
		// gallary is relabelled as the Facebook share item.
		case R.id.gallary:
			// facebook share only
			shareAppOnFacebook();
			
			break;

			
		}
	}

	private void reportImage() {
		// The report screen receives type "image" and the image id of element 0.
		Intent i = new Intent(this,Activity_Report_Reason.class);
		i.putExtra("type", "image");
		i.putExtra("imageId", arrImageData.get(0).imageId);
		startActivity(i);
		
	}

	/**
	 * Reuses the selection dialog layout. It relabels the takephoto item as report and gallary as
	 * Facebook share, hides the Facebook and Twitter items and keeps the cancel item visible.
	 * txtUntag is only bound here and is hidden later by getUserUntag.
	 */
	private void initializeDialogData(Dialog view) {
		businessReport = (CustomTextView) view.findViewById(R.id.takephoto);
		businessReport.setText(R.string.reportImage);
		shareOnFacebook = (CustomTextView) view.findViewById(R.id.gallary);
		shareOnFacebook.setVisibility(View.GONE);
		shareOnFacebook.setText(R.string.shareFacebook);
		cancel = (CustomTextView) view.findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		txtUntag= (CustomTextView) view.findViewById(R.id.txtUntag);
		shareTwitter = (CustomTextView)view.findViewById(R.id.txtTwitter);
		shareTwitter.setVisibility(View.GONE);
		shareTwitter.setOnClickListener(this);
		businessReport.setOnClickListener(this);
		shareOnFacebook.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}	

	
	/*share data on facebook*/
	private void shareAppOnFacebook() {
		// The SDK is initialised and a new callback manager made on each share; onActivityResult
		// must forward results to it for the registered callback to fire.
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
		String imagePath = arrImageData.get(0).businessImagePath + arrImageData.get(0).businessImageName;

    	// When the share dialog cannot show link content, nothing is shared and no message
    	// appears.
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
		new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.loginFirstText)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
				finish();
				Intent i = new Intent(ActivityImageDetail.this,WelcomeActivity.class);
				startActivity(i);
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			
		public void onClick(DialogInterface dialog, int which) {
		
			}
		}).show();
	}
	
	/**
	 * The position parameter shadows the field and is sent as a string. pageName doubles as the
	 * request code, which is how onActivityResult tells the comment result (1) from the like
	 * result (2).
	 */
	private void OpenCommentActivity(int position,int pageName) {
		Log.e("image id adapter", arrImageData.get(0).imageId+ "");
		Intent intent = new Intent(getApplicationContext(),Activity_User_Comment_Like.class);
		// A new ImageDetailResponse is built from element 0's fields and sent as the image extra.
		ImageDetailResponse imagesData = new ImageDetailResponse(arrImageData.get(0).imageId,arrImageData.get(0).isLike,arrImageData.get(0).isReport,arrImageData.get(0).isComment,
				arrImageData.get(0).businessImageName, arrImageData.get(0).businessImagePath,
				arrImageData.get(0).totalLike, arrImageData.get(0).totalComment, arrImageData.get(0).caption,
				arrImageData.get(0).replaceArray,arrImageData.get(0).is_tag);
		intent.putExtra("image", imagesData);
		intent.putExtra("position", "" + position);
		intent.putExtra("pagename", pageName);
		intent.putExtra("businessId", businessId);
		intent.putExtra("isBusiness", false);
		startActivityForResult(intent, pageName);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook share results arrive through this method and must reach the callback manager.
		if(callbackManager!=null)
		{
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
		// A null data intent means the child screen returned nothing, so element 0 is left as is.
		if(data!=null)
		{
			switch (requestCode) {
			// The comment screen updates only the comment count and isComment flag; setData then
			// redraws.
			case 1:
				itemsData = data.getParcelableExtra("image");
				if(itemsData!=null)
				{
					arrImageData.get(0).totalComment = itemsData.totalComment;
					arrImageData.get(0).isComment = itemsData.isComment;
					setData();
				}
				
				break;
			// The like list updates only the like count and isLike flag.
			case 2:
				itemsData = data.getParcelableExtra("image");
				if(itemsData!=null)
				{
					arrImageData.get(0).totalLike = itemsData.totalLike;
					arrImageData.get(0).isLike = itemsData.isLike;
					setData();
				}

				break;	
		}

		}
		
	}

	@Override
	public void onBackPressed() {
		// The launching intent is reused as the result, so it carries the original extras plus the
		// current list under "image" and the position.
		Intent i = getIntent();
		i.putParcelableArrayListExtra("image", arrImageData);
		i.putExtra("position", position);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Sends the image id to favourite_unfavourite_image; the reply gives the new like state and
	 * count. The position parameter is not read.
	 */
	public void likeImageData(String id, final int position) {
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {

					@Override
					public void onComplete(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("replyCode").equalsIgnoreCase(
									"success")) {
								JSONObject jObjImage = jsonObject
										.getJSONObject("image_details");
								JSONObject jObjBusinessImage = jObjImage
										.getJSONObject("BusinessImage");

								// The reply's islike is "yes" or not, and the new count comes from
								// business_images_like_count. For example, "yes" with count "5"
								// sets isLike "1" and totalLike "5", and setData shows the liked
								// icon beside 5.
								likeImage = new UserImageLike(jsonObject
										.getString("islike"), jObjBusinessImage
										.getString("id"), jObjBusinessImage
										.getString("imagename"),
										jObjBusinessImage.getString("caption"),
										jObjBusinessImage
												.getString("business_id"),
										jObjBusinessImage
												.getString("business_images_like_count"),
										jObjBusinessImage
												.getString("uploaded_by"),
										jObjBusinessImage
												.getString("business_image_report_count"),
										jObjBusinessImage.getString("created"));
								if(likeImage.islike.equalsIgnoreCase("yes"))
								{
									arrImageData.get(0).isLike = "1";
								}
								else
								{
									arrImageData.get(0).isLike = "0";
								}
								arrImageData.get(0).totalLike = likeImage.imageLikeCount;
								setData();
								}								
							 else {
								// Any replyCode other than success shows the server's replyMsg
								// under the error title; a JSON parse failure is only printed.
								Config.showAlert(ActivityImageDetail.this, getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				}, "");
		// The request body holds business_image_id and language_id; the task is run with the
		// endpoint name and this JSON text.
		JSONObject json = new JSONObject();
		try {
			json.put("business_image_id", id);	
			json.put("language_id", Config.getLanguageKey(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.execute("favourite_unfavourite_image", json.toString());
	}
	
	public boolean isFacebookInstalled() {
        // Looks up the com.facebook.katana package; NameNotFoundException means it is absent, so
        // the result is false.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.facebook.katana",
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
	
	/*---------------- share on Twitt -----------------*/
	public void onClickTwitt() {
		// With no connected network the tap does nothing and the dialog stays open. Otherwise the
		// image is first downloaded to a local file by String_to_File on the calling thread, then
		// passed with the message to Twitt_Sharing.
		if (isNetworkAvailable()) {
			dialogShare.dismiss();
			Twitt_Sharing twitt = new Twitt_Sharing(ActivityImageDetail.this, consumer_key,secret_key);
			String string_img_url = arrImageData.get(0).businessImagePath + arrImageData.get(0).businessImageName;
			String string_msg ="My liked business image on FindMe app, have a look ...";
			File img_url = String_to_File(string_img_url);
			twitt.shareToTwitter(string_msg, img_url);
		}
	}

	/*---------------- check the network -----------------*/
	public boolean isNetworkAvailable() {
		// Returns true if any network reported by ConnectivityManager is CONNECTED, and false when
		// the service or its list is null or none is connected.
		boolean available = false;
		ConnectivityManager ConnMgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		if (ConnMgr == null)
			return available;

		NetworkInfo[] networkInfo = ConnMgr.getAllNetworkInfo();
		if (networkInfo == null)
			return available;

		for (NetworkInfo nInfo : networkInfo) {
			if (nInfo.getState() == NetworkInfo.State.CONNECTED)
				available = true;
		}
		return available;
	}

	/*---------------- convert the string url to File url -----------------*/
	public File String_to_File(String img_url) {
		try {
			// Always writes attachment.jpg in the external storage root, deleting any earlier file
			// first, so each download replaces the last.
			File myDir = Environment.getExternalStorageDirectory();
			casted_image = new File(myDir, "attachment.jpg");
			if (casted_image.exists())
				casted_image.delete();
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
			// Copies the response in 1024-byte chunks until read returns zero or less.
			while ((bufferLength = inputStream.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, bufferLength);
			}
			fos.close();
		} catch (Exception e) {
			System.out.print(e);
		}
		// The File is returned even after an exception, holding whatever was written before the
		// failure, or nothing.
		return casted_image;
	}
	
	/* builds the caption, turning each "@[replace]" placeholder into a clickable tagged user name */
	public void makeCaptionString(String replaceArray,String caption_string)
	{
		try {
		
		txtCaption.setText("");
		ArrayList<String> replaceNames = new ArrayList<String>();
		final ArrayList<String> arrId = new ArrayList<String>();
		// replaceArray is a JSON array of objects with name and id. Names and ids go into parallel
		// lists in array order; entries that are not objects are skipped.
		if(!TextUtils.isEmpty(replaceArray))
		{
			JSONArray replaceJsonArray = new JSONArray(replaceArray);
			if(replaceJsonArray!=null)
			{
				for(int x = 0 ; x < replaceJsonArray.length() ; x ++)
				{
					JSONObject replaceObj = replaceJsonArray.optJSONObject(x);
					if(replaceObj!=null)
					{
						replaceNames.add(replaceObj.optString("name"));
						arrId.add(replaceObj.optString("id"));
					}
				}
			}
		}
		
		if(!TextUtils.isEmpty(caption_string))
		{
			String caption = caption_string;
			StringBuilder sb = new StringBuilder();
			if(caption.contains("@[replace]"))
			{
				// The caption is split on single spaces, and only a token exactly equal to
				// "@[replace]" (case aside) is a placeholder. Names are taken from the front of
				// replaceNames while counter indexes arrId. Example: "Hi @[replace] and
				// @[replace]" with names alpha, beta becomes "Hi @alpha and @beta ", and tapping
				// @beta returns the second id.
				String[] splitCaption = caption.split(" ");
				int counter = 0;
				String value;
				for(int count = 0 ; count < splitCaption.length; count++)
				{
			
					if(splitCaption[count].equalsIgnoreCase("@[replace]"))
					{
						// If there are more placeholders than names, the extra placeholder shows
						// nothing but still advances counter, keeping later ids in step.
						if(replaceNames.size()>0){
							value = replaceNames.get(0);
							if(sb.length()>0)
							{
								sb.append(" ");
							}
							sb.append("@"+value);
							value = "@"+value+" ";
							Spannable span = new SpannableString(value);
							// counter is copied into a final local because the click handler runs
							// later and needs the value current when its span was built.
							final int finalI = counter;
							span.setSpan( new ClickableSpan() {
    	        				@Override
						        public void onClick( View widget )
    	        			    {
							    	// A tag tap returns the launching intent with the tagged
							    	// user's id and isProfile true, then closes this screen.
							    	Intent i = getIntent();
									i.putExtra("id", arrId.get(finalI));
									i.putExtra("isProfile", true);
									setResult(RESULT_OK, i);
									finish();
						           
						        }
						    }, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
							// Colour, no-underline link and NexaBold typeface spans all cover the
							// whole "@name " text, including its trailing space.
							span.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.userNameColor) ), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
	
							span.setSpan(new URLSpanNoUnderline(replaceNames.get(0)), 0, value.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							span.setSpan(new CustomTypefaceSpan("", font2), 0, value.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
														
							txtCaption.append( span );
							// LinkMovementMethod is needed for taps to reach the ClickableSpan.
							txtCaption.setMovementMethod( LinkMovementMethod.getInstance() );
				
						  replaceNames.remove(0);
						}
						counter++;
					}
					else
					{
						String value1 = "";
						if(sb.length()>0)
						{
							sb.append(" ");
							value1 = " "+value1;
						}
						sb.append(splitCaption[count]);
						// Each plain word is appended to the view followed by one space.
						value1 = splitCaption[count];
						
						txtCaption.append(value1+" ");
					}
				}
			}
			else
			{
				// Without any placeholder the caption is shown as plain text, with no spans.
				txtCaption.setText(caption);
			}
			
			Log.d(LOGTAG, caption);

		}
		
	} catch (Exception e) {
		// Any failure, such as malformed replaceArray JSON, is logged, and the caption keeps
		// whatever was appended before it.
		Log.e(LOGTAG, e.toString());
	}
		
	}
	
	
	public void getUserUntag() {
		// On success the dialog is dismissed, the untag item hidden and the server's replyMsg
		// shown. This needs dialogShare and txtUntag already built by initializeDialogData.
		RestClientAsykTask restClientAsykTask = new RestClientAsykTask(
				ActivityImageDetail.this, new RestClientAsykTask.OnRestComplete() {

					@Override
					public void onComplete(String result) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							if (jsonObject.getString("replyCode")
									.equalsIgnoreCase("success")) {
								// success
								dialogShare.dismiss();
								txtUntag.setVisibility(View.GONE);
								Config.showAlert(ActivityImageDetail.this,
										getResources().getString(
												R.string.app_name),
										jsonObject.getString("replyMsg"));
							} else {
								// error

								Config.showAlert(ActivityImageDetail.this,
										getResources().getString(
												R.string.error), jsonObject
												.getString("replyMsg"));

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}, "");
		// The request names the image and the current user as tag_user_id, so the removed tag is
		// this user's own.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("language_id",
					Config.getLanguageKey(getApplicationContext()));
			jsonObject.put("business_image_id",
					arrImageData.get(0).imageId);
			jsonObject
					.put("tag_user_id", Config.getUserId(getApplicationContext()));

		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		restClientAsykTask.execute("business_image_remove_tag", jsonObject.toString());
	}
}
