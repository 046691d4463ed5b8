/*
 * Shows a user profile screen inside a BaseActivityUsers host, either for the signed-in user or,
 * when isOther is set, for another user. On view creation it wires two horizontal lists and the
 * host's header views. It then runs a chained load: the profile request fills the header, and
 * while the fragment is visible it triggers the recently viewed businesses request. That request's
 * completion triggers the tagged uploads request, which dismisses the shared progress dialog. Each
 * list pages forward through its load-more listener, using the current and total page numbers
 * returned by the server. Header taps follow or report the user, or open friends, favorites or the
 * profile editor, and activity results come back through onActivityCall once the fragment
 * registers itself with the host.
 */
package com.welmera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.ActivityEditUserProfile;
import com.welmera.Activity_Favorite_Business;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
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
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * USER_PROFILE : GET USER PROFILE DATA
 * RECENTLY_VIEWED_BUSINESS : GET USER RECENTLY VIEWED BUSINESS DETAILS
 * GET_RECENT_UPLOAD_TAGGEDIN : GET USER RECENTLY TAGGED IN DATA
 * USER_STATUS_FOLLOW_UNFOLLOW : FOLLOW A USER
 *
 * */
public class Fragment_UserProfile extends Fragment implements View.OnClickListener, BaseActivityUsers.onActivity {
    ImageView imgBack, imgReportAlert,imgMenuIcon;
    TextView txtRecent, txtTagged,txtRecentCount,txtTaggedCount;
    RecyclerView recycleRecent, recycleBusiness;
    /**
     * userID is the profile requested when isOther is true; own-profile requests use
     * Config.getUserId instead. isReport and strIsFollowing hold the flags from the last
     * successful profile response, compared later against "yes" case-insensitively.
     */
    String userID,isReport,strIsFollowing;
    /**
     * Passed to sendReport from both report taps in onClick.
     */
    String businessId;
    ImageLoader loader;
    UserProfileRecentTaggedAdapter taggedAdapter;
    LinearLayout linearFrnds,linearFavorites;
    /**
     * isOther picks whose id the requests send and which header controls are shown; isFollow holds
     * the value from the last follow response.
     */
    boolean isFollow,isOther;
    String picturePath = "";
    /**
     * Created in initView, shown once a profile response arrives, and dismissed at the end of the
     * request chain, on a parse error or null result, when the chain stops early, or in onDestroy.
     */
    private CustomProgressDialog dialog, uploadingdialog;
    File file;
    Uri picURI,mCapturedImageURI;
    String path;
    UserProfileImagesAdapter adapter;
    /**
     * Sets userID, isOther and businessId directly on the new instance; initView and the request
     * builders read these fields later.
     */
    public static Fragment_UserProfile newInstance(String userId,boolean isOther,String businessId){
        Fragment_UserProfile userProfileFragment = new Fragment_UserProfile();
        userProfileFragment.userID = userId;
        userProfileFragment.isOther = isOther;
        userProfileFragment.businessId = businessId;
        return userProfileFragment;
    }
    /**
     * Backing lists handed to the adapters in initView; the fetch methods change them in place and
     * then notify the adapters, so the same list objects are reused for the fragment's life.
     */
    ArrayList<UserProfileDetails> profileListData = new ArrayList<>();
    ArrayList<RecentlyViewedImagesInProfile> recentImagesList = new ArrayList<>();
    ArrayList<UserProfileRecentTagged> recentTaggedUploadListData=new ArrayList<>();
    /**
     * Paging state for the two lists. onLoadMore fetches only while current is below total, and
     * each successful response overwrites both values with the server's currentPage and
     * totalPages. optInt gives 0 when a key is absent, which makes current not below total and
     * stops further paging.
     */
    private int img_totalpages = 1;
    private int img_currentpage = 1;
    private int tag_totalpages = 1;
    private int tag_currentpage = 1;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.frag_user_profile,container,false);
      initView(view);
        return view;
    }

    /**
     * Builds the screen and starts loading. It resets paging, registers for activity results, sets
     * up both lists and their load-more and tap listeners, configures the host header for own or
     * other profile, and then calls getProfileImagesData.
     */
    private void initView(View view) {
        // A fresh view starts both lists at page 1, so the first fetch of each clears its list
        // instead of appending to it.
        img_currentpage = 1;
        img_totalpages = 1;
        tag_totalpages = 1;
        tag_currentpage = 1;
        ((BaseActivityUsers)getActivity()).setCallBack(this);
        LinearLayoutManager layoutManagerRecent = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        LinearLayoutManager layoutManagerBusiness = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);

        imgReportAlert = (ImageView)view.findViewById(R.id.imgAlert);
        imgReportAlert.setOnClickListener(this);
        txtRecentCount = (TextView)view.findViewById(R.id.txtRecentAdded);
        imgMenuIcon = (ImageView)view.findViewById(R.id.menuicon);
        txtTaggedCount = (TextView)view.findViewById(R.id.txtRecentTaggedCount);
        recycleRecent = (RecyclerView)view.findViewById(R.id.recycleRecentProfile);
        recycleBusiness = (RecyclerView)view.findViewById(R.id.recycleBusiness);
        imgBack = (ImageView) view.findViewById(R.id.navigation_back_button);
        txtRecent = (TextView)view.findViewById(R.id.txtRecent);
        txtTagged = (TextView)view.findViewById(R.id.txttagged);
        loader = ImageLoader.getInstance();
      recycleRecent.setHasFixedSize(true);
      recycleBusiness.setHasFixedSize(true);
        recycleRecent.setLayoutManager(layoutManagerRecent);
        recycleBusiness.setLayoutManager(layoutManagerBusiness);
        // The adapter receives the same list object that getRecentViewedImages fills, so the later
        // setData calls pass that same reference back.
        adapter = new UserProfileImagesAdapter(getActivity(), recycleRecent);
        adapter.setData(recentImagesList);
        recycleRecent.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with totalPages 3 and currentPage 1, a load-more raises the page to 2
                // and requests pagenumber "2". When the response reports currentPage 3, 3 < 3
                // fails and no further request is made.
                if(img_currentpage<img_totalpages){
                    // Removes every child attach-state listener from this RecyclerView before the
                    // next page is requested.
                    recycleRecent.clearOnChildAttachStateChangeListeners();
                    img_currentpage++;
                    getRecentViewedImages();

                }

            }
        });
        taggedAdapter = new UserProfileRecentTaggedAdapter(getActivity(),recycleBusiness);
        taggedAdapter.setData(recentTaggedUploadListData);
        recycleBusiness.setAdapter(taggedAdapter);
       taggedAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
           @Override
           public void onLoadMore() {
                // Same paging rule for the tagged list: the page is advanced first, so the request
                // built in getTaggedUploadedImages carries the new page number.
                if(tag_currentpage<tag_totalpages){
                    recycleBusiness.clearOnChildAttachStateChangeListeners();
                    tag_currentpage++;
                    getTaggedUploadedImages();
                }
             
           }
       });
        // Not cancelable by the back key or an outside touch, so only the code paths that call
        // dismiss can hide it.
        dialog = new CustomProgressDialog(getActivity(),"");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        /* set up top header related views for the profile screen */
        ((BaseActivityUsers)getActivity()).txtFollow.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).txtFollow.setOnClickListener(this);
        ((BaseActivityUsers)getActivity()).rlProfileName.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).linearFavroites.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).linearFriends.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).linearFriends.setOnClickListener(this);
        ((BaseActivityUsers)getActivity()).rlProfileImage.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).navigation_title.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).userLinear.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).edSearchText.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).navigation_back_button.setOnClickListener(this);
        ((BaseActivityUsers)getActivity()).txtSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).txtNotificationCount.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).linearFavroites.setOnClickListener(this);
        ((BaseActivityUsers)getActivity()).rlMiddleLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).rlImageLayout.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).menuicon.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).imgShareIcon.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).imgUserAdd.setVisibility(View.GONE);
        ((BaseActivityUsers)getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers)getActivity()).bottomWhite.setVisibility(View.VISIBLE);
        // Another user's profile shows the follow and back buttons and hides the edit pencil and
        // menu. The own profile does the reverse, hides the report icon, and lets the pencil open
        // the editor.
        if (isOther) {

            /*  When user clicks on other user's profile, follow button shows*/
            ((BaseActivityUsers)getActivity()).imgPencil.setVisibility(View.INVISIBLE);
            ((BaseActivityUsers)getActivity()).menuicon.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).navigation_back_button.setVisibility(View.VISIBLE);
            ((BaseActivityUsers)getActivity()).imgUserAdd.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).imgUserDefault.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).imgUserDefault.setOnClickListener(this);
           ((BaseActivityUsers)getActivity()).txtFollow.setVisibility(View.VISIBLE);
           ((BaseActivityUsers)getActivity()).navigation_back_button.setOnClickListener(this);
        }

        /* when user clicks on own profile, friends, favorites images and own images shows */
        else {
            ((BaseActivityUsers)getActivity()).imgPencil.setVisibility(View.VISIBLE);
            ((BaseActivityUsers)getActivity()).txtFollow.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).menuicon.setVisibility(View.VISIBLE);
            ((BaseActivityUsers)getActivity()).imgUserAdd.setVisibility(View.GONE);
            imgReportAlert.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).navigation_back_button.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).imgUserDefault.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).imgUserAdd.setVisibility(View.GONE);
            ((BaseActivityUsers)getActivity()).imgPencil.setOnClickListener(this);
        }

        // Starts the chain: profile, then recently viewed businesses, then tagged uploads.
        getProfileImagesData();

        // Taps in either list pass the clicked business id to ShowBusinessDetail, which asks the
        // host to add a business details fragment.
        adapter.setImageClick(new UserProfileImagesAdapter.IMGClick() {
            @Override
            public void OnImgClick(int Position, String BusinessIds, View v) {
                ShowBusinessDetail(Position, BusinessIds);
            }
        });
        taggedAdapter.SetImageClick(new UserProfileRecentTaggedAdapter.ITaggedImgClick() {
            @Override
            public void onTagImageClick(int Position, String BusinessIDS, View v) {
                ShowBusinessDetail(Position, BusinessIDS);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads header and lists on resume only when the fragment is added, not hidden, has its
        // view attached to a window, and its user-visible hint is true.
        if (isVisible()&&getUserVisibleHint()){
            getProfileImagesData();
        }
    }

    /**
     * Delegates to the host by business id; position is passed through but not read here.
     */
    private void ShowBusinessDetail(int position,String businessId){
        ((BaseActivityUsers)getActivity()).addBusinessDetailsFragment(businessId);
    }

    /*user profile data like - user favorites count, friend count*/
    private void getProfileImagesData() {
        // The completion handler parses the profile, fills the header and continues the chain. A
        // null result skips everything, and the dialog is never shown in that case.
        RestClientAsykTaskNotDialog task = new RestClientAsykTaskNotDialog(getActivity(), new RestClientAsykTaskNotDialog.OnRestComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Shown as soon as the JSON parses and before replyCode is checked, so it
                        // is up even for error replies; every later branch of the chain must
                        // dismiss it.
                        dialog.show();
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {

                            // Clearing first keeps exactly one entry in the list, so
                            // setProfileData and sendReport can read index 0.
                            profileListData.clear();
                           // The user fields sit under "user" then "User". getString throws
                           // JSONException for any missing key, which jumps to the catch block and
                           // dismisses the dialog before the header is updated.
                           JSONObject userData = jsonObject.getJSONObject("user").getJSONObject("User");
                           UserProfileDetails profileData = new UserProfileDetails(userData.getString("id"),
                                                                                   userData.getString("firstname"),
                                                                                   userData.getString("lastname"),
                                                                                   userData.getString("profile_image"),
                                                                                   jsonObject.getString("imagepath"),
                                                                                   userData.getString("push_notification"),
                                   userData.getString("recently_view_business"),userData.getString("friend_count"),
                                                                                   userData.getString("business_favourite_count"),
                                   userData.getString("isReport"));

                                    // Read from the profile response and shown in the header's
                                    // friend count field by setProfileData.
                                    String followCount = userData.getString("follow_count");


                            profileListData.add(profileData);

                                    // Keeps the report flag in the field as well as in the list
                                    // entry, so the header and later report actions see the same
                                    // value.
                                    isReport = profileData.isReport;

                                    // The follow state comes only from the raw user object, not
                                    // from UserProfileDetails, and is passed to setProfileData to
                                    // pick the follow button image.
                                    strIsFollowing = userData.getString("isFollowing");
                                    Log.e("favouriteCOunt",""+userData.getString("business_favourite_count"));
                            setProfileData(profileListData,strIsFollowing,isReport,followCount);

                        } else {
                            // An error reply only shows an alert; the code still reaches the
                            // visibility check below and may continue to the image requests.
                            Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
                        }


                   // The chain continues only while the fragment is visible; otherwise the dialog
                   // is dismissed here, because no later request will dismiss it.
                   if(isVisible()&&getUserVisibleHint()){

                    getRecentViewedImages();
                   }else{
                       dialog.dismiss();
                    }
                    }

                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, getResources().getString(R.string.please_wait_));

        // The request body carries the language key and either the other user's id or the
        // signed-in user's id from Config.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            if(isOther) {
                jsonObject.put("user_id", userID);
            }else {
                jsonObject.put("user_id", Config.getUserId(getActivity()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs the "user_profile" action with the JSON body as a string; the result arrives in
        // onComplete above.
        task.execute("user_profile", jsonObject.toString());
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id across the header views that initView registered: host header
        // controls plus this layout's report icon.
        switch (view.getId()) {

            case R.id.navigation_back_button:
                getActivity().onBackPressed();
                break;
            // The default-user image and the alert icon both send a report for the profile being
            // shown.
            case R.id.imgDefaultUser:
                sendReport(businessId);
                break;

            case R.id.pencil:
                openEditProfileActivity();
                break;

            case R.id.linearFrnds:
                // Friends and favorites open only on the own profile, although the listeners are
                // registered in both modes.
                if(!isOther){
                    showFrndsFragment();
                }
                break;

            case R.id.linearFavorites:
                if(!isOther){
                    showFavoritesActivity();
                }
                break;

            // Sends a follow request for userID; the button image is updated from the response.
            case R.id.txtFollow:
                getUserFollow();
                break;
            case R.id.imgAlert:
                sendReport(businessId);
                break;
            default:
                break;
        }
    }

    /*shows favorites activity*/
    private void showFavoritesActivity(){
        // Started from the host activity with request code 1; onActivityCall case 1 handles the
        // returned business id.
        Intent intent = new  Intent(getActivity(), Activity_Favorite_Business.class);
        getActivity().startActivityForResult(intent,1);
    }

    /*shows Friends fragment*/
    private void showFrndsFragment(){
        ((BaseActivityUsers)getActivity()).addFrndsFollowFragment();
    }

    /* USER_STATUS_FOLLOW_UNFOLLOW : FOLLOW A USER*/
    private void getUserFollow(){
        // On a success reply the button background is set from the returned isFollow flag and the
        // language key; any other reply shows the server's message.
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        // getBoolean throws when isFollow is missing or not boolean, which skips
                        // the background change and only prints the stack trace.
                        isFollow = jsonObject.getBoolean("isFollow");
                        if (isFollow){
                            // The key "en" selects the English drawables; any other language key
                            // selects the _ar variants.
                            if(Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")){
                                ((BaseActivityUsers)getActivity()).txtFollow.setBackgroundResource(R.drawable.following_btn_user);
                            }else{
                                ((BaseActivityUsers)getActivity()).txtFollow.setBackgroundResource(R.drawable.following_btn_user_ar);
                            }
                          }else {
                            if(Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")){
                                ((BaseActivityUsers)getActivity()).txtFollow.setBackgroundResource(R.drawable.follow_btn_user);
                            }else{
                                ((BaseActivityUsers)getActivity()).txtFollow.setBackgroundResource(R.drawable.follow_btn_user_ar);
                            }
                           }
                    } else {
                        Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getResources().getString(R.string.please_wait_));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonObject.put("user_id", userID);
            // Every tap sends action "1"; the follow state shown comes from the server's isFollow
            // reply.
            jsonObject.put("action", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        task.execute("user_status_follow_unfollow", jsonObject.toString());
    }

    /*shows User Profile Edit activity, where user can change their profile details*/
    private  void openEditProfileActivity(){
        // Request code 2 makes onActivityCall reload the header image after the editor returns.
        Intent intent = new Intent(getActivity(),ActivityEditUserProfile.class);
        ((BaseActivityUsers)getActivity()).startActivityForResult(intent,2);
    }

    /*RECENTLY_VIEWED_BUSINESS get user recently viewed business or images*/
    private void getRecentViewedImages() {
        // Page 1 means a fresh load, so old items are dropped; later pages append to the existing
        // list.
        if (img_currentpage==1){
            recentImagesList.clear();
        }
        RestClientAsykTaskNotDialog task = new RestClientAsykTaskNotDialog(getActivity(), new RestClientAsykTaskNotDialog.OnRestComplete() {
            @Override
            public void onComplete(String result) {
                if (result != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            JSONArray imagesArray = jsonObject.getJSONArray("recent_viewed_businesses");
                            // The count label shows the server's totalRecord for all matching
                            // items, not the number received on this page.
                            txtRecentCount.setText(jsonObject.getString("totalRecord"));
                            if (imagesArray.length() > 0) {


                                    // Items are built from id, name, created and
                                    // business_img_path; getString throws if any is missing,
                                    // ending this page and dismissing the dialog.
                                    for (int i=0;i<imagesArray.length();i++){
                                        RecentlyViewedImagesInProfile imagesData = new RecentlyViewedImagesInProfile(imagesArray.getJSONObject(i).getString("id"),
                                                imagesArray.getJSONObject(i).getString("name"),
                                                imagesArray.getJSONObject(i).getString("created"),
                                                imagesArray.getJSONObject(i).getString("business_img_path"));
                                        // contains uses the bean's equals, so an item already in
                                        // the list from an earlier page is not added twice.
                                        if(!recentImagesList.contains(imagesData)){
                                            recentImagesList.add(imagesData);
                                        }

                                }
                                // Server page values replace local ones. Example: a reply with
                                // totalPages 2 and currentPage 1 lets one more load-more run, and
                                // the page 2 reply makes 2 < 2 false.
                                img_totalpages = jsonObject.optInt("totalPages");
                                img_currentpage = jsonObject.optInt("currentPage");
                                adapter.setData(recentImagesList);
                                adapter.notifyDataSetChanged();
                                adapter.setLoaded();
                                // Every non-exception branch here requests tagged uploads next,
                                // including load-more fetches, so the tagged list is refreshed for
                                // its current page each time.
                                getTaggedUploadedImages();
                            }else{
                                // An empty page hides the list and shows the text view instead.
                                recycleRecent.setVisibility(View.GONE);
                                txtRecent.setVisibility(View.VISIBLE);
                                getTaggedUploadedImages();
                            }

                        } else {
                            getTaggedUploadedImages();
                            // On an error reply the tagged request is still made, the list is
                            // hidden, and the alert appears only while the fragment is attached to
                            // an activity.
                            recycleRecent.setVisibility(View.GONE);
                            txtRecent.setVisibility(View.VISIBLE);
                            if (getActivity() != null) {
                                Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));


                            }
                        }
                    } catch (JSONException e) {
                        // A parse error or null result ends the chain here, so the dialog is
                        // dismissed and no tagged request is made.
                        dialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        }, getActivity().getResources().getString(R.string.please_wait_));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            // The page number is sent as a string.
            jsonObject.put("pagenumber", String.valueOf(img_currentpage));


            if (isOther==true){
                jsonObject.put("user_id", userID);}
            else {
                jsonObject.put("user_id", Config.getUserId(getActivity()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs the "recently_viewed_business" action; the response handler above continues the
        // chain to tagged uploads.
        task.execute("recently_viewed_business", jsonObject.toString());

    }

    /*@params isOther
    * if isOther is true, userId passes otherwise itseft then return recent tagged images
    * GET_RECENT_UPLOAD_TAGGEDIN : returns recently tagged images*/
    private void getTaggedUploadedImages() {
        // Same rule as the recent list: page 1 clears the list, and later pages append.
        if (tag_currentpage==1){
            recentTaggedUploadListData.clear();
        }
        // This handler is the last step of the chain, and every path through it dismisses the
        // shared dialog.
        RestClientAsykTaskNotDialog task = new RestClientAsykTaskNotDialog(getActivity(), new RestClientAsykTaskNotDialog.OnRestComplete()

        {
            @Override
            public void onComplete(String result) {

                try {

                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            JSONArray imagesArray = jsonObject.getJSONArray("image_data");

                            if (imagesArray.length() > 0) {

                                for (int i = 0; i < imagesArray.length(); i++) {
                                    JSONObject businessData = imagesArray.getJSONObject(i);
                                    // Each entry holds a BusinessImage object and a Business
                                    // object, while the image base paths come from the top-level
                                    // response and are the same for every item.
                                    JSONObject businessImage = businessData.getJSONObject("BusinessImage");
                                    JSONObject business = businessData.getJSONObject("Business");
                                   UserProfileRecentTagged recentTaggedUpload = new UserProfileRecentTagged(businessImage.getString("id"),
                                                                                                            businessImage.getString("imagename"),
                                                                                                            businessImage.getString("caption"),
                                                                                                            business.getString("id"),
                                                                                                            businessImage.getString("uploaded_by"),
                                                                                                            businessImage.getString("business_images_like_count"),
                                                                                                            businessImage.getString("business_image_report_count"),
                                                                                                            business.getString("business_name_ar"),
                                                                                                            business.getString("business_name_en"),
                                                                                                            jsonObject.getString("businesses_imagepath"),
                                                                                                            jsonObject.getString("user_imagepath"));
                                    // Skips items already present by equals, so repeated or
                                    // overlapping pages do not duplicate entries.
                                    if(!recentTaggedUploadListData.contains(recentTaggedUpload)){
                                        recentTaggedUploadListData.add(recentTaggedUpload);

                                    }
                                    // Runs inside the loop, once per element. The values come from
                                    // the top-level response and do not change, so after the last
                                    // element the adapter holds every item added from this page.
                                    tag_totalpages = jsonObject.optInt("totalPages");
                                    tag_currentpage = jsonObject.optInt("currentPage");
                                    taggedAdapter.setData(recentTaggedUploadListData);
                                    taggedAdapter.notifyDataSetChanged();
                                    taggedAdapter.setLoaded();
                                }

                            } else {
                                // An empty page hides the list and shows the text view instead.
                                txtTagged.setVisibility(View.VISIBLE);
                                recycleBusiness.setVisibility(View.GONE);
                            }
                            // Set for every success reply, including an empty page, from the
                            // server's totalRecord.
                            txtTaggedCount.setText(jsonObject.getString("totalRecord"));
                        } else {
                            Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));

                        }

                        // This ends the chain started in getProfileImagesData and dismisses the
                        // dialog shown there. A null result or a parse failure also dismisses it.
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, "Loading...");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonObject.put("pagenumber", String.valueOf(tag_currentpage));
            if (isOther==true)
                jsonObject.put("user_id", userID);
            else {
                jsonObject.put("user_id", Config.getUserId(getActivity()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs the "get_recent_upload_taggedin" action with the current tag page and the same user
        // id rule as the other requests.
        task.execute("get_recent_upload_taggedin", jsonObject.toString());

    }

    /*set user profile image, name in header */
    private void setProfileData(ArrayList<UserProfileDetails> profileListData, String strFollowing,String isReport,String followCount) {
        // Responses can arrive after the fragment is detached, when getContext returns null; the
        // header is then left unchanged.
        if(getContext() != null){

            if(!isOther) {
                // Non-Facebook users get the server image, built from base path plus file name,
                // and that URL is also stored through Config. Facebook users get the image URL
                // already stored in Config.
                if (Config.getIsFacebookLoginUser(getActivity()) == false) {
                    Utils.imageLoadWithGlide(getActivity(), profileListData.get(0).imagePath + profileListData.get(0).userProfileImage, ((BaseActivityUsers) getActivity()).imgProfileImage, ((BaseActivityUsers) getActivity()).userImageProgress);
                    Config.setUserProfileImage(getActivity(), profileListData.get(0).imagePath + profileListData.get(0).userProfileImage);
                } else {
                    Utils.imageLoadWithGlide(getActivity(), Config.getUserImage(getActivity()), ((BaseActivityUsers) getActivity()).imgProfileImage, ((BaseActivityUsers) getActivity()).userImageProgress);

                }
            }else {
                // "yes", compared case-insensitively, shows the following image; any other value
                // shows the follow image. The language key picks English or _ar drawables as in
                // getUserFollow.
                if(strFollowing.equalsIgnoreCase("yes")){

                    if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                        ((BaseActivityUsers) getActivity()).txtFollow.setBackgroundResource(R.drawable.following_btn_user);
                    }else{
                        ((BaseActivityUsers) getActivity()).txtFollow.setBackgroundResource(R.drawable.following_btn_user_ar);
                    }
                }else {

                    if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                        ((BaseActivityUsers) getActivity()).txtFollow.setBackgroundResource(R.drawable.follow_btn_user);
                    }else{
                        ((BaseActivityUsers) getActivity()).txtFollow.setBackgroundResource(R.drawable.follow_btn_user_ar);
                    }
                }

                Utils.imageLoadWithGlide(getActivity(), profileListData.get(0).imagePath + profileListData.get(0).userProfileImage, ((BaseActivityUsers) getActivity()).imgProfileImage, ((BaseActivityUsers) getActivity()).userImageProgress);
                // A profile already reported by this user shows the red default-user icon.
                if(isReport.equalsIgnoreCase("yes")){
                    ((BaseActivityUsers) getActivity()).imgUserDefault.setImageResource(R.drawable.defoult_user_red);
                }else{
                    ((BaseActivityUsers) getActivity()).imgUserDefault.setImageResource(R.drawable.defoult_user);
                }
            }
            ((BaseActivityUsers) getActivity()).txtFavoriteCount.setText(profileListData.get(0).userFavoritesCount);
            ((BaseActivityUsers) getActivity()).txtFriendCount.setText(followCount);
            ((BaseActivityUsers) getActivity()).txtUserProfileName.setText(profileListData.get(0).firstName + " " + profileListData.get(0).lastName);
        }
    }

    @Override
    public void onActivityCall(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // This local businessId hides the field of the same name; only the returned
                    // extra is used to open business details.
                    String businessId = data.getStringExtra("id");
                    if (businessId != null) {
                        ((BaseActivityUsers)getActivity()).addBusinessDetailsFragment(businessId);
                    }
                }
                break;

            case 2:
                // Runs for any result code and reloads the header image from Config with Universal
                // Image Loader, without a new profile request.
                loader.displayImage(Config.getUserImage(getActivity()), ((BaseActivityUsers)getActivity()).imgProfileImage);
                break;

            default:
                break;
        }

    }

    /*For reporting user's profiles, when clicks on default profile image of profile header*/
    private void sendReport(String id) {//language_id,report_id,type
        // Reports the shown user. On a success reply it marks the cached profile as reported and
        // turns the icon red, so setProfileData and later taps see the same state.
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        // The guard avoids an index error when no profile has loaded yet; the icon
                        // is still turned red.
                        if (!profileListData.isEmpty()) {
                            profileListData.get(0).isReport = "yes";
                        }
                        ((BaseActivityUsers) getActivity()).imgUserDefault.setImageResource(R.drawable.defoult_user_red);
                    } else {
                        Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Loading");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            // The reported id is userID, sent with type "user".
            jsonObject.put("report_id", userID);
            jsonObject.put("type", "user");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        task.execute("makereport", jsonObject.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing dialog so it is not left attached to the window of a fragment
        // being destroyed.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
