/*
 * Lets the user post a text reply to an existing review. It reuses the add-review layout but hides
 * the title, description and rating inputs, so only the reply box is shown. onCreate reads the
 * review id from the launching intent before building the UI. A submit click runs ValidateData
 * first, and only then sendReviewToServer. That call posts the language key, the review id and the
 * reply text, and closes the screen once the server answers with replyCode "success".
 */
package com.welmera;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.welmera.util.Config;
import com.welmera.util.CustomRatingBar;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Review_Reply extends Activity implements View.OnClickListener {
    private EditText mEdtReviewTitle, mEdtReviewDescription;
    private CustomRatingBar mReviewRating;
    private EditText mEdReview;
    /**
     * Stays null when the intent carries no extras or no "reviewId" extra, and is passed unchanged
     * into the request body.
     */
    String reviewId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_review);
        if (getIntent().getExtras() != null) {
            reviewId = getIntent().getStringExtra("reviewId");
        }
        initializeUI();

    }

    private void initializeUI() {

        mReviewRating = (CustomRatingBar) findViewById(R.id.input_rating_bar);
        mEdtReviewTitle = (EditText) findViewById(R.id.edt_title);
        mEdtReviewDescription = (EditText) findViewById(R.id.edt_description);
        // A single emoji filter; setFilters replaces any filters the layout declared for the reply
        // box.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = Utils.getEditTextFilterEmoji();
        // The add_review layout holds the fields for writing a new review; hiding them leaves the
        // reply box as the only input.
        mEdtReviewTitle.setVisibility(View.GONE);
        mEdtReviewDescription.setVisibility(View.GONE);
        mReviewRating.setVisibility(View.GONE);
        mEdReview = (EditText) findViewById(R.id.edRplyReview);
        mEdReview.setVisibility(View.VISIBLE);
        mEdReview.setFilters(filters);


        findViewById(R.id.txt_submitbtn).setOnClickListener(this);
        findViewById(R.id.txt_cancelbtn).setOnClickListener(this);
        mReviewRating.setRatingBar(false, 0, R.drawable.big_rating_star_selector);

        mEdtReviewTitle.requestFocus();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_submitbtn:
                // An empty reply never reaches the server because sendReviewToServer runs only
                // after validation passes.
                if (ValidateData())
                    sendReviewToServer();


                break;
            case R.id.txt_cancelbtn:
                finish();
                break;
        }

    }

    /**
     * TextUtils.isEmpty checks length only, so whitespace such as "  " passes while "" shows the
     * reviewNotEnter alert and refocuses the reply box.
     */
    private boolean ValidateData() {
        boolean isValide = true;


        if (TextUtils.isEmpty(mEdReview.getText().toString())) {
            Utils.showAlertDialogBox(Activity_Review_Reply.this, getResources().getString(R.string.reviewNotEnter), null);
            mEdReview.requestFocus();
            isValide = false;
            return isValide;
        }
        return isValide;

    }

    private void sendReviewToServer() {
        RestClientAsykTask mClient = new RestClientAsykTask(Activity_Review_Reply.this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // optString yields "" when replyCode is absent, so such a response leaves the
                    // screen open instead of throwing; non-JSON responses are only logged.
                    String replyCode = jsonObject.optString("replyCode");
                    if (replyCode.equalsIgnoreCase("success")) {
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "");
        // If a put throws, the exception is logged and the partly filled object is still sent.
        JSONObject parentObj = new JSONObject();
        try {
            parentObj.put("language_id", Config.getLanguageKey(getApplicationContext()));
            parentObj.put("review_ratings_id", reviewId);
            parentObj.put("review_reply", mEdReview.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first argument names the server action and the second is the serialized JSON body.
        mClient.execute("business_post_review_reply", parentObj.toString());

    }
}
