/*
 * Shows the comments or the likes of one business image in a RecyclerView and lets the user post a
 * new comment. The image arrives as a Parcelable "image" extra. The "pagename" extra picks the
 * mode: 1 (also the default) loads comments from get_image_comments, and 2 loads likes from
 * get_image_likes. Both loaders and the post handler turn reply entries into CommentLike rows and
 * append them to the shared commentLike list that the adapter shows. Posting marks the image as
 * commented and updates its count, and leaving through onBack returns the changed image as the
 * activity result.
 */
package com.welmera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.CommentlistAdapter;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.bean.CommentLike;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Comment_like extends ActionBarActivity implements View.OnClickListener {

    private EditText editText;

    private TextView submit, refresh;

    private RecyclerView lv_list;
    private CommentlistAdapter adapter;

    private ImageView navigation_back_button, menuicon;

    private TextView navigation_title;

    /**
     * The adapter is built over this same list, so rows appear only after they are added here and
     * notifyDataSetChanged is called.
     */
    private ArrayList<CommentLike> commentLike = new ArrayList<>();

    /**
     * Updated in place when a comment is posted, and handed back to the caller in onBack.
     */
    private BusinessDetailsImage imageDetails;

    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Plays the opening transition; onPause plays the reverse pair.
        overridePendingTransition(
                R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_comments);

        imageDetails = getIntent().getParcelableExtra("image");

        // setactionbar starts the comment or like request before initializeUI runs. The reply
        // callbacks use refresh and adapter, which initializeUI assigns, so they depend on the
        // reply arriving after onCreate has finished.
        setactionbar();
        initializeUI();
    }

    private void setactionbar() {

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        View view = getLayoutInflater()
                .inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        bar.setCustomView(view);

        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ImageView pencil=(ImageView)findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Any pagename other than 1 or 2 sets no title and loads nothing.
        switch (getIntent().getIntExtra("pagename", 1)) {
            case 1:
                navigation_title.setText(getString(R.string.comments));
                getComment();
                break;
            case 2:
                navigation_title.setText(getString(R.string.likes));
                getlikes();
                break;
        }
        menuicon = (ImageView) view.findViewById(R.id.menuicon);

        menuicon.setVisibility(View.GONE);

        menuicon.setOnClickListener(this);

        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);

        // For the Arabic language key, the back arrow is turned 180 degrees to match right-to-left
        // layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setOnClickListener(this);
        navigation_back_button.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(
                R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    private void initializeUI() {

        lv_list = (RecyclerView) findViewById(R.id.activity_comment_comments_list);
        // Declares that the list's own size does not change with its content, which lets
        // RecyclerView skip some layout passes when rows change.
        lv_list.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        lv_list.setLayoutManager(mLayoutManager);

        adapter = new CommentlistAdapter(this, commentLike, true);
        lv_list.setAdapter(adapter);


        editText = (EditText) findViewById(R.id.activity_comment_et_comment);

        submit = (TextView) findViewById(R.id.activity_comment_tv_comment_submit);
        submit.setOnClickListener(this);

        // Shown when a load returns no entries, and hidden again once a comment is posted.
        refresh = (TextView) findViewById(R.id.activity_comment_tv_refresh);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.navigation_back_button:
                onBack();

                break;

            case R.id.activity_comment_tv_comment_submit:

                // Blank or whitespace-only input sends no request. The keyboard is still hidden
                // below.
                if (!editText.getText().toString().trim().isEmpty()) {

                    RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
                        @Override
                        public void onComplete(String result) {

                            try {
                                JSONObject object = new JSONObject(result);

                                if (object.getString("replyCode").equalsIgnoreCase("success")) {


                                    editText.setText("");

                                   // A posted comment takes its text, time, author and id from the
                                   // reply's comment_details. current_time comes from the reply
                                   // root. Its first field is an empty string, whereas loaded rows
                                   // carry the root profile_image.
                                   CommentLike commentlike = new CommentLike("",
                                            object.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("comment"),
                                            object.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("created"),
                                            object.getJSONObject("comment_details").getJSONObject("User").getString("firstname")+" "+
                                                    object.getJSONObject("comment_details").getJSONObject("User").getString("lastname"),
                                            object.getJSONObject("comment_details").getJSONObject("User").getString("profile_image"),
                                            object.getString("current_time"),
                                            object.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("id"), "","");

                                    commentLike.add(commentlike);
                                    // Scrolls to the new last row, index size - 1, then refreshes
                                    // the adapter so the appended comment is drawn.
                                    lv_list.scrollToPosition(commentLike.size() - 1);
                                    adapter.notifyDataSetChanged();

                                    // Marks the image as commented and takes the count from the
                                    // server rather than adding one locally. The caller sees these
                                    // values through the result of onBack.
                                    imageDetails.iscomment = "yes";
                                    imageDetails.comment = object.getString("comment_count");

                                    if (refresh.getVisibility() == View.VISIBLE) {
                                        refresh.setVisibility(View.GONE);

                                    }

                                } else {
                                    Config.showAlert(Activity_Comment_like.this, getString(R.string.error), object.getString("replyMsg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "Post comment...");

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("business_image_id", imageDetails.id);
                        obj.put("comment_id", "0");
                        // The comment is URL-encoded as UTF-8 before it goes into the JSON, so "hi
                        // there" is sent as "hi+there".
                        obj.put("comment", URLEncoder.encode(editText.getText().toString(), "UTF-8"));
                        obj.put("language_id", Config.getLanguageKey(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    task.execute("business_image_post_comment", obj.toString());

                }
                break;

        }

        // Runs after every click, the back arrow included, and hides the soft keyboard if a view
        // has focus. Any failure here is swallowed.
        try {

            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }

        } catch (Exception e1) {

        }
    }

    /**
     * Requests the image's comments for the current language and appends one row per entry in
     * comment_details.
     */
    private void getComment() {

        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    JSONObject rootOBJ = new JSONObject(result);


                    if (rootOBJ.getString("replyCode").equalsIgnoreCase("success")) {
                        JSONArray array = rootOBJ.getJSONArray("comment_details");


                        // With no comments, the refresh text is shown and the method returns
                        // before notifyDataSetChanged. The list is unchanged, so nothing is lost.
                        if (array.length() == 0) {

                            refresh.setVisibility(View.VISIBLE);
                            return;

                        } else {


                            refresh.setVisibility(View.GONE);
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);
                                // Every row gets the root-level profile_image and current_time.
                                // The per-comment author image comes from the entry's User object.
                                CommentLike commentlike = new CommentLike(rootOBJ.getString("profile_image"),
                                        object.getJSONObject("BusinessImagesComment").getString("comment"),
                                        object.getJSONObject("BusinessImagesComment").getString("created"),
                                        object.getJSONObject("User").getString("firstname") + " " +
                                                object.getJSONObject("User").getString("lastname"),
                                        object.getJSONObject("User").getString("profile_image"),
                                        rootOBJ.getString("current_time"),
                                        object.getJSONObject("BusinessImagesComment").getString("id"), "","");
                                commentLike.add(commentlike);
                            }
                        }

                    } else {
                        Config.showAlert(Activity_Comment_like.this, getString(R.string.error), rootOBJ.getString("replyMsg"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Also runs after an error reply or a parse exception. Rows added before the
                // exception stay visible: if the third entry lacks "User", the first two are still
                // shown.
                adapter.notifyDataSetChanged();
            }
        }, "Get comments...");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
            jsonObject.put("business_image_id", imageDetails.id);

        } catch (Exception e) {

        }
        task.execute("get_image_comments", jsonObject.toString());

    }

    /**
     * Like getComment, but it reads the "likes" array. Each row has empty comment text and takes
     * its created time and id from BusinessImagesFavourite.
     */
    private void getlikes() {

        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    JSONObject rootOBJ = new JSONObject(result);


                    if (rootOBJ.getString("replyCode").equalsIgnoreCase("success")) {
                        JSONArray array = rootOBJ.getJSONArray("likes");


                        if (array.length() == 0) {

                            refresh.setVisibility(View.VISIBLE);
                            return;

                        } else {


                            refresh.setVisibility(View.GONE);


                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);
                                CommentLike commentlike = new CommentLike(rootOBJ.getString("profile_image"),
                                        "",
                                        object.getJSONObject("BusinessImagesFavourite").getString("created"),
                                        object.getJSONObject("User").getString("firstname") + " " +
                                                object.getJSONObject("User").getString("lastname"),
                                        object.getJSONObject("User").getString("profile_image"),
                                        rootOBJ.getString("current_time"),
                                        object.getJSONObject("BusinessImagesFavourite").getString("id"), "","");
                                commentLike.add(commentlike);
                            }


                        }


                    } else {
                        Config.showAlert(Activity_Comment_like.this, getString(R.string.error), rootOBJ.getString("replyMsg"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Refreshes the list after success, an error reply or an exception, just as in
                // getComment.
                adapter.notifyDataSetChanged();
            }
        }, "Get likes...");

        JSONObject object = new JSONObject();
        try {
            object.put("business_image_id", imageDetails.id);
            object.put("language_id", Config.getLanguageKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        task.execute("get_image_likes", object.toString());

    }

    /**
     * Puts the possibly updated image into the launching intent and always returns RESULT_OK,
     * whether or not anything changed.
     */
    private void onBack() {

        Intent data = getIntent();
        data.putExtra("image", imageDetails);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Sends the system back key through onBack so the result is set the same way as with the
     * toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        onBack();
    }

}
