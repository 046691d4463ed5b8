/*
 * Shows the user's favorite businesses as a paged list fetched from the server, filters it by name
 * as the user types, and returns a tapped business's id to the caller or removes it from
 * favorites. onCreate builds the custom action bar and then initView, which binds the adapter to
 * favoritesItemsData and requests page one. Each successful response appends its businesses to
 * both favoritesItemsData (shown) and categorySearchData (searched) and updates the page counters.
 * The adapter's load-more callback asks for the next page while pages remain. A removal request
 * drops the item from both lists once it completes.
 */
package com.welmera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.Favorites_BusinessAdapter;
import com.welmera.bean.UserBusinessFavorites;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the search box's text watcher, the adapter's row-click callback, and the click
 * listener for the back button and the search icon.
 */
public class Activity_Favorite_Business extends ActionBarActivity implements TextWatcher, Favorites_BusinessAdapter.ViewHolder.IMyViewHolderClicks, View.OnClickListener {
    public ImageView navigation_back_button;
    public TextView navigation_title;
    RecyclerView recycleFavorites;
    public TextView txtNoItems;
    Favorites_BusinessAdapter adapter;
    /**
     * Accumulates every business loaded from any page; filter reads this list, so a search covers
     * everything fetched so far.
     */
    ArrayList<UserBusinessFavorites> categorySearchData = new ArrayList<>();
    /**
     * Backs the adapter, which receives it in initView; getFavoritesBusiness clears it when page
     * one is requested and appends to it for later pages.
     */
    ArrayList<UserBusinessFavorites> favoritesItemsData = new ArrayList<>();
    EditText edSearch;
    public ImageView imgFavoritesSearch, imgSubcategory, menuicon;
    String languageKey;
    public TextView txtUserName, txtSubcategory;
    public RelativeLayout userLinear, rlImageLayout;

    /**
     * Both counters are overwritten after each successful response from the server's totalPages
     * and currentPage; optInt yields 0 for a missing key, which makes the load-more test 0 < 0
     * fail and stops paging.
     */
    private int fav_totalpages =1;
    private int fav_currentpage =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because both setactionbar and initView look up views in
        // it.
        setContentView(R.layout.activity_favorites_business);
        setactionbar();
        initView();
    }

    private void initView() {
        recycleFavorites = (RecyclerView) findViewById(R.id.recycleFavoritesBusinees);
        edSearch = (EditText) findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(this);
        txtNoItems = (TextView) findViewById(R.id.txtNoRecord);
        imgFavoritesSearch = (ImageView) findViewById(R.id.imgFavoritesSearch);
        imgFavoritesSearch.setOnClickListener(this);

        languageKey = Config.getLanguageKey(this);

        recycleFavorites.setHasFixedSize(true);
        recycleFavorites.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed both as the context and as the row-click callback, along with the
        // recycler view the adapter serves.
        adapter = new Favorites_BusinessAdapter(this, this, recycleFavorites);
        adapter.setData(favoritesItemsData);
        recycleFavorites.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages are requested only while some remain: with currentpage 1 of totalpages 3
                // this asks for page 2, and at 3 of 3 it does nothing.
                if(fav_currentpage < fav_totalpages) {
                    recycleFavorites.clearOnChildAttachStateChangeListeners();
                    fav_currentpage++;
                    getFavoritesBusiness();
                }
            }
        });

        // No response has arrived yet, so the list is still empty here and the no-items text stays
        // visible until the first page loads.
        if (favoritesItemsData.isEmpty()) {
            txtNoItems.setVisibility(View.VISIBLE);
        } else {
            txtNoItems.setVisibility(View.GONE);
        }
        
        // First request; fav_currentpage is still 1, so it fetches page one.
        getFavoritesBusiness();

    }

    public void setactionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layout);
        actionBar.setCustomView(v);
        // The support action bar places the custom view inside a Toolbar; zeroing that Toolbar's
        // content insets lets the view span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        navigation_title = (TextView) v.findViewById(R.id.navigation_title);
        // The AllCaps filter upper-cases the title text.
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.favorite_business));
        menuicon = (ImageView) v.findViewById(R.id.menuicon);
        txtUserName = (TextView) v.findViewById(R.id.txtUserName);
        // These lookups search the activity's layout rather than the inflated bar view v.
        userLinear = (RelativeLayout) findViewById(R.id.linearUserName);
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
        rlImageLayout = (RelativeLayout) findViewById(R.id.rlCircleImage);
        txtSubcategory = (TextView) findViewById(R.id.txtCtaegoryName);
        imgSubcategory = (ImageView) findViewById(R.id.imgUserImage);
        menuicon.setVisibility(View.GONE);

        navigation_back_button = (ImageView) v.findViewById(R.id.navigation_back_button);
        // Arabic is laid out right to left, so the back arrow is turned 180 degrees to point the
        // other way.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180.0f);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);

        RelativeLayout rlImage = (RelativeLayout) findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke filters the full loaded set again; an empty query matches every item,
        // because contains("") is true.
        List<UserBusinessFavorites> filteredModelList = filter(categorySearchData, s);
        adapter.animateTo(filteredModelList);
        recycleFavorites.smoothScrollToPosition(0);
        adapter.notifyDataSetChanged();
        // The icon changes to a close icon while text is present, and tapping it clears the text
        // through onClick.
        if (TextUtils.isEmpty(edSearch.getText().toString()))
            imgFavoritesSearch.setImageResource(R.drawable.search_icon_red);
        else
            imgFavoritesSearch.setImageResource(R.drawable.close_gary);
    }

    private List<UserBusinessFavorites> filter(ArrayList<UserBusinessFavorites> categorySearchData, CharSequence s) {
        List<UserBusinessFavorites> filteredModelList = new ArrayList<>();
        Log.e("path", "" + languageKey);
        // English names are matched case-insensitively, so "caf" matches "Cafe Nile"; for any
        // other language key the Arabic name is matched with a plain, case-sensitive contains.
        if (languageKey.equalsIgnoreCase("en")) {
            for (UserBusinessFavorites model : categorySearchData) {
                final String text = model.businessNameEn;
                if (text.toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredModelList.add(model);
                }
            }
        } else {
            for (UserBusinessFavorites model : categorySearchData) {
                final String text = model.businessNameAr;
                if (text.contains(s)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void getFavoritesBusiness() {
        // Page one starts a fresh list, so a new first page is not added after stale rows.
        if (fav_currentpage == 1) {
            favoritesItemsData.clear();
        }

        RestClientAsykTask task = new RestClientAsykTask(Activity_Favorite_Business.this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "success" replyCode is parsed; any other reply shows replyMsg in an
                    // error alert and leaves the list unchanged.
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        JSONArray businesses = jsonObject.getJSONArray("businesses");
                        // The visibility set here depends only on this page's array, and the check
                        // after the loop sets the no-items text again from the accumulated list.
                        if (businesses.length() == 0) {
                            txtNoItems.setVisibility(View.VISIBLE);
                            recycleFavorites.setVisibility(View.GONE);
                        } else {
                            txtNoItems.setVisibility(View.GONE);
                            recycleFavorites.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < businesses.length(); i++) {
                            JSONObject business = businesses.getJSONObject(i);
                            // Each item also receives the response-level businesses_imagepath
                            // along with its own BusinessImage value; a missing key throws
                            // JSONException and stops the loop at that entry.
                            UserBusinessFavorites favorites = new UserBusinessFavorites(business.getString("business_id"),
                                    business.getString("business_name_en"), business.getString("business_name_ar"),
                                    business.getString("short_desc_en"), business.getString("short_desc_ar"),
                                    business.getString("BusinessImage"), jsonObject.getString("businesses_imagepath"));
                            favoritesItemsData.add(favorites);
                            categorySearchData.add(favorites);
                        }
                        if (favoritesItemsData.isEmpty()) {
                            txtNoItems.setVisibility(View.VISIBLE);
                        } else {
                            txtNoItems.setVisibility(View.GONE);
                        }

                        // The server's page numbers replace the local ones, and the next load-more
                        // request is based on them.
                        fav_totalpages = jsonObject.optInt("totalPages");
                        fav_currentpage = jsonObject.optInt("currentPage");

                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();
                    } else
                        Config.showAlert(Activity_Favorite_Business.this, getString(R.string.error), jsonObject.getString("replyMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Get Business favorites..");
        // The request body carries the language key and the page number, the page number sent as a
        // string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getApplicationContext()));
            jsonObject.put("pagenumber", String.valueOf(fav_currentpage));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The task receives the endpoint name and the JSON body; its callback runs onComplete with
        // the response text.
        task.execute("my_fav_business", jsonObject.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                finish();
                break;
            case R.id.imgFavoritesSearch:
                // Clearing the text fires onTextChanged, which restores the full list and the
                // search icon.
                edSearch.setText("");
                break;
        }
    }

    @Override
    public void onItems(int position, View caller) {
        // The intent that started this activity is reused as the result, carrying the chosen
        // business id under "id" and returned with RESULT_OK.
        Intent i = getIntent();
        i.putExtra("id", favoritesItemsData.get(position).businessID);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onFavorites(int position) {
        // The position reported by the adapter is used as an index into favoritesItemsData.
        String businessID = favoritesItemsData.get(position).businessID;
        removeBusinessFromFavorite(position, businessID);
    }

    private void removeBusinessFromFavorite(final int pos, final String businessId) {
        RestClientAsykTask t = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                // remove(pos) returns the removed item, which is then removed from
                // categorySearchData by equality, keeping both lists in step; this runs whatever
                // the response contains.
                categorySearchData.remove(favoritesItemsData.remove(pos));
                adapter.notifyDataSetChanged();
            }
        }, "Removing business from favorite...");

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("business_id", businessId);
            jsonobj.put("action", "1");
            jsonobj.put("language_id", Config.getLanguageKey(this));
        } catch (Exception e1) {
            // A failure while building the body is only logged, and the request is still sent with
            // whatever fields were already put.
            Log.e("UserBusinessDetails", e1.toString());
        }
        t.execute("business_status_favourite_unfavourite", jsonobj.toString());
    }

}
