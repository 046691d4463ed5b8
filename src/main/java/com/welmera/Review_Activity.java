/*
 * Shows a business's reviews in a vertical RecyclerView. They are loaded from the server through
 * RestClientAsykTask when the screen is built and again when the reply screen returns. onCreate
 * reads the intent extras, then setactionbar builds the custom title bar, then initializeUI wires
 * the list and starts the first fetch, so isRating and businessName are set before either runs.
 * The activity and its adapter share the reviewses list: the fetch callback clears and refills it
 * in place, then notifies the adapter. Tapping a review's reply area opens Activity_Review_Reply
 * with that review's id.
 */
package com.welmera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.ReviewsListAdapter;
import com.welmera.bean.Reviews;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Review_Activity extends ActionBarActivity implements View.OnClickListener, ReviewsListAdapter.onclickListner {

	/**
	 * True picks the review title and false the people-rated title; it keeps Java's false default
	 * when the intent has no extras, and becomes true only when extras exist without this key.
	 */
	boolean isRating;
	private ImageView navigation_back_button,menuicon;
	private TextView navigation_title;
	/**
	 * The same list instance is handed to the adapter, so it must be changed in place rather than
	 * reassigned for notifyDataSetChanged to show new data.
	 */
	ArrayList<Reviews> reviewses=new ArrayList<>();
	private ReviewsListAdapter adapter;
	private RecyclerView review_lv;
	private TextView refresh;
	String businessName;

	private RecyclerView.LayoutManager mLayoutManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
        setContentView(R.layout.review_activity);
		if (getIntent().getExtras() != null) {

			isRating = getIntent().getBooleanExtra("isRating", true);
			businessName=getIntent().getStringExtra("businessName");
		}
		setactionbar();
		initializeUI();
	}

	private void setactionbar() {

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflating with a null parent drops the layout params of the XML root, so the
		// MATCH_PARENT params set next are what make the custom view fill the bar.
		View customView = inflater.inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		customView.setLayoutParams(layoutParams);
		actionBar.setCustomView(customView);
		// The custom view's parent is the support Toolbar; zeroing its content insets removes the
		// default start gap so the custom view reaches the edge.
		Toolbar parent = (Toolbar) customView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		RelativeLayout rlImage = (RelativeLayout) customView.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);
		navigation_title=(TextView)customView.findViewById(R.id.navigation_title);
		// The AllCaps filter makes the title text set below display in upper case.
		navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		if(isRating)
			navigation_title.setText(getString(R.string.review));
		else
			navigation_title.setText(getString(R.string.peoplerated));
		menuicon = (ImageView) customView.findViewById(R.id.menuicon);
		menuicon.setVisibility(View.GONE);
		navigation_title.setVisibility(View.VISIBLE);
		navigation_back_button = (ImageView) customView.findViewById(R.id.navigation_back_button);
		// Mirror the back arrow for right-to-left Arabic layout
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
			navigation_back_button.setRotation(180);
		}
		ImageView pencil=(ImageView)findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);

		navigation_back_button.setOnClickListener(this);
		navigation_back_button.setVisibility(View.VISIBLE);

	}

	private void initializeUI() {

		review_lv = (RecyclerView) findViewById(R.id.review_list);
		review_lv.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		review_lv.setLayoutManager(mLayoutManager);
		refresh=(TextView)findViewById(R.id.review_refresh);
		// The adapter is built before getReviews runs, so the fetch callback always has an adapter
		// to notify.
		adapter=new ReviewsListAdapter(this,reviewses,businessName);
		review_lv.setAdapter(adapter);
		adapter.setlistner(this);
		getReviews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the reverse pair of the transition set in onCreate as the screen leaves.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_back_button:
				finish();
				break;
		}
	}

	private void getReviews() {
		RestClientAsykTask task=new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
			@Override
			public void onComplete(String res) {
				try {
					JSONObject jsonobj = new JSONObject(res);
					// Only a replyCode of success, in any letter case, changes the list; any other
					// value shows replyMsg and leaves the current entries as they were.
					if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
						reviewses.clear();
						JSONArray reviewarray=jsonobj.getJSONArray("reviews");
						// An empty array shows the refresh text view, and the list stays empty
						// after the clear above.
						if(reviewarray.length()==0)
							refresh.setVisibility(View.VISIBLE);
						for (int i=0;i<reviewarray.length();i++){
							// Each element holds a User object for the name and picture and a
							// Review object for the other fields, all read as strings; the name is
							// firstname, one space, then lastname.
							JSONObject obj=reviewarray.getJSONObject(i);
							// Any missing key throws JSONException, caught below; items parsed
							// before it stay in the list, and the catch refreshes the adapter.
							Reviews reviews=new Reviews(obj.getJSONObject("User").getString("firstname")+" "+obj.getJSONObject("User").getString("lastname") ,obj.getJSONObject("User").getString("profile_image"),obj.getJSONObject("Review").getString("review_title"),obj.getJSONObject("Review").getString("review_description"),obj.getJSONObject("Review").getString("created"),obj.getJSONObject("Review").getString("rating"),obj.getJSONObject("Review").getString("id"),obj.getJSONObject("Review").getString("review_reply"),obj.getJSONObject("Review").getString("reply_date"));
							reviewses.add(reviews);

						}
						adapter.notifyDataSetChanged();

					}
					else {
                        Config.showAlert(Review_Activity.this,getString(R.string.error),jsonobj.getString("replyMsg"));
					}

				} catch (Exception e) {
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			}
		},"Getting reviews...");
		// The request body carries the stored business id and language key; if a put fails, the
		// exception is only logged and the task still runs with whatever was added.
		JSONObject json=new JSONObject();
		try{
			json.put("business_id", Config.getBusinessid(Review_Activity.this));
			json.put("language_id",Config.getLanguageKey(Review_Activity.this));
		}catch (Exception e){
			e.printStackTrace();
		}task.execute("get_business_reviews", json.toString());
	}

    @Override
    public void OnItemClick(int position, View v) {
        // Only clicks on the reply area act, and position indexes reviewses, the same list the
        // adapter shows.
        switch (v.getId()) {
            case R.id.linearReply:
                openReviewRplyActivity(reviewses.get(position).id);
                break;
        }
    }

    private void openReviewRplyActivity(String id) {
        Intent i = new Intent(Review_Activity.this, Activity_Review_Reply.class);
        i.putExtra("reviewId", id);
        // Request code 100 is the value onActivityResult matches to reload the list.
        startActivityForResult(i, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked, so the list reloads whether the reply was sent or
        // cancelled.
        switch (requestCode) {
            // Returning from the reply screen: reload the reviews
            case 100:
                getReviews();
                break;
        }
    }
}
