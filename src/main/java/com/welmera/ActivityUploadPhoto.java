/*
 * Lets the user pick a photo from the gallery or the camera, pass it through ImageCropActivity,
 * write a caption that tags followed friends, and post it all as one multipart request for the
 * business named in the launching intent. Each picking step starts an activity whose result comes
 * back to onActivityResult, which moves the flow on and finally shows the cropped file. fileUri
 * holds the current picture across these steps and is cleared on cancel or a failed pick. Friend
 * tokens chosen in the caption view fill taggedFrndsListIds and arrUserName in step, and those two
 * lists become the replace_array part at upload time. A successful upload puts detail_refresh on
 * the result intent before finish hands it back.
 */
package com.welmera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.bean.Follow_Fnds_Response;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.custom.CustomTextView;
import com.welmera.util.Config;
import com.welmera.util.ContactsCompletionView;
import com.welmera.util.InternalStorageContentProvider;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the toolbar back button and the four action texts. It also listens for
 * tokens in the caption view, so tagged friends are tracked as they are added or removed.
 */
public class ActivityUploadPhoto extends ActionBarActivity implements View.OnClickListener,
		TokenCompleteTextView.TokenListener<Follow_Fnds_Response> {

	/**
	 * CROP_ACTIVITY is the request code for the crop screen; ACTION_CAMERA and ACTION_GALLERY are
	 * only stored in mActionPic to record which source was tapped last.
	 */
	private final int ACTION_CAMERA = 1, ACTION_GALLERY = 2, CROP_ACTIVITY = 8;
	/**
	 * Read from the "businessId" extra in onCreate and sent as the business_id part of the upload.
	 */
	private String businessId;
	private String caption;
	private ImageLoader mLoader;
	ImageView imgUserSelectedImage;
	private ContactsCompletionView mEdtCaption;
	private ListView mListSuggestions;
	private CustomTextView mActionGallery, mActionCamera;
	private Uri fileUri;
	ArrayAdapter<Follow_Fnds_Response> mAdapter;
	HashMap<Integer, Follow_Fnds_Response> mapFrndsList = new HashMap<Integer, Follow_Fnds_Response>();
	/**
	 * Ids of the friends returned by the following_tag call, given to the caption view through
	 * setIds.
	 */
	ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Display names kept parallel to taggedFrndsListIds: index i in both lists describes the same
	 * tagged friend, and CreateReplaceArray depends on this.
	 */
	ArrayList<String> arrUserName = new ArrayList<String>();
	TokenCompleteTextView txtView;
	ContactsCompletionView viewContacts;
	private String captionString,replaceArray="";
	/**
	 * Fixed target for camera output, on external storage when it is mounted and in the app files
	 * dir otherwise; each capture writes to the same name.
	 */
	private File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	public static final int REQUEST_CAMERA = 4, TAKEPIC = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_photo);
		mLoader = ImageLoader.getInstance();
		// Created here because finish passes it to setResult on every exit, including back and
		// failed uploads.
		resultIntent = new Intent();

		mEdtCaption = (ContactsCompletionView) findViewById(R.id.edt_caption);
		mListSuggestions = (ListView) findViewById(R.id.list_suggestions);

		mActionGallery = (CustomTextView) findViewById(R.id.txt_browse);
		mActionCamera = (CustomTextView) findViewById(R.id.txt_capture);
		mActionGallery.setOnClickListener(this);
		mActionCamera.setOnClickListener(this);

		imgUserSelectedImage = (ImageView) findViewById(R.id.imgUserSelect);

		findViewById(R.id.txt_submit).setOnClickListener(this);
		findViewById(R.id.txt_cancel).setOnClickListener(this);

		// The launching intent must carry extras, since getExtras returns null when there are none
		// and this call then throws.
		businessId = getIntent().getExtras().getString("businessId");
		setActionBar();
		getFollowingUserData();
		checkForStoragePermissions();

		mActionGallery.setSelected(false);
		mActionCamera.setSelected(false);

		// Picks where the camera temp file lives; captureImageFromCamera makes the same mounted
		// check to choose a matching output URI.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View cView = getLayoutInflater().inflate(R.layout.actionbar, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		cView.setLayoutParams(params);
		actionBar.setCustomView(cView);

		((Toolbar) cView.getParent()).setContentInsetsAbsolute(0, 0);
		((TextView) cView.findViewById(R.id.txtCtaegoryName))
				.setVisibility(View.GONE);
		TextView tvActionTitle = ((TextView) cView
				.findViewById(R.id.navigation_title));
		tvActionTitle.setVisibility(View.VISIBLE);
		tvActionTitle.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		tvActionTitle.setText(getResources()
				.getString(R.string.upload_photo));

		((ImageView) cView.findViewById(R.id.menuicon))
				.setVisibility(View.GONE);
		((RelativeLayout) cView.findViewById(R.id.rlImage))
				.setVisibility(View.GONE);

		ImageView mBackButton = ((ImageView) cView
				.findViewById(R.id.navigation_back_button));
		// With the Arabic language key the back arrow is turned 180 degrees so it points the other
		// way in a right-to-left layout.
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase(
				"ar")) {
			mBackButton.setRotation(180);
		}

		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);

		((ImageView) findViewById(R.id.pencil)).setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_back_button:
			finish();
			break;
		case R.id.txt_submit:
			String caption = textWithTagMarkers();
			// Submit needs a chosen picture; without one the user gets the selectPic alert and
			// nothing is sent.
			if (fileUri == null) {
				Utils.showAlertDialogBox(ActivityUploadPhoto.this, getResources().getString(R.string.selectPic), null);
				break;
			}
			uploadImageOnServer(caption);
			break;
		case R.id.txt_cancel:
			// Cancel resets the picture, both tag lists and the caption, then registers the token
			// listener again after setClear so later tags are still tracked.
			imgUserSelectedImage.setImageBitmap(null);
			fileUri = null;
			taggedFrndsListIds.clear();
			arrUserName.clear();
			mActionGallery.setSelected(false);
			mActionCamera.setSelected(false);
			mEdtCaption.setText("");
			mEdtCaption.setClear();
			mEdtCaption.setTokenListener(this);

			break;
		case R.id.txt_browse:
			mActionPic = ACTION_GALLERY;
			mActionGallery.setSelected(true);
			mActionCamera.setSelected(false);
			selectImageFromDevice();
			break;
		case R.id.txt_capture:
			mActionPic = ACTION_CAMERA;
			mActionGallery.setSelected(false);
			mActionCamera.setSelected(true);
			// The camera path goes through the permission check, which starts capture at once when
			// permission is already held.
			checkForCameraPermissions();
			break;
		default:
			break;
		}
	}

	private void selectImageFromDevice() {
		// Cleared before the picker opens so a cancelled pick leaves no picture selected.
		fileUri = null;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getResources()
				.getString(R.string.cameraAction)), TAKEPIC);
	}

	private String imgPath;

	private void captureImageFromCamera() {
		// Remembered so the REQUEST_CAMERA result can rebuild fileUri through getImagePath, and
		// saved in onSaveInstanceState in case the activity is recreated while the camera is open.
		imgPath = mFileTemp.getAbsolutePath();

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// No external storage: let the camera write through the internal provider
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}

			// EXTRA_OUTPUT makes the camera write the full image to this URI, so the result
			// handler reads the file rather than the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {

			// Without a camera app only a log entry is written; the camera selection highlight
			// stays on.
			Log.d("Upload Photo", "cannot take picture", e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The chosen image URI survives recreation. It is stored as a string and parsed back in
		// onRestoreInstanceState.
		if (fileUri != null)
			outState.putString("path", fileUri.toString());
		// The camera writes to imgPath, which its result reads back after a recreation.
		outState.putString("imgPath", imgPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// When no "path" key was saved, fileUri keeps its current value.
			String path = savedInstanceState.getString("path");
			if (path != null) {
				fileUri = Uri.parse(path);
			}
			imgPath = savedInstanceState.getString("imgPath");
		}
	}

	/**
	 * Swaps every comma in the caption for the marker "@[replace]". For "Hi,Sam" the comma at 2 is
	 * replaced, giving "Hi@[replace]Sam"; the next search starts at 3, inside the marker, which
	 * holds no comma, so the loop ends. j counts the swaps but only the string is returned.
	 */
	private String textWithTagMarkers() {
		StringBuilder myString = new StringBuilder(mEdtCaption.getText().toString());
		String delimiter = ",";
		int i = -1,j=0;
		while ((i = myString.indexOf(delimiter, i + 1)) != -1) {
			myString.replace(i, (i + 1), "@[replace]");
			j++;
		}
		Log.e("myString", "" + myString.toString());
		return myString.toString();
	}

	/*
	 * Builds the tagged users as [{"id":"1","name":"My name"},{"id":"2","name":"My name1"}]
	 */

	public String CreateReplaceArray() {
		// Walks taggedFrndsListIds and takes the name at the same index from arrUserName, so the
		// two lists must be the same length. Ids ["7"] with names ["Ann Lee"] give
		// [{"id":"7","name":"Ann Lee"}]; no tags give "[]".
		StringBuilder myString = new StringBuilder();
		myString.append("[");
		for (int i = 0; i < taggedFrndsListIds.size(); i++) {
			// A comma goes before every entry except the first.
			if (i != 0)
				myString.append(",");

			myString.append("{");
			myString.append("\"id\"");
			myString.append(":");
			myString.append("\"");
			myString.append(taggedFrndsListIds.get(i));
			myString.append("\"");

			myString.append(",");
			myString.append("\"name\"");
			myString.append(":");
			myString.append("\"");
			myString.append(arrUserName.get(i));
			myString.append("\"");
			myString.append("}");
		}
		
		myString.append("]");
		Log.e("my replace", "" + myString.toString());
		return myString.toString();
	}

	/**
	 * followFrndsList is refilled by each following_tag response and backs the suggestion adapter.
	 */
	ArrayList<Follow_Fnds_Response> followFrndsList = new ArrayList<Follow_Fnds_Response>(),
			taggedFrndsList = new ArrayList<Follow_Fnds_Response>(),toBechkFrndsList=new ArrayList<Follow_Fnds_Response>();

	/**
	 * Runs the upload off the main thread: a blocking progress dialog shows first, the multipart
	 * POST runs in doInBackground, and onPostExecute closes the dialog and acts on the result on
	 * the main thread.
	 */
	private void uploadImageOnServer(String caption) {
		new AsyncTask<Void, Void, Boolean>() {

			private CustomProgressDialog uploadingdialog;
			private File mImgFile = new File(fileUri.getPath());

			@SuppressWarnings("deprecation")
			protected void onPreExecute() {
				super.onPreExecute();
				if (uploadingdialog == null) {
					uploadingdialog = new CustomProgressDialog(ActivityUploadPhoto.this,getResources().getString(R.string.uploading));
					uploadingdialog.setCanceledOnTouchOutside(false);
					// The dialog can't be cancelled, so the screen stays blocked until
					// onPostExecute dismisses it.
					uploadingdialog.setCancelable(false);
				}
				uploadingdialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String filePath = fileUri.getPath();
					mImgFile = new File(filePath);

					Charset chars = Charset.forName("UTF-8");

					HttpParams httpParameters = new BasicHttpParams();
					HttpProtocolParams.setVersion(httpParameters,
							HttpVersion.HTTP_1_1);

					DefaultHttpClient mHttpClient = new DefaultHttpClient(
							httpParameters);
					// The endpoint path is appended to the host that Config.getServerHost returns.
					HttpPost httppost = new HttpPost(
							Config.getServerHost(ActivityUploadPhoto.this, "https://api.example") + "/mobile/business_upload_image_tag");
					// The stored token goes in a request header named "token".
					httppost.addHeader("token",
							Config.getToken(ActivityUploadPhoto.this));
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("business_id", new StringBody(businessId,
							chars));

					// Unlike the other text parts, language_id is built without an explicit
					// charset.
					entity.addPart("language_id", new StringBody(
							Config.getLanguageKey(ActivityUploadPhoto.this)));
					// caption is the comma-marked text that the submit click passed in.
					entity.addPart("caption", new StringBody(caption, chars));
					// replace_array is built on the background thread from the tag lists as they
					// are when the request runs.
					String replacearry = CreateReplaceArray();
					StringBody stringB = new StringBody(replacearry, chars);
					entity.addPart("replace_array", stringB);
					// The picture is sent under business_images[] with the image/jpeg content type
					// and its own file name.
					entity.addPart("business_images[]", new FileBody(mImgFile,
							mImgFile.getName(), "image/jpeg", "utf-16"));
					httppost.setEntity(entity);
					HttpResponse response = mHttpClient.execute(httppost);
					HttpEntity r_entity = response.getEntity();
					String responseString = EntityUtils.toString(r_entity);
					Log.v("ActivityUploadPhoto", responseString);
					// Only a non-empty JSON reply whose replyCode equals "success", in any case,
					// counts as success. Network or parse exceptions land in the catch and also
					// return false.
					if (!TextUtils.isEmpty(responseString)) {
						JSONObject responseObj = new JSONObject(responseString);
						if (responseObj != null
								&& responseObj.optString("replyCode")
										.equalsIgnoreCase("success"))
							return true;

					}
				} catch (Exception e) {
					Log.e("ActivityUploadPhoto", e.toString());
					return false;
				}
				// An empty reply or any replyCode other than success is a failed upload.
				return false;

			};

			// On success, detail_refresh is set before finish so the caller receives it. On
			// failure the alert shows and the screen stays open with its picture and caption, so
			// the user can submit again.
			protected void onPostExecute(Boolean result) {

				if (uploadingdialog != null)
					uploadingdialog.dismiss();
				if (result) {
					resultIntent.putExtra("detail_refresh", true);
					finish();
				} else {
					Utils.showAlertDialogBox(
							ActivityUploadPhoto.this,
							getResources().getString(R.string.failedtoUpload),
							null);
				}
			};

		}.execute();

	}

	/**
	 * Sends language_id to the following_tag call through RestClientAsykTask. The callback parses
	 * the friends array and builds the caption's suggestion adapter.
	 */
	private void getFollowingUserData() {
		RestClientAsykTask mGetUserTask = new RestClientAsykTask(
				ActivityUploadPhoto.this, new RestClientAsykTask.OnRestComplete() {

					@Override
					public void onComplete(String response) {

						try {
							// Cleared first so each response replaces the previous friend list
							// instead of adding to it.
							followFrndsList.clear();
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("replyCode")
									.equalsIgnoreCase("success")) {
								JSONArray arrFrnds = jsonObject
										.getJSONArray("friends");
								for (int i = 0; i < arrFrnds.length(); i++) {
									JSONObject objFrnds = arrFrnds
											.getJSONObject(i);

									// Missing text fields become empty strings through optString.
									// A friend without is_reported makes getInt throw, which jumps
									// to the catch and skips initializeAdapter.
									Follow_Fnds_Response frndsData = new Follow_Fnds_Response(
											objFrnds.optString("id"),
											objFrnds.optString("username"),
											objFrnds.optString("role_id"),
											objFrnds.optString("created"),
											objFrnds.optString("firstname"),
											objFrnds.optString("profile_image"),
											objFrnds.optString("lastname"),
											objFrnds.optInt("is_facebook"),
											0, objFrnds.getInt("is_reported"));
									followFrndsList.add(frndsData);
									ids.add(objFrnds.optString("id"));
								}
								

								// The adapter is only built after a successful load; until then
								// the caption view has no suggestions.
								initializeAdapter();
							} else {
								// A non-success reply shows its replyMsg in an error alert.
								Config.showAlert(
										ActivityUploadPhoto.this,
										getResources().getString(R.string.error),
										jsonObject.getString("replyMsg"));
							}
						} catch (JSONException je) {
							Log.d("ActivityUploadActivity", je.toString());
						}

					}

				}, "Get Following Frnds..");
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("language_id",
					Config.getLanguageKey(ActivityUploadPhoto.this));

		} catch (JSONException je) {
			Log.d("ActivityUploadActivity", je.toString());
		}
		// The first argument names the call and the second is the JSON body.
		mGetUserTask.execute("following_tag", jobject.toString());

	}

	private void initializeAdapter() {
		// Filtered adapter over followFrndsList: getView reuses recycled rows, and keepObject
		// decides which friends match the typed text.
		mAdapter = new FilteredArrayAdapter<Follow_Fnds_Response>(
				ActivityUploadPhoto.this, R.layout.row_layout, followFrndsList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {

					LayoutInflater l = (LayoutInflater) getContext()
							.getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					convertView = l.inflate(R.layout.row_layout, parent, false);

				}
				ImageView mFrndImg = ((ImageView) convertView
						.findViewById(R.id.img_tag_user_pic));
				TextView mFrndNameTxt = ((TextView) convertView
						.findViewById(R.id.txt_name));
				ImageView fbFrnds = ((ImageView) convertView
						.findViewById(R.id.imgFb));
				Follow_Fnds_Response item = getItem(position);
				ImageLoader.getInstance().displayImage(item.profile_image,
						mFrndImg);
				mFrndNameTxt.setText(item.firstName + " " + item.lastName);
				// The Facebook badge shows for any non-zero is_Facebook.
				if (item.is_Facebook == 0) {
					fbFrnds.setVisibility(View.GONE);
				} else {
					fbFrnds.setVisibility(View.VISIBLE);

				}
				return convertView;
			}

			@Override
			protected boolean keepObject(Follow_Fnds_Response item, String mask) {
				mask = mask.toLowerCase();
				return ((!taggedFrndsListIds.contains(item.id)) && (((item.firstName
						.toLowerCase() + item.lastName.toLowerCase())
						.startsWith(mask)) || (item.id.startsWith(mask))));
			}
		};
		// Caption length is capped at 90 characters; setFilters replaces any filters the view had
		// before.
		int maxLength = 90;

		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(maxLength);
		mEdtCaption.setFilters(fArray);
		mEdtCaption.setIds(ids);
		mEdtCaption.setAdapter(mAdapter);

		// The listener keeps the tag lists in step with tokens, and allowDuplicates(false) stops
		// the same friend from being tagged twice.
		mEdtCaption.setTokenListener(this);
		mEdtCaption.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
		mEdtCaption.allowDuplicates(false);
	}

	/**
	 * On API 23 and later, if either read or write storage is missing, the whole
	 * Config.PERMISSIONS_STORAGE set is requested under code 13. Earlier versions grant these at
	 * install.
	 */
	private void checkForStoragePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// 13: storage permission request
				ActivityCompat.requestPermissions(ActivityUploadPhoto.this,
						Config.PERMISSIONS_STORAGE,
						13);
			}
		}
	}

	/**
	 * Capture starts straight away when the permission is held or not needed; otherwise it starts
	 * from onRequestPermissionsResult once code 12 is granted.
	 */
	private void checkForCameraPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Check for marshmallow version first
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// 12: camera permission request
				ActivityCompat.requestPermissions(ActivityUploadPhoto.this,
						Config.PERMISSIONS_CAMERA,
						12);
			} else {
				captureImageFromCamera();
			}
		} else {
			captureImageFromCamera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKEPIC:
			if (resultCode == RESULT_OK) {
				// The gallery gives back a content URI. It goes to ImageCropActivity as a string
				// extra, and the crop result then replaces fileUri.
				fileUri = data.getData();
				if (fileUri != null) {
					Intent i = new Intent(ActivityUploadPhoto.this,
							ImageCropActivity.class);
					i.putExtra("imageUri", fileUri.toString());
					startActivityForResult(i, CROP_ACTIVITY);
					mActionGallery.setSelected(true);
				}
			} else {
				fileUri = null;
				mActionGallery.setSelected(false);
			}
			break;
		case REQUEST_CAMERA:
			Intent i;
			if (resultCode == RESULT_OK) {
				// The camera result is read from the EXTRA_OUTPUT file through imgPath, so data is
				// not used here.
				fileUri = Uri.fromFile(new File(getImagePath()));
				i = new Intent(ActivityUploadPhoto.this,
						ImageCropActivity.class);
				Log.e("image uri", "camera" + fileUri.toString());
				i.putExtra("imageUri", fileUri.toString());
				startActivityForResult(i, CROP_ACTIVITY);
				mActionCamera.setSelected(true);
			} else {
				fileUri = null;
				mActionCamera.setSelected(false);
			}
			break;
		// The crop screen returns its output location in the "image-path" extra. A cancelled crop
		// only clears both selection highlights.
		case CROP_ACTIVITY:
			if (resultCode == RESULT_OK) {

				if(data!=null) {
				String url = data.getStringExtra("image-path");
				Uri uri = Uri.parse((url));
				Log.e("url", "image" + uri);
				handleCrop(uri);
				}
			} else {
				
				mActionGallery.setSelected(false);
				mActionCamera.setSelected(false);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 12: {
			// camera permission request
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				captureImageFromCamera();
			} else {
				showDialogForPermissionRequest(12);
			}
			break;
		}
		case 13: {
			// storage permission request
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// A granted storage permission needs no further action.
				break;
			} else {
				showDialogForPermissionRequest(13);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Method to show dialog to user when permission is denied, enabling user to
	 * modify permission.
	 * 
	 * @param permissionsRequestType
	 *            Type of the permission request which was denied.
	 */
	private void showDialogForPermissionRequest(int permissionsRequestType) {
		String message = "";
		switch (permissionsRequestType) {
		case 12: {
			message = getResources().getString(R.string.camera_permission_missing);
			break;
		}
		case 13:
			message = getResources().getString(R.string.storage_permission_missing);
			break;
		default:
			break;
		}
		message = message + "\n" + getResources().getString(R.string.modify_perm);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								if (permissionsRequestType == 13)
									finish();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void begincrop(Uri source) {
		// The cache file name ends in the current time in milliseconds, so each crop writes to a
		// new file.
		File file = new File(getCacheDir(), "cropped" + new Date().getTime());
		Uri destination = Uri.fromFile(file);
		Crop.of(source, destination).start(this);
	}

	/**
	 * Makes the cropped file the picture to upload. The image is cleared first because ImageView
	 * skips reloading when given the URI it already shows.
	 */
	private void handleCrop(Uri fi) {

		fileUri = fi;
		imgUserSelectedImage.setImageURI(null);
		imgUserSelectedImage.setImageURI(Uri.parse(fileUri.getPath()));
	}

	/**
	 * Set to ACTION_CAMERA or ACTION_GALLERY by the source clicks; 0 until one is tapped.
	 */
	private int mActionPic = 0;
	private Intent resultIntent;

	/**
	 * The result is always RESULT_OK, so callers can only tell a successful upload by the
	 * detail_refresh extra.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK, resultIntent);

		super.finish();
	}

	@Override
	public void onTokenAdded(Follow_Fnds_Response token) {
		// Appends to both lists at once so their indexes stay matched for CreateReplaceArray.
		taggedFrndsListIds.add(token.id);
		arrUserName.add(token.firstName+" "+token.lastName);

	}

	@Override
	public void onTokenRemoved(Follow_Fnds_Response token) {
		// ArrayList.remove(Object) drops the first equal entry from each list, matched by id and
		// by "first last" name respectively.
		taggedFrndsListIds.remove(token.id);
		arrUserName.remove(token.firstName+" "+token.lastName);

	}

	public String getImagePath() {
		return imgPath;

	}
	/**
	 * Ids of tagged friends in the order they were added; keepObject also reads it to leave tagged
	 * friends out of the suggestions.
	 */
	ArrayList<String> taggedFrndsListIds=new ArrayList<String>();

}
