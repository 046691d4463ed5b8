/*
 * Collects a star rating, a title and a description for the business named by the businessId
 * extra. It checks them and posts them as JSON to business_post_review_ratings through
 * RestClientAsykTask. The server's replyMsg is shown in an alert, and when replyCode is success,
 * confirming it sets detail_refresh in the result intent and closes the screen. finish is
 * overridden so every exit returns RESULT_OK with that intent, which leaves the extra as the sign
 * that a review was posted.
 */
package com.welmera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.welmera.util.AlertDialogButtonClickListenr;
import com.welmera.util.Config;
import com.welmera.util.CustomRatingBar;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReviewActivity extends Activity implements View.OnClickListener {

    
    private String businessId;
    private CustomRatingBar mReviewRating;
    private EditText mEdtReviewTitle,mEdtReviewDescription;
    private int input_rating;
	private Intent mResultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_review);
        // Without this extra, businessId stays null and the request carries no business_id.
        if(this.getIntent().getExtras().containsKey("businessId"))
        	businessId = this.getIntent().getStringExtra("businessId");
        
        // Created up front so the success path and finish share the same result intent.
        mResultIntent = new Intent();
        initUI();
    }
    private void initUI() {
        mReviewRating = (CustomRatingBar)findViewById(R.id.input_rating_bar);
        mEdtReviewTitle = (EditText)findViewById(R.id.edt_title);
        mEdtReviewDescription = (EditText)findViewById(R.id.edt_description);
        // One shared filter array serves both fields; setFilters replaces any filters the layout
        // declared for them.
        InputFilter[] filters =new InputFilter[1];
	    	
		filters[0]= Utils.getEditTextFilterEmoji();
		mEdtReviewTitle.setFilters(filters);
		mEdtReviewDescription.setFilters(filters);
        findViewById(R.id.txt_submitbtn).setOnClickListener(this);
        findViewById(R.id.txt_cancelbtn).setOnClickListener(this);
        mReviewRating.setRatingBar(false, 0, R.drawable.big_rating_star_selector);
        mEdtReviewTitle.requestFocus();
	}	

		@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.txt_submitbtn:
			 if(allDataVerified())
				 sendReviewToServer();
		 break;
		 case R.id.txt_cancelbtn:
			 finish();
		 break;
		 }
	}
	/**
	 * Checks in order rating, title, description. The first failure shows its alert, focuses the
	 * field where there is one, and returns false. A rating of 0 counts as none given.
	 */
	private boolean allDataVerified() {
		input_rating = mReviewRating.getRating();
		if(input_rating==0)  {
			Utils.showAlertDialogBox(this,getResources().getString(R.string.rateBusiness), null);
			return false;
		}
		else if(TextUtils.isEmpty(mEdtReviewTitle.getText().toString())) {
			Utils.showAlertDialogBox(this,getResources().getString(R.string.ratingTittle),null);
			mEdtReviewTitle.requestFocus();
			return false;
		}
		else if(TextUtils.isEmpty(mEdtReviewDescription.getText().toString()))  {
			Utils.showAlertDialogBox(this,getResources().getString(R.string.reviewDesc),null);
			mEdtReviewDescription.requestFocus();
			return false;
		}
		return true;
	}
	/**
	 * When user click on Submit button then send below parameter to server
	 */
	private void sendReviewToServer() {
		
		String reviewTitle = mEdtReviewTitle.getText().toString();
		String reviewDescription = mEdtReviewDescription.getText().toString();
		// The callback is registered first and runs when the request completes; the request body
		// is built and started below.
		RestClientAsykTask reviewTask = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
			@Override
			public void onComplete(final String response) {
				try {
					final JSONObject jsonobj = new JSONObject(response);
					Utils.showAlertDialogBox(AddReviewActivity.this,jsonobj.optString("replyMsg"), new AlertDialogButtonClickListenr() {
						
						@Override
						public void onPositiveButtonClick() {
							// Only a success reply sets the refresh flag and closes. On any other
							// reply the screen stays open.
							if(jsonobj.optString("replyCode").equalsIgnoreCase("success")) {
								mResultIntent.putExtra("detail_refresh", true);
								finish();
							}
						}
						@Override
						public void onNegativeButtonClick() {
							
						}
					});
				} catch (JSONException e) {
					// An unparseable response is only logged, so no alert appears.
					Log.e("AddReviewActivity", e.toString());
				}
			}
		},"Posting your review...");
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("business_id", businessId);
			// A fixed 0 is sent for review_ratings_id, and the rating goes as a string, for
			// example 4 as "4".
			jsonobj.put("review_ratings_id","0");
			jsonobj.put("review_title", reviewTitle);
			jsonobj.put("review_description", reviewDescription);
			jsonobj.put("rating", String.valueOf(input_rating));
			jsonobj.put("language_id",Config.getLanguageKey(getApplicationContext())); 
		} catch (Exception e) {
				Log.e("AddReviewActivity", e.toString());
		}
		reviewTask.execute("business_post_review_ratings",jsonobj.toString());
		
	}
	
	/**
	 * Returning an empty string drops the whole inserted span when any of its chars is a
	 * surrogate, as in emoji outside the basic plane. Returning null keeps the input unchanged.
	 */
	public static InputFilter EMOJI_FILTER = new InputFilter()
	  {
	    public CharSequence filter(CharSequence source, int start, int end, 
	    		Spanned dest, int dstart, int dend)
	    {
	      for (int index = start; index < end; index++) {
	        int type = Character.getType(source.charAt(index));
	        if (type == Character.SURROGATE) {
	          return "";
	        }
	      }
	      return null;
	    }
	  };

	@Override
	public void finish() {
		// Cancel and the success path both pass through here, so RESULT_OK alone does not mean a
		// review was posted; callers check detail_refresh.
		setResult(RESULT_OK, mResultIntent);
		super.finish();
	}
}
