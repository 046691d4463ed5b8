/*
 * Lists a business's images in two grids, one for images uploaded by the business owner and one
 * for images from other users, fetched by the "business_detail" request for the "businessId"
 * extra. getImageData runs in onCreate and again in every onResume, so it runs twice on first
 * launch. Each run rebuilds both lists and reselects the tab recorded in opengallarydetails, so
 * the chosen tab survives a refresh. The two tab buttons swap backgrounds, colours, adapters and
 * grid visibility, and tapping a cell opens the image detail screen. Back returns both lists to
 * the caller.
 */
package com.welmera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.BusinessDetails_ImageAdapter;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessImageGallery extends ActionBarActivity implements
        View.OnClickListener {

    private TextView imagegallry, visitors, navigation_title, txt_Empty;

    private ImageView navigation_back_button, menuicon;
    private BusinessDetails_ImageAdapter adapter, useradapter;
    private GridView gridviewbusiness, gridviewuser;

    /**
     * images holds the owner's uploads and userimages holds other users' uploads. Both are cleared
     * and refilled on each fetch, and grid tap positions index straight into them.
     */
    private ArrayList<BusinessDetailsImage> images = new ArrayList<BusinessDetailsImage>(),
            userimages = new ArrayList<BusinessDetailsImage>();

    /**
     * opengallarydetails is true while the owner tab is selected and is also passed on to the
     * detail screen; isgallery only picks the title.
     */
    private Boolean opengallarydetails, isgallery;
    private static final int IMAGEDETAILS = 1;
    String businessId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessimagegallary);
        txt_Empty = (TextView) findViewById(R.id.txt_empty);
        gridviewbusiness = (GridView) findViewById(R.id.gridviewbusiness);
        gridviewuser = (GridView) findViewById(R.id.gridviewuser);
        visitors = (TextView) findViewById(R.id.visitors);
        imagegallry = (TextView) findViewById(R.id.imagegallry);
        visitors.setOnClickListener(this);
        imagegallry.setOnClickListener(this);
        // The screen starts on the owner tab.
        opengallarydetails = true;
        // isgallery must be read before setactionbar, which picks the title from it; a missing
        // extra counts as true.
        isgallery = getIntent().getBooleanExtra("isgallery", true);
        businessId = getIntent().getStringExtra("businessId");
        getImageData();
        gridviewbusiness
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {
                        // The position indexes images because this grid's adapter is built on that
                        // same list.
                        openImageDeatails(images.get(position), position);
                    }
                });

        gridviewuser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position indexes userimages because the visitor grid's adapter is built on
                // that list.
                openImageDeatails(userimages.get(position), position);
            }
        });
        setactionbar();

    }

    /**
     * Starts the detail screen with the tapped image, its index, its id and the current tab flag.
     * It is started without requesting a result, so changes made there come back only through the
     * refetch in onResume.
     */
    private void openImageDeatails(BusinessDetailsImage imagevalue, int position) {
        Intent intent = new Intent(this, New_ActivityImageDetail_ImageGallery.class);
        intent.putExtra("image", imagevalue);
        intent.putExtra("position", position);
        intent.putExtra("imagegallery", opengallarydetails);
        intent.putExtra("imageId", imagevalue.id);
        startActivity(intent);
    }

    /**
     * Sets up the same custom action bar layout as the other screens; the title is the image
     * gallery string when isgallery is true and the photo upload string otherwise.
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
        // Clearing the parent Toolbar's content insets lets the custom view span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        RelativeLayout userImage = (RelativeLayout) v
                .findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);

        navigation_title = (TextView) v
                .findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        if (isgallery)
            navigation_title.setText(getString(R.string.titleImageGallery));
        else
            navigation_title.setText(getString(R.string.photoupload));

        menuicon = (ImageView) v.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);
        menuicon.setOnClickListener(this);
        navigation_back_button = (ImageView) v
                .findViewById(R.id.navigation_back_button);
        // For the "ar" language key the back arrow is rotated so it points the right way in
        // right-to-left reading.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase(
                "ar"))
            navigation_back_button.setRotation(180.0F);
        navigation_back_button.setOnClickListener(this);
        navigation_back_button.setVisibility(View.VISIBLE);
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                onback();
                break;
            case R.id.imagegallry:
                showImagegallery();
                break;
            case R.id.visitors:
                showVisitors();
                break;
        }
    }

    /**
     * Selects the owner tab: it swaps the two tab drawables and colours, binds a fresh adapter
     * over images, shows only the owner grid, and shows the empty text when that list has no
     * entries.
     */
    private void showImagegallery() {

        imagegallry.setBackgroundResource(R.drawable.imagegallery_btn);
        visitors.setBackgroundResource(R.drawable.visitors_btn);
        imagegallry.setTextColor(getResources().getColor(R.color.color_code_13));
        visitors.setTextColor(getResources().getColor(R.color.color_code_14));

        // A new adapter is made on every call, with the list's current size as its count argument,
        // so it matches the list as it is now.
        adapter = new BusinessDetails_ImageAdapter(this, images, images.size(),
                false);
        gridviewbusiness.setAdapter(adapter);
        opengallarydetails = true;
        gridviewuser.setVisibility(View.GONE);
        gridviewbusiness.setVisibility(View.VISIBLE);
        if (images.isEmpty()) {
            txt_Empty.setVisibility(View.VISIBLE);
        } else {
            txt_Empty.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the visitor tab by the same steps as showImagegallery, with the roles of the two
     * tabs and lists swapped.
     */
    private void showVisitors() {

        imagegallry.setBackgroundResource(R.drawable.visitors_btn);
        visitors.setBackgroundResource(R.drawable.imagegallery_btn);
        imagegallry.setTextColor(getResources().getColor(R.color.color_code_14));
        visitors.setTextColor(getResources().getColor(R.color.color_code_13));
        useradapter = new BusinessDetails_ImageAdapter(this, userimages,
                userimages.size(), false);
        gridviewuser.setAdapter(useradapter);
        // Setting this false makes later taps open the detail screen in visitor mode and makes the
        // next refresh reselect this tab.
        opengallarydetails = false;
        gridviewuser.setVisibility(View.VISIBLE);
        gridviewbusiness.setVisibility(View.GONE);
        if (userimages.isEmpty()) {
            txt_Empty.setVisibility(View.VISIBLE);
        } else {
            txt_Empty.setVisibility(View.GONE);
        }
    }

    /**
     * Hands both image lists back through the launching Intent with RESULT_OK before finishing.
     */
    private void onback() {
        Intent i = getIntent();
        i.putParcelableArrayListExtra("images", images);
        i.putParcelableArrayListExtra("userimages", userimages);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        onback();
    }

    /**
     * Refetches on every resume so the grids show current server data after the detail screen,
     * which returns no result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getImageData();
    }

    /**
     * Fetches the business details and splits its images into the two lists by comparing each
     * image's user_id with the business's user_id. It then redraws the selected tab. A non-success
     * reply shows replyMsg, and any parse failure is only logged, so the screen keeps whatever the
     * lists hold at that point.
     */
    private void getImageData() {

        RestClientAsykTask task = new RestClientAsykTask(this,
                new RestClientAsykTask.OnRestComplete() {
                    @Override
                    public void onComplete(String json) {
                        try {
                            JSONObject jsonobj = new JSONObject(json);
                            if (jsonobj.getString("replyCode").equalsIgnoreCase(
                                    "success")) {
                                JSONArray businessarray = jsonobj.getJSONArray("business_detail_data");

                                // Only the first entry of business_detail_data is read; an empty
                                // array throws and ends the parse in the catch below.
                                JSONObject jsonObject = businessarray.getJSONObject(0);

                                JSONObject business = jsonObject.getJSONObject("Business");
                                JSONArray businessimages = jsonObject
                                        .getJSONArray("BusinessImage");
                                // getJSONArray throws when a key is missing, so a response without
                                // these two arrays stops parsing here even though their contents
                                // are not used.
                                jsonObject.getJSONArray("BusinessFavourite");
                                jsonObject.getJSONArray("Review");
                                String id = business.getString("user_id");
                                // The server's current time is passed to getBeforeTime with each
                                // image's creation time to build its relative age text.
                                String currentTime = jsonobj
                                        .getString("current_time");
                                // Clearing first keeps repeated refreshes from duplicating
                                // entries; if a later image fails to parse, the lists stay partly
                                // filled.
                                images.clear();
                                userimages.clear();
                                for (int i = 0; i < businessimages.length(); i++) {
                                    JSONObject imageobj = businessimages.getJSONObject(i);
                                    Date date = Utils.dateFormat.parse(imageobj.getString("created"));
                                    JSONArray commentcountarray = imageobj.getJSONArray("BusinessImagesComment");
                                    JSONArray likecountarray = imageobj.getJSONArray("BusinessImagesFavourite");
                                    // The like and comment counts are the lengths of the nested
                                    // arrays turned into strings, so three favourite entries
                                    // become "3". Caption and replace_array use optString and so
                                    // become "" when missing.
                                    BusinessDetailsImage image = new BusinessDetailsImage(imageobj
                                            .getString("id"), imageobj
                                            .getString("imagename"),
                                            ""
                                                    + likecountarray
                                                    .length(),
                                            ""
                                                    + commentcountarray
                                                    .length(), Utils
                                            .getBeforeTime(
                                                    date.getTime(),
                                                    (BusinessImageGallery.this),
                                                    currentTime),
                                            imageobj.getString("is_like"),
                                            imageobj.getString("is_commnet"), "", "",

                                            imageobj.optString("caption"), imageobj
                                            .optString("replace_array"), "", "");
                                    // Images whose uploader matches the business owner go to the
                                    // owner list. All others also get a profile image URL, made by
                                    // joining user_imagepath with the user's profile_image, plus
                                    // the username, and go to the visitor list.
                                    if (imageobj.getString("user_id")
                                            .equalsIgnoreCase(id)) {
                                        images.add(image);

                                    } else {
                                        image.profileimage = jsonobj.getString("user_imagepath")
                                                + imageobj.getJSONObject("User")
                                                .getString("profile_image");
                                        image.userName = imageobj
                                                .getJSONObject("User").getString(
                                                        "username");
                                        userimages.add(image);
                                    }

                                }
                                if (opengallarydetails) {
                                    adapter = new BusinessDetails_ImageAdapter(
                                            BusinessImageGallery.this, images,
                                            images.size(), false);
                                    gridviewbusiness.setAdapter(adapter);
                                }
                                if (opengallarydetails) {
                                    adapter = new BusinessDetails_ImageAdapter(
                                            BusinessImageGallery.this, images,
                                            images.size(), false);
                                    gridviewbusiness.setAdapter(adapter);
                                }
                                // performClick reruns showImagegallery or showVisitors for the
                                // selected tab, which rebinds that grid's adapter and updates the
                                // empty text; this is what refreshes the visitor grid.
                                if (opengallarydetails)
                                    imagegallry.performClick();
                                else
                                    visitors.performClick();

                            } else {
                                Config.showAlert(BusinessImageGallery.this, getString(R.string.error),
                                        jsonobj.getString("replyMsg"));
                            }
                        } catch (Exception e) {
                            Log.e("BusinessDetails", e.toString());
                        }
                    }
                }, "Getting business...");
        // Errors while building the body are ignored, so the request goes out with whatever fields
        // were added.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("business_id", businessId);
            jsonobj.put("language_id", Config.getLanguageKey(this));
        } catch (Exception e) {
        }
        task.execute("business_detail", jsonobj.toString());

    }

}
