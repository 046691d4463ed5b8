/*
 * Shows a list of reviews handed in through the intent, using BusinessDetailReviewAdapter, under
 * an action bar with a title and a back button. The review list, image path and business name come
 * only from the "reviews", "imagePath" and "businessName" extras. These are read before initView
 * because the adapter is built from them. This screen makes no network call, and the back button,
 * which closes it, is the only handled click.
 */
package com.welmera;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.BusinessDetailReviewAdapter;
import com.welmera.bean.Reviews;
import com.welmera.util.Config;

import java.util.ArrayList;

public class Activity_User_More_Reviews extends ActionBarActivity implements View.OnClickListener {
    /**
     * Starts empty so the adapter has a list when the intent has no extras.
     * getParcelableArrayListExtra returns null when extras exist but lack "reviews", and that null
     * replaces this list.
     */
    ArrayList<Reviews> lstReviews = new ArrayList<>();
    ListView lstReview;
    EditText edSearchCategory;
    BusinessDetailReviewAdapter mReviewAdapter;
    TextView navigation_title;
    String businessName;
    Typeface robotoBold;
    String imagePath;
    private ImageView navigation_back_button, menuicon, imgTick, imgClose;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_more_review);
        if (getIntent().getExtras() != null) {
            // Read before initView builds the adapter; missing string extras leave imagePath or
            // businessName null.
            lstReviews = getIntent().getParcelableArrayListExtra("reviews");
            imagePath = getIntent().getStringExtra("imagePath");
            businessName = getIntent().getStringExtra("businessName");
        }
        initView();
        setActionBar();
    }

    private void setActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(layoutParams);
        // The custom bar replaces the default title, so the review heading is shown through
        // navigation_title instead.
        actionbar.setCustomView(view);
        Toolbar parent = (Toolbar) view.getParent();
        // Removing the Toolbar's content insets lets the custom bar span the full width.
        parent.setContentInsetsAbsolute(0, 0);
        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.reviewText));
        edSearchCategory = (EditText) view.findViewById(R.id.edSerchCategory);
        edSearchCategory.setVisibility(View.GONE);
        menuicon = (ImageView) view.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);
        menuicon.setOnClickListener(this);
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgClose.setVisibility(View.GONE);
        imgTick = (ImageView) view.findViewById(R.id.imgTick);
        imgTick.setVisibility(View.GONE);
        RelativeLayout userImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);
        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        // The arrow is rotated 180 degrees only when the language key is "ar", ignoring case.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar"))
            navigation_back_button.setRotation(180);
        navigation_back_button.setVisibility(View.VISIBLE);


        navigation_back_button.setOnClickListener(this);
    }

    private void initView() {

        lstReview = (ListView) findViewById(R.id.recycleReview);
        // The platform's default bold typeface is passed to the adapter for its text.
        robotoBold = Typeface.DEFAULT_BOLD;
        // The adapter receives the same list reference that onCreate loaded, so it shows exactly
        // the reviews passed in.
        mReviewAdapter = new BusinessDetailReviewAdapter(this, lstReviews, imagePath, businessName, false, robotoBold);
        lstReview.setAdapter(mReviewAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button reaches a case here; it closes the screen.
        switch (v.getId()) {
            case R.id.navigation_back_button:
                finish();
                break;
        }
    }
}
