/*
 * Shows a business's images in two grids, one for images whose is_vistor flag is not "yes" and one
 * for visitor uploads, and two tab labels switch between them. The initial lists may come from the
 * fragment arguments. Each fetch of the business_detail endpoint, started in initView and again in
 * onResume, splits the reply's images by that flag and replaces both lists. A successful reply
 * then re-selects the active tab through performClick, so onClick's showFeatured or showVisitors
 * rebuilds the visible adapter. Tapping a cell converts the image into an ImageDetailResponse and
 * asks the host BaseActivityUsers, which the fragment casts its activity to, to open the detail
 * screen.
 */
package com.welmera.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.BusinessDetails_ImageAdapter;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.bean.ImageDetailResponse;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the back button and both tab labels share one onClick
 * that dispatches on view id.
 */
public class FragmentImageGallery extends Fragment implements View.OnClickListener {

	/**
	 * Values for currentPage naming the shown tab; currentPage starts at 0, matching neither,
	 * until initView sets it to pageFeatured.
	 */
	private final int pageFeatured =1;
	private final int pageVisitor =2;
	private GridView gridFeatured,gridVisitors;
	private BusinessDetails_ImageAdapter userImgAdapter,visitorImgAdapter;
	TextView txtImageGallery,txtVisitors,txtEmpty;
	String imagePath, currentTime,strBusinessID;
	/**
	 * Cleared before each detail open, so it holds at most the one image opened last.
	 */
	ArrayList<ImageDetailResponse> arrImageData = new ArrayList<>();
	private ArrayList<BusinessDetailsImage> userImageList = new ArrayList<>();
	private ArrayList<BusinessDetailsImage> visitorImageList = new ArrayList<>();

	private int currentPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.businessimagegallary, container, false);

		// A missing key leaves that field's empty list in place, and strBusinessID stays null when
		// no arguments are given.
		if(getArguments()!=null) {
			if(getArguments().containsKey("user_images"))
			userImageList = getArguments().getParcelableArrayList("user_images");
			if(getArguments().containsKey("visitor_images"))
			visitorImageList = getArguments().getParcelableArrayList("visitor_images");
			strBusinessID = getArguments().getString("businessId");
		}
		initView(view);
		return view;
	}
	
	private void initView(View rootView) {
		txtImageGallery = (TextView) rootView.findViewById(R.id.imagegallry);
		txtVisitors = (TextView) rootView.findViewById(R.id.visitors);
		txtEmpty = (TextView) rootView.findViewById(R.id.txt_empty);
		gridFeatured = (GridView) rootView.findViewById(R.id.gridviewuser);
		gridVisitors = (GridView) rootView.findViewById(R.id.gridviewbusiness);



		
		// Both tabs go through onClick, which is also how the fetch callback re-selects a tab with
		// performClick.
		txtVisitors.setOnClickListener(this);
		txtImageGallery.setOnClickListener(this);

		visitorImgAdapter = new BusinessDetails_ImageAdapter(getActivity(), visitorImageList, visitorImageList.size(), false);

		// Marks the featured tab active before the fetch, so the reply shows that grid. Neither
		// grid has an adapter until a reply arrives or a tab is clicked.
		currentPage = pageFeatured;
		getImageDetailsData();
		gridFeatured.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes into the same list the adapter was built from, which is
					// replaced on every successful response.
					openImageDetails(userImageList.get(position), position);
				}
			});

		gridVisitors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openImageDetails(visitorImageList.get(position), position);
				}
			});
		
		
		((BaseActivityUsers)getActivity()).rlProfileImage.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).txtSubcategory.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).navigation_back_button.setVisibility(View.VISIBLE);
		((BaseActivityUsers)getActivity()).navigation_back_button.setOnClickListener(this);
		((BaseActivityUsers)getActivity()).navigation_title.setVisibility(View.VISIBLE);
		((BaseActivityUsers)getActivity()).navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		((BaseActivityUsers)getActivity()).navigation_title.setText("");
		((BaseActivityUsers)getActivity()).navigation_title.setText(R.string.titleImageGallery);
		((BaseActivityUsers)getActivity()).rlProfileName.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).linearFavroites.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).linearFriends.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).rlMiddleLayout.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).menuicon.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).imgShareIcon.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).imgUserAdd.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).imgUserDefault.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).imgPencil.setVisibility(View.GONE);
		((BaseActivityUsers)getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
		((BaseActivityUsers)getActivity()).bottomWhite.setVisibility(View.VISIBLE);
		((BaseActivityUsers)getActivity()).container.setBackground(getResources().getDrawable(R.drawable.gradient_shadow_bckg));
	}

	/**
	 * The flags are rewritten in place on the list element itself, so the change stays in the
	 * grid's list until the next fetch replaces it. For example "Yes" becomes "1", and "no" or any
	 * other value becomes "0". Only the image id and strBusinessID reach the host activity.
	 */
	private void openImageDetails(BusinessDetailsImage businessDetailsImage, int position){

		arrImageData.clear();
		// Convert "yes"/other flags into the "1"/"0" form used by the detail screen
		if(businessDetailsImage.islike.equalsIgnoreCase("yes")){
			businessDetailsImage.islike="1";
		}else{
			businessDetailsImage.islike="0";
		}
		if(businessDetailsImage.iscomment.equalsIgnoreCase("yes")){
			businessDetailsImage.iscomment="1";
		}else{
			businessDetailsImage.iscomment="0";
		}
		if(businessDetailsImage.isReport.equalsIgnoreCase("yes")){
			businessDetailsImage.isReport="1";
		}else{
			businessDetailsImage.isReport="0";
		}
		// Built after the rewrite, so it carries "1"/"0" rather than the reply's own flag values.
		ImageDetailResponse objImageData = new ImageDetailResponse(businessDetailsImage.id, businessDetailsImage.islike,
				businessDetailsImage.isReport ,businessDetailsImage.iscomment,businessDetailsImage.imageUrl
		,"",businessDetailsImage.favrite,businessDetailsImage.comment, businessDetailsImage.caption,
		businessDetailsImage.replaceArray, businessDetailsImage.is_tag );
		arrImageData.add(objImageData);
		((BaseActivityUsers) getActivity()).addFragmentImageDetail(objImageData.imageId, strBusinessID);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Ids other than the three cases fall through the switch and do nothing.
		switch (id) {

			case R.id.navigation_back_button:
				getActivity().onBackPressed();
				break;

			case R.id.imagegallry:
				showFeatured();
				break;

			case R.id.visitors:
				showVisitors();
				break;
		}
	}
	
	/**
	 * Swaps the two labels' backgrounds and text colours to highlight the gallery tab. It then
	 * builds a fresh adapter over the current userImageList so a list replaced by a fetch is
	 * picked up, and shows txtEmpty only when that list is empty.
	 */
	private void showFeatured() {
		txtImageGallery.setBackgroundResource(R.drawable.imagegallery_btn);
		txtVisitors.setBackgroundResource(R.drawable.visitors_btn);
		txtImageGallery.setTextColor(getResources().getColor(R.color.color_code_13));
		txtVisitors.setTextColor(getResources().getColor(R.color.color_code_14));

		userImgAdapter = new BusinessDetails_ImageAdapter(getActivity(), userImageList, userImageList.size(), false);
		gridFeatured.setAdapter(userImgAdapter);
		currentPage = pageFeatured;
		gridVisitors.setVisibility(View.GONE);
		gridFeatured.setVisibility(View.VISIBLE);

		if(userImageList.isEmpty()){
			txtEmpty.setVisibility(View.VISIBLE);
		}else {
			txtEmpty.setVisibility(View.GONE);
		}

	}

	/**
	 * Mirror of showFeatured for the visitor tab, with the two label styles reversed.
	 */
	private void showVisitors() {
		txtImageGallery.setBackgroundResource(R.drawable.visitors_btn);
		txtVisitors.setBackgroundResource(R.drawable.imagegallery_btn);
		txtImageGallery.setTextColor(getResources().getColor(R.color.color_code_14));
		txtVisitors.setTextColor(getResources().getColor(R.color.color_code_13));

		visitorImgAdapter = new BusinessDetails_ImageAdapter(getActivity(), visitorImageList, visitorImageList.size(), false);

		gridVisitors.setAdapter(visitorImgAdapter);
		currentPage = pageVisitor;
		gridVisitors.setVisibility(View.VISIBLE);
		gridFeatured.setVisibility(View.GONE);

		if(visitorImageList.isEmpty()){
			txtEmpty.setVisibility(View.VISIBLE);
		}else {
			txtEmpty.setVisibility(View.GONE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 4:
				// With isProfile false, request 4 falls into case 5, whose identical check is also
				// false. Either code therefore opens the profile fragment at most once.
				if (data.getExtras().getBoolean("isProfile")) {
					((BaseActivityUsers) getActivity()).addProfileFragmnt(data.getStringExtra("id"), true, "");
					break;
				}
			case 5:
				if (data.getExtras().getBoolean("isProfile")) {
					((BaseActivityUsers) getActivity()).addProfileFragmnt(data.getStringExtra("id"), true, "");
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreateView has already
		// started a fetch, so the lists reload whenever the fragment comes back to the foreground.
		getImageDetailsData();
	}

	private void getImageDetailsData() {
		// The task gets its reply handler first; the request body is assembled afterwards and
		// passed to execute with the business_detail endpoint name.
		RestClientAsykTask task = new RestClientAsykTask(getActivity(),
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String response) {
						try {
							// The rows are parsed into new lists, which replace the grids' lists
							// only once the whole reply has parsed. A failed or unparsable reply
							// leaves both lists, and the grids built on them, as they were.
							ArrayList<BusinessDetailsImage> newUserImages = new ArrayList<>();
							ArrayList<BusinessDetailsImage> newVisitorImages = new ArrayList<>();
							JSONObject jsonobj = new JSONObject(response);
							if ((jsonobj.getString("replyCode"))
									.equalsIgnoreCase("success")) {
								JSONArray businessarray = jsonobj
										.getJSONArray("business_detail_data");
								// Only the first entry of business_detail_data is read, and an
								// empty array throws, so the reply is dropped.
								JSONObject jsonObject = businessarray
										.getJSONObject(0);
								// Fails the parse if any expected section is missing
								jsonObject.getJSONObject("Business");
								JSONArray businessimages = jsonObject
										.getJSONArray("BusinessImage");
								jsonObject.getJSONArray("BusinessFavourite");
								jsonObject.getJSONArray("Review");
								jsonObject.getJSONArray("BusinessMenu");
								// Passed to Utils.getBeforeTime together with each image's created
								// time to build that image's time label.
								currentTime = jsonobj
										.getString("current_time");
								// Any missing key, or a created value that Utils.dateFormat cannot
								// parse, throws inside the loop. The catch then discards the whole
								// reply rather than skipping that one image.
								for (int i = 0; i < businessimages.length(); i++) {
									JSONObject imageobj = businessimages.getJSONObject(i);                            
									Date date = Utils.dateFormat.parse(imageobj
											.getString("created"));
									JSONArray commentcountarray = imageobj.getJSONArray("BusinessImagesComment");
									JSONArray likecountarray = imageobj.getJSONArray("BusinessImagesFavourite");
									// commentCount is the same array length passed as a string a
									// few arguments earlier, so both comment-count arguments carry
									// one value. The two like-count arguments come from separate
									// sources: the favourite array's length and
									// business_images_like_count.
									int commentCount = commentcountarray.length();
									// optString gives "" when the key is absent, so a missing or
									// non-numeric count throws here. The catch below then drops
									// the whole reply.
									int likeCount = Integer.valueOf(imageobj.optString("business_images_like_count"));

									BusinessDetailsImage businessimage = new BusinessDetailsImage(
											imageobj.getString("id"),
											imageobj.getString("imagename"),
											String.valueOf(likecountarray.length()),
											String.valueOf(commentcountarray.length()),
											Utils.getBeforeTime(date.getTime(),
													getActivity(),
													currentTime),
											imageobj.getString("is_like"),
											imageobj.getString("is_commnet"),String.valueOf(likeCount),
											String.valueOf(commentCount), imageobj.getString("caption"),
											imageobj.getString("replace_array"), imageobj.getString("is_report"),
											imageobj.getString("is_tag"));
									
									// Only "yes", in any case, marks a visitor upload, and any
									// other value files the image under the featured list. A
									// visitor entry also needs a User object with profile_image
									// and username, or the reply is dropped.
									String isVisitor = imageobj.getString("is_vistor");
									if(isVisitor.equalsIgnoreCase("yes")){
										// The top-level user_imagepath prefix is joined directly
										// to the user's profile_image file name, with no separator
										// added.
										businessimage.profileimage = jsonobj
												.getString("user_imagepath")
												+ imageobj.getJSONObject("User")
												.getString("profile_image");
										businessimage.userName=imageobj.getJSONObject("User").getString("username");
										newVisitorImages.add(businessimage);
									}else{
										newUserImages.add(businessimage);
									}
								                            
								}
								
								imagePath = jsonobj
										.getString("user_imagepath");
								userImageList = newUserImages;
								visitorImageList = newVisitorImages;

								// This adapter is replaced at once by the one showFeatured builds
								// when performClick below reaches onClick.
								if(currentPage == pageFeatured){
									userImgAdapter = new BusinessDetails_ImageAdapter(getActivity(), userImageList, userImageList.size(), false);
									gridFeatured.setAdapter(userImgAdapter);
								}

								// performClick goes through onClick, which rebuilds the active
								// tab's adapter from the new list and refreshes txtEmpty. The
								// hidden tab's grid keeps its old adapter until that tab is
								// clicked.
								if(currentPage == pageFeatured){
									txtImageGallery.performClick();
								}else {
									txtVisitors.performClick();
								}
							} else {
								// A non-success reply leaves both grids showing their previous
								// lists while only the alert appears.
								Config.showAlert(getActivity(),
										getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							// JSON errors, date parse errors and number conversion errors all land
							// here and are only logged. Unlike the non-success branch, no alert is
							// shown.
							Log.e("UserBusinessDetails", e.toString());
						}
					}
				}, "Getting business...");
		// If a put throws, the error is logged and the request is still sent with whatever fields
		// were added before it.
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("business_id", strBusinessID);
			jsonobj.put("language_id", Config.getLanguageKey(getActivity()));
		} catch (Exception e) {
			Log.e("UserBusinessDetails", e.toString());
		}
		task.execute("business_detail", jsonobj.toString());
	}
}
