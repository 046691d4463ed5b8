/*
 * Loads the user's notifications from the "notifications" service page by page and shows them in a
 * RecyclerView, with an empty-state label when none arrive. The fragment and its
 * NotificationAdapter share one list, lstNotification, and two page counters. The adapter's
 * load-more callback advances the page and fetches again, while page 1 clears the list first. Taps
 * on a row open a profile or business screen in the host BaseActivityUsers, and results from the
 * image detail screen write like and comment state back into the list. All posted system
 * notifications are cancelled when the view is created and on refresh.
 */
package com.welmera.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmera.ActivityImageDetail;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.NotificationAdapter;
import com.welmera.bean.ImageDetailResponse;
import com.welmera.bean.NotificationResponse;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three adapter callback interfaces are served by this fragment, which registers itself with
 * the adapter in initView.
 */
public class Fragment_Notification extends Fragment implements NotificationAdapter.ViewHolder.onItemClick, NotificationAdapter.onclickListner, NotificationAdapter.onBusinessNameClick {

    private RecyclerView recycleNotification;

    private TextView txtEmptyView;

    ArrayList<ImageDetailResponse> arrListData = new ArrayList<>();
    /**
     * The adapter is given this same list instance through setData, so adding or clearing entries
     * here followed by notifyDataSetChanged is how the screen updates.
     */
    private ArrayList<NotificationResponse> lstNotification = new ArrayList<NotificationResponse>();
    private NotificationAdapter adapter;
    /**
     * Both counters start at 1 and are overwritten by the server's totalPages and currentPage
     * after each successful reply; load-more only fetches while the current page is below the
     * total.
     */
    private int not_totalpages = 1;
    private int not_currentpage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_notification, container, false);

        Log.e("deviceID", "" + Config.getDeviceId(getActivity()));

        // The adapter and the empty-view label must exist before the first request, because the
        // network callback uses both.
        initView(view);
        getNotificationDetail();

        // Opening the screen dismisses every notification still shown in the status bar.
        clearNotification();
        return view;
    }

    private void initView(View view) {

        txtEmptyView = (TextView) view.findViewById(R.id.txt_no_notitem);

        recycleNotification = (RecyclerView) view.findViewById(R.id.recycleNotification);
        // The adapter is built with this fragment and the RecyclerView before its data, listeners
        // and load-more hook are attached.
        recycleNotification.setHasFixedSize(true);
        recycleNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NotificationAdapter(getActivity(), this, recycleNotification);
        adapter.setData(lstNotification);
        recycleNotification.setAdapter(adapter);
        // For example, with currentPage 1 and totalPages 3 this requests page 2, and at page 3 of
        // 3 it does nothing.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (not_currentpage < not_totalpages) {
                    recycleNotification.clearOnChildAttachStateChangeListeners();
                    not_currentpage = not_currentpage + 1;
                    getNotificationDetail();
                }
            }
        });


        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((BaseActivityUsers) getActivity()).navigation_title.setText(getResources().getString(R.string.Notifications));
        ((BaseActivityUsers) getActivity()).userLinear.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).txtNotificationCount.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileImage.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFavroites.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFriends.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).rlImageLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgShareIcon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgPencil.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).imgUserAdd.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserDefault.setVisibility(View.GONE);


        // Registers this fragment for the adapter's name and business-name click callbacks,
        // handled by OnItemClick and onBusinessNameClick below.
        adapter.setlistner(this);
        adapter.setNameCLickListner(this);
    }


    /**
     * Requests the page held in not_currentpage and parses the reply asynchronously. Page 1
     * empties the list first, so a refresh replaces the rows and later pages are appended.
     */
    private void getNotificationDetail() {

        if (not_currentpage == 1) {
            lstNotification.clear();
        }
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            public void onComplete(String result) {

                try {
                    // An empty or null reply is ignored, and the list and empty label stay as they
                    // were.
                    if (!TextUtils.isEmpty(result)) {

                        JSONObject jobj = new JSONObject(result);

                        // The reply code is compared case-insensitively, and any other code shows
                        // the server's replyMsg in an alert.
                        if (jobj.getString("replyCode")
                                .equalsIgnoreCase(
                                        "success")) {
                            JSONArray jaNotication = jobj
                                    .getJSONArray("notifications");
                            JSONObject joNotification, joImage;
                            for (int i = 0; i < jaNotication.length(); i++) {
                                joNotification = jaNotication
                                        .getJSONObject(i);
                                // A missing BusinessImage object or required string throws
                                // JSONException, which ends parsing at the catch below; entries
                                // added before that point stay in the list.
                                joImage = joNotification
                                        .getJSONObject("BusinessImage");


                                // Every image field is optional and stays an empty string when its
                                // key is absent.
                                String business_imagename = "", business_like = "",
                                        business_comment = "", business_total_comment = "", business_total_like = "", business_caption = "", business_replacearray = "";

                                if (joImage.has("imagename")) {
                                    business_imagename = joImage.getString("imagename");
                                }
                                if (joImage.has("isLike")) {
                                    business_like = joImage.getString("isLike");
                                }
                                if (joImage.has("isComment")) {
                                    business_comment = joImage.getString("isComment");
                                }
                                if (joImage.has("totalComment")) {
                                    business_total_comment = joImage.getString("totalComment");
                                }
                                if (joImage.has("totalLike")) {
                                    business_total_like = joImage.getString("totalLike");
                                }
                                if (joImage.has("caption")) {
                                    business_caption = joImage.getString("caption");
                                }

                                if (joImage.has("replace_array")) {
                                    business_replacearray = joImage.getString("replace_array");
                                }

                                // The image path comes from the top level of the reply, so every
                                // entry on a page shares the same path.
                                NotificationResponse notificationsData = new NotificationResponse(
                                        joNotification.getString("profile_image"),
                                        joNotification.getString("push_message"),
                                        business_imagename,
                                        business_like,
                                        business_comment,
                                        business_total_comment,
                                        business_total_like,
                                        jobj.getString("businesses_imagepath"),
                                        joNotification.getString("image_id"),
                                        business_caption,
                                        business_replacearray,
                                        joNotification.getString("logged_user_id"),
                                        joNotification.getString("logged_user_fname_lname")
                                        , joNotification.getString("business_id")
                                        , joNotification.getString("business_name")
                                );

                                lstNotification.add(notificationsData);

                            }
                            // optInt yields 0 when a key is absent, and then 0 < 0 makes the
                            // load-more check fail, so no further pages are requested.
                            not_totalpages = jobj.optInt("totalPages");
                            not_currentpage = jobj.optInt("currentPage");
                            adapter.notifyDataSetChanged();
                            // Called only after a successful page, after the adapter has been told
                            // the data changed.
                            adapter.setLoaded();

                            // The empty label depends on the whole accumulated list, not on this
                            // page, so it shows only when no page has produced any entries.
                            if (lstNotification.isEmpty()) {
                                txtEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                txtEmptyView.setVisibility(View.GONE);
                            }


                        } else {
                            Config.showAlert(
                                    getActivity(),
                                    getResources().getString(R.string.error),
                                    jobj.getString("replyMsg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, getResources().getString(R.string.please_wait_));

        // The request body carries the language key and the page number, sent as a string.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("language_id", Config.getLanguageKey(getActivity()));
            jobj.put("pagenumber", String.valueOf(not_currentpage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first argument names the service and the second is the JSON body built above.
        task.execute("notifications", jobj.toString());
    }

    /**
     * Has no behaviour here; row taps are handled by OnItemClick and onBusinessNameClick.
     */
    @Override
    public void onRecycleItemClick(int position, View view) {
    }

    private void showImageDetail(int position) {
        Log.e("image path", "" + lstNotification.get(position).imageName);

        Intent imageSendData = new Intent(getActivity(),
                ActivityImageDetail.class);
        arrListData.clear();
        ImageDetailResponse imagesData = new ImageDetailResponse(
                lstNotification.get(position).image_Id,
                lstNotification.get(position).isLike,
                "",
                lstNotification.get(position).isComment,
                lstNotification.get(position).imageName,
                lstNotification.get(position).imagePath,
                lstNotification.get(position).likeCount,
                lstNotification.get(position).commentCount,
                lstNotification.get(position).caption,
                lstNotification.get(position).replaceArray, "");
        arrListData.add(imagesData);
        imageSendData.putExtra("position", position);
        imageSendData.putParcelableArrayListExtra("imageList", arrListData);
        startActivityForResult(imageSendData, 4);
    }

    /**
     * Needs the fragment to be attached, since the system service is taken from getActivity().
     */
    public void clearNotification() {

        NotificationManager notificationManager = (NotificationManager)
                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns an "image" list whose first element carries the updated like
        // and comment state, and "position" falls back to 0 when absent.
        ArrayList<ImageDetailResponse> imageData = data.getParcelableArrayListExtra("image");
        int positionData = data.getIntExtra("position", 0);
        if (imageData != null) {
            // Only the like and comment flags and counts are copied back into the row, and the
            // other fields keep their loaded values.
            lstNotification.get(positionData).isLike = imageData.get(0).isLike;
            lstNotification.get(positionData).likeCount = imageData.get(0).totalLike;
            lstNotification.get(positionData).isComment = imageData.get(0).isComment;
            lstNotification.get(positionData).commentCount = imageData.get(0).totalComment;
            adapter.notifyDataSetChanged();


        }
    }

    public void refreshPage() {
        // A refresh starts again from page 1, so the list is cleared and reloaded instead of the
        // current later page being appended a second time.
        not_currentpage = 1;
        getNotificationDetail();
        // Notifications are cleared on every refresh as well as on first display.
        clearNotification();
    }

    @Override
    public void OnItemClick(int position, View v) {
        // Only taps on the txtnotification view act, opening the profile of the entry's logged_id;
        // other view ids are ignored.
        switch (v.getId()) {
            case R.id.txtnotification:
                ((BaseActivityUsers) getActivity()).addProfileFragmnt(lstNotification.get(position).logged_id, true, "");
                break;
        }

    }

    @Override
    public void onBusinessNameClick(int position, View v) {
        // The same view id is reported through the business-name callback, which opens the
        // business details for the entry's businessId instead of a profile.
        switch (v.getId()) {
            case R.id.txtnotification:
                ((BaseActivityUsers) getActivity()).addBusinessDetailsFragment(lstNotification.get(position).businessId);
                break;
        }

    }
}
