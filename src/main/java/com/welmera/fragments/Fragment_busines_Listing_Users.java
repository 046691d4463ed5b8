/*
 * Shows a paged list of businesses for one category and subcategory, loaded from a remote service,
 * with a name search on the device and a separate filter screen. onCreateView reads the ids from
 * the arguments, and initView wires the views, the adapter and its load-more callback before it
 * sends the first request. getBusinessListingData builds the request body and picks the plain or
 * filtered endpoint by isFilterApplied. It then appends each returned page to both businessList
 * and searchList. Filter settings are held in fields and also stored through Config's setters, so
 * initView can restore them when the view is rebuilt; onActivityResult resets them, applies the
 * filter screen's result and reloads from page one.
 */
package com.welmera.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.Activity_Filter;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.BusinessListing_UsersAdapter;
import com.welmera.adapter.BusinessListing_UsersAdapter.ViewHolder.IMyViewHolderClicks;
import com.welmera.bean.BusinessListingUsers.ListingItems;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.welmera.util.Config.*;

public class Fragment_busines_Listing_Users extends Fragment implements View.OnClickListener, IMyViewHolderClicks, View.OnTouchListener {
    BusinessListing_UsersAdapter adapter;
    /**
     * businessList is the adapter's data and holds every page loaded so far; searchList receives
     * the same items and is what the search box filters over, so filtering never removes anything
     * from businessList.
     */
    ArrayList<ListingItems> businessList, searchList;
    ImageView imgCloseBusinessListing;
    RecyclerView recyclerBusiness;
    EditText edSeachView;
    ImageView imgFilter;
    TextView txtNoListItems;
    /**
     * Static, so every instance shares it; it is assigned in newInstance and used as the log tag
     * when JSON parsing or building fails.
     */
    private static String LOGTAG;
    /**
     * An empty string means that filter is not set; these are the values sent to the filtered
     * endpoint and handed to the filter screen.
     */
    String strSubCatid = "", lattitude = "", address = "", longitude = "", radius = "";
    String strCtegoryId = "";
    String selectedCityId = "";
    /**
     * Starts at "0" rather than empty and is reset to "0" in onActivityResult, so the filtered
     * request always carries a price_filter value.
     */
    String selectedprice = "0";
    String strCategoryName = "";
    String sortPopularity = "", sortRating = "", sortRecentlyViewed = "", sortRecentlyAdded = "";
    /**
     * Paging state: _totalpages starts at 1, so load-more asks for nothing until a response has
     * replaced both values with the server's currentPage and totalPages.
     */
    private int _totalpages = 1;
    private int _currentpage = 1;
    /**
     * Chooses the endpoint in getBusinessListingData: true sends the full filter body to
     * business_search_filter, false sends the short body to business_search.
     */
    private boolean isFilterApplied = false;
    LatLng locationLatLong;

    /**
     * Creates the fragment for one category and subcategory. The ids are kept in fields and sent
     * with every listing request; they are kept in the fragment arguments too, which the framework
     * gives back when it recreates the fragment, and onCreateView reads them from there.
     */
    public static Fragment newInstance(String subCategoryId, String categoryid, String category_en) {
        Fragment_busines_Listing_Users fm = new Fragment_busines_Listing_Users();
        fm.strCtegoryId = categoryid;
        fm.strSubCatid = subCategoryId;
        fm.strCategoryName = category_en;
        Bundle args = new Bundle();
        args.putString("categoryid", categoryid);
        args.putString("subCategoryId", subCategoryId);
        args.putString("category_en", category_en);
        fm.setArguments(args);
        // Set each time an instance is made here, so the tag is the class name.
        LOGTAG = fm.getClass().getName();
        return fm;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every filter field is reset before the result is read, for any request or result code. A
        // key missing from the result bundle leaves that setting at its default. When data or its
        // extras are null, the fields stay reset, but no reload happens and the values stored
        // through Config are left unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        selectedCityId = "";
        selectedprice = "0";
        sortPopularity = "";
        sortRecentlyViewed = "";
        sortRecentlyAdded = "";
        sortRating = "";
        lattitude = "";
        longitude = "";
        address = "";
        radius = "";


        if (data != null) {
            Bundle bundle = data.getExtras();

            if (bundle != null) {

                // Each key that is present is written to its field and also stored through Config
                // with the activity, so initView can bring the same value back when the view is
                // created again.
                if (bundle.containsKey("filter_applied")) {
                    isFilterApplied = bundle.getBoolean("filter_applied");
                    setIsFilter(getActivity(), isFilterApplied);
                }
                if (bundle.containsKey("city_id")) {
                    selectedCityId = bundle.getString("city_id");
                    setCityId(getActivity(), selectedCityId);
                }
                if (bundle.containsKey("price_filter")) {
                    selectedprice = bundle.getString("price_filter");
                    setPriceFilter(getActivity(), selectedprice);
                }
                if (bundle.containsKey("sortPopularity")) {
                    sortPopularity = bundle.getString("sortPopularity");
                    setPopularity(getActivity(), sortPopularity);
                }
                if (bundle.containsKey("sortRecentlyViewed")) {
                    sortRecentlyViewed = bundle.getString("sortRecentlyViewed");
                    setRecentViewed(getActivity(), sortRecentlyViewed);
                }
                if (bundle.containsKey("sortRecentlyAdded")) {
                    sortRecentlyAdded = bundle.getString("sortRecentlyAdded");
                    setRecentAdded(getActivity(), sortRecentlyAdded);
                }
                if (bundle.containsKey("sortRating")) {
                    sortRating = bundle.getString("sortRating");
                    setSorting(getActivity(), sortRating);
                }
                if (bundle.containsKey("lattitud")) {
                    lattitude = bundle.getString("lattitud");
                    setLattitude(getActivity(), lattitude);
                }
                if (bundle.containsKey("longitude")) {
                    longitude = bundle.getString("longitude");
                    setLongitude(getActivity(), longitude);
                }
                if (bundle.containsKey("radius")) {
                    radius = bundle.getString("radius");
                    setRadius(getActivity(), radius);
                }
                if (bundle.containsKey("address")) {
                    address = bundle.getString("address");
                    setAddress(getActivity(), address);
                }

                // Both lists are emptied and the adapter notified before the reload, so rows
                // loaded under the old filter do not stay on screen; _currentpage goes back to 1
                // so the request asks for the first page.
                businessList.clear();
                searchList.clear();
                adapter.notifyDataSetChanged();
                _currentpage = 1;
                getBusinessListingData();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_listing_users, container, false);
        strCtegoryId = getArguments().getString("categoryid");
        strSubCatid = getArguments().getString("subCategoryId");
        strCategoryName = getArguments().getString("category_en");

        // The category ids are stored through Config next to the filter values, using the ids just
        // read from the arguments.
        setCategoryId(getActivity(), strCtegoryId);
        setSubCAtegoryId(getActivity(), strSubCatid);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Paging is reset on every view creation, so a rebuilt view always starts from the first
        // page with fresh, empty lists.
        _currentpage = 1;
        _totalpages = 1;
        // The stored flag decides which endpoint the first request uses.
        isFilterApplied = Config.getIsFilter(getActivity());
        businessList = new ArrayList<>();
        searchList = new ArrayList<>();
        imgFilter = (ImageView) view.findViewById(R.id.imgFilter);
        edSeachView = (EditText) view.findViewById(R.id.edSearchText);
        imgCloseBusinessListing = (ImageView) view.findViewById(R.id.imgCloseBusinessListing);
        imgCloseBusinessListing.setOnClickListener(this);
        recyclerBusiness = (RecyclerView) view.findViewById(R.id.recycleUserListing);
        ((BaseActivityUsers) getActivity()).rlProfileImage.setVisibility(View.GONE);
        imgFilter.setOnClickListener(this);
        txtNoListItems = (TextView) view.findViewById(R.id.txtNoItems);

        // The watcher runs on each edit, including the setText("") calls in onClick and onTouch,
        // which bring back the full list.
        edSeachView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The search runs over searchList, which receives every loaded item alongside
                // businessList. The adapter then shows a subset while businessList keeps the full
                // loaded list.
                final List<ListingItems> filteredModelList = filter(searchList, s);
                // The adapter is given only the matching items; scrolling to the top happens only
                // when the list has child views, so an empty list is not scrolled.
                adapter.animateTo(filteredModelList);
                if (recyclerBusiness.getChildCount() > 0) {
                    recyclerBusiness.scrollToPosition(0);
                }
                adapter.notifyDataSetChanged();


                // The icon beside the box shows search while the text is empty and a close icon
                // otherwise; a tap on it clears the text through onClick.
                if (TextUtils.isEmpty(edSeachView.getText().toString())) {
                    imgCloseBusinessListing.setImageResource(R.drawable.search_icon_red);
                } else {
                    imgCloseBusinessListing.setImageResource(R.drawable.close_gary);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((BaseActivityUsers) getActivity()).navigation_back_button.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setOnClickListener(this);
        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_title.setText(strCategoryName);
        ((BaseActivityUsers) getActivity()).rlImageLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setText(strCategoryName);
        ((BaseActivityUsers) getActivity()).userLinear.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFavroites.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFriends.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setOnClickListener(this);
        ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).imgShareIcon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserAdd.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgPencil.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.VISIBLE);
        // The adapter is built with the RecyclerView and given businessList; the request callback
        // adds to that list and then calls notifyDataSetChanged.
        recyclerBusiness.setHasFixedSize(true);
        recyclerBusiness.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BusinessListing_UsersAdapter(getActivity(), this, recyclerBusiness);
        adapter.setData(businessList);
        recyclerBusiness.setAdapter(adapter);


        // A page is requested only while _currentpage < _totalpages. For example, after a response
        // with currentPage 2 and totalPages 3, the next call asks for page 3. After that response,
        // 3 < 3 is false and scrolling loads nothing more. The counter is advanced before the
        // request and then overwritten by the server's value.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (_currentpage < _totalpages) {
                    _currentpage = _currentpage + 1;
                    getBusinessListingData();
                }
            }
        });


        // When Config holds an applied filter, every filter field is restored from Config before
        // the first request, so it matches the last result of the filter screen; otherwise the
        // defaults are used. Both branches load page 1, since _currentpage was reset above.
        if (Config.getIsFilter(getActivity())) {

            isFilterApplied = Config.getIsFilter(getActivity());
            selectedCityId = GetCityId(getActivity());
            sortPopularity = Getpopularity(getActivity());
            radius = GetRadius(getActivity());
            lattitude = GetLattitude(getActivity());
            longitude = Getlongitude(getActivity());
            address = GetAddress(getActivity());
            sortRecentlyAdded = GetRecentAdded(getActivity());
            sortRecentlyViewed = GetRecentViewed(getActivity());
            selectedprice = GetPriceFilter(getActivity());
            sortRating = GetSorting(getActivity());
            searchList.clear();
            businessList.clear();
            _currentpage = 1;
            getBusinessListingData();
        } else {
            getBusinessListingData();
        }
    }

    /**
     * to filter the list on changed text
     *
     * @param list        the list to search in
     * @param s           the search text
     * @return filteredModelList the list will contain the result of edit text after entering search texts
     */
    private List<ListingItems> filter(ArrayList<ListingItems> list, CharSequence s) {

        // Matching is a case-insensitive substring test, so "caf" matches "Cafe Roma" and empty
        // text matches every item; the order of the input list is kept.
        final List<ListingItems> filteredModelList = new ArrayList<>();
        //if English business_name_en is matched against the search text
        if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
            for (final ListingItems model : list) {
                final String text = model.business_name_en;
                if (text.toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredModelList.add(model);
                    Log.e("Rating", "" + model.rating);
                }
            }
            // otherwise business_name_ar is matched against the search text
        } else {
            for (final ListingItems model : list) {
                final String text = model.business_name_ar;
                if (text.toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * loads the current page of businesses, using the filter api when a filter is applied
     */
    private void getBusinessListingData() {
        // A page-1 load clears both lists first, so a reload does not duplicate rows; later pages
        // are appended.
        if (_currentpage == 1) {
            businessList.clear();
            searchList.clear();
        }

        // The callback runs when the request finishes, and the string passed last is shown while
        // it loads.
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {

            @Override
            public void onComplete(String response) {
                try {
                    // A null response changes nothing, not even which of the list and the no-items
                    // text is shown.
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            JSONArray businessArray = jsonObject.getJSONArray("businesses");

                            // For an empty page, nothing is added and the page counts, image path
                            // and setLoaded call are skipped.
                            if (businessArray.length() > 0) {
                                for (int i = 0; i < businessArray.length(); i++) {
                                    // getString throws JSONException if any of these fields is
                                    // missing. The catch below then logs it, and the items added
                                    // before the bad element remain in both lists without a
                                    // page-count update.
                                    ListingItems listData = new ListingItems(businessArray.getJSONObject(i).getString("business_id"), businessArray.getJSONObject(i).getString("business_name_en"), businessArray.getJSONObject(i).getString("business_name_ar"), businessArray.getJSONObject(i).getString("rating"), businessArray.getJSONObject(i).getString("short_desc_en"), businessArray.getJSONObject(i).getString("short_desc_ar"), businessArray.getJSONObject(i).getString("price_range"), businessArray.getJSONObject(i).getString("BusinessImage"), businessArray.getJSONObject(i).getString("review_count"));
                                    businessList.add(listData);
                                    searchList.add(listData);
                                }

                                // optInt gives 0 when the key is absent; that makes _totalpages 0,
                                // and load-more then never fires.
                                _currentpage = jsonObject.optInt("currentPage");
                                _totalpages = jsonObject.optInt("totalPages");
                                adapter.setBusinessImagePath(jsonObject.getString("businesses_imagepath"));
                                adapter.notifyDataSetChanged();
                                adapter.setLoaded();
                            }
                        } else {
                            // Any replyCode other than "success" (compared ignoring case) shows
                            // the server's replyMsg in an error alert and adds nothing.
                            showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
                        }


                        // Visibility follows businessList rather than this response, so an empty
                        // later page keeps the rows already shown, while an empty first page shows
                        // the no-items text.
                        if (!businessList.isEmpty()) {
                            txtNoListItems.setVisibility(View.GONE);
                            recyclerBusiness.setVisibility(View.VISIBLE);
                        } else {
                            txtNoListItems.setVisibility(View.VISIBLE);
                            recyclerBusiness.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    Log.e(LOGTAG, e.toString());
                }
            }
        }, "Loading..");
        // Both bodies carry the page number as a string, along with the language key and both
        // category ids.
        JSONObject jsonObject = new JSONObject();

        if (isFilterApplied) {
            try {

                // The filtered body sends every filter field, even when it is empty.
                jsonObject.put("pagenumber", String.valueOf(_currentpage));
                jsonObject.put("language_id", getLanguageKey(getActivity()));
                jsonObject.put("category_id", strCtegoryId);
                jsonObject.put("sub_category_id", strSubCatid);
                jsonObject.put("city_id", selectedCityId);
                jsonObject.put("price_filter", String.valueOf(selectedprice));
                jsonObject.put("radius", radius);
                jsonObject.put("latitude", lattitude);
                jsonObject.put("longitude", longitude);
                //if no popularity sort is selected, "1" is sent
                if (TextUtils.isEmpty(sortPopularity)) {
                    jsonObject.put("sortPopularity", "1");
                } else {
                    jsonObject.put("sortPopularity", String.valueOf(sortPopularity));
                }

                // Each of these sort flags is sent only when its value equals "1" ignoring case;
                // any other value leaves the key out of the body.
                if (sortRating.equalsIgnoreCase("1")) {
                    jsonObject.put("sortRating", "1");
                }

                if (sortRecentlyViewed.equalsIgnoreCase("1")) {
                    jsonObject.put("sortRecentlyViewed", "1");
                }

                if (sortRecentlyAdded.equalsIgnoreCase("1")) {
                    jsonObject.put("sortRecentlyAdded", "1");
                }

            } catch (JSONException e) {
                Log.e(LOGTAG, e.toString());
            }

            // The first argument names the endpoint and the second is the JSON body as a string.
            task.execute("business_search_filter", jsonObject.toString());
        } else {
            try {
                jsonObject.put("pagenumber", String.valueOf(_currentpage));
                jsonObject.put("language_id", getLanguageKey(getActivity()));
                jsonObject.put("category_id", strCtegoryId);
                jsonObject.put("sub_category_id", strSubCatid);

            } catch (JSONException e) {
                Log.e(LOGTAG, e.toString());
            }
            task.execute("business_search", jsonObject.toString());
        }


    }

    @Override
    public void onClick(View v) {
        // The back button and txtCtaegoryName both go back, the filter icon opens the filter
        // screen, and the search-box icon clears the text.
        switch (v.getId()) {
            case R.id.navigation_back_button:
                getActivity().onBackPressed();
                break;
            case R.id.txtCtaegoryName:
                getActivity().onBackPressed();
                break;
            case R.id.imgFilter:
                showFilterActivity();
                break;

            case R.id.imgCloseBusinessListing:
                edSeachView.setText("");
                break;
            default:
                break;
        }
    }


    /**
     * The current category ids and filter values are passed so the filter screen can show them.
     * The request code is 0, and onActivityResult does not check it.
     */
    private void showFilterActivity() {
        Intent intent = new Intent(getActivity(), Activity_Filter.class);
        intent.putExtra("categoryId", strCtegoryId);
        intent.putExtra("subCategoryId", strSubCatid);
        intent.putExtra("city_id", selectedCityId);
        intent.putExtra("price_filter", selectedprice);
        intent.putExtra("sortPopularity", sortPopularity);
        intent.putExtra("sortRecentlyViewed", sortRecentlyViewed);
        intent.putExtra("sortRecentlyAdded", sortRecentlyAdded);
        intent.putExtra("sortRating", sortRating);
        intent.putExtra("lattitude", lattitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        intent.putExtra("radius", radius);
        // The result comes back to this fragment's onActivityResult, which reloads when it carries
        // extras.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onItems(int position) {


        // The position indexes businessList, and the business_id found there is passed to the
        // activity to open the details fragment.
        Log.e("business id", "" + businessList.get(position).business_id);
        ((BaseActivityUsers) getActivity()).addBusinessDetailsFragment(businessList.get(position).business_id);
    }

    /**
     * clears the text if the search icon is touched
     *
     * @param v     the touched view
     * @param event the touch event
     * @return always false
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cursor and focus are enabled on every touch, before the release check below.
        edSeachView.setCursorVisible(true);
        edSeachView.setFocusable(true);
        // Only a finger release is handled. getCompoundDrawables returns left, top, right and
        // bottom, so index 2 is the right icon used for English and index 0 the left icon used for
        // other languages. The touch clears the text when its raw x is at or past the edge minus
        // that icon's width.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                if (event.getRawX() >= (edSeachView.getRight() - edSeachView.getCompoundDrawables()[2].getBounds().width())) {
                    edSeachView.setText("");
                }
            } else {
                if (event.getRawX() >= (edSeachView.getLeft() - edSeachView.getCompoundDrawables()[0].getBounds().width())) {
                    edSeachView.setText("");
                }
            }
        }
        // Returning false lets the EditText process the same touch as well, so focus and the
        // cursor behave as usual.
        return false;
    }
}
