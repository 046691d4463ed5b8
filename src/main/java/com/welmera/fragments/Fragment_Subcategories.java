/*
 * Shows a three-column grid of subcategories for one category, fetched from a web service, with a
 * text box that filters the grid by name as the user types. newInstance stores the category id,
 * header title and header image URL as arguments. onCreateView reads them back, and initView
 * builds the views, starts the fetch, reconfigures the host BaseActivityUsers toolbar and fills
 * its header. The asynchronous callback parses the reply into two lists that share the same
 * Category objects and hands one to the adapter. The text watcher filters the other list, and
 * tapping a real item opens the business listing in the host activity.
 */
package com.welmera.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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

import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.SubCategoryUserAdapter;
import com.welmera.bean.SubCategoriesUser;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Subcategories extends Fragment implements View.OnClickListener, SubCategoryUserAdapter.ViewHolder.IMyViewHolderClicks, View.OnTouchListener {

    ImageView imgSearchSubCategory;

    RecyclerView categoryRecycler;
    SubCategoryUserAdapter adapter;
    int pageNumber = 1;
    EditText searchText;
    ImageLoader loader;
    ArrayList<SubCategoriesUser.Category> subCategory;
    ArrayList<SubCategoriesUser.Category> searchList;
    /**
     * strBusinessImagePath is the base image path from the reply, passed to the adapter with the
     * list; it stays null until a reply with at least one subcategory arrives.
     */
    String id, strBusinessImagePath;
    String strLang, imagePath;
    /**
     * Kept so the request object stays reachable; it is created and executed once per initView
     * call.
     */
    RestClientAsykTask task;


    /**
     * The arguments are stored on the fields and in the fragment arguments, which the framework
     * gives back when it recreates the fragment through the default constructor; onCreateView
     * reads them from there.
     */
    public static Fragment_Subcategories newInstance(String id, String strLang, String imagePath) {

        Fragment_Subcategories f = new Fragment_Subcategories();
        f.id = id;
        f.strLang = strLang;
        f.imagePath = imagePath;
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("strLang", strLang);
        args.putString("imagePath", imagePath);
        f.setArguments(args);
        return f;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.sub_category_screen, container, false);
        // getArguments() is null unless the fragment was built through newInstance, so creating it
        // any other way fails here.
        id = getArguments().getString("id");
        strLang = getArguments().getString("strLang");
        imagePath = getArguments().getString("imagePath");

        initView(rootview);
        return rootview;
    }


    private void initView(View rootview) {

        // Both lists receive the same Category objects. subCategory is handed to the adapter, and
        // searchList is kept as the source for filtering.
        subCategory = new ArrayList<>();
        searchList = new ArrayList<>();
        setHasOptionsMenu(true);
        loader = ImageLoader.getInstance();

        categoryRecycler = (RecyclerView) rootview.findViewById(R.id.recyclrForCategory);
        searchText = (EditText) rootview.findViewById(R.id.edSearchData);

        imgSearchSubCategory = (ImageView) rootview.findViewById(R.id.imgSearchSubCategory);
        imgSearchSubCategory.setOnClickListener(this);

        // The adapter must exist before getSubCategoryData runs, because the reply callback calls
        // adapter.setData on this field.
        adapter = new SubCategoryUserAdapter(getActivity(), this);
        // Three columns match the row size used when the reply is parsed: each third item is
        // flagged and a placeholder is appended.
        categoryRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));


        // Only sends the request; the grid stays empty until onComplete runs later on the
        // callback.
        getSubCategoryData();

        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).userLinear.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.setVisibility(View.GONE);


        ((BaseActivityUsers) getActivity()).navigation_back_button.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setOnClickListener(this);

        ((BaseActivityUsers) getActivity()).rlImageLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setOnClickListener(this);

        ((BaseActivityUsers) getActivity()).imgSubcategory.setVisibility(View.VISIBLE);


        ((BaseActivityUsers) getActivity()).rlProfileImage.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFavroites.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFriends.setVisibility(View.GONE);

        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).imgShareIcon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserAdd.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserDefault.setVisibility(View.GONE);

        ((BaseActivityUsers) getActivity()).imgPencil.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).imgSubcategory.setOnClickListener(this);

        // Puts the parent category's title (strLang) and image (imagePath) into the host
        // activity's header.
        setcategoryData();
        categoryRecycler.setAdapter(adapter);

        /*sub category data search here*/
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This filters the full searchList, not the adapter's current contents, so
                // deleting characters widens the results again.
                final List<SubCategoriesUser.Category> filteredModelList = filter(searchList, s);
                // Replaces the adapter's shown items with the filtered list, jumps back to the top
                // and forces a full redraw.
                adapter.animateTo(filteredModelList);
                categoryRecycler.scrollToPosition(0);
                adapter.notifyDataSetChanged();
                // The icon doubles as a clear button: search icon while empty, close icon once
                // text is present; its click in onClick empties the field, which runs this method
                // again.
                if (TextUtils.isEmpty(searchText.getText().toString())) {
                    imgSearchSubCategory.setImageResource(R.drawable.search_icon_red);
                } else {
                    imgSearchSubCategory.setImageResource(R.drawable.close_gary);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /*search for sub category data here*/

    private List<SubCategoriesUser.Category> filter(ArrayList<SubCategoriesUser.Category> list, CharSequence s) {

        // Returns a new list; the input list is never changed, so repeated filtering always starts
        // from the full set.
        final List<SubCategoriesUser.Category> filteredModelList = new ArrayList<>();

        // Only the key "en" matches on English names; every other language key matches on the
        // Arabic names.
        if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
            for (SubCategoriesUser.Category model : list) {
                final String text = model.category_en;
                // Case-insensitive substring match, so "caf" keeps "Cafe" and "Cafeteria". The
                // placeholder has empty names, so it survives only an empty query and drops out
                // once any character is typed.
                if (text.toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredModelList.add(model);
                }
            }
        } else {
            for (SubCategoriesUser.Category model : list) {
                final String text = model.category_ar;
                if (text.toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredModelList.add(model);
                }
            }
        }

        return filteredModelList;
    }


    // Code To Get the Sub Category Values Web Service Call here
    private void getSubCategoryData() {

        // The last argument is the wait message shown while the request runs; onComplete receives
        // the raw response body as a string.
        task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Only a replyCode of "success" (any case) fills the grid; any other code
                    // shows replyMsg in an alert, and a malformed reply is only logged.
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        JSONArray categoryArray = jsonObject.getJSONArray("subcategories");
                        if (categoryArray != null) {

                            SubCategoriesUser.Category category;

                            // the last item of each row of three gets a false flag
                            int x = 2;
                            for (int i = 0; i < categoryArray.length(); i++) {

                                JSONObject jsonobject = categoryArray.getJSONObject(i);

                                // x walks 2, 5, 8, and so on. With 7 items, indices 2 and 5 get
                                // false and the rest true.
                                if (i == x) {
                                    category = new SubCategoriesUser.Category(jsonobject.getJSONObject("Category").getString("id"), jsonobject.getJSONObject("Category").getString("category_ar"), jsonobject.getJSONObject("Category").getString("category_en"), jsonobject.getJSONObject("Category").getString("image"), false);
                                    x = x + 3;
                                } else {
                                    category = new SubCategoriesUser.Category(jsonobject.getJSONObject("Category").getString("id"), jsonobject.getJSONObject("Category").getString("category_ar"), jsonobject.getJSONObject("Category").getString("category_en"), jsonobject.getJSONObject("Category").getString("image"), true);
                                }

                                // Read from the top-level object, so every iteration assigns the
                                // same value.
                                strBusinessImagePath = jsonObject.getString("image_path");
                                subCategory.add(category);
                                searchList.add(category);
                            }

                            /* check if the json array length is not multiple of 3 then add a placeholder item*/
                            if (categoryArray.length() % 3 != 0) {
                                SubCategoriesUser.Category dummyCategory = new SubCategoriesUser.Category("-1", "", "", "", false);
                                subCategory.add(dummyCategory);
                                searchList.add(dummyCategory);
                            }


                            // An empty array skips the loop and the placeholder, so the adapter
                            // gets an empty list and a null image path.
                            adapter.setData(subCategory, strBusinessImagePath);
                        }


                    } else {
                        Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, getResources().getString(R.string.please_wait_));
        // Request body sent with the "getbusiness_subcategories" method; category_id is the id
        // taken from the fragment arguments.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonObject.put("language_id", "ar");
            jsonObject.put("category_id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        task.execute("getbusiness_subcategories", jsonObject.toString());
    }


    private void setcategoryData() {

        ((BaseActivityUsers) getActivity()).txtSubcategory.setText(strLang);
        Log.e("image path", "subCategory" + imagePath);
        // Loads the header image asynchronously through the shared ImageLoader instance.
        loader.displayImage(imagePath, ((BaseActivityUsers) getActivity()).imgSubcategory);

    }


    @Override
    public void onClick(View v) {

        // The back button and the two header ids all go back; the search icon only clears the
        // text, which the watcher turns into the full list and the search icon.
        switch (v.getId()) {
            case R.id.navigation_back_button:

                getActivity().onBackPressed();
                break;
            case R.id.imgUserImage:

                getActivity().onBackPressed();
                break;
            case R.id.txtCtaegoryName:

                getActivity().onBackPressed();
                break;
            case R.id.imgSearchSubCategory:
                searchText.setText("");
                break;
        }
    }

    @Override
    public void onCategoryClick(int position, View caller) {
        // The padding placeholder (id "-1") is not clickable. Real items open the business listing
        // with their id, the parent category id and the name in the current language.
        if (!subCategory.get(position).id.equalsIgnoreCase("-1")) {
            if (Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")) {
                ((BaseActivityUsers) getActivity()).addBusinessListingFrag(subCategory.get(position).id, id, subCategory.get(position).category_en);
            } else {
                ((BaseActivityUsers) getActivity()).addBusinessListingFrag(subCategory.get(position).id, id, subCategory.get(position).category_ar);
            }
        }
    }

    @Override
    public void onTomato(ImageView callerImage) {

    }

    // Clears the search text when the right-hand drawable is tapped
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        searchText.setCursorVisible(true);
        searchText.setFocusable(true);


        // Index 2 in getCompoundDrawables() is the right-hand drawable (order: left, top, right,
        // bottom); a right drawable must be set, or the array entry is null.
        final int DRAWABLE_RIGHT = 2;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap counts as hitting the drawable when the finger is lifted within its width of
            // the field's right edge.
            if (event.getRawX() >= (searchText.getRight() - searchText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                searchText.setText("");

            }
        }

        // Returning false leaves the touch to the EditText, so focus and cursor placement still
        // happen normally.
        return false;
    }
}
