/*
 * Shows another user's profile: a header with name, picture, favourites and follow counts, a
 * follow button and a report icon, plus two horizontal, paged strips of recently viewed businesses
 * and tagged uploads. Data arrives through a chain of requests: the profile reply starts the
 * recent-businesses request, whose reply starts the tagged-uploads request, and that last reply
 * dismisses the blocking dialog. Each strip's load-more listener raises its own page counter and
 * fetches again. Tapping the follow button or the default-user icon sends one-off follow or report
 * requests that only update the header's icons.
 */
package com.welmera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.UserProfileImagesAdapter;
import com.welmera.adapter.UserProfileRecentTaggedAdapter;
import com.welmera.bean.RecentlyViewedImagesInProfile;
import com.welmera.bean.UserProfileDetails;
import com.welmera.bean.UserProfileRecentTagged;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.RestClientAsykTaskNotDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Business_UserProfile extends ActionBarActivity implements View.OnClickListener {
    ImageView imgUserProfile,imgDefaultUser, imgReportAlert, imgMenuIcon, imgSubcategory;
    ImageLoader loader;
    RelativeLayout rlImageUser, rlProfileName, rlMiddle;
    TextView txtFavoritesCount, txtfrndsCount, txtUserName, txtSubcategory, txtRecent, txtTagged, txtRecentCount, txtTaggedCount, txtFollow;
    /**
     * userId comes from the "userId" intent extra and is sent with every request. isReport and
     * strIsFollowing are copied from the profile reply.
     */
    String userId, isReport, strIsFollowing, businessId;
    RecyclerView recycleRecent, recycleBusiness;
    UserProfileImagesAdapter adapter;
    UserProfileRecentTaggedAdapter taggedAdapter;
    /**
     * The profile reply appends one entry here, and setProfileData reads only index 0. With one
     * profile load per screen, that index is the loaded user.
     */
    ArrayList<UserProfileDetails> profileListData = new ArrayList<>();
    /**
     * This list and the tagged list below are handed to their adapters in initView. The reply
     * callbacks then fill them in place and notify the adapters.
     */
    ArrayList<RecentlyViewedImagesInProfile> recentImagesList = new ArrayList<>();
    ArrayList<UserProfileRecentTagged> recentTaggedUploadListData = new ArrayList<>();
    ImageView imgBack,menuicon;
    LinearLayout linearFrnds,linearFavorites,linearActionBar;
    TextView navigation_title, txtProfileUserName;
    ImageView navigation_back_button;
    /**
     * Created in initView as non-cancelable. It is shown after the profile reply and dismissed
     * only in the tagged-uploads callback.
     */
    private CustomProgressDialog dialog;
    /**
     * The paging fields start at 1, so the first request asks for page 1. Load-more stays blocked
     * (current < total is false) until a reply stores the server's totals.
     */
    private int img_totalpages = 1;
    private int img_currentpage = 1;
    private int tag_totalpages = 1;
    private int tag_currentpage = 1;

    /**
     * Holds the follow state from the last follow/unfollow reply.
     */
    boolean isFollow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_user_profile);
        if (getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra("userId");
        }
        // initView has to run first because it looks up linearActionBar, which setActionBar adds
        // the bar to. setActionBar in turn finds txtFollow, imgDefaultUser and the name and count
        // views that setProfileData writes.
        initView();
        // The built-in action bar is hidden, and a custom bar layout is placed at the top of the
        // screen instead.
        getSupportActionBar().hide();
        setActionBar();

    }


    private void setActionBar() {
        // The inflated bar is inserted at index 0 of linearActionBar, so it sits above that
        // container's other children. It is sized to match the parent.
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        linearActionBar.addView(view, 0);
        ImageView imgPencil = (ImageView) findViewById(R.id.pencil);
        imgPencil.setVisibility(View.GONE);
        txtFollow = (TextView) findViewById(R.id.txtFollow);
        txtFollow.setVisibility(View.VISIBLE);
        txtFollow.setOnClickListener(this);
        rlProfileName = (RelativeLayout) findViewById(R.id.rlProfileName);
        rlProfileName.setVisibility(View.VISIBLE);

        linearFrnds = (LinearLayout) findViewById(R.id.linearFrnds);
        linearFavorites = (LinearLayout) findViewById(R.id.linearFavorites);
        linearFrnds.setVisibility(View.VISIBLE);
        linearFavorites.setVisibility(View.VISIBLE);

        rlImageUser = (RelativeLayout) findViewById(R.id.rlImage);
        rlImageUser.setVisibility(View.VISIBLE);

        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setVisibility(View.GONE);
        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        // When the app's language key is "ar", the back arrow is turned 180 degrees so it points
        // the other way for right-to-left text.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);

        rlMiddle = (RelativeLayout) findViewById(R.id.rl_middle);
        rlMiddle.setVisibility(View.VISIBLE);
        menuicon = (ImageView) view.findViewById(R.id.menuicon);
        // INVISIBLE, unlike GONE, keeps the icon's space in the bar's layout.
        menuicon.setVisibility(View.INVISIBLE);
        txtFavoritesCount = (TextView) findViewById(R.id.txtFavorites);
        txtfrndsCount = (TextView) findViewById(R.id.frndsCount);
        RelativeLayout rlImageLayout = (RelativeLayout) findViewById(R.id.rlCircleImage);
        rlImageLayout.setVisibility(View.GONE);
        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        txtUserName.setVisibility(View.GONE);
        imgUserProfile = (ImageView) findViewById(R.id.imgProfileImage);
        imgUserProfile.setVisibility(View.VISIBLE);
        RelativeLayout userLinear = (RelativeLayout) findViewById(R.id.linearUserName);
        userLinear.setVisibility(View.GONE);
        EditText edSearchText = (EditText) findViewById(R.id.edSerchCategory);
        edSearchText.setVisibility(View.GONE);
        // Tapping this icon sends a report on the viewed user through onClick. Its image turns red
        // once the user is reported.
        imgDefaultUser = (ImageView)findViewById(R.id.imgDefaultUser);
        imgDefaultUser.setVisibility(View.GONE);
        imgDefaultUser.setOnClickListener(this);
        txtProfileUserName = (TextView) findViewById(R.id.txtUserNameProfile);

    }

    private void initView() {

        // Each strip gets its own layout manager, because a LayoutManager can be attached to only
        // one RecyclerView.
        LinearLayoutManager layoutManagerRecent = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager layoutManagerBusiness = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        imgReportAlert = (ImageView) findViewById(R.id.imgAlert);
        imgReportAlert.setOnClickListener(this);
        txtRecentCount = (TextView) findViewById(R.id.txtRecentAdded);
        imgMenuIcon = (ImageView) findViewById(R.id.menuicon);
        txtTaggedCount = (TextView) findViewById(R.id.txtRecentTaggedCount);
        recycleRecent = (RecyclerView) findViewById(R.id.recycleRecentProfile);
        recycleBusiness = (RecyclerView) findViewById(R.id.recycleBusiness);
        imgBack = (ImageView) findViewById(R.id.navigation_back_button);
        txtRecent = (TextView) findViewById(R.id.txtRecent);
        txtTagged = (TextView) findViewById(R.id.txttagged);
        loader = ImageLoader.getInstance();
        recycleRecent.setHasFixedSize(true);
        recycleBusiness.setHasFixedSize(true);
        recycleRecent.setLayoutManager(layoutManagerRecent);
        recycleBusiness.setLayoutManager(layoutManagerBusiness);

        adapter = new UserProfileImagesAdapter(this, recycleRecent);
        adapter.setData(recentImagesList);
        recycleRecent.setAdapter(adapter);
        linearActionBar = (LinearLayout)findViewById(R.id.linearAction);
        // Example: after the first reply sets totalPages 3 and currentPage 1, scrolling to the end
        // requests page 2. The reply then stores currentPage 2. At page 3 the check 3 < 3 fails
        // and no request is sent.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (img_currentpage < img_totalpages) {

                    recycleRecent.clearOnChildAttachStateChangeListeners();
                    img_currentpage = img_currentpage + 1;
                    getRecentViewedImages();
                }
            }
        });


        taggedAdapter = new UserProfileRecentTaggedAdapter(this, recycleBusiness);
        taggedAdapter.setData(recentTaggedUploadListData);
        recycleBusiness.setAdapter(taggedAdapter);

        // Same paging rule as the recent strip, but on the tag_ counters. Each page's reply adds
        // to recentTaggedUploadListData.
        taggedAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (tag_currentpage < tag_totalpages) {

                    recycleBusiness.clearOnChildAttachStateChangeListeners();
                    tag_currentpage = tag_currentpage + 1;
                    getTaggedUploadedImages();
                }
            }
        });

        // Back presses and outside touches cannot close the dialog, so the screen stays blocked
        // until the tagged callback dismisses it.
        dialog = new CustomProgressDialog(this, "");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


        // Starts the profile, recent and tagged loading chain described in the method comments
        // below.
        getProfileImagesData();

        adapter.setImageClick(new UserProfileImagesAdapter.IMGClick() {
            @Override
            public void OnImgClick(int position, String businessId, View view) {
            }
        });

        taggedAdapter.SetImageClick(new UserProfileRecentTaggedAdapter.ITaggedImgClick() {
            @Override
            public void onTagImageClick(int position, String businessId, View v) {
            }
        });
    }

    /**
     * Opens the BusinessDetails screen, passing the business id as the "businessId" extra.
     */
    private void ShowBusinessDetail(int position, String businessId) {

        Intent intent = new Intent(this, BusinessDetails.class);
        intent.putExtra("businessId", businessId);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The back arrow closes the screen, the follow button
        // sends a follow request, and the default-user icon sends a report.
        switch (v.getId()) {

            case R.id.navigation_back_button:
                finish();
                break;

            case R.id.txtFollow:
                getUserFollow();
                break;

            case R.id.imgDefaultUser:
                sendReport(userId);
                break;
        }
    }

    /**
     * Loads the profile header. On any parsed reply, success or not, it shows the blocking dialog
     * (unless the screen has been left meanwhile) and starts the recent-images load. A null
     * response stops the chain here and the dialog is never shown.
     */
    private void getProfileImagesData() {

        RestClientAsykTaskNotDialog task = new RestClientAsykTaskNotDialog(this, new RestClientAsykTaskNotDialog.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            JSONObject userData = jsonObject.getJSONObject("user").getJSONObject("User");
                            // Every getString throws JSONException on a missing key. The catch
                            // then swallows it, so the header stays empty, the dialog is not shown
                            // and the recent and tagged loads never start.
                            UserProfileDetails profileData = new UserProfileDetails(userData.getString("id"), userData.getString("firstname"), userData.getString("lastname"), userData.getString("profile_image"), jsonObject.getString("imagepath"), userData.getString("push_notification"), userData.getString("recently_view_business"), userData.getString("friend_count"), userData.getString("business_favourite_count"), userData.getString("isReport"));
                            // follow_count is read separately from the bean and is shown in the
                            // friends-count view by setProfileData.
                            String followCount = userData.getString("follow_count");
                            profileListData.add(profileData);
                            isReport = profileData.isReport;
                            strIsFollowing = userData.getString("isFollowing");
                            Log.e("favouriteCOunt",""+userData.getString("business_favourite_count"));
                            setProfileData(profileListData, strIsFollowing, isReport, followCount);
                        } else {
                            // On a failure reply the alert is shown, but the chain still continues
                            // below.
                            Config.showAlert(getApplicationContext(), getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                        // A reply that arrives after the user has left shows no dialog.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                        getRecentViewedImages();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Loading...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
            jsonObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("user_profile", jsonObject.toString());

    }


    /**
     * Loads one page of recently viewed businesses at img_currentpage. Every reply, including
     * load-more pages and a malformed or missing one, then triggers a tagged-images request at the
     * current tagged page.
     */
    private void getRecentViewedImages() {

        // Page 1 starts the list afresh. Later pages append to what is already shown.
        if (img_currentpage == 1) {
            recentImagesList.clear();
        }
        RestClientAsykTaskNotDialog task = new RestClientAsykTaskNotDialog(this, new RestClientAsykTaskNotDialog.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {


                        JSONArray imagesArray = jsonObject.getJSONArray("recent_viewed_businesses");
                        if (imagesArray.length() > 0) {
                            for (int i = 0; i < imagesArray.length(); i++) {

                                RecentlyViewedImagesInProfile imagesData = new RecentlyViewedImagesInProfile(imagesArray.getJSONObject(i).getString("id"), imagesArray.getJSONObject(i).getString("name"), imagesArray.getJSONObject(i).getString("created"), imagesArray.getJSONObject(i).getString("business_img_path"));

                                // Entries the list already contains, according to the bean's
                                // equals, are skipped, so a repeated page adds nothing twice.
                                if (!recentImagesList.contains(imagesData)) {
                                    recentImagesList.add(imagesData);
                                }
                            }

                            // optInt returns 0 when a key is missing. That makes current < total
                            // false (0 < 0) and stops further load-more requests. The count view
                            // shows the server's totalRecord, not the list size.
                            txtRecentCount.setText(jsonObject.getString("totalRecord"));
                            img_totalpages = jsonObject.optInt("totalPages");
                            img_currentpage = jsonObject.optInt("currentPage");
                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();
                            // Each recent page's reply, load-more pages included, goes on to
                            // request the tagged page at the current tag_currentpage.
                            getTaggedUploadedImages();

                        } else {

                            getTaggedUploadedImages();
                        }

                    } else {
                        getTaggedUploadedImages();
                        // On a failure reply the recent strip is hidden and the txtRecent view is
                        // shown in its place.
                        recycleRecent.setVisibility(View.GONE);
                        txtRecent.setVisibility(View.VISIBLE);
                        Config.showAlert(getApplicationContext(), getString(R.string.error), jsonObject.getString("replyMsg"));
                    }


                } catch (Exception e) {
                    // A malformed or missing reply (null on a network failure) still goes on to
                    // the tagged load, whose callback dismisses the dialog.
                    getTaggedUploadedImages();
                    e.printStackTrace();
                }
            }
        }, "Loading...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
            // The page number is sent as a string, for example "2", not as a JSON number.
            jsonObject.put("pagenumber", String.valueOf(img_currentpage));
            jsonObject.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("recently_viewed_business", jsonObject.toString());


    }

    /**
     * Loads one page of tagged uploads at tag_currentpage. This is the end of the loading chain,
     * and the dialog is dismissed here on a parsed reply or on an error.
     */
    private void getTaggedUploadedImages() {

        // Page 1 starts the tagged list afresh. Later pages append.
        if (tag_currentpage == 1) {
            recentTaggedUploadListData.clear();
        }

        RestClientAsykTaskNotDialog task = new RestClientAsykTaskNotDialog(this, new RestClientAsykTaskNotDialog.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {



                        JSONArray imagesArray = jsonObject.getJSONArray("image_data");
                        if (imagesArray.length() > 0) {
                            for (int i = 0; i < imagesArray.length(); i++) {
                                JSONObject businessData = imagesArray.getJSONObject(i);

                                // Each element holds a BusinessImage object and a Business object.
                                // The two image path prefixes come from the reply's top level and
                                // are copied into every entry.
                                JSONObject businessImage = businessData.getJSONObject("BusinessImage");

                                JSONObject business = businessData.getJSONObject("Business");

                                UserProfileRecentTagged recentTaggedUpload = new UserProfileRecentTagged(businessImage.getString("id"), businessImage.getString("imagename"),
                                        businessImage.getString("caption"), business.getString("id"), businessImage.getString("uploaded_by"),
                                        businessImage.getString("business_images_like_count"), businessImage.getString("business_image_report_count"), business.getString("business_name_ar"),
                                        business.getString("business_name_en"), jsonObject.getString("businesses_imagepath"), jsonObject.getString("user_imagepath"));

                                // A page fetched again, as a load-more of the recent strip does,
                                // adds only the entries not yet shown (equal by image id).
                                if (!recentTaggedUploadListData.contains(recentTaggedUpload)) {
                                    recentTaggedUploadListData.add(recentTaggedUpload);
                                }
                                // The totals are read from the top-level object on every pass, so
                                // each pass stores the same values. The adapter is notified after
                                // each added entry.
                                tag_totalpages = jsonObject.optInt("totalPages");
                                tag_currentpage = jsonObject.optInt("currentPage");
                                taggedAdapter.notifyDataSetChanged();
                                taggedAdapter.setLoaded();
                            }
                        } else {

                            // An empty page hides the tagged strip and shows the txtTagged view
                            // instead. This also happens when an empty later page comes back.
                            txtTagged.setVisibility(View.VISIBLE);
                            recycleBusiness.setVisibility(View.GONE);

                        }

                        // The same list object is passed to the adapter again after the page has
                        // been merged.
                        taggedAdapter.setData(recentTaggedUploadListData);

                        // The count shows the server's totalRecord for all pages, not the number
                        // of entries loaded so far.
                        txtTaggedCount.setText(jsonObject.getString("totalRecord"));

                    } else {
                        Config.showAlert(getApplicationContext(), getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                    // This dismissal ends the loading chain that the profile reply started.
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, "Loading...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getApplicationContext()));
            jsonObject.put("pagenumber", String.valueOf(tag_currentpage));
            jsonObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("get_recent_upload_taggedin", jsonObject.toString());

    }


    /**
     * Takes the header values from index 0 of the list and the strings from the profile reply. Any
     * value other than "yes" (case-insensitive) counts as not following or not reported.
     */
    private void setProfileData(ArrayList<UserProfileDetails> profileListData, String strFollowing,
                                String isReport, String followCount) {
        // The follow button shows whether the viewer already follows this user.
        if (strFollowing.equalsIgnoreCase("yes")) {
            txtFollow.setBackgroundResource(R.drawable.following_btn_user);
        } else {
            txtFollow.setBackgroundResource(R.drawable.follow_btn_user);
        }


        // The picture URL is the reply's imagepath prefix followed by the user's profile_image
        // name.
        loader.displayImage(profileListData.get(0).imagePath + profileListData.get(0).userProfileImage, imgUserProfile); // set user profile


        if (isReport.equalsIgnoreCase("yes")) {
            imgDefaultUser.setImageResource(R.drawable.defoult_user_red); // reported users get the red icon
        } else {
            imgDefaultUser.setImageResource(R.drawable.defoult_user);
        }

        txtFavoritesCount.setText(profileListData.get(0).userFavoritesCount);
        // This view shows the follow count from the reply, not the friend_count stored in the
        // bean.
        txtfrndsCount.setText(followCount);
        txtProfileUserName.setText(profileListData.get(0).firstName + " "+ profileListData.get(0).lastName);
    }

    /**
     * Reports the viewed user, sending userId as report_id with type "user". A success reply marks
     * index 0 as reported and turns the icon red. There is no local check, so a user already
     * reported can be reported again.
     */
    private void sendReport(String id) {

        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        profileListData.get(0).isReport = "yes";
                        imgDefaultUser.setImageResource(R.drawable.defoult_user_red);
                    } else {
                        Config.showAlert(Activity_Business_UserProfile.this, getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Loading");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getApplicationContext()));
            jsonObject.put("report_id", userId);
            jsonObject.put("type", "user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("makereport", jsonObject.toString());

    }

    /**
     * Sends a follow request for userId with action "1". The button background is then set from
     * the server's isFollow boolean rather than flipped locally. If isFollow is missing,
     * getBoolean throws, the catch swallows it and the button stays as it was.
     */
    private void getUserFollow() {

        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        // The result is stored in isFollow and used only to choose the button
                        // drawable below.
                        isFollow = jsonObject.getBoolean("isFollow");
                        if (isFollow) {
                            txtFollow.setBackgroundResource(R.drawable.following_btn_user);

                        } else {
                            txtFollow.setBackgroundResource(R.drawable.follow_btn_user);
                        }
                    } else {
                        Config.showAlert(Activity_Business_UserProfile.this, getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "USer Following");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
            jsonObject.put("user_id", userId);
            // The action value is sent as a string, like the page numbers in the other requests.
            jsonObject.put("action", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("user_status_follow_unfollow", jsonObject.toString());
    }

}
