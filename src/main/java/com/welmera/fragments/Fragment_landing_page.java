/*
 * Shows a landing screen with two switchable grids, one for categories and one for recently added
 * categories, each with its own list and adapter. onCreateView resets the fetch flags, initView
 * builds the lists, adapters and selection listeners and configures the hosting BaseActivityUsers
 * toolbar and search box, then showcategory selects the category grid. Each grid is filled once by
 * an asynchronous call to the same service action, and the recent call adds an extra flag. onClick
 * switches grids through showcategory and showRecent. Text typed in the activity's search box
 * filters whichever adapter isCategory points at. Tapping a real item opens either a business
 * listing or a subcategory screen, depending on its subcategory count.
 */
package com.welmera.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.CategoriesDetailsGridAdapter;
import com.welmera.bean.LandingCategory;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_landing_page extends Fragment implements View.OnClickListener, TextWatcher {
    private GridView gridCategory, gridRecently;
    private TextView txtcategory, txtRecently, txtNoListItem;
    /**
     * isCategory chooses which adapter the search text filters and which style initView applies.
     * The two fetched flags let showcategory and showRecent skip the network after the first
     * successful load of each list.
     */
    boolean isCategory = true, isRecently = false, isRecentDataFetchedOnce = false, isCategoryDataFetchedOnce = false;
    /**
     * Each list is built in initView and handed to its adapter there, so the fetch callbacks
     * refill these same objects and then notify the adapter.
     */
    private ArrayList<LandingCategory.category> mCategoryData;
    private ArrayList<LandingCategory.category> mRecentData;
    private CategoriesDetailsGridAdapter mCategoryAdapter;
    private CategoriesDetailsGridAdapter mRecentAdapter;
    private String languageKey;
    private String LOGTAG;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flags are cleared because initView creates fresh, empty lists for every new view, so
        // data loaded into the lists of an earlier view cannot be reused.
        LOGTAG = getClass().getName();
        isRecentDataFetchedOnce = false;
        isCategoryDataFetchedOnce = false;
        // Views must exist before showcategory runs, since it touches the grids and headers that
        // initView looks up.
        View rootview = inflater.inflate(R.layout.landing_page_category, container, false);
        initView(rootview);
        showcategory();
        return rootview;
    }

    private void initView(View rootview) {
        txtNoListItem = (TextView) rootview.findViewById(R.id.txt_no_listitem);
        txtcategory = (TextView) rootview.findViewById(R.id.categories);
        txtRecently = (TextView) rootview.findViewById(R.id.recentAdded);
        gridCategory = (GridView) rootview.findViewById(R.id.gridcategory);
        gridRecently = (GridView) rootview.findViewById(R.id.gridRecently);
        txtcategory.setOnClickListener(this);
        txtRecently.setOnClickListener(this);
        txtNoListItem.setVisibility(View.GONE);
        mCategoryData = new ArrayList<>();
        mRecentData = new ArrayList<>();
        mCategoryAdapter = new CategoriesDetailsGridAdapter(getActivity(), mCategoryData);
        gridCategory.setAdapter(mCategoryAdapter);
        mRecentAdapter = new CategoriesDetailsGridAdapter(getActivity(), mRecentData);
        gridRecently.setAdapter(mRecentAdapter);
        languageKey = Config.getLanguageKey(getActivity());
        // isCategory is a field that onCreateView does not reset, so a view rebuilt after the
        // recent grid was shown takes the else styling here. showcategory is called right after
        // initView, however, and restyles the headers for the category grid.
        if (isCategory) {
            txtcategory.setBackgroundResource(R.drawable.imagegallery_btn);
            txtRecently.setBackgroundResource(R.drawable.visitors_btn);
            txtcategory.setTextColor(getResources().getColor(R.color.color_code_13));
            txtRecently.setTextColor(getResources().getColor(R.color.color_code_14));
        } else {
            txtNoListItem.setVisibility(View.GONE);
            txtRecently.setBackgroundResource(R.drawable.imagegallery_btn);
            txtcategory.setBackgroundResource(R.drawable.visitors_btn);
            txtRecently.setTextColor(getResources().getColor(R.color.color_code_13));
            txtcategory.setTextColor(getResources().getColor(R.color.color_code_14));
        }
        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlImageLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).userLinear.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).edSearchText.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).imgPencil.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.setText("");
        ((BaseActivityUsers) getActivity()).txtUserName.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).rlProfileImage.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.addTextChangedListener(this);
        ((BaseActivityUsers) getActivity()).edSearchText.setHint(getString(R.string.searchCategory));
        ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.VISIBLE);
        // Guests see a fixed guest label in the activity's name field, and signed-in users see
        // their stored first name.
        if (!Config.getIsGuestUser(getActivity())) {
            ((BaseActivityUsers) getActivity()).txtUserName.setText(Config.getUserFrstName(getActivity()));
        } else {
            ((BaseActivityUsers) getActivity()).txtUserName.setText(getResources().getString(R.string.guestUser));
        }
        Log.e("guest", "user string=" + getResources().getString(R.string.guestUser));
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFavroites.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFriends.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgShareIcon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserAdd.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserDefault.setVisibility(View.GONE);

        // Routes a tap on a category grid item to the activity. The language key is read again on
        // each tap instead of using the cached languageKey field.
        mCategoryAdapter.setItemSelectListener(new CategoriesDetailsGridAdapter.categoryItemSelectListener() {

            @Override
            public void onCatItemSelected(LandingCategory.category selectedCat) {

                // Items with id "-1" are the placeholder entries the fetch callbacks append, so
                // tapping them does nothing.
                if (selectedCat != null && !selectedCat.id.equalsIgnoreCase("-1")) {
                    // The count is compared as a string. Only the exact value "0" opens the
                    // business listing with an empty first argument; any other value, such as "3",
                    // opens the subcategory screen with the item's image.
                    if (selectedCat.subcategory_count.equalsIgnoreCase("0")) {
                        // Only the key "en" uses category_en. Every other language key passes the
                        // category_ar name.
                        if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                            ((BaseActivityUsers) getActivity()).addBusinessListingFrag("", selectedCat.id, selectedCat.category_en);
                        } else {
                            ((BaseActivityUsers) getActivity()).addBusinessListingFrag("", selectedCat.id, selectedCat.category_ar);
                        }
                    } else {
                        if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                            ((BaseActivityUsers) getActivity()).addSubCategoryFragment(selectedCat.id, selectedCat.category_en, selectedCat.image);
                        } else {
                            ((BaseActivityUsers) getActivity()).addSubCategoryFragment(selectedCat.id, selectedCat.category_ar, selectedCat.image);
                        }
                    }


                }
            }
        });

        // Uses the same routing as the category grid, so a recent item opens the same screens as
        // the matching category item.
        mRecentAdapter.setItemSelectListener(new CategoriesDetailsGridAdapter.categoryItemSelectListener() {
            @Override
            public void onCatItemSelected(LandingCategory.category selectedCat) {
                if (selectedCat != null && !selectedCat.id.equalsIgnoreCase("-1")) {
                    if (selectedCat.subcategory_count.equalsIgnoreCase("0")) {
                        if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                            ((BaseActivityUsers) getActivity()).addBusinessListingFrag("", selectedCat.id, selectedCat.category_en);
                        } else {
                            ((BaseActivityUsers) getActivity()).addBusinessListingFrag("", selectedCat.id, selectedCat.category_ar);
                        }
                    } else {
                        if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                            ((BaseActivityUsers) getActivity()).addSubCategoryFragment(selectedCat.id, selectedCat.category_en, selectedCat.image);
                        } else {
                            ((BaseActivityUsers) getActivity()).addSubCategoryFragment(selectedCat.id, selectedCat.category_ar, selectedCat.image);
                        }
                    }


                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the two header views register this fragment as their click listener in initView, so
        // these are the only ids handled.
        switch (v.getId()) {

            case R.id.categories:
                showcategory();
                break;
            case R.id.recentAdded:
                showRecent();
                break;
        }
    }

    /**
     * Show Recently added Categories
     */
    private void showRecent() {
        // Hides the category grid and restyles the headers so the recent header takes the selected
        // background and color.
        isRecently = true;
        isCategory = false;
        gridRecently.setVisibility(View.VISIBLE);
        txtRecently.setBackgroundResource(R.drawable.imagegallery_btn);
        txtcategory.setBackgroundResource(R.drawable.visitors_btn);
        txtRecently.setTextColor(getResources().getColor(R.color.color_code_13));
        txtcategory.setTextColor(getResources().getColor(R.color.color_code_14));
        gridCategory.setVisibility(View.GONE);
        // The first time the grid is shown, the list is loaded, and the callback sets the
        // empty-list label. Later visits only check the cached list, so an empty list shows the
        // label without another request.
        if (!isRecentDataFetchedOnce) {
            getRecentdata();
        } else {
            if (mRecentData.isEmpty()) {
                txtNoListItem.setVisibility(View.VISIBLE);
            } else {
                txtNoListItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show Categories and load data through service if not loaded
     */
    private void showcategory() {
        // Mirrors showRecent for the category grid. It is also called from onCreateView, so
        // opening the screen triggers the first category fetch.
        isCategory = true;
        isRecently = false;
        gridCategory.setVisibility(View.VISIBLE);
        txtcategory.setBackgroundResource(R.drawable.imagegallery_btn);
        txtRecently.setBackgroundResource(R.drawable.visitors_btn);
        txtcategory.setTextColor(getResources().getColor(R.color.color_code_13));
        txtRecently.setTextColor(getResources().getColor(R.color.color_code_14));
        gridRecently.setVisibility(View.GONE);
        if (!isCategoryDataFetchedOnce) {
            getCategorydata();
        } else {
            if (mCategoryData.isEmpty()) {
                txtNoListItem.setVisibility(View.VISIBLE);
            } else {
                txtNoListItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Get category data from service
     */
    private void getCategorydata() {
        // The task runs the request in the background and calls onComplete with the raw response.
        // The string passed as the last argument is the progress message.
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                // A null response skips parsing but still reaches the empty-list check below. The
                // flag stays false, so the next visit to this grid asks the service again.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The list is cleared before replyCode is checked, so a reply with any
                        // other code leaves the list empty and shows the alert.
                        mCategoryData.clear();
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            JSONArray categoryArray = jsonObject.getJSONArray("categories");
                            LandingCategory.category category;
                            if (categoryArray != null) {
                                // x marks indices 2, 5, 8 and so on: every third item is built
                                // with the last argument false, and all others with true. For five
                                // items, indices 2 gets false, while 0, 1, 3 and 4 get true.
                                int x = 2;
                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject jsonobject = categoryArray.getJSONObject(i);
                                    if (i == x) {
                                        category = new LandingCategory.category(jsonobject.getJSONObject("Category").getString("id"), jsonobject.getJSONObject("Category").getString("category_en"),
                                                jsonobject.getJSONObject("Category").getString("category_ar"), jsonobject.getJSONObject("Category").getString("image"), jsonobject.getJSONObject("Category").getString("subcategory_count"), jsonobject.getJSONObject("Category").getString("created"), false);
                                        x = x + 3;
                                    } else {
                                        category = new LandingCategory.category(jsonobject.getJSONObject("Category").getString("id"), jsonobject.getJSONObject("Category").getString("category_en"), jsonobject.getJSONObject("Category").getString("category_ar"), jsonobject.getJSONObject("Category").getString("image"), jsonobject.getJSONObject("Category").getString("subcategory_count"), jsonobject.getJSONObject("Category").getString("created"), true);
                                    }

                                    mCategoryData.add(category);
                                    Log.e("catvalue", category.category_en + "");
                                }
                                // When the count is not a multiple of three, one placeholder with
                                // id "-1" is appended. Seven items, for example, give eight
                                // entries. Only a single placeholder is added, whatever the
                                // remainder.
                                if (categoryArray.length() % 3 != 0) {
                                    LandingCategory.category dummyCategory = new LandingCategory.category("-1", "", "", "", "", "", false);
                                    mCategoryData.add(dummyCategory);

                                }
                                // The adapter is notified and then handed the same list as its
                                // source, which is also the list it was built with in initView.
                                mCategoryAdapter.notifyDataSetChanged();
                                mCategoryAdapter.setSourceData(mCategoryData);
                                // Set only after a successful parse, so a failed reply, an
                                // exception or a null response leaves this false and allows a
                                // retry.
                                isCategoryDataFetchedOnce = true;
                            }

                        } else {
                            // The service's replyMsg text is shown as the alert body under the
                            // error title.
                            Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                    } catch (JSONException e) {
                        // If parsing fails partway through the loop, entries added before the
                        // failure stay in the list. The adapter is not notified and the flag stays
                        // false.
                        Log.e(LOGTAG, e.toString());
                    }
                }
                // Runs for every outcome, so the label reflects whatever the list holds after this
                // response.
                if (mCategoryData.isEmpty()) {
                    txtNoListItem.setVisibility(View.VISIBLE);
                } else {
                    txtNoListItem.setVisibility(View.GONE);
                }
            }
        }, getResources().getString(R.string.please_wait_));
        // The request body carries the current language key and page "1", both as strings. Only
        // the first page is ever requested.
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonobject.put("pagenumber", "1");
        } catch (JSONException e) {
            Log.e(LOGTAG, e.toString());
        }
        // The first argument names the service action and the second is the JSON body. The same
        // action serves both grids.
        task.execute(
                "getlanding_categories_subcategories", jsonobject.toString());
    }

    /**
     * get recent data from service
     */
    private void getRecentdata() {
        // Parses the same response shape as getCategorydata, with the same every-third-item rule
        // and placeholder, but fills mRecentData and sets the recent flag.
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Cleared before checking replyCode, so an unsuccessful reply leaves the
                        // recent list empty.
                        mRecentData.clear();
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            JSONArray categoryArray = jsonObject.getJSONArray("categories");
                            LandingCategory.category category;
                            if (categoryArray != null) {
                                // Same pattern as the category parse: indices 2, 5, 8 and so on
                                // get false as the last constructor argument.
                                int x = 2;
                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject jsonobject = categoryArray.getJSONObject(i);
                                    if (i == x) {
                                        category = new LandingCategory.category(jsonobject.getJSONObject("Category").getString("id"), jsonobject.getJSONObject("Category").getString("category_en"),
                                                jsonobject.getJSONObject("Category").getString("category_ar"), jsonobject.getJSONObject("Category").getString("image"), jsonobject.getJSONObject("Category").getString("subcategory_count"), jsonobject.getJSONObject("Category").getString("created"), false);
                                        x = x + 3;
                                    } else {
                                        category = new LandingCategory.category(jsonobject.getJSONObject("Category").getString("id"), jsonobject.getJSONObject("Category").getString("category_en"), jsonobject.getJSONObject("Category").getString("category_ar"), jsonobject.getJSONObject("Category").getString("image"), jsonobject.getJSONObject("Category").getString("subcategory_count"), jsonobject.getJSONObject("Category").getString("created"), true);
                                    }

                                    mRecentData.add(category);

                                }
                                // Eight items give 8 % 3 = 2, so one "-1" placeholder is appended,
                                // for nine entries.
                                if (categoryArray.length() % 3 != 0) {
                                    LandingCategory.category dummyCategory = new LandingCategory.category("-1", "", "", "", "", "", false);
                                    mRecentData.add(dummyCategory);

                                }
                                mRecentAdapter.notifyDataSetChanged();
                                mRecentAdapter.setSourceData(mRecentData);
                                // Only a fully parsed success marks the recent list as loaded.
                                isRecentDataFetchedOnce = true;
                            }

                        } else {
                            Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                    } catch (JSONException e) {
                        Log.e(LOGTAG, e.toString());
                    }
                }
                // Updates the shared empty-list label for the recent grid after every response,
                // including a null one.
                if (mRecentData.isEmpty()) {
                    txtNoListItem.setVisibility(View.VISIBLE);
                } else {
                    txtNoListItem.setVisibility(View.GONE);
                }
            }
        }, getResources().getString(R.string.please_wait_));
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonobject.put("pagenumber", "1");
            // This extra field is the only difference from the category request body, and it sets
            // this request apart from the category one on the same action.
            jsonobject.put("isRecent", "1");
        } catch (JSONException e) {
            Log.e(LOGTAG, e.toString());
        }
        task.execute(
                "getlanding_categories_subcategories", jsonobject.toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search box belongs to the activity and outlives this view; initView adds this
        // watcher again for the next view, so it is taken off here.
        ((BaseActivityUsers) getActivity()).edSearchText.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The icon is set from the search box's current text, so clearing the box shows the search
        // icon again and any text shows the close icon.
        if (TextUtils.isEmpty(((BaseActivityUsers) getActivity()).edSearchText.getText().toString())) {
            ((BaseActivityUsers) getActivity()).edSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_icon, 0);
        } else {
            ((BaseActivityUsers) getActivity()).edSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_gary, 0);
        }

        String input = s.toString();
        // Only the adapter for the grid shown at the moment of typing is filtered. Switching grids
        // does not run the filter again on the other adapter.
        if (isCategory) {
            mCategoryAdapter.getFilter().filter(input);
        } else {
            mRecentAdapter.getFilter().filter(input);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
