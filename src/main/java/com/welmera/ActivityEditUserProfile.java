/*
 * Lets the signed-in user edit first and last name, birth date, gender, city and profile picture,
 * then sends the changes to the server. The fields start from values cached in Config, while
 * GetSignUpDataAsyncTask fetches the city list in the background and caches it for the city
 * picker. A new picture comes from the camera or the gallery, passes through ImageCropActivity,
 * and reaches handleCrop, which stores the cropped file path in path. On save, makejson runs
 * isValid and builds the profile JSON. uploadData then hands that JSON and an optional file list
 * to UploadFileUserEdit and writes the returned profile back into Config.
 */
package com.welmera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmera.bean.City;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.InternalStorageContentProvider;
import com.welmera.util.RestClient;
import com.welmera.util.UploadFileTask;
import com.welmera.util.UploadFileUserEdit;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view wired in initView, and onClick dispatches on
 * the view id.
 */
public class ActivityEditUserProfile extends ActionBarActivity implements View.OnClickListener {

    EditText edFirstName, edLastName;
    /**
     * Static so that the static nested DatePickerFragment can write the picked date back. Both
     * always refer to the most recently created instance of this screen.
     */
    private static Button btnDob;
    public Button btnGender;
    public Button btnCity;
    public Button btnSaveData;
    /**
     * Each request code marks one step of the photo flow in onActivityResult, so all four codes in
     * this class must stay distinct from each other.
     */
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 18;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Set in onCreate and later used by captureImage as the camera's output target, so onCreate
     * must run before a photo is taken.
     */
    private File mFileTemp;
    public static final int CROP_ACTIVITY = 8;
    public static final int IMAGE_SELECT = 19;
    String picturePath = "";
    ImageView imgBackButton, imgEdit, imgMenuIcon;
    ImageLoader loader;
    public static Uri uri_name = Uri.parse("android.resource://com.welmera/drawable/upload_pic");
    Uri mCapturedImageURI;
    ImageView imgProfileImage;
    /**
     * Its result branch in onActivityResult expects a Bitmap in the "data" extra of the returned
     * intent.
     */
    public static final int CROP_IMAGE = 1111;
    RelativeLayout rlImageProfile;
    RelativeLayout rlMiddleLayout;
    RelativeLayout rlProfileName;
    private CustomProgressDialog uploadingdialog;
    /**
     * Shared by showLocationDialouge, which replaces the reference with the cached list, and by
     * GetSignUpDataAsyncTask, which clears and refills whatever list the field points to when its
     * response arrives.
     */
    private ArrayList<City> cities;
    /**
     * Stays null until the user taps a city in the dialog; while it is null, makejson leaves the
     * "city" key out of the request.
     */
    private City selectedCity = null;
    private Uri picURI;
    /**
     * Written by captureImage just before the camera starts and read back through getImagePath
     * when the camera result arrives.
     */
    public String imgPath;
    File file;
    /**
     * Static so that DatePickerFragment can write it; isValid tests this string rather than the
     * button text.
     */
    public static String strDob;
    public ProgressBar userImageProgress;
    /**
     * Path of the last cropped image as returned by ImageCropActivity; null means no new picture,
     * so uploadData sends an empty "files" array.
     */
    String path;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        cities = new ArrayList<>();
        getSupportActionBar().hide();

        loader = ImageLoader.getInstance();
        initView();
        // captureImage repeats the same mount test to choose between a file URI and the content
        // provider URI, so both places agree on where the photo goes.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }


    private void initView() {
        edFirstName = (EditText) findViewById(R.id.eduserFrstName);
        edLastName = (EditText) findViewById(R.id.edUserlastName);
        btnSaveData = (Button) findViewById(R.id.btnSave);
        btnCity = (Button) findViewById(R.id.btnCity);
        imgEdit = (ImageView) findViewById(R.id.imgPencilEdit);
        imgMenuIcon = (ImageView) findViewById(R.id.menuicon);
        imgMenuIcon.setVisibility(View.GONE);
        imgProfileImage = (ImageView) findViewById(R.id.imgProfileImageSecond);

        imgBackButton = (ImageView) findViewById(R.id.navigation_back_button);
        // For the "ar" language key the back arrow is flipped to point the other way in a
        // right-to-left layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            imgBackButton.setRotation(180);
        }
        imgBackButton.setVisibility(View.VISIBLE);
        rlImageProfile = (RelativeLayout) findViewById(R.id.rlImage);
        // The photo block, the middle section, the name section and the second pencil icon are
        // hidden, leaving only the editable fields and imgPencilEdit for changing the picture.
        rlImageProfile.setVisibility(View.GONE);
        imgEdit.setOnClickListener(this);
        imgBackButton.setOnClickListener(this);
        btnGender = (Button) findViewById(R.id.btnGender);
        btnDob = (Button) findViewById(R.id.btnDob);
        btnDob.setOnClickListener(this);
        btnCity.setOnClickListener(this);
        btnGender.setOnClickListener(this);
        btnSaveData.setOnClickListener(this);
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
        rlMiddleLayout = (RelativeLayout) findViewById(R.id.rl_middle);
        rlMiddleLayout.setVisibility(View.GONE);
        rlProfileName = (RelativeLayout) findViewById(R.id.rlProfileName);
        rlProfileName.setVisibility(View.GONE);
        userImageProgress = (ProgressBar)findViewById(R.id.editImageProgress);
        // Fields are filled from the cache first; the city request that follows only touches the
        // cities list and never overwrites what the user sees or types.
        setDataonFields();
        new GetSignUpDataAsyncTask().execute();
    }

    private void setDataonFields() {
        edFirstName.setText(Config.getUserFrstName(this));
        edLastName.setText(Config.getUserLstName(this));
        strDob = Config.getUserDOb(this);
        btnDob.setText(strDob);
        Log.d("dob", Config.getUserDOb(this));
        btnCity.setText(Config.getUserCity(this));
        // Only a stored gender equal to "Female", ignoring case, shows the localized female label;
        // any other value, including empty, shows male.
        if (Config.getUserGender(this).equalsIgnoreCase("Female")) {
            btnGender.setText(getResources().getString(R.string.female));
        } else {
            btnGender.setText(getResources().getString(R.string.male));
        }
        // Loads the stored image URL into the profile view, with userImageProgress as the loading
        // indicator.
        Utils.imageLoadWithGlide(getApplicationContext(), Config.getUserImage(this), imgProfileImage,userImageProgress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                finish();
                break;
            case R.id.imgPencilEdit:
                checkForStoragePermissions();
                break;
            case R.id.btnDob:
                showDatePicker();
                break;
            case R.id.btnGender:
                showGenderDialog();
                break;
            case R.id.btnCity:
                showLocationDialouge();
                break;
            case R.id.btnSave:
                uploadData();
                break;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, so only that one field
     * gets the error text and focus. Example: with an empty last name and an empty city, only the
     * last-name field is flagged.
     */
    public boolean isValid() {
        boolean isValid = false;
        if (edFirstName.getText().toString().trim().isEmpty()) {
            edFirstName.setError(getString(R.string.error));
            edFirstName.requestFocus();
        } else if (edLastName.getText().toString().trim().isEmpty()) {
            edLastName.setError(getString(R.string.error));
            edLastName.requestFocus();
        }else if (strDob.isEmpty()) {
            btnDob.setError(getString(R.string.error));
            btnDob.requestFocus();
        } else if (btnGender.getText().toString().trim().isEmpty()) {
            btnGender.setError(getString(R.string.error));
            btnGender.requestFocus();
        } else if (btnCity.getText().toString().trim().isEmpty()) {
            btnCity.setError(getString(R.string.error));
            btnCity.requestFocus();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Runs validation through makejson, adds the cropped picture if there is one, and starts the
     * upload with a listener that saves the reply into Config.
     */
    private void uploadData() {
        String json = makejson();
        // Validation failed; the error is already shown on the field
        if (json.isEmpty()) {
            return;
        }
        JSONObject jsonobj = new JSONObject();

        try {
            JSONObject fileobj = new JSONObject();
            JSONArray filesarray = new JSONArray();
            // The file list has at most one entry, {"filename": path}, and only once a crop has
            // finished; otherwise the server gets {"files":[]}.
            if (path != null) {
                Log.e("image Url", "" + picturePath);
                Log.e("pic path", "" + picURI);
                fileobj.put("filename", path);
                filesarray.put(fileobj);
            }
            jsonobj.put("files", filesarray);

        } catch (Exception e) {
            Log.e("ActivityEditUserProfile",e.toString());
        }
        // The callback parses the server reply. On "success" it shows replyMsg and copies every
        // returned profile field into Config; otherwise it shows replyMsg in an alert.
        UploadFileUserEdit task = new UploadFileUserEdit(ActivityEditUserProfile.this, new UploadFileUserEdit.onTaskCompleteListener() {
            @Override
            public void ontaskComplete(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getString("replyCode").equalsIgnoreCase("success")) {
                        Toast.makeText(ActivityEditUserProfile.this, "" + obj.getString("replyMsg"), Toast.LENGTH_SHORT).show();
                        // If any of these keys is absent, getString throws, and the remaining
                        // setters are skipped because the catch below only logs the error.
                        Config.setUserProfileImage(getApplicationContext(), obj.getString("profile_image"));
                        Config.setUserFrstName(getApplicationContext(), obj.getString("firstname"));
                        Config.setUserLstName(getApplicationContext(), obj.getString("lastname"));
                        Config.setUserDob(getApplicationContext(), obj.getString("dob"));
                        Config.setUserName(getApplicationContext(), obj.getString("username"));
                        Config.setUserCity(getApplicationContext(), obj.getString("city"));
                        Config.setUserGender(getApplicationContext(), obj.getString("gender"));

                    } else {
                        Config.showAlert(getApplicationContext(), getString(R.string.error), obj.getString("replyMsg"));
                    }
                } catch (Exception e) {
                    Log.e("ActivityEditUserProfile",e.toString());
                }
            }
        });
        // makejson showed the saving dialog moments earlier; it is closed here, before
        // task.execute, so it is not on screen while the upload runs.
        if (uploadingdialog != null && uploadingdialog.isShowing() == true) {
            uploadingdialog.dismiss();
        }

        // Arguments in order: endpoint path, session token, profile JSON, then the files JSON
        // built above.
        task.execute("mobile/update_profile_all", Config.getToken(this), json, jsonobj.toString());
    }

    /**
     * Returns "" when isValid fails, which is the sentinel uploadData checks; only valid input
     * shows the non-cancelable saving dialog, which is created once and reused.
     */
    private String makejson() {

        if (!isValid()) {
            return "";
        }

        if (uploadingdialog == null) {
            uploadingdialog = new CustomProgressDialog(this, "Saving...");
            uploadingdialog.setCanceledOnTouchOutside(false);
            uploadingdialog.setCancelable(false);
        }

        uploadingdialog.show();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
            jsonObject.put("first_name", edFirstName.getText().toString());
            jsonObject.put("last_name", edLastName.getText().toString());
            // The date is taken from the button text, which setDataonFields or onDateSet filled in
            // the yyyy-MM-dd form.
            jsonObject.put("dob", btnDob.getText().toString());
            // Sends only the first character of the visible label, for example "Male" becomes "M".
            // isValid has already rejected an empty or blank label, so substring(0, 1) has a
            // character to take.
            jsonObject.put("gender", btnGender.getText().toString().substring(0, 1));
            if (selectedCity != null) {
                jsonObject.put("city", selectedCity.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reached only once storage permission is in place. Choice 0 goes through the camera
     * permission check; the other choice opens the gallery with IMAGE_SELECT. Either way the
     * chooser closes after a tap.
     */
    private void showOptionForPhoto() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(null);
        dialog.setSingleChoiceItems(new String[]{getResources().getString(R.string.take_from_camera), getResources().getString(R.string.browse_img)}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    checkForCameraPermissions();

                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, IMAGE_SELECT);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * On API 23 and above, a missing CAMERA permission triggers request code 12 and
     * onRequestPermissionsResult calls back in; older versions capture right away.
     */
    private void checkForCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, Config.PERMISSIONS_CAMERA,
                        12);
            } else {
                captureImage();
            }
        } else {
            captureImage();
        }
    }

    /**
     * Both read and write storage must be granted before the chooser opens; if either is missing,
     * request code 13 asks for them.
     */
    private void checkForStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, Config.PERMISSIONS_STORAGE,
                        13);
            } else {
                showOptionForPhoto();
            }
        } else {
            showOptionForPhoto();
        }
    }

    private void captureImage() {

        // Recorded before launching so onActivityResult can rebuild the file URI of the saved
        // photo.
        imgPath = mFileTemp.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            String state = Environment.getExternalStorageState();
            Uri mImageCaptureUri;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                // When external storage is not mounted, the camera is given the app's content
                // provider URI, because mFileTemp then sits in private app storage.
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.d("Upload Photo", "cannot take picture", e);
        }
    }

    /**
     * Builds a crop request with the Crop library that writes to a file named "cropped" in the
     * cache directory; each call overwrites that same file.
     */
    private void beginCrop(Uri source) {

        file = new File(this.getCacheDir(), "cropped");
        Uri destination = Uri.fromFile(file);
        Crop.of(source, destination).start(this);
    }

    /**
     * Shows the compressed copy from UploadFileTask.compressImage, but path keeps the uncompressed
     * crop path, and that path is what uploadData sends.
     */
    private void handleCrop(Uri fileUri) {

        // Clearing first makes the view reload: ImageView ignores setImageURI with a URI equal to
        // the one it already shows.
        imgProfileImage.setImageURI(null);
        imgProfileImage.setImageURI(Uri.parse(UploadFileTask.compressImage(fileUri.getPath())));
        path = fileUri.getPath();
        Log.e("path in crop","" + path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // On grant, code 12 goes back through checkForCameraPermissions, which now reaches
        // captureImage, and code 13 opens the photo chooser directly. An empty grantResults array,
        // as on a cancelled request, counts as denied.
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkForCameraPermissions();

                } else {
                    showDialogForPermissionRequest(12);
                }
                break;

            case 13:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showOptionForPhoto();

                } else {
                    showDialogForPermissionRequest(13);
                }
                break;
        }
    }

    /**
     * Builds the message from the denied permission plus a hint to change settings. Pressing OK
     * closes this screen for any code except 12, so a refused camera only returns the user to the
     * form.
     */
    private void showDialogForPermissionRequest(final int permissionsRequestType) {
        String message = "";
        switch (permissionsRequestType) {
            case 12:
                message = getResources().getString(R.string.camera_permission_missing);
                break;

            case 13:
                message = getResources().getString(R.string.storage_permission_missing);
                break;
        }
        message += "\n" + getResources().getString(R.string.modify_perm);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionsRequestType != 12) {
                            finish();
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Returning here means a cancelled camera, gallery or crop step leaves picURI and path as
        // they were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {

            case CROP_ACTIVITY:
                // ImageCropActivity returns the cropped file location in the "image-path" extra.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String url = data.getStringExtra("image-path");
                    Uri uri = Uri.parse(url);
                    Log.e("url", "image" + uri);
                    handleCrop(uri);
                }
                break;

            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the file named in EXTRA_OUTPUT, so its path is taken
                    // from imgPath and not from the returned intent. The resulting file URI goes
                    // to ImageCropActivity as the "imageUri" string.
                    picURI = Uri.fromFile(new File(getImagePath()));
                    Intent i = new Intent(this, ImageCropActivity.class);
                    Log.e("image uri", "camera"+picURI.toString());
                    i.putExtra("imageUri", picURI.toString());
                    startActivityForResult(i,CROP_ACTIVITY);
                }else {
                    picURI = null;
                }

                break;
            case IMAGE_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the picked image's URI in the intent data; a null URI
                    // skips cropping without any message.
                    picURI = data.getData();
                    if (picURI != null) {
                        Intent i = new Intent(this, ImageCropActivity.class);
                        i.putExtra("imageUri", picURI.toString());
                        startActivityForResult(i,CROP_ACTIVITY);
                    }
                    break;
                } else {
                    picURI = null;
                }break;
            // Shows the returned bitmap, then inserts it into MediaStore and queries the new
            // entry's DATA column for its file path.
            case CROP_IMAGE:
                if (data != null) {
                    // get the returned data
                    Bundle extras = data.getExtras();
                    // get the cropped bitmap

                    Bitmap selectedBitmap = extras.getParcelable("data");
                    imgProfileImage.setImageBitmap(selectedBitmap);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), selectedBitmap, "Title", null);
                    Uri imageFileUri = Uri.parse(path);
                    Cursor cursor = getContentResolver().query(imageFileUri, null, null, null, null);
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String picturePathCrop = cursor.getString(idx);
                }
                break;
        }
    }


    /**
     * Passes the current button text as the "date" argument so the picker opens on the saved birth
     * date.
     */
    private void showDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("date", btnDob.getText().toString().trim());
        datePickerFragment.setArguments(bundle);
        datePickerFragment.show(getFragmentManager(), datePickerFragment.getClass().getName());
    }

    /**
     * Static nested so the framework can recreate it. It can't reach the activity's instance
     * fields, which is why it writes through the static btnDob and strDob.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String date = "";
            if (getArguments() != null) {
                date = getArguments().getString("date", "");
            }
            // Defaults to today; these values are replaced only if the argument parses as
            // yyyy-MM-dd.
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // An empty or badly formed string makes parse throw. The exception is printed and the
            // defaults from today stay in place.
            try {
                SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date cal = formate.parse(date);
                calendar.setTime(cal);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (date.isEmpty()) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Caps the picker at the current moment, so no future birth date can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String DD = "";
            String MM = "";

            // Zero-pads the day and the 1-based month. Example: year 1990, monthOfYear 2,
            // dayOfMonth 5 gives "1990-03-05", the same format onCreateDialog parses.
            if (dayOfMonth < 10) {
                DD = "0" + dayOfMonth;
            } else {
                DD = dayOfMonth + "";
            }
            if ((monthOfYear + 1) < 10) {
                MM = "0" + (monthOfYear + 1);
            } else {
                MM = (monthOfYear + 1) + "";
            }

            final Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear + 1, dayOfMonth, 0, 0, 0);
            String dateText = "" + year + "-" + MM + "-" + DD;
            strDob = dateText;
            // Clears any error isValid set on the button, then updates both strDob and the visible
            // text with the same string.
            btnDob.setError(null);
            btnDob.setText(year + "-" + MM + "-" + DD);
        }
    }

    /**
     * Reads the cached city list; if nothing is cached yet, no dialog appears at all.
     */
    private void showLocationDialouge() {

        String selectedCityName = Config.getUserCity(this);

        cities = Config.getcities(getApplicationContext());
        if (cities == null) {
            cities = new ArrayList<>();
        }

        if (cities.size() == 0) {
            return;
        }

        final String[] arr = new String[cities.size()];

        for (int i = 0; i < cities.size(); i++) {
            arr[i] = cities.get(i).name;
        }

        // Preselects the entry whose name exactly matches the user's saved city, falling back to
        // index 0 when there is no match or no saved name.
        int index = 0;
        if (!TextUtils.isEmpty(selectedCityName)) {
            for (int i = 0; i < cities.size(); i++) {
                if (selectedCityName.equals(cities.get(i).name)) {
                    index = i;
                    break;
                }
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_city);
        builder.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Stores the whole City so makejson can send its numeric id; the button shows only
                // the name.
                selectedCity = cities.get(index);
                btnCity.setError(null);
                btnCity.setText(arr[index]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showGenderDialog() {
        final String[] arr = getResources().getStringArray(R.array.gender_array);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_gender);
        int index = 0;
        String gender = btnGender.getText().toString();
        // Index 1 is preselected when the current label is "female" for the "en" key, or the
        // Arabic literal otherwise; any other label keeps index 0. The chosen label goes straight
        // onto the button.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")) {
            if (gender.toLowerCase().equals("female")) {
                index = 1;
            }
        } else {
            if (gender.toLowerCase().equals("أنثى")) {
                index = 1;
            }
        }
        builder.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                btnGender.setText(arr[index]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Posts the language and replaces the cities list with the returned cities, then caches that
     * list through Config.setCities.
     */
    private class GetSignUpDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Stays null if building or sending the request throws; onPostExecute then fails to
            // parse it and only logs the error.
            String response = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("language_id", Config.getLanguageKey(ActivityEditUserProfile.this));

                // The endpoint is the host from Config.getServerHost, with a built-in default
                // host, followed by "/mobile/getsignupdata".
                RestClient client = new RestClient(Config.getServerHost(ActivityEditUserProfile.this, "https://api.example") + "/mobile/getsignupdata");
                client.setEntity(jsonObject.toString());
                client.Execute(RestClient.RequestMethod.POST, getApplicationContext());
                response = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so mutating cities here can't interleave with the city
            // dialog's own reads of the list.
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                    JSONArray cityJsonArray = jsonObject.getJSONArray("cities");
                    // The city dialog may have loaded the cached cities into the list meanwhile.
                    cities.clear();
                    for (int i = 0; i < cityJsonArray.length(); i++) {
                        JSONObject cityJsonObject = cityJsonArray.getJSONObject(i);
                        City city = new City();
                        // Each city needs both an "id" integer and a "name" string; a missing key
                        // throws, which stops the loop and skips caching the list.
                        city.id = cityJsonObject.getInt("id");
                        city.name = cityJsonObject.getString("name");
                        cities.add(city);
                    }
                    Config.setCities(ActivityEditUserProfile.this, cities);
                } else {
                    Utils.showAlertDialogBox(ActivityEditUserProfile.this, jsonObject.getString("replyMsg"), null);
                }
            } catch (Exception e) {
                Log.e("ActivityEditUserProfile",e.toString());
            }
        }
    }

    /**
     * Returns the camera output path captureImage stored; it is null if captureImage has not run
     * in this instance.
     */
    public String getImagePath(){
        return imgPath;
    }
}
