/*
 * Fetches one business from the business_detail call when the view is created and fills every
 * widget from the reply; refreshPage repeats the same request. showDetail reads the first entry of
 * business_detail_data and hands its image, review, address and hour arrays to helpers. These
 * helpers clear and refill the list fields, which the click handlers then pass to the gallery,
 * address and reviews screens. The favourite state and count live in two fields that showFavourite
 * renders and toggleFavourite updates from the server's answer. A guest user gets a login prompt
 * instead of any action tied to an account.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.ActivityBusineesFavorites;
import com.welmera.ActivityUploadPhoto;
import com.welmera.Activity_User_More_Reviews;
import com.welmera.AddReviewActivity;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.bean.Addresses;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.bean.City;
import com.welmera.bean.Location;
import com.welmera.bean.Reviews;
import com.welmera.util.Config;
import com.welmera.util.CustomRatingBar;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public details of one business in the user shell: name, description, rating, price, cover
 * image, opening hours and counts, with links to its gallery, addresses, lovers and reviews, and
 * the user's own actions (favourite, add a review, upload a photo). Loaded from business_detail.
 */
public class UserBusinessDetailsFragment extends Fragment implements View.OnClickListener {

	private static final String LOGTAG = "UserBusinessDetails";

	/**
	 * businessName and imagePath start empty and are set by showDetail; a tap on Reviews before
	 * the reply arrives sends these empty values.
	 */
	private String businessId, businessName = "", imagePath = "";
	/**
	 * Local copy of the favourite state, compared with the server's answer to decide whether
	 * favouriteCount moves by one.
	 */
	private boolean isFavourite;
	private int favouriteCount;

	private ImageView imgCover, imgFavourite;
	private ProgressBar coverProgress;
	private TextView txtName, txtShortDesc, txtDescription, txtReviewCount, txtPrice;
	private TextView txtPhotoCount, txtLoveCount, txtReviewTotal;
	private TextView txtAddress, txtAddressCount, txtNoHours;
	private LinearLayout linHours;
	private CustomRatingBar ratingBar;

	/**
	 * These lists are filled in place by showDetail and its helpers, and the same list objects are
	 * passed on click, so a refresh clears and refills them rather than replacing them.
	 */
	private ArrayList<BusinessDetailsImage> userImageList = new ArrayList<>();
	private ArrayList<BusinessDetailsImage> visitorImageList = new ArrayList<>();
	private ArrayList<Reviews> reviewList = new ArrayList<>();
	private ArrayList<Addresses> addressList = new ArrayList<>();
	/**
	 * Kept in step with addressList: entry i is the same Location object held by addressList entry
	 * i.
	 */
	private ArrayList<Location> locationList = new ArrayList<>();

	/**
	 * The id goes in the arguments Bundle, which survives fragment re-creation, unlike a
	 * constructor parameter.
	 */
	public static UserBusinessDetailsFragment newInstance(String businessId) {
		UserBusinessDetailsFragment fragment = new UserBusinessDetailsFragment();
		Bundle args = new Bundle();
		args.putString("businessId", businessId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_business_details, container, false);
		// Must be read before getBusinessDetail, which sends businessId, and initView must run
		// first so the widgets exist when the reply is shown.
		businessId = getArguments().getString("businessId");
		initView(view);
		getBusinessDetail();
		return view;
	}

	private void initView(View view) {
		imgCover = (ImageView) view.findViewById(R.id.imgDetailCover);
		coverProgress = (ProgressBar) view.findViewById(R.id.detailCoverProgress);
		imgFavourite = (ImageView) view.findViewById(R.id.imgDetailFavourite);
		txtName = (TextView) view.findViewById(R.id.txtDetailName);
		txtShortDesc = (TextView) view.findViewById(R.id.txtDetailShortDesc);
		txtDescription = (TextView) view.findViewById(R.id.txtDetailDescription);
		ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingDetail);
		txtReviewCount = (TextView) view.findViewById(R.id.txtDetailReviewCount);
		txtPrice = (TextView) view.findViewById(R.id.txtDetailPrice);
		txtPhotoCount = (TextView) view.findViewById(R.id.txtDetailPhotoCount);
		txtLoveCount = (TextView) view.findViewById(R.id.txtDetailLoveCount);
		txtReviewTotal = (TextView) view.findViewById(R.id.txtDetailReviewTotal);
		txtAddress = (TextView) view.findViewById(R.id.txtDetailAddress);
		txtAddressCount = (TextView) view.findViewById(R.id.txtDetailAddressCount);
		txtNoHours = (TextView) view.findViewById(R.id.txtDetailNoHours);
		linHours = (LinearLayout) view.findViewById(R.id.linDetailHours);
		Button btnAddReview = (Button) view.findViewById(R.id.btnDetailAddReview);
		Button btnUploadPhoto = (Button) view.findViewById(R.id.btnDetailUploadPhoto);

		// Starts at 0; showDetail later passes the rounded rating in the same argument.
		ratingBar.setRatingBar(true, 0, R.drawable.big_rating_star_selector);
		imgFavourite.setOnClickListener(this);
		btnAddReview.setOnClickListener(this);
		btnUploadPhoto.setOnClickListener(this);
		view.findViewById(R.id.linDetailPhotos).setOnClickListener(this);
		view.findViewById(R.id.linDetailLoves).setOnClickListener(this);
		view.findViewById(R.id.linDetailReviews).setOnClickListener(this);
		view.findViewById(R.id.linDetailAddress).setOnClickListener(this);

		// The cast requires the host to be BaseActivityUsers. Its toolbar and chrome are reset for
		// this screen every time the view is created.
		BaseActivityUsers base = (BaseActivityUsers) getActivity();
		base.navigation_back_button.setVisibility(View.VISIBLE);
		// Back taps land in this fragment's onClick, which calls the activity's onBackPressed.
		base.navigation_back_button.setOnClickListener(this);
		base.navigation_title.setVisibility(View.VISIBLE);
		// The AllCaps filter shows the title in capitals.
		base.navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		base.navigation_title.setText(R.string.businessinfo);
		base.rlImageLayout.setVisibility(View.GONE);
		base.txtSubcategory.setVisibility(View.GONE);
		base.edSearchText.setVisibility(View.GONE);
		base.userLinear.setVisibility(View.GONE);
		base.rlProfileImage.setVisibility(View.GONE);
		base.rlProfileName.setVisibility(View.GONE);
		base.linearFavroites.setVisibility(View.GONE);
		base.linearFriends.setVisibility(View.GONE);
		base.rlMiddleLayout.setVisibility(View.GONE);
		base.menuicon.setVisibility(View.VISIBLE);
		base.imgShareIcon.setVisibility(View.GONE);
		base.imgUserAdd.setVisibility(View.GONE);
		base.imgUserDefault.setVisibility(View.GONE);
		base.imgPencil.setVisibility(View.GONE);
		base.bottomButtonLayout.setVisibility(View.VISIBLE);
		base.bottomWhite.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads the whole screen; BaseActivityUsers calls it when a review or photo was posted.
	 */
	public void refreshPage() {
		getBusinessDetail();
	}

	private void getBusinessDetail() {
		// The callback parses the response as JSON. Only a replyCode of success, matched in any
		// case, fills the screen; otherwise replyMsg is shown in an alert. A parse error or
		// missing key is only logged, so widgets already set by showDetail keep their values.
		RestClientAsykTask task = new RestClientAsykTask(getActivity(),
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonobj = new JSONObject(response);
							if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
								showDetail(jsonobj);
							} else {
								Config.showAlert(getActivity(), getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							Log.e(LOGTAG, e.toString());
						}
					}
				}, "Getting business...");
		// Request body with the language key and the business id; a failed put is logged and the
		// request is still sent.
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("language_id", Config.getLanguageKey(getActivity()));
			jsonobj.put("business_id", businessId);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
		task.execute("business_detail", jsonobj.toString());
	}

	private void showDetail(JSONObject jsonobj) throws Exception {
		// Any language key other than en reads the _ar fields; for ar, the name comes from
		// business_name_ar.
		boolean isEnglish = Config.getLanguageKey(getActivity()).equalsIgnoreCase("en");
		// Only the first element is used; an empty array throws, and the exception lands in the
		// callback's catch.
		JSONObject data = jsonobj.getJSONArray("business_detail_data").getJSONObject(0);
		JSONObject business = data.getJSONObject("Business");
		// Used as a prefix for visitor profile pictures and passed to the reviews screen.
		imagePath = jsonobj.getString("user_imagepath");

		businessName = business.getString(isEnglish ? "business_name_en" : "business_name_ar");
		txtName.setText(businessName);
		txtShortDesc.setText(business.getString(isEnglish ? "short_desc_en" : "short_desc_ar"));
		txtDescription.setText(business.getString(isEnglish ? "description_en" : "description_ar"));
		// rating arrives as a string: "3.6" gives 4 stars and "3.4" gives 3, and Math.round sends
		// a half up, so "2.5" gives 3. A non-numeric value throws and stops the rest of the load.
		ratingBar.setRatingBar(true, Math.round(Float.parseFloat(business.getString("rating"))),
				R.drawable.big_rating_star_selector);
		String reviewCount = business.getString("review_count");
		txtReviewCount.setText(reviewCount + " " + getString(R.string.review));
		txtReviewTotal.setText(reviewCount);
		txtPrice.setText(priceText(business.getString("price_range")));
		Utils.imageLoadWithGlide(getActivity(), business.getString("business_image"), imgCover, coverProgress);

		// A favourite_count that is not an integer string throws NumberFormatException, which
		// stops the rest of showDetail.
		favouriteCount = Integer.parseInt(business.getString("favourite_count"));
		isFavourite = business.getString("is_favourite").equalsIgnoreCase("yes");
		showFavourite();

		readImages(jsonobj, data.getJSONArray("BusinessImage"));
		// Counts the owner's and the visitors' images together.
		txtPhotoCount.setText(String.valueOf(userImageList.size() + visitorImageList.size()));

		// Cleared first so that a refresh replaces the reviews rather than appending to them.
		reviewList.clear();
		JSONArray reviews = data.getJSONArray("Review");
		for (int i = 0; i < reviews.length(); i++) {
			JSONObject user = reviews.getJSONObject(i).getJSONObject("User");
			JSONObject review = reviews.getJSONObject(i).getJSONObject("Review");
			// The display name joins firstname and lastname with one space. profile_image is
			// stored without the imagePath prefix; imagePath is sent to the reviews screen
			// alongside the list instead.
			reviewList.add(new Reviews(user.getString("firstname") + " " + user.getString("lastname"),
					user.getString("profile_image"), review.getString("review_title"),
					review.getString("review_description"), review.getString("created"),
					review.getString("rating"), review.getString("id"), review.getString("review_reply"),
					review.getString("reply_date")));
		}

		readAddresses(data.getJSONArray("BusinessAddress"), isEnglish);
		// Hours are rebuilt last, so an exception in an earlier step leaves the previous hour rows
		// in place.
		showHours(data.getJSONArray("BusinessHour"));
	}

	/**
	 * Splits the images as FragmentImageGallery does: is_vistor "yes" marks a visitor's image.
	 */
	private void readImages(JSONObject jsonobj, JSONArray images) throws Exception {
		userImageList.clear();
		visitorImageList.clear();
		// Server's current time, used with each image's created date to build the relative age
		// text.
		String currentTime = jsonobj.getString("current_time");
		for (int i = 0; i < images.length(); i++) {
			JSONObject imageobj = images.getJSONObject(i);
			// A date that fails to parse throws and stops the whole detail load.
			Date date = Utils.dateFormat.parse(imageobj.getString("created"));
			// Counts are the sizes of the nested arrays; three entries in BusinessImagesComment
			// give "3".
			String likeCount = String.valueOf(imageobj.getJSONArray("BusinessImagesFavourite").length());
			String commentCount = String.valueOf(imageobj.getJSONArray("BusinessImagesComment").length());
			BusinessDetailsImage image = new BusinessDetailsImage(imageobj.getString("id"),
					imageobj.getString("imagename"), likeCount, commentCount,
					Utils.getBeforeTime(date.getTime(), getActivity(), currentTime),
					imageobj.getString("is_like"), imageobj.getString("is_commnet"),
					imageobj.getString("business_images_like_count"), commentCount,
					imageobj.getString("caption"), imageobj.getString("replace_array"),
					imageobj.getString("is_report"), imageobj.getString("is_tag"));
			// Any other value, or a missing yes, makes it the owner's image.
			if (imageobj.getString("is_vistor").equalsIgnoreCase("yes")) {
				// This code sets the uploader's picture (imagePath plus file name) and username
				// only for visitor images.
				image.profileimage = imagePath + imageobj.getJSONObject("User").getString("profile_image");
				image.userName = imageobj.getJSONObject("User").getString("username");
				visitorImageList.add(image);
			} else {
				userImageList.add(image);
			}
		}
	}

	private void readAddresses(JSONArray addresses, boolean isEnglish) throws Exception {
		addressList.clear();
		locationList.clear();
		for (int i = 0; i < addresses.length(); i++) {
			JSONObject obj = addresses.getJSONObject(i);
			City city = new City();
			// getInt also accepts a numeric string such as "12".
			city.id = obj.getInt("city_id");
			city.name = obj.getString("city_name");
			city.namear = obj.getString("city_namear");
			Location location = new Location(obj.getDouble("lat"), obj.getDouble("lng"), obj.getString("address"));
			locationList.add(location);
			// The same Location object goes into both lists.
			addressList.add(new Addresses(city, location, "", obj.getString("mobileno"), obj.getString("landline")));
		}
		if (addressList.isEmpty()) {
			txtAddress.setText(R.string.details_no_address);
			txtAddressCount.setVisibility(View.GONE);
		} else {
			Addresses first = addressList.get(0);
			// Shows only the first address, followed by a comma and the city name in the current
			// language.
			txtAddress.setText(first.location.address + ", " + (isEnglish ? first.city.name : first.city.namear));
			txtAddressCount.setVisibility(View.VISIBLE);
			// The format argument is the total count including the first address, so 3 addresses
			// pass 3.
			txtAddressCount.setText(getString(R.string.details_more_addresses, addressList.size()));
		}
	}

	private void showHours(JSONArray hours) throws Exception {
		// Clears the old rows so refreshPage does not duplicate them.
		linHours.removeAllViews();
		txtNoHours.setVisibility(hours.length() == 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < hours.length(); i++) {
			JSONObject obj = hours.getJSONObject(i);
			// Inflated with linHours as parent only for layout params; addView attaches the row.
			View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_business_detail_hours, linHours, false);
			TextView txtDay = (TextView) row.findViewById(R.id.txtHoursDay);
			TextView txtTime = (TextView) row.findViewById(R.id.txtHoursTime);
			txtDay.setText(dayName(obj.getString("day")));
			// isopen must be exactly "1"; any other value, including "true", shows the closed text
			// in the other colour.
			if (obj.getString("isopen").equals("1")) {
				String time = obj.getString("shift1from") + " " + getString(R.string.to) + " " + obj.getString("shift1to");
				// A second shift is appended only when shift2from is non-empty, giving the first
				// range, a comma, then the second range, each joined by the localized "to".
				if (!obj.getString("shift2from").isEmpty()) {
					time += ", " + obj.getString("shift2from") + " " + getString(R.string.to) + " " + obj.getString("shift2to");
				}
				txtTime.setText(time);
				txtDay.setTextColor(getResources().getColor(R.color.color_code_7));
			} else {
				txtTime.setText(R.string.closed);
				txtDay.setTextColor(getResources().getColor(R.color.color_code_8));
			}
			linHours.addView(row);
		}
	}

	/**
	 * The server names days in English; they are shown in the app's language.
	 */
	private String dayName(String day) {
		// Matching ignores case; an unknown value, such as an abbreviated day, is shown unchanged.
		switch (day.toLowerCase()) {
			case "sunday":
				return getString(R.string.sunday);
			case "monday":
				return getString(R.string.monday);
			case "tuesday":
				return getString(R.string.tuesday);
			case "wednesday":
				return getString(R.string.wednesday);
			case "thursday":
				return getString(R.string.thursday);
			case "friday":
				return getString(R.string.friday);
			case "saturday":
				return getString(R.string.saturday);
			default:
				return day;
		}
	}

	private String priceText(String priceRange) {
		// An unknown or empty price_range gives empty text.
		switch (priceRange) {
			case "1":
				return getString(R.string.details_price_economic);
			case "2":
				return getString(R.string.details_price_moderate);
			case "3":
				return getString(R.string.details_price_luxury);
			default:
				return "";
		}
	}

	private void showFavourite() {
		// Renders the state only; isFavourite and favouriteCount must already be up to date.
		imgFavourite.setImageResource(isFavourite ? R.drawable.like_icon : R.drawable.like_unfoucs);
		txtLoveCount.setText(String.valueOf(favouriteCount));
	}

	/**
	 * The server toggles the favourite and answers with the new state.
	 */
	private void toggleFavourite() {
		RestClientAsykTask task = new RestClientAsykTask(getActivity(),
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonobj = new JSONObject(response);
							if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
								boolean nowFavourite = jsonobj.getString("is_favourite").equalsIgnoreCase("yes");
								// With a count of 10, a local state of not favourite and an answer
								// of yes, the count becomes 11; an answer equal to the local state
								// leaves the count unchanged.
								if (nowFavourite != isFavourite) {
									favouriteCount += nowFavourite ? 1 : -1;
								}
								isFavourite = nowFavourite;
								showFavourite();
							} else {
								Config.showAlert(getActivity(), getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							Log.e(LOGTAG, e.toString());
						}
					}
				}, "Updating favourite...");
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("language_id", Config.getLanguageKey(getActivity()));
			jsonobj.put("business_id", businessId);
			jsonobj.put("action", "1");
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
		task.execute("business_status_favourite_unfavourite", jsonobj.toString());
	}

	@Override
	public void onClick(View v) {
		// Read on every click, so a login made while this screen is open is taken into account.
		boolean isGuest = Config.getIsGuestUser(getActivity());
		switch (v.getId()) {
			case R.id.navigation_back_button:
				getActivity().onBackPressed();
				break;
			// Passes the current list objects, which are empty before the first reply.
			case R.id.linDetailPhotos:
				((BaseActivityUsers) getActivity()).openBusinessDetailImageGallery(userImageList,
						visitorImageList, businessId);
				break;
			case R.id.linDetailAddress:
				((BaseActivityUsers) getActivity()).addMoreAddressFragmnet(addressList, locationList, true, false);
				break;
			case R.id.linDetailReviews: {
				Intent intent = new Intent(getActivity(), Activity_User_More_Reviews.class);
				// Requires Reviews to be Parcelable; the list is written into the Intent together
				// with imagePath and businessName.
				intent.putParcelableArrayListExtra("reviews", reviewList);
				intent.putExtra("imagePath", imagePath);
				intent.putExtra("businessName", businessName);
				startActivity(intent);
			}
			break;
			case R.id.linDetailLoves:
				if (isGuest) {
					((BaseActivityUsers) getActivity()).showLoginAlert();
				} else {
					Intent intent = new Intent(getActivity(), ActivityBusineesFavorites.class);
					intent.putExtra("businessId", businessId);
					startActivity(intent);
				}
				break;
			case R.id.imgDetailFavourite:
				if (isGuest) {
					((BaseActivityUsers) getActivity()).showLoginAlert();
				} else {
					toggleFavourite();
				}
				break;
			case R.id.btnDetailAddReview:
				if (isGuest) {
					((BaseActivityUsers) getActivity()).showLoginAlert();
				} else {
					// Started by the activity so that BaseActivityUsers sees request code 201.
					Intent intent = new Intent(getActivity(), AddReviewActivity.class);
					intent.putExtra("businessId", businessId);
					getActivity().startActivityForResult(intent, 201);
				}
				break;
			case R.id.btnDetailUploadPhoto:
				if (isGuest) {
					((BaseActivityUsers) getActivity()).showLoginAlert();
				} else {
					Intent intent = new Intent(getActivity(), ActivityUploadPhoto.class);
					intent.putExtra("businessId", businessId);
					// Request code 202 tells the upload result apart from the review result, 201,
					// when the activity receives it.
					getActivity().startActivityForResult(intent, 202);
				}
				break;
		}
	}
}
