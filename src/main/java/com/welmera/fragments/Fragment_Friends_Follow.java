/*
 * Shows two paged user lists, fetched from the "following" and "followers" endpoints, with two tab
 * buttons switching which RecyclerView is visible. The isFollowing flag is the shared switch:
 * getFollowingUserData reads it when building a request and again when the reply arrives, so the
 * tab in force at reply time picks the list, adapter and page counters that are updated. Each
 * reply's currentPage and totalPages drive the adapters' load-more callbacks, which step the page
 * and fetch again until the last page. Row callbacks open a profile or the report screen, or send
 * a follow request whose reply removes or updates that row. The fragment also sets which header
 * views of the hosting BaseActivityUsers are shown, and onTextChanged filters rows by username.
 */
package com.welmera.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmera.Activity_Report_Reason;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.FollowersFrndsAdapter;
import com.welmera.adapter.FollowingFrndsAdapter;
import com.welmera.bean.Follow_Fnds_Response;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the tab buttons and for the host activity's back
 * and add buttons. It is also the text watcher and the row-callback target for both adapters.
 */
public class Fragment_Friends_Follow extends Fragment implements View.OnClickListener, TextWatcher, FollowingFrndsAdapter.ViewHolder.IMyViewHolderClicks, FollowersFrndsAdapter.ViewHolder.IMyFollowersFrndsClick {
    /**
     * Holds only the rows parsed from the most recent reply, because each reply clears it first;
     * search filtering works on this list, not on the full tab list.
     */
    ArrayList<Follow_Fnds_Response> searchList;
    RecyclerView recycleFollowing, recycleFollowers;
    TextView txtFollowing, txtFollowers, txtEmpty;
    String languageKey;
    /**
     * Selects the list, adapter, page counters and endpoint for every request and reply; true
     * means the following tab.
     */
    boolean isFollowing;
    /**
     * Set by the two report handlers to tell openReasonsActivity which tab list the position
     * indexes.
     */
    boolean following;
    ArrayList<Follow_Fnds_Response> lstFollowersFrnd = new ArrayList<Follow_Fnds_Response>();

    ArrayList<Follow_Fnds_Response> lstFollowingFrnd = new ArrayList<Follow_Fnds_Response>();
    FollowingFrndsAdapter adapterFollowing;
    FollowersFrndsAdapter adapterFollowers;
    /**
     * Page counters per tab, starting at 1; each reply overwrites them from its currentPage and
     * totalPages, and load-more runs only while current is below total.
     */
    private int following_totalpages = 1;
    private int following_currentpage = 1;
    private int follower_totalpages = 1;
    private int follower_currentpage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_frnd, container, false);
        initializeUi(view);
        return view;
    }

    private void initializeUi(View view) {

        // onCreateView can run again on the same fragment instance, for example when it returns
        // from the back stack, so the counters restart at page 1. The lists are kept here but are
        // cleared by the page-1 load below.
        follower_currentpage = 1;
        following_currentpage = 1;
        follower_totalpages = 1;
        following_totalpages = 1;


        txtFollowers = (TextView) view.findViewById(R.id.btnFollowers);
        searchList = new ArrayList<Follow_Fnds_Response>();
        txtFollowing = (TextView) view.findViewById(R.id.btnFollowing);
        recycleFollowers = (RecyclerView) view.findViewById(R.id.recycleFollowers);
        recycleFollowing = (RecyclerView) view.findViewById(R.id.recycleFollowing);
        recycleFollowing.setHasFixedSize(true);
        recycleFollowing.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterFollowing = new FollowingFrndsAdapter(getActivity(), recycleFollowing, Fragment_Friends_Follow.this);
        adapterFollowing.setData(lstFollowingFrnd);
        recycleFollowing.setAdapter(adapterFollowing);
        // Example: a reply with currentPage 1 and totalPages 3 lets this step to page 2 and fetch;
        // after the page-3 reply, 3 < 3 fails and loading stops. If the reply lacks totalPages,
        // optInt gives 0 and no further page is asked for.
        adapterFollowing.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (following_currentpage < following_totalpages) {
                    recycleFollowing.clearOnChildAttachStateChangeListeners();
                    following_currentpage = following_currentpage + 1;
                    getFollowingUserData();
                }
            }
        });


        recycleFollowers.setHasFixedSize(true);
        recycleFollowers.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterFollowers = new FollowersFrndsAdapter(getActivity(), recycleFollowers, Fragment_Friends_Follow.this);
        recycleFollowers.setAdapter(adapterFollowers);
        // Both load-more handlers call the same fetch, which builds its request from isFollowing
        // rather than from which list scrolled.
        adapterFollowers.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (follower_currentpage < follower_totalpages) {
                    recycleFollowers.clearOnChildAttachStateChangeListeners();
                    follower_currentpage = follower_currentpage + 1;
                    getFollowingUserData();
                }
            }
        });

        recycleFollowing.setVisibility(View.VISIBLE);
        recycleFollowers.setVisibility(View.GONE);
        txtEmpty = (TextView) view.findViewById(R.id.txt_emptyFrnds);
        languageKey = Config.getLanguageKey(getActivity());
        txtFollowing.setOnClickListener(this);
        txtFollowers.setOnClickListener(this);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.setHint(getResources().getString(R.string.search_frnd_text));
        ((BaseActivityUsers) getActivity()).edSearchText.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).userLinear.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((BaseActivityUsers) getActivity()).navigation_title.setText(R.string.friendsTxt);
        ((BaseActivityUsers) getActivity()).imgPencil.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setOnClickListener(this);
        ((BaseActivityUsers) getActivity()).rlProfileImage.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFavroites.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFriends.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgShareIcon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserAdd.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).imgSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserAdd.setOnClickListener(this);
        ((BaseActivityUsers) getActivity()).imgUserDefault.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.VISIBLE);
        // The screen opens on the following tab, so the first fetch below targets the "following"
        // endpoint.
        isFollowing = true;
        // On a fresh instance the list is empty, so the empty text shows until the first reply
        // arrives.
        if (lstFollowingFrnd.isEmpty()) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }
        getFollowingUserData();

    }

    /**
     * Fetches one page for the current tab. Page 1 clears that tab's list so the reply replaces
     * its rows; later pages append to the rows already shown.
     */
    private void getFollowingUserData() {
        if (isFollowing) {
            if (following_currentpage == 1) {
                lstFollowingFrnd.clear();
            }
        } else {
            if (follower_currentpage == 1) {
                lstFollowersFrnd.clear();
            }
        }


        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    // Cleared before parsing, so a null, failed or malformed reply still leaves
                    // the search source empty.
                    searchList.clear();

                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException if replyCode is missing; the catch below
                        // only prints it, so nothing on screen changes.
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                            JSONArray arrFrnds = jsonObject.getJSONArray("friends");
                            // An empty page only hides the list when the tab has no rows at all.
                            // For example, an empty page 2 after ten rows from page 1 keeps those
                            // ten rows visible.
                            if (arrFrnds.length() == 0) {
                                if (isFollowing) {
                                    if (lstFollowingFrnd.isEmpty()) {
                                        txtEmpty.setVisibility(View.VISIBLE);
                                        recycleFollowing.setVisibility(View.GONE);
                                    } else {
                                        txtEmpty.setVisibility(View.GONE);
                                        recycleFollowing.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (lstFollowersFrnd.isEmpty()) {
                                        txtEmpty.setVisibility(View.VISIBLE);
                                        recycleFollowers.setVisibility(View.GONE);
                                    } else {
                                        txtEmpty.setVisibility(View.GONE);
                                        recycleFollowers.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            Follow_Fnds_Response frndsData = null;


                            // Each row is added and the adapter notified one at a time. A missing
                            // key in any row throws JSONException, keeping the rows already added
                            // and dropping the rest of the page.
                            for (int i = 0; i < arrFrnds.length(); i++) {
                                JSONObject objFrnds = arrFrnds.getJSONObject(i);
                                if (isFollowing) {
                                    frndsData = new Follow_Fnds_Response(objFrnds.getString("id"), objFrnds.getString("username"), objFrnds.getString("role_id"), objFrnds.getString("created"), objFrnds.getString("firstname"), objFrnds.getString("profile_image"), objFrnds.getString("lastname"), objFrnds.getInt("is_facebook"), objFrnds.getInt("is_following"), objFrnds.getInt("is_reported"));
                                } else {
                                    // Followers rows get an empty role_id; every other field is
                                    // read the same way as in the following branch.
                                    frndsData = new Follow_Fnds_Response(objFrnds.getString("id"), objFrnds.getString("username"), "", objFrnds.getString("created"), objFrnds.getString("firstname"), objFrnds.getString("profile_image"), objFrnds.getString("lastname"), objFrnds.getInt("is_facebook"), objFrnds.getInt("is_following"), objFrnds.getInt("is_reported"));
                                }
                                if (isFollowing) {
                                    if (frndsData != null) {
                                        lstFollowingFrnd.add(frndsData);
                                    }
                                    if (lstFollowingFrnd.isEmpty()) {
                                        txtEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        txtEmpty.setVisibility(View.GONE);
                                    }
                                    searchList.add(frndsData);
                                    // These read the top-level reply, so every iteration writes
                                    // the same two values; a missing key becomes 0.
                                    following_currentpage = jsonObject.optInt("currentPage");
                                    following_totalpages = jsonObject.optInt("totalPages");


                                    adapterFollowing.notifyDataSetChanged();
                                    adapterFollowing.setLoaded();
                                } else {
                                    lstFollowersFrnd.add(frndsData);
                                    searchList.add(frndsData);
                                    if (lstFollowersFrnd.isEmpty()) {
                                        txtEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        txtEmpty.setVisibility(View.GONE);
                                    }
                                    follower_currentpage = jsonObject.optInt("currentPage");
                                    follower_totalpages = jsonObject.optInt("totalPages");

                                    // The followers adapter first receives its list here, on the
                                    // first non-empty followers reply.
                                    adapterFollowers.setData(lstFollowersFrnd);
                                    adapterFollowers.notifyDataSetChanged();
                                    adapterFollowers.setLoaded();
                                }

                            }
                        } else {
                            // A non-success reply shows the server's replyMsg; getString throws if
                            // replyMsg is absent.
                            Config.showAlert(getActivity(), getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, getResources().getString(R.string.please_wait_));
        // The body carries language_id and the current tab's page as a string; the first execute
        // argument names the endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            if (isFollowing) {
                jsonObject.put("pagenumber", String.valueOf(following_currentpage));
            } else {
                jsonObject.put("pagenumber", String.valueOf(follower_currentpage));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isFollowing) {
            task.execute("following", jsonObject.toString());
        } else {
            task.execute("followers", jsonObject.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // R.id.menuUserAdd is the case that opens the add-friends screen through the host
        // activity.
        switch (view.getId()) {
            case R.id.navigation_back_button:
                getActivity().onBackPressed();
                break;


            case R.id.menuUserAdd:

                ((BaseActivityUsers) getActivity()).addFrndsFragment();

                break;

            case R.id.btnFollowing:
                showFollowingData();
                break;

            case R.id.btnFollowers:
                showFollowersData();
                break;
        }
    }

    /**
     * Switching tabs restarts that tab at page 1 with an empty list and reloads it; the active tab
     * gets the imagegallery_btn background and color_code_13 text.
     */
    private void showFollowingData() {
        isFollowing = true;
        recycleFollowers.setVisibility(View.GONE);
        recycleFollowing.setVisibility(View.VISIBLE);
        txtFollowing.setBackgroundResource(R.drawable.imagegallery_btn);
        txtFollowers.setBackgroundResource(R.drawable.visitors_btn);
        txtFollowing.setText(getResources().getString(R.string.following));
        txtFollowers.setText(getResources().getString(R.string.followers));
        txtFollowing.setTextColor(getResources().getColor(R.color.color_code_13));
        txtFollowers.setTextColor(getResources().getColor(R.color.color_code_14));
        following_currentpage = 1;
        following_totalpages = 1;
        lstFollowingFrnd.clear();
        getFollowingUserData();
    }

    /**
     * Mirror of showFollowingData for the followers tab, with the two button styles swapped.
     */
    private void showFollowersData() {
        isFollowing = false;
        recycleFollowers.setVisibility(View.VISIBLE);
        recycleFollowing.setVisibility(View.GONE);
        txtFollowers.setBackgroundResource(R.drawable.imagegallery_btn);
        txtFollowing.setBackgroundResource(R.drawable.visitors_btn);
        txtFollowing.setText(getResources().getString(R.string.following));
        txtFollowers.setText(getResources().getString(R.string.followers));
        txtFollowing.setTextColor(getResources().getColor(R.color.color_code_14));
        txtFollowers.setTextColor(getResources().getColor(R.color.color_code_13));
        follower_currentpage = 1;
        follower_totalpages = 1;
        lstFollowersFrnd.clear();
        getFollowingUserData();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Filtering replaces the adapter's shown rows with the matches from searchList and scrolls
        // to the top. Because searchList holds only the latest page, earlier pages do not appear
        // in results.
        if (isFollowing) {
            final List<Follow_Fnds_Response> filteredModelList = filter(searchList, charSequence);
            adapterFollowing.animateTo(filteredModelList);
            recycleFollowing.smoothScrollToPosition(0);

            adapterFollowing.notifyDataSetChanged();
        } else {
            final List<Follow_Fnds_Response> filteredModelList = filter(searchList, charSequence);
            adapterFollowers.animateTo(filteredModelList);
            recycleFollowers.smoothScrollToPosition(0);

            adapterFollowers.notifyDataSetChanged();
        }


        // The search field shows a search icon while empty and a close icon once text is typed.
        if (TextUtils.isEmpty(((BaseActivityUsers) getActivity()).edSearchText.getText().toString())) {
            ((BaseActivityUsers) getActivity()).edSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_icon, 0);
        } else {
            ((BaseActivityUsers) getActivity()).edSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_gary, 0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Keeps the rows whose userName contains the typed text, case-sensitively and in their
     * original order. Both branches of the language check apply the same test, and empty text
     * matches every row.
     */
    private List<Follow_Fnds_Response> filter(ArrayList<Follow_Fnds_Response> list, CharSequence charSequence) {
        final List<Follow_Fnds_Response> filteredModelList = new ArrayList<>();
        Log.e("path", "" + languageKey);
        if (languageKey.equalsIgnoreCase("en")) {
            for (Follow_Fnds_Response model : list) {
                final String text = model.userName;
                if (text.contains(charSequence)) {
                    filteredModelList.add(model);
                }
            }
        } else {
            for (Follow_Fnds_Response model : list) {
                final String text = model.userName;
                if (text.contains(charSequence)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Position indexes the following list; the id is passed to the host's profile screen along
     * with true and an empty string.
     */
    @Override
    public void onView(int position, View v) {
        ((BaseActivityUsers) getActivity()).addProfileFragmnt(lstFollowingFrnd.get(position).id, true, "");
    }

    /**
     * Same as onView but indexes the followers list.
     */
    @Override
    public void onWholeCell(int position, View v) {
        ((BaseActivityUsers) getActivity()).addProfileFragmnt(lstFollowersFrnd.get(position).id, true, "");
    }

    /**
     * onUserFollow, onUserUnFollow and onFollowIconClick all route to the same request.
     */
    @Override
    public void onUserFollow(int position) {
        getUserFollowUnfollow(position);
    }

    @Override
    public void onUserUnFollow(int position) {
        getUserFollowUnfollow(position);
    }

    /**
     * This report callback indexes the followers list, the one below indexes the following list.
     */
    @Override
    public void onUserReportClick(int position) {
        following = false;
        openReasonsActivity(position,following);
    }

    @Override
    public void onFollowIconClick(int position) {
        getUserFollowUnfollow(position);
    }

    @Override
    public void onReportClick(int position) {
        following = true;
        openReasonsActivity(position,following);
    }

    /**
     * Follow, unfollow and onFollowIconClick all send this same request with action "1". The position must
     * still index the current tab's list when the reply arrives, because it is reused there.
     */
    private void getUserFollowUnfollow(final int position) {
        // The row is looked up again by position when the reply arrives. On success in the
        // following tab the row is removed; in the followers tab its isFollow becomes 1 or 0 from
        // the reply's isFollow boolean.
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                // A null response changes nothing and shows no alert.
                if (response == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        if (isFollowing) {
                            lstFollowingFrnd.remove(position);
                            adapterFollowing.notifyDataSetChanged();
                        } else {
                            if (jsonObject.getBoolean("isFollow")) {
                                lstFollowersFrnd.get(position).isFollow = 1;
                            } else {
                                lstFollowersFrnd.get(position).isFollow = 0;
                            }
                            adapterFollowers.notifyDataSetChanged();
                        }
                    } else {
                        Config.showAlert(getActivity(), getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getResources().getString(R.string.please_wait_));
        // user_id is read from the current tab's list when the request is built.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            if (isFollowing) {
                jsonObject.put("user_id", lstFollowingFrnd.get(position).id);
            } else {
                jsonObject.put("user_id", lstFollowersFrnd.get(position).id);
            }
            jsonObject.put("action", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("user_status_follow_unfollow", jsonObject.toString());
    }


    /**
     * Opens the report screen with type "user", passing the chosen row's user id under the
     * "imageId" extra.
     */
    private void openReasonsActivity(int position, boolean following) {
        Intent i = new Intent(getActivity(), Activity_Report_Reason.class);
        i.putExtra("type", "user");
        if (following) {
            i.putExtra("imageId", lstFollowingFrnd.get(position).id);
        } else {
            i.putExtra("imageId", lstFollowersFrnd.get(position).id);
        }
        startActivity(i);
    }

}
