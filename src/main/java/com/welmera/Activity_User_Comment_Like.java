/*
 * Shows the comments or the likes of one business image and lets the user post a comment, either
 * as plain text or with tagged friends. onCreate reads the launch extras. initView picks the plain
 * box or the tagging box by isBusiness, and setactionbar uses pageName to choose comments or likes
 * mode and start the first fetch. Each request runs in an asynchronous task whose callback fills a
 * list shared with a RecyclerView adapter and then notifies that adapter. Tagged friends are
 * tracked in two parallel lists, which CreateReplaceArray and textWithTagMarkers turn into the
 * payload for postTaggedComment. Going back returns RESULT_OK with the possibly updated
 * imageDetails.
 */
package com.welmera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.RestClient.VUBaseAsyncTask;
import com.welmera.RestClient.VUIBaseAsyncTask;
import com.welmera.adapter.CommentlistAdapter;
import com.welmera.adapter.UserLikeAdapter;
import com.welmera.bean.CommentLike;
import com.welmera.bean.Follow_Fnds_Response;
import com.welmera.bean.ImageDetailResponse;
import com.welmera.bean.UsersLikeResponse;
import com.welmera.util.Config;
import com.welmera.util.ContactsCompletionView;
import com.welmera.util.RestClientAsykTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the send and back buttons, as the token listener of the
 * tagging box, and as the username-click handler of the comment adapter.
 */
public class Activity_User_Comment_Like extends ActionBarActivity implements View.OnClickListener, TokenCompleteTextView.TokenListener<Follow_Fnds_Response>, CommentlistAdapter.UserNameClick {
    TextView txtSend;
    EmojiconEditText edCommentTxt;
    TextView navigation_title;
    ImageView imgBackButton, imgMenuIcon;
    RecyclerView commentList;
    String businessId;
    private RecyclerView.LayoutManager mLayoutManager;
    private CommentlistAdapter adapter;
    LinearLayout linearPostComment;
    private ImageLoader mLoader;
    ImageDetailResponse imageDetails;
    int pageName;
    String image_id;
    UserLikeAdapter likeAdpter;
    TextView refresh;
    /**
     * Backing list of likeAdpter; getImageLikes refills it in place, so the adapter keeps the same
     * reference.
     */
    ArrayList<UsersLikeResponse> arrUserLikeData = new ArrayList<UsersLikeResponse>();
    /**
     * Backing list of the comment adapter; a fetch clears and refills it, and each successful post
     * appends one entry.
     */
    private ArrayList<CommentLike> commentLike = new ArrayList<>();
    /**
     * Friends returned by getFollowingUserData; this is the source list of the filtered
     * autocomplete adapter.
     */
    private ArrayList<Follow_Fnds_Response> followFrndsList = new ArrayList<Follow_Fnds_Response>();
    /**
     * Ids of the friends currently tagged, kept index-aligned with arrUserName so that
     * CreateReplaceArray can pair entry i of each list.
     */
    private ArrayList<String> taggedFrndsListIds = new ArrayList<>();
    /**
     * Every fetched friend id, handed to the tagging box in initializeAdapter.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> arrUserName = new ArrayList<>();
    ArrayAdapter<Follow_Fnds_Response> mAdapter;
    private ContactsCompletionView txtComment;
    /**
     * Opaque string from the launch intent, passed back unchanged in the result.
     */
    String position;
    /**
     * False when the extra is absent; true selects the plain emoji comment box, false selects the
     * friend-tagging box.
     */
    boolean isBusiness;
    /**
     * Set by setactionbar; true in likes mode, which stops onResume from reloading comments.
     */
    boolean isLike;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // imageDetails must be present, because every request reads its imageId and the result
        // hands it back.
        imageDetails = getIntent().getParcelableExtra("image");

        position = getIntent().getStringExtra("position");
        // Defaults to 1, the comments mode; setactionbar maps each value to a mode.
        pageName = getIntent().getIntExtra("pagename", 1);
        mLoader = ImageLoader.getInstance();

        // businessId is read only for the tagging mode, where postTaggedComment sends it as
        // business_id.
        if (getIntent().hasExtra("isBusiness")) {
            isBusiness = getIntent().getBooleanExtra("isBusiness", false);
            if (!isBusiness)
                businessId = getIntent().getStringExtra("businessId");
        }


        // initView must run after isBusiness is set, since it picks the visible comment box from
        // it. It must also run before setactionbar, which uses the list, the adapter and the
        // comment box root that initView finds.
        initView();
        if (!isBusiness) {
            // The taggable friend list is loaded only in the non-business mode; the autocomplete
            // adapter is attached once that list arrives.
            getFollowingUserData();
        }
        setactionbar();
    }

    /**
     * Finds the views, shows exactly one of the two comment inputs and attaches the comment
     * adapter; the likes adapter is created here but attached only if setactionbar enters likes
     * mode.
     */
    private void initView() {
        txtSend = (TextView) findViewById(R.id.activity_comment_tv_comment_submit);
        edCommentTxt = (EmojiconEditText) findViewById(R.id.activity_comment_et_comment);
        txtComment = (ContactsCompletionView) findViewById(R.id.txtCommentCompletion);
        if (!isBusiness) {
            edCommentTxt.setVisibility(View.GONE);
        } else {
            edCommentTxt.setVisibility(View.VISIBLE);
        }
        if (!isBusiness) {
            txtComment.setVisibility(View.VISIBLE);
        } else {
            txtComment.setVisibility(View.GONE);
        }

        commentList = (RecyclerView) findViewById(R.id.activity_comment_comments_list);
        refresh = (TextView) findViewById(R.id.activity_comment_tv_refresh);

        mLayoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(mLayoutManager);
        adapter = new CommentlistAdapter(this, commentLike, isBusiness);
        commentList.scrollToPosition(adapter.getItemCount() - 1);

        linearPostComment = (LinearLayout) findViewById(R.id.activity_comment_box_root);

        commentList.setAdapter(adapter);
        txtSend.setOnClickListener(this);
        // Routes username taps in comment rows to onUsernameClick.
        adapter.setImageClick(this);


        likeAdpter = new UserLikeAdapter(this, arrUserLikeData);
    }

    /**
     * Installs the custom action bar and, along the way, chooses the screen mode and starts the
     * first data request.
     */
    private void setactionbar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        actionBar.setCustomView(view);
        // The custom view's parent is the support Toolbar; zeroing its insets lets the custom view
        // span the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);


        RelativeLayout userImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);

        imgMenuIcon = (ImageView) view.findViewById(R.id.menuicon);
        imgMenuIcon.setVisibility(View.GONE);

        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);

        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // pageName 2 is the likes mode: it hides the post box, swaps the list to likeAdpter and
        // loads likes. Values 1, 3, 4 and 5 all show comments with the post box. Any other value
        // sets no title and starts no fetch here, which leaves onResume to load the comments.
        switch (pageName) {

            case 1:
                navigation_title.setText(getString(R.string.comments));
                linearPostComment.setVisibility(View.VISIBLE);
                isLike = false;
                getCommentDataFromServer();

                break;
            case 2:
                isLike = true;
                navigation_title.setText(getString(R.string.likes));
                linearPostComment.setVisibility(View.GONE);
                commentList.setAdapter(likeAdpter);
                getImageLikes();
                break;
            case 3:
                isLike = false;
                navigation_title.setText(getString(R.string.comments));
                linearPostComment.setVisibility(View.VISIBLE);
                getCommentDataFromServer();
                break;
            case 4:
                isLike = false;
                navigation_title.setText(getString(R.string.comments));
                linearPostComment.setVisibility(View.VISIBLE);
                getCommentDataFromServer();
                break;
            case 5:
                isLike = false;
                navigation_title.setText(getString(R.string.comments));
                linearPostComment.setVisibility(View.VISIBLE);
                getCommentDataFromServer();
                break;
        }

        imgBackButton = (ImageView) view.findViewById(R.id.navigation_back_button);
        // For an Arabic language key the back arrow is turned 180 degrees, so it points the other
        // way in right-to-left layouts.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            imgBackButton.setRotation(180);
        }
        imgBackButton.setVisibility(View.VISIBLE);

        imgBackButton.setOnClickListener(this);

    }

    /**
     * Handles the back arrow and the send button; send goes to the plain post or the tagged post
     * depending on isBusiness.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                onBackPressed();
                break;

            case R.id.activity_comment_tv_comment_submit:
                if (isBusiness) {
                    setCommentToTheServer();
                } else {
                    // Both strings come from the same token state: the replace array from the
                    // tagged lists, and the comment text with each comma turned into a
                    // placeholder.
                    String replaceArray = CreateReplaceArray();
                    String comment = textWithTagMarkers();
                    postTaggedComment(comment,replaceArray);
                }
                break;
        }
    }


    /**
     * Posts the plain comment from the emoji box; a blank or whitespace-only text sends nothing.
     */
    public void setCommentToTheServer() {
        if (!edCommentTxt.getText().toString().trim().isEmpty()) {
            RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
                @Override
                public void onComplete(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("replyCode").equalsIgnoreCase("success")) {
                            edCommentTxt.setText("");
                            // The new row is built from the nested BusinessImagesComment and User
                            // objects of comment_details, with the name joined as first name, a
                            // space and last name. A missing key throws, and the catch only prints
                            // it, so the row is not added.
                            CommentLike commentlike = new CommentLike("", json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("comment"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("created"), json.getJSONObject("comment_details").getJSONObject("User").getString("firstname") + " " + json.getJSONObject("comment_details").getJSONObject("User").getString("lastname"), json.getJSONObject("comment_details").getJSONObject("User").getString("profile_image"), json.getString("current_time"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("id"), "", "");

                            commentLike.add(commentlike);
                            commentList.scrollToPosition(commentLike.size() - 1);
                            adapter.notifyDataSetChanged();
                            // Updating imageDetails lets onBackToFragment hand the new comment
                            // flag and count back to the caller.
                            imageDetails.isComment = "1";
                            imageDetails.totalComment = json.getString("comment_count");
                            // Hides the empty-list text, which getCommentDataFromServer shows when
                            // there were no comments before this one.
                            if (refresh.getVisibility() == View.VISIBLE) {

                                refresh.setVisibility(View.GONE);
                            }

                        } else {
                            Config.showAlert(Activity_User_Comment_Like.this, getString(R.string.error), json.getString("replyMsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "Post comment...");
            JSONObject json = new JSONObject();
            try {
                json.put("business_image_id", imageDetails.imageId);
                json.put("comment_id", "0");
                // The comment is URL-encoded with the platform default charset before it goes into
                // the JSON payload, alongside comment_id 0.
                json.put("comment", URLEncoder.encode(edCommentTxt.getText().toString()));
                json.put("language_id", Config.getLanguageKey(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first argument is the service name and the second is the JSON body.
            task.execute("business_image_post_comment", json.toString());
        }
    }

    /**
     * Reloads all comments of the image from the server and replaces the list contents.
     */
    public void getCommentDataFromServer() {
        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("replyCode").equalsIgnoreCase("success")) {
                        // Clearing only on success keeps the old rows when the server replies with
                        // an error.
                        commentLike.clear();
                        JSONArray jsonArray = json.getJSONArray("comment_details");
                        // With no comments, this shows the refresh text, refreshes the emptied
                        // list and returns early.
                        if (jsonArray.length() == 0) {
                            refresh.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        refresh.setVisibility(View.GONE);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            // profile_image and current_time come from the top level of the reply
                            // and are shared by every row; all other fields come from the
                            // element's BusinessImagesComment and User objects.
                            CommentLike commentlike = new CommentLike(json.getString("profile_image"), obj.getJSONObject("BusinessImagesComment").getString("comment"), obj.getJSONObject("BusinessImagesComment").getString("created"), obj.getJSONObject("User").getString("firstname") + " " + obj.getJSONObject("User").getString("lastname"), obj.getJSONObject("User").getString("profile_image"), json.getString("current_time"), obj.getJSONObject("BusinessImagesComment").getString("id"), obj.getJSONObject("BusinessImagesComment").getString("comment"), obj.getJSONObject("BusinessImagesComment").getString("replace_array"));
                            commentLike.add(commentlike);
                        }
                    } else {
                        Config.showAlert(Activity_User_Comment_Like.this, getString(R.string.error), json.getString("replyMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parse error partway through the loop leaves the rows parsed so far in the
                // list, and this notify still shows them.
                adapter.notifyDataSetChanged();
            }
        }, "Get comments...");
        // Errors while building the request body are ignored, so the request still goes out with
        // whatever keys were set.
        JSONObject json = new JSONObject();
        try {
            json.put("language_id", Config.getLanguageKey(this));
            json.put("business_image_id", imageDetails.imageId);
        } catch (Exception e) {
        }
        task.execute("get_image_comments", json.toString());
    }


    /**
     * Hands back imageDetails, with any comment flag and count updated by a post, together with
     * the unchanged position. It reuses the launch intent as the result intent.
     */
    public void onBackToFragment() {
        Intent i = getIntent();
        i.putExtra("image", imageDetails);
        i.putExtra("position", position);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Back always ends the screen through onBackToFragment, so going back yields RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        onBackToFragment();
    }


    /**
     * Loads the users who liked the image into arrUserLikeData; only page 1 is requested.
     */
    public void getImageLikes() {
        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {

            @Override
            public void onComplete(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        arrUserLikeData.clear();
                        JSONArray userLikeArray = jsonObject
                                .getJSONArray("image_favourites_users");
                        for (int i = 0; i < userLikeArray.length(); i++) {
                            JSONObject likeObj = userLikeArray.getJSONObject(i);

                            // current_time from the reply's top level goes into every row, next to
                            // each user's own favourited_time.
                            UsersLikeResponse likeList = new UsersLikeResponse(likeObj.getString("id"), likeObj.getString("firstname"), likeObj.getString("lastname"), likeObj.getString("profile_image"), likeObj.getString("favourited_time"), jsonObject.getString("current_time"));
                            arrUserLikeData.add(likeList);

                        }

                        // With no likes the list is hidden and the refresh text shown instead; for
                        // example, an empty image_favourites_users array gives size 0 and takes
                        // the second branch.
                        if (arrUserLikeData.size() > 0) {

                            refresh.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);
                        } else {

                            refresh.setVisibility(View.VISIBLE);

                            commentList.setVisibility(View.GONE);
                        }

                    } else {
                        Config.showAlert(Activity_User_Comment_Like.this, getString(R.string.error), jsonObject.getString("replyMsg"));
                    }

                } catch (JSONException e) {
                    // Only JSON errors are caught here; the adapter is notified afterwards either
                    // way.
                    e.printStackTrace();
                }

                likeAdpter.notifyDataSetChanged();
            }

        }, "Getting Likes...");

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("language_id", Config.getLanguageKey(this));
            jsonObject.put("pagenumber", "1");
            jsonObject.put("business_image_id", imageDetails.imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        task.execute("image_favourited_user_list",
                jsonObject.toString());
    }

    /**
     * Fetches the friends that can be tagged; the autocomplete adapter is built only after a
     * successful reply.
     */
    private void getFollowingUserData() {
        RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {

            @Override
            public void onComplete(String response) {

                try {
                    followFrndsList.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        JSONArray arrFrnds = jsonObject.getJSONArray("friends");
                        for (int i = 0; i < arrFrnds.length(); i++) {
                            JSONObject objFrnds = arrFrnds.getJSONObject(i);
                            // optString and optInt yield an empty string or 0 for a missing field
                            // instead of throwing, so a partial friend entry is still added.
                            Follow_Fnds_Response frndsData = new Follow_Fnds_Response(objFrnds.optString("id"), objFrnds.optString("username"), objFrnds.optString("role_id"), objFrnds.optString("created"), objFrnds.optString("firstname"), objFrnds.optString("profile_image"), objFrnds.optString("lastname"), objFrnds.optInt("is_facebook"), 0, 0);
                            followFrndsList.add(frndsData);
                            ids.add(objFrnds.optString("id"));
                        }
                        // The tagging box gets its adapter only here, so before a successful reply
                        // it offers no suggestions.
                        initializeAdapter();
                    } else {
                        Config.showAlert(Activity_User_Comment_Like.this, getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }

                } catch (JSONException e) {
                    Log.d("ActivityUploadActivity", e.toString());
                }
            }

        }, "Get Following Frnds..");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(this));
        } catch (JSONException e) {
            Log.d("ActivityUploadActivity", e.toString());
        }

        task.execute("following_tag", jsonObject.toString());
    }

    /**
     * Builds the filtering dropdown over followFrndsList and configures the tagging box; it relies
     * on followFrndsList and ids already being filled.
     */
    private void initializeAdapter() {

        mAdapter = new FilteredArrayAdapter<Follow_Fnds_Response>(this, R.layout.row_layout, followFrndsList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows are recycled: a new row is inflated only when the list view offers none to
                // reuse.
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.row_layout, parent, false);
                }

                ImageView mFrndImg = (ImageView) convertView
                        .findViewById(R.id.img_tag_user_pic);
                TextView mFrndNameTxt = (TextView) convertView
                        .findViewById(R.id.txt_name);
                ImageView fbFrnds = (ImageView) convertView
                        .findViewById(R.id.imgFb);

                Follow_Fnds_Response item = getItem(position);
                mLoader.displayImage(item.profile_image, mFrndImg);
                mFrndNameTxt.setText(item.firstName + " " + item.lastName);


                // The Facebook badge shows for any is_facebook value other than 0.
                if (item.is_Facebook == 0) {
                    fbFrnds.setVisibility(View.GONE);
                } else {
                    fbFrnds.setVisibility(View.VISIBLE);
                }
                return convertView;
            }

            // Decides which friends the dropdown offers for the typed mask. A friend who is
            // already tagged is dropped. Otherwise the friend stays if the lowercase first name
            // plus last name, with no space between, or the id starts with the lowercased mask.
            // For Sam Lee, mask SamL becomes saml and matches samlee, while "sam l" does not.
            @Override
            protected boolean keepObject(Follow_Fnds_Response item, String mask) {
                mask = mask.toLowerCase();
                return !taggedFrndsListIds.contains(item.id) && ((item.firstName.toLowerCase() + item.lastName.toLowerCase()).startsWith(mask) || item.id.startsWith(mask));
            }
        };

        // Caps the tagging box at 90 characters.
        int maxLength = 90;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        txtComment.setFilters(fArray);


        txtComment.setIds(ids);
        txtComment.setAdapter(mAdapter);
        txtComment.setTokenListener(this);
        txtComment.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // Duplicates are refused, so a friend can be tagged only once per comment.
        txtComment.allowDuplicates(false);
    }


    /**
     * Records the tag at the end of both parallel lists, so their indexes stay paired.
     */
    @Override
    public void onTokenAdded(Follow_Fnds_Response follow_fnds_response) {
        taggedFrndsListIds.add(follow_fnds_response.id);
        arrUserName.add(follow_fnds_response.firstName + " " + follow_fnds_response.lastName);
    }

    @Override
    public void onTokenRemoved(Follow_Fnds_Response follow_fnds_response) {
        // Removes the first matching id and the first matching full name; remove with an object
        // argument matches by equality, not by position.
        taggedFrndsListIds.remove(follow_fnds_response.id);
        arrUserName.remove(follow_fnds_response.firstName + " " + follow_fnds_response.lastName);
    }

    /**
     * Builds the JSON text of the tags by hand as objects with id and name, pairing entry i of
     * taggedFrndsListIds with entry i of arrUserName. With ids 12 and 40 and names Ana Ruiz and Bo
     * Li, the result is [{"id":"12","name":"Ana Ruiz"},{"id":"40","name":"Bo Li"}]; with no tags
     * it is [].
     */
    public String CreateReplaceArray() {
        StringBuilder myString = new StringBuilder();
        myString.append("[");
        for (int i = 0; i < taggedFrndsListIds.size(); i++) {
            if (i != 0)
                myString.append(",");
            myString.append("{");
            myString.append("\"id\"");
            myString.append(":");
            myString.append("\"");
            myString.append(taggedFrndsListIds.get(i));
            myString.append("\"");
            myString.append(",");
            myString.append("\"name\"");
            myString.append(":");
            myString.append("\"");
            myString.append(arrUserName.get(i));
            myString.append("\"");
            myString.append("}");

        }
        myString.append("]");
        Log.e("my replace", "" + myString.toString());
        return myString.toString();
    }

    /**
     * Turns the tagging box text into the comment body for the tag endpoint, with placeholders
     * where the commas were and the rest Java-escaped.
     */
    private String textWithTagMarkers() {
        String resultString = "";
        try {
            StringBuilder myString = new StringBuilder(txtComment.getText().toString());
            int j = 0;
            // Each comma left by a tagged token becomes a mention placeholder
            for (int i = -1; (i = myString.indexOf(",", i + 1)) != -1; j++) {
                // For "Ana, nice" the loop yields "Ana@[replace] nice"; the next search starts
                // just after the replaced index, and the placeholder contains no comma, so it is
                // never matched again.
                myString.replace(i, i + 1, "@[replace]");
            }

            // No commas remain after the loop, so split returns one piece holding the whole text,
            // or a single empty piece for empty text.
            String[] result = myString.toString().split(",");
            StringBuilder modSb = new StringBuilder();
            for (int x = 0; x < result.length; x++) {
                if (result[x] != null) {
                    if (!result[x].equals("@[replace]")) {
                        // escapeJava turns quotes, backslashes, control characters and characters
                        // beyond ASCII, such as emoji, into Java escape sequences; a piece is left
                        // alone only when it is exactly the placeholder.
                        result[x] = StringEscapeUtils.escapeJava(result[x]);
                    }
                    modSb.append(result[x]);
                }
            }
            resultString = modSb.toString();
        } catch (Exception e) {
            // On any failure the method returns an empty string.
            Log.e(Activity_User_Comment_Like.class.getName(), e.toString());
        }
        Log.e("myString", "" + resultString);
        return resultString;

    }

    /**
     * Posts a tagged comment through RestClientAsykTask, with replace_array sent as a JSON array;
     * nothing is sent when the tagging box is blank.
     */
    public void setCommentTagging(String replaceArray, String comment) {
        if (!txtComment.getText().toString().trim().isEmpty()) {
            RestClientAsykTask task = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {
                @Override
                public void onComplete(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("replyCode").equalsIgnoreCase("success")) {
                            txtComment.setText("");
                            CommentLike commentlike = new CommentLike("", json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("comment"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("created"), json.getJSONObject("comment_details").getJSONObject("User").getString("firstname") + " " + json.getJSONObject("comment_details").getJSONObject("User").getString("lastname"), json.getJSONObject("comment_details").getJSONObject("User").getString("profile_image"), json.getString("current_time"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("id"), "", "");

                            commentLike.add(commentlike);
                            commentList.scrollToPosition(commentLike.size() - 1);
                            adapter.notifyDataSetChanged();
                            // Same bookkeeping as the plain post, so the launching screen receives
                            // the new flag and count.
                            imageDetails.isComment = "1";
                            imageDetails.totalComment = json.getString("comment_count");


                            if (refresh.getVisibility() == View.VISIBLE) {
                                refresh.setVisibility(View.GONE);
                            }


                        } else {
                            Config.showAlert(Activity_User_Comment_Like.this, getString(R.string.error), json.getString("replyMsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "Post comment...");
            JSONObject json = new JSONObject();
            try {
                json.put("business_image_id", imageDetails.imageId);
                json.put("business_id", businessId);
                // new JSONArray throws on malformed text; the catch only prints it, and the
                // request still goes out without the keys that follow.
                json.put("replace_array", new JSONArray(replaceArray));
                json.put("comment", (comment.trim()));
                json.put("language_id", Config.getLanguageKey(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            task.execute("business_image_post_comment_tag", json.toString());
        }
    }

    /**
     * Sends the tagged comment as a form-encoded POST to the tag endpoint, with the session token
     * in a header, and on success appends the server's copy of the comment.
     */
    public void postTaggedComment(String comment, String replaceArray) {
        try {
            // Uri.encode leaves @, [ and ] as they are, so each @[replace] placeholder reaches the
            // server literally, while spaces and other characters are percent-encoded. The replace
            // array is parsed while the arguments are built, so invalid JSON throws before the
            // task exists and nothing is sent.
            new VUBaseAsyncTask(this, null, true, Config.getServerHost(this, "https://api.example") + "/mobile/business_image_post_comment_tag", "POST",
                    new String[]{"language_id", "comment", "replace_array", "business_id", "business_image_id"
                    },
                    new String[]{
                            Config.getLanguageKey(this), Uri.encode(comment.trim(), "@[]"), new JSONArray(replaceArray).toString(), businessId, imageDetails.imageId},
                    new BasicHeader[]{
                            new BasicHeader("token", Config
                                    .getToken(getApplicationContext())),
                            new BasicHeader("Content-Type",
                                    "application/x-www-form-urlencoded"),
                            new BasicHeader("Accept",
                                    "application/x-www-form-urlencoded")},
                    new VUIBaseAsyncTask() {
                        @Override
                        public void onTaskCompleted(int success, JSONObject json) {
                            // The tag lists and the box are cleared only when success is 1, so a
                            // failed post keeps the tags for another try.
                            if (success == 1) {
                                taggedFrndsListIds.clear();
                                arrUserName.clear();
                                txtComment.setText("");
                                txtComment.setClear();
                                try {
                                    // Unlike the plain post, this row fills the last two fields
                                    // with the reply's comment and replace_array, as
                                    // getCommentDataFromServer does.
                                    CommentLike commentlike = new CommentLike("", json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("comment"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("created"), json.getJSONObject("comment_details").getJSONObject("User").getString("firstname") + " " + json.getJSONObject("comment_details").getJSONObject("User").getString("lastname"), json.getJSONObject("comment_details").getJSONObject("User").getString("profile_image"), json.getString("current_time"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("id"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("comment"), json.getJSONObject("comment_details").getJSONObject("BusinessImagesComment").getString("replace_array"));

                                    commentLike.add(commentlike);
                                    commentList.scrollToPosition(commentLike.size() - 1);
                                    adapter.notifyDataSetChanged();
                                    imageDetails.isComment = "1";
                                    imageDetails.totalComment = json.getString("comment_count");
                                    if (refresh.getVisibility() == View.VISIBLE) {
                                        refresh.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                try {
                                    Config.showAlert(Activity_User_Comment_Like.this,
                                            getString(R.string.error), json.getString("replyMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tapped user's profile in BaseActivityUsers and names this screen as the caller.
     */
    @Override
    public void onUsernameClick(String userId, View v) {
        Intent intent = new Intent(this, BaseActivityUsers.class);
        intent.putExtra("classname", "Activity_User_Comment_Like");
        intent.putExtra("userProfile", true);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    /**
     * Runs after onCreate as well, so a comments mode requests comments both from setactionbar and
     * here. It also reloads them when the user comes back, for example from a profile opened by
     * onUsernameClick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isLike)
            getCommentDataFromServer();
    }
}
