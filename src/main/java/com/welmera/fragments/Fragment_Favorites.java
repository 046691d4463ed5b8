/*
 * Shows two paged image lists, favorites and find-more, in two RecyclerViews that share one
 * empty-state label, with two tab buttons choosing which list is visible. The flag isfavorites
 * marks the active list for requests and replies: getFavoritesListData picks the endpoint, page
 * counter and target list from it, and the like and report callbacks write into whichever list it
 * names when the reply arrives. Row taps open a comment screen or an image detail screen through
 * the host activity with request codes 1, 3, 4 or 5. The host passes the results back through
 * onActivityCall, which patches the counters on the matching row. initView must run first: it
 * builds the adapters and listeners, registers this fragment with the host activity and requests
 * page 1.
 */
package com.welmera.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmera.ActivityImageDetail;
import com.welmera.Activity_User_Comment_Like;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.FavoritesRecyclerAdapter;
import com.welmera.adapter.FindMoreRecyclerAdapter;
import com.welmera.bean.FavoritesItems;
import com.welmera.bean.ImageDetailResponse;
import com.welmera.bean.UserImageLike;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseActivityUsers.onActivity because the comment and detail screens are started on
 * the host activity rather than on this fragment, so their results reach this code only through
 * onActivityCall once initView has registered the callback.
 */
public class Fragment_Favorites extends Fragment implements View.OnClickListener, BaseActivityUsers.onActivity {

    TextView btnFavorites, btnFindMore,txtNoFavItem;
    /**
     * isfavorites marks the active tab and starts true, so the favorites list is the one shown and
     * fetched first. The tab switches always set the two flags to opposite values.
     */
    boolean isfavorites = true, isFindMore = false;
    protected Handler handler;
    FavoritesItems itemsList;
    RecyclerView recycleFavorites, recycleFindMore;
    UserImageLike likeImage;
    ImageDetailResponse itemsData;
    String currentTime;
    /**
     * Reused for every image-detail launch. It is cleared and given exactly one entry just before
     * each launch.
     */
    ArrayList<ImageDetailResponse> arrImageDetail = new ArrayList<>();
    /**
     * Rows for each tab. The active list is cleared when page 1 is requested and appended to for
     * later pages, so it grows page by page until the tab reloads.
     */
    ArrayList<FavoritesItems>  findMoreData = new ArrayList<FavoritesItems>();
    ArrayList<FavoritesItems>  favoritesItemsData = new ArrayList<FavoritesItems>();
    FavoritesRecyclerAdapter adapter;
    FindMoreRecyclerAdapter findAdapter;


    /**
     * Page counters for each tab. Each successful non-empty reply overwrites the active tab's pair
     * with the server's currentPage and totalPages. Load-more requests another page only while
     * current is below total.
     */
    private int fav_totalpages=1,fav_currentpage=1,find_totalpages=1,find_currentpage=1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_favourites_listscreen, container, false);
        // All view lookups, adapters, listeners and the first request happen here, so the fragment
        // has no data until a view has been created.
        initView(view);
        return view;
    }

    private void initView(View view) {
        handler = new Handler();
        ((BaseActivityUsers) getActivity()).setCallBack(this);
        recycleFavorites = (RecyclerView) view.findViewById(R.id.recycleFavorites);
        recycleFindMore = (RecyclerView) view.findViewById(R.id.recycleFindMore);
        btnFavorites = (TextView) view.findViewById(R.id.btnFavorites);
        btnFindMore = (TextView) view.findViewById(R.id.btnFindMore);
        txtNoFavItem = (TextView) view.findViewById(R.id.txt_no_favitem);
        txtNoFavItem.setVisibility(View.GONE);
        // Chooses which list is visible from isfavorites. On the first view the flag is true, so
        // favorites shows and find-more stays hidden.
        if (isfavorites) {
            recycleFavorites.setVisibility(View.VISIBLE);
            recycleFindMore.setVisibility(View.GONE);
        } else {
            recycleFavorites.setVisibility(View.GONE);
            recycleFindMore.setVisibility(View.VISIBLE);
        }
        btnFindMore.setOnClickListener(this);
        btnFavorites.setOnClickListener(this);

        recycleFavorites.setHasFixedSize(true);
        recycleFavorites.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FavoritesRecyclerAdapter(getActivity(),recycleFavorites);
        // Each adapter gets its own backing list, and rows are changed in place on that list, so a
        // later notifyDataSetChanged call is enough to refresh the rows.
        adapter.setData(favoritesItemsData);
        recycleFavorites.setAdapter(adapter);

        recycleFindMore.setHasFixedSize(true);
        recycleFindMore.setLayoutManager(new LinearLayoutManager(getActivity()));
        findAdapter = new FindMoreRecyclerAdapter(getActivity(),recycleFindMore);
        findAdapter.setData(findMoreData);
        recycleFindMore.setAdapter(findAdapter);

        // Resets both tabs to page 1 for this view. The first request therefore asks for page 1,
        // and getFavoritesListData clears the active list before sending it.
        fav_totalpages=1;
        fav_currentpage=1;
        find_totalpages=1;
        find_currentpage=1;

        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((BaseActivityUsers) getActivity()).navigation_title.setText(R.string.favoritesTitle);
        ((BaseActivityUsers) getActivity()).rlImageLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).userLinear.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).edSearchText.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setVisibility(View.GONE);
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
        ((BaseActivityUsers) getActivity()).container.setPadding(0, 0, 0, 25);

        // Like taps pass the image id and row position. The reply updates the row at that position
        // in whichever list is active when it arrives.
        adapter.setNewLikeCLickListner(new FavoritesRecyclerAdapter.likeClickListner() {
            @Override
            public void onLikeImgClick(int position, String id,View v) {
                // The server decides the new like state. The row is not flipped locally before the
                // reply.
                likeImageData(id, position);
            }
        });
        // Opens a profile in the host activity with the row's user and business ids.
        adapter.setNameCliclListner(new FavoritesRecyclerAdapter.userNameCliclListner() {
            @Override
            public void onUserNameClick(int position, String userId,String businessId) {
                ((BaseActivityUsers) getActivity()).addProfileFragmnt(userId, true, businessId);
            }

        });
        adapter.setBusinessNameClick(new FavoritesRecyclerAdapter.businessNameClickListner() {
            @Override
            public void onBusinesClick(int position, String id) {
                ShowBusinessDetails(id);
            }
        });
        // Reports carry the row position so that sendReport can mark that row reported on success.
        adapter.setReportClickListner(new FavoritesRecyclerAdapter.reportCountClickListner() {
            @Override
            public void onReportCountClickListner(int position, String id,String userId,View v) {
                sendReport(position,id, userId);
            }
        });
        adapter.setCommentCountListner(new FavoritesRecyclerAdapter.commentCountClickListner() {
            @Override
            public void onCommentClick(int position,View v) {
                // Logs the tapped row's image id. Like every field read here, it indexes
                // favoritesItemsData at the adapter position.
                Log.e("image id adapter",""+favoritesItemsData.get(position).businessImageId);
                Intent intent = new Intent(getActivity(),Activity_User_Comment_Like.class);
                // Builds the comment screen's image from the row, with empty strings for caption
                // and replace array. Only the comment fields of this object are read back in
                // onActivityCall.
                ImageDetailResponse imagesData = new ImageDetailResponse(favoritesItemsData.get(position).businessImageId, favoritesItemsData.get(position).isLike,favoritesItemsData.get(position).isReport, favoritesItemsData.get(position).isComment, favoritesItemsData.get(position).businessImgName
                        , favoritesItemsData.get(position).businessImgPath, favoritesItemsData.get(position).totalLike, favoritesItemsData.get(position).totalComment,"","",favoritesItemsData.get(position).is_tag);
                intent.putExtra("image",imagesData);
                // Sent as a string, so case 1 of onActivityCall parses it back with
                // Integer.parseInt. The detail screen instead gets an int extra.
                intent.putExtra("position",""+position);
                // Favorites sends pagename 1 and request code 1. The find-more callback sends 3
                // and 3.
                intent.putExtra("pagename",1);
                intent.putExtra("businessId",favoritesItemsData.get(position).businessId);
                intent.putExtra("isBusiness",false);
                ((BaseActivityUsers)getActivity()).startActivityForResult(intent,1);
            }
        });
        adapter.setImageClick(new FavoritesRecyclerAdapter.imageDetailClickListner() {
            @Override
            public void onImageClick(int position,View v) {

                Intent intent = new Intent(getActivity(), ActivityImageDetail.class);
                // The detail screen receives a one-entry list holding only the tapped row. The
                // row's index in favoritesItemsData travels separately as the int "position", and
                // case 4 writes the first returned entry back to that index.
                arrImageDetail.clear();
                // Unlike the comment screen, this copy carries the row's caption and replace
                // array.
                ImageDetailResponse imagealterdata = new ImageDetailResponse(favoritesItemsData.get(position).businessImageId, favoritesItemsData.get(position).isLike,
                        favoritesItemsData.get(position).isReport, favoritesItemsData.get(position).isComment,
                        favoritesItemsData.get(position).businessImgName,
                        favoritesItemsData.get(position).businessImgPath, favoritesItemsData.get(position).totalLike,
                        favoritesItemsData.get(position).totalComment,favoritesItemsData.get(position).caption,
                        favoritesItemsData.get(position).replaceArray,
                        favoritesItemsData.get(position).is_tag);
                arrImageDetail.add(imagealterdata);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("imageList", arrImageDetail);
                intent.putExtra("isBusiness",false);
                intent.putExtra("businessId",favoritesItemsData.get(position).businessId);
                ((BaseActivityUsers) getActivity()).startActivityForResult(intent,4);
            }
        });
        // Fires when the favorites list reaches its end, and does nothing unless the favorites tab
        // is active. Example: with fav_totalpages 3 and fav_currentpage 1, a scroll asks for page
        // 2, and the reply then sets currentPage to 2. Another scroll asks for page 3. After that,
        // 3 < 3 fails and no further request is sent.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(isfavorites){
                    if(fav_currentpage<fav_totalpages){
                        // Removes the RecyclerView's child-attach listeners before the counter is
                        // advanced and the next page is requested.
                        recycleFavorites.clearOnChildAttachStateChangeListeners();
                        fav_currentpage = fav_currentpage+1;
                        getFavoritesListData();
                    }

                }
            }
        });
        // This branch does not check isfavorites. getFavoritesListData still picks the endpoint,
        // page number and target list from the flag when it runs.
        findAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(find_currentpage<find_totalpages){
                    recycleFindMore.clearOnChildAttachStateChangeListeners();
                    find_currentpage = find_currentpage+1;
                    getFavoritesListData();
                }

            }
        });
        // Styles the two buttons to match the active tab. The active button gets imagegallery_btn
        // and color_code_13, and the inactive one gets visitors_btn and color_code_14, the same
        // pairs the tab switches use.
        if (isfavorites) {
            btnFindMore.setBackground(this.getResources().getDrawable(R.drawable.visitors_btn));
            btnFavorites.setBackground(this.getResources().getDrawable(R.drawable.imagegallery_btn));
            btnFindMore.setTextColor(getResources().getColor(R.color.color_code_14));
            btnFavorites.setTextColor(getResources().getColor(R.color.color_code_13));

        } else {
            txtNoFavItem.setVisibility(View.GONE);
            btnFindMore.setBackground(this.getResources().getDrawable(R.drawable.imagegallery_btn));
            btnFavorites.setBackground(this.getResources().getDrawable(R.drawable.visitors_btn));
            btnFindMore.setTextColor(getResources().getColor(R.color.color_code_13));
            btnFavorites.setTextColor(getResources().getColor(R.color.color_code_14));
        }
        // Requests page 1 of the active tab. The counters were reset above, so the active list is
        // cleared before the request.
        getFavoritesListData();
    }


    @Override
    public void onClick(View v) {
        // Only the two tab buttons are registered with this listener. Any other id falls through
        // the switch unchanged.
        switch (v.getId()) {
            case R.id.btnFavorites:
               showdataForfavorites();
                break;
            case R.id.btnFindMore:
                showdataFindMore();
                break;
        }

    }

    /**
     * Switching back to favorites sends no request. It shows the rows already held and sets the
     * empty label from their count.
     */
    private void showdataForfavorites() {
        isfavorites = true;
        isFindMore = false;
        btnFindMore.setBackground(this.getResources().getDrawable(R.drawable.visitors_btn));
        btnFavorites.setBackground(this.getResources().getDrawable(R.drawable.imagegallery_btn));
        btnFindMore.setTextColor(getResources().getColor(R.color.color_code_14));
        btnFavorites.setTextColor(getResources().getColor(R.color.color_code_13));
        recycleFavorites.setVisibility(View.VISIBLE);
        recycleFindMore.setVisibility(View.GONE);
        // Sets the same like listener as initView again, so favorites like taps go through
        // likeImageData after a switch.
        adapter.setNewLikeCLickListner(new FavoritesRecyclerAdapter.likeClickListner() {
            @Override
            public void onLikeImgClick(int position, String id,View v) {
                likeImageData(id, position);
            }
        });
        // Because no request follows, the label is decided here. It stays hidden whenever earlier
        // pages left rows in the list.
        if(favoritesItemsData.isEmpty()){
            txtNoFavItem.setVisibility(View.VISIBLE);
        }else{
            txtNoFavItem.setVisibility(View.GONE);
        }
    }

    /**
     * Switching to Find More always reloads it from page 1, which clears the rows already held, so
     * a page loaded before the switch is not appended a second time.
     */
    private void showdataFindMore() {
        isFindMore = true;
        isfavorites = false;
        btnFindMore.setBackground(this.getResources().getDrawable(R.drawable.imagegallery_btn));
        btnFavorites.setBackground(this.getResources().getDrawable(R.drawable.visitors_btn));
        btnFindMore.setTextColor(getResources().getColor(R.color.color_code_13));
        btnFavorites.setTextColor(getResources().getColor(R.color.color_code_14));
        recycleFindMore.setVisibility(View.VISIBLE);
        recycleFavorites.setVisibility(View.GONE);

        // Attaches the find-more callbacks before the reload. The reply handler attaches them
        // again after each page arrives.
        findMoreListner();
        // Setting page 1 makes getFavoritesListData clear findMoreData at once, so the list is
        // empty while the request is pending.
        find_currentpage = 1;
        getFavoritesListData();
    }
    /**
     * Attaches every find-more row callback. It runs on each switch to find-more and after each
     * find-more page reply, replacing earlier listeners with identical ones.
     */
    private void findMoreListner() {
        findAdapter.setNewLikeCLickListner(new FindMoreRecyclerAdapter.likeClickListner() {
            @Override
            public void onLikeImgClick(int position, String id,View v) {
                // Shares likeImageData with favorites. The reply goes to findMoreData only while
                // isfavorites is false.
                likeImageData(id, position);
            }
        });
        findAdapter.setUserNameClickListner(new FindMoreRecyclerAdapter.userNameClickListner() {

            @Override
            public void onUserNameClick(int position, String id,String businessId) {
                ((BaseActivityUsers) getActivity()).addProfileFragmnt(id, true, businessId);
            }
        });
        findAdapter.setBusinessNameClick(new FindMoreRecyclerAdapter.businessNameClicklistner() {
            @Override
            public void onBusinessNameClick(int position, String id) {
                ShowBusinessDetails(id);
            }
        });

        findAdapter.setReportClickListner(new FindMoreRecyclerAdapter.reportCountClickListner() {
            @Override
            public void onReportCountClick(int position, String id,String userId,View v) {
                sendReport(position,id,userId);
            }
        });
        findAdapter.setCommentCountListner(new FindMoreRecyclerAdapter.commentCountClickListner() {
            @Override
            public void onCommentClick(int position, View v) {
                // Logs the tapped row's image id. Like every field read here, it indexes
                // findMoreData at the adapter position.
                Log.e("image id adapter",""+findMoreData.get(position).businessImageId);
                Intent intent = new Intent(getActivity(),Activity_User_Comment_Like.class);
                // Same construction as the favorites comment callback, but it reads from
                // findMoreData and uses pagename 3 and request code 3, which case 3 of
                // onActivityCall handles.
                ImageDetailResponse imagesData = new ImageDetailResponse(findMoreData.get(position).businessImageId, findMoreData.get(position).isLike,findMoreData.get(position).isReport, findMoreData.get(position).isComment, findMoreData.get(position).businessImgName
                        , findMoreData.get(position).businessImgPath, findMoreData.get(position).totalLike, findMoreData.get(position).totalComment,"","",findMoreData.get(position).is_tag);
                intent.putExtra("image",imagesData);
                intent.putExtra("position",""+position);
                intent.putExtra("pagename",3);
                intent.putExtra("businessId",findMoreData.get(position).businessId);
                intent.putExtra("isBusiness",false);
                ((BaseActivityUsers)getActivity()).startActivityForResult(intent,3);
            }
        });
        findAdapter.setImageClick(new FindMoreRecyclerAdapter.businessImageClick() {
            @Override
            public void onImageCLick(int position,View v) {
                // Builds a one-entry image list from the tapped find-more row and starts the
                // detail screen with request code 5. Case 5 writes the first returned entry back
                // to findMoreData at the int "position".
                Intent intent = new Intent(getActivity(),ActivityImageDetail.class);
                arrImageDetail.clear();
                ImageDetailResponse imagealterdata = new ImageDetailResponse(findMoreData.get(position).businessImageId, findMoreData.get(position).isLike,
                        findMoreData.get(position).isReport, findMoreData.get(position).isComment,
                        findMoreData.get(position).businessImgName,
                        findMoreData.get(position).businessImgPath, findMoreData.get(position).totalLike,
                        findMoreData.get(position).totalComment,findMoreData.get(position).caption,
                        findMoreData.get(position).replaceArray,
                        findMoreData.get(position).is_tag);
                arrImageDetail.add(imagealterdata);
                intent.putExtra("position", position);
                intent.putExtra("businessId",findMoreData.get(position).businessId);
                intent.putParcelableArrayListExtra("imageList", arrImageDetail);
                getActivity().startActivityForResult(intent, 5);
            }
        });



    }

    /**
     * Reports an image by id. On a "success" replyCode, it sets isReport to "1" on the row at
     * position in the list active when the reply arrives. Any other replyCode shows replyMsg in an
     * error alert, and a JSON error is only printed.
     */
    private void sendReport(final int position,String id, String userId) {

        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        if (isfavorites) {
                            favoritesItemsData.get(position).isReport ="1";
                            adapter.notifyDataSetChanged();

                        } else {
                            findMoreData.get(position).isReport = "1";
                            findAdapter.notifyDataSetChanged();
                        }

                    } else
                        Config.showAlert(getActivity(),getString(R.string.error), jsonObject.getString("replyMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },"Loading");
        // Request body: the language key, the image id as report_id, and the fixed type "image".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            jsonObject.put("report_id", id);
            jsonObject.put("type", "image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the body to the makereport endpoint. The row changes only in the completion
        // callback.
        task.execute("makereport", jsonObject.toString());
    }

    /**
     * Hands off to the host activity, which opens the business details for the given id.
     */
    private void ShowBusinessDetails(String id) {
        ((BaseActivityUsers) getActivity()).addBusinessDetailsFragment(id);
    }

    /**
     * Toggles the favorite state of an image on the server. The reply's islike value, not the
     * row's current state, sets the row's new isLike and totalLike.
     */
    public void likeImageData(String id,final int position) {
        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("replyCode").equalsIgnoreCase("success")){
                        // Reads the updated image from image_details.BusinessImage. A missing key
                        // throws JSONException, which is caught below, and the row then stays
                        // unchanged.
                        JSONObject businessImage = jsonObject.getJSONObject("image_details").getJSONObject("BusinessImage");
                        likeImage = new UserImageLike(jsonObject.getString("islike"),businessImage.getString("id"),businessImage.getString("imagename"),businessImage.getString("caption"),businessImage.getString("business_id"),
                                businessImage.getString("business_images_like_count"),businessImage.getString("uploaded_by"),businessImage.getString("business_image_report_count"),businessImage.getString("created"));
                        if(isfavorites){
                            // A case-insensitive "yes" stores "1", and any other value stores "0".
                            // Both branches take the new count from business_images_like_count.
                            if(jsonObject.getString("islike").equalsIgnoreCase("yes")){
                                favoritesItemsData.get(position).isLike = "1";
                                favoritesItemsData.get(position).totalLike = likeImage.imageLikeCount;
                            }else{
                                favoritesItemsData.get(position).isLike = "0";
                                favoritesItemsData.get(position).totalLike = likeImage.imageLikeCount;
                            }
                            // Refreshes the whole favorites list, since only the adapter can
                            // redraw the changed row.
                            adapter.notifyDataSetChanged();

                        }else {
                            if(jsonObject.getString("islike").equalsIgnoreCase("yes")){
                                findMoreData.get(position).isLike = "1";
                                findMoreData.get(position).totalLike = likeImage.imageLikeCount;
                            }else{
                                findMoreData.get(position).isLike = "0";
                                findMoreData.get(position).totalLike = likeImage.imageLikeCount;

                            }
                            findAdapter.notifyDataSetChanged();
                        }

                    }else {
                        Config.showAlert(getActivity(),getResources().getString(R.string.error),jsonObject.getString("replyMsg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "");
        // Request body: the image id as business_image_id plus the language key.
        JSONObject json = new JSONObject();
        try {
            json.put("business_image_id", id);
            json.put("language_id", Config.getLanguageKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("favourite_unfavourite_image", json.toString());
    }




    /**
     * Fetches one page of the active tab. When that tab's counter is 1, the list is cleared before
     * the request is sent, so the old rows vanish even if the request later fails.
     */
    private void getFavoritesListData() {
        if(isfavorites){
            if(fav_currentpage==1){
                favoritesItemsData.clear();
            }
        }else{
            if(find_currentpage==1){
                findMoreData.clear();
            }
        }

        RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String response) {
                // A null response skips parsing. The visibility block at the end still runs, so an
                // empty list shows the label.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                           // Without image_data, the list and page counters stay as they were.
                           if(jsonObject.has("image_data")){
                               JSONArray imageArray = jsonObject.getJSONArray("image_data");
                               // An empty array adds no rows and leaves the page counters and
                               // adapters untouched.
                               if (imageArray.length() > 0) {
                                   for (int i = 0; i < imageArray.length(); i++) {
                                       JSONObject jsonObjectBusiness = imageArray.getJSONObject(i);
                                       JSONObject businessImages = jsonObjectBusiness.getJSONObject("BusinessImage");
                                       JSONObject userData = jsonObjectBusiness.getJSONObject("User");
                                       JSONObject businessDetails = jsonObjectBusiness.getJSONObject("Business");
                                       // current_time comes from the reply's top level, so every
                                       // row on the page measures its age against the same server
                                       // time.
                                       currentTime = jsonObject.getString("current_time");
                                       Date date = null;
                                       try {
                                           // "created" must match Utils.dateFormat. On a
                                           // ParseException, date stays null and the row shows
                                           // no age.
                                           date = Utils.dateFormat.parse(businessImages.getString("created"));
                                       } catch (ParseException e) {
                                           e.printStackTrace();
                                       }
                                       // isFacebook is read first, then passed into the row
                                       // together with facebook_id and the profile image.
                                       String isFacebook = userData.getString("isFacebook");
                                       // Every getString key is required. A missing one throws
                                       // JSONException, which ends the loop, so rows added before
                                       // it stay while the counters and refresh below are skipped.
                                       // caption and replace_array use optString, which yields an
                                       // empty string when they are absent.
                                       FavoritesItems favoritesData = new FavoritesItems(businessImages.getString("id"), businessImages.getString("imagename"),
                                               businessImages.getString("business_id"), businessImages.getString("user_id"),
                                               businessImages.getString("business_images_like_count"), businessImages.getString("business_image_report_count"), "" + (date == null ? "" : Utils.getBeforeTime(date.getTime(), getActivity(), currentTime)),
                                               businessDetails.getString("business_name_ar"), businessDetails.getString("business_name_en"), userData.getString("firstname"),
                                               userData.getString("lastname"), userData.getString("profile_image"), userData.getString("facebook_id"), isFacebook, jsonObject.getString("businesses_imagepath"), jsonObject.getString("user_imagepath"),
                                               businessImages.getString("isLike"), businessImages.getString("isComment"), businessImages.getString("totalLike"), businessImages.getString("totalComment"),businessImages.getString("isReport"),
                                               businessImages.optString("caption"),businessImages.optString("replace_array"),businessImages.getString("is_tag"));
                                       // The row goes to whichever list is active when the reply
                                       // arrives, which is also the list the next visibility check
                                       // reads.
                                       if(isfavorites){
                                           favoritesItemsData.add(favoritesData);
                                       }else{
                                           findMoreData.add(favoritesData);
                                       }

                                   }
                                   if(isfavorites){
                                       // optInt returns 0 when a key is absent. In that case
                                       // fav_currentpage < fav_totalpages is 0 < 0, so no further
                                       // page is requested. Example: a reply with totalPages 4 and
                                       // currentPage 2 makes the next scroll request page 3.
                                       fav_totalpages = jsonObject.optInt("totalPages");
                                       fav_currentpage = jsonObject.optInt("currentPage");
                                       adapter.notifyDataSetChanged();
                                       // setLoaded is called only after a non-empty page has been
                                       // appended.
                                       adapter.setLoaded();
                                   }else{
                                       find_totalpages = jsonObject.optInt("totalPages");
                                       find_currentpage = jsonObject.optInt("currentPage");
                                       findAdapter.notifyDataSetChanged();
                                       // Reattaches the find-more callbacks after the new rows are
                                       // in place.
                                       findMoreListner();
                                       findAdapter.setLoaded();
                                   }
                               }
                               // Sets the empty label and the active RecyclerView from the active
                               // list's size after a reply that carried image_data.
                               if(isfavorites){
                                   if(favoritesItemsData.isEmpty()){
                                       txtNoFavItem.setVisibility(View.VISIBLE);
                                       recycleFavorites.setVisibility(View.GONE);
                                   }else{
                                       txtNoFavItem.setVisibility(View.GONE);
                                       recycleFavorites.setVisibility(View.VISIBLE);
                                   }
                               }else{
                                   if(findMoreData.isEmpty()){
                                       txtNoFavItem.setVisibility(View.VISIBLE);
                                       recycleFindMore.setVisibility(View.GONE);
                                   }else{
                                       txtNoFavItem.setVisibility(View.GONE);
                                       recycleFindMore.setVisibility(View.VISIBLE);
                                   }
                               }
                           }
                            txtNoFavItem.setVisibility(View.VISIBLE);
                            recycleFindMore.setVisibility(View.GONE);
                        } else {
                            // A non-success replyCode shows the server's replyMsg. Rows cleared
                            // for page 1 are not restored.
                            Config.showAlert(getActivity(),getString(R.string.error), jsonObject.getString("replyMsg"));
                        }
                        // Logs the raw reply whenever it parsed as JSON, whatever its replyCode.
                        Log.e("response", "" + response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Final visibility state depends only on whether the active list holds items
                if(isfavorites){
                    if(favoritesItemsData.isEmpty()){
                        txtNoFavItem.setVisibility(View.VISIBLE);
                        recycleFavorites.setVisibility(View.GONE);
                    }else{
                        txtNoFavItem.setVisibility(View.GONE);
                        recycleFavorites.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(findMoreData.isEmpty()){
                        txtNoFavItem.setVisibility(View.VISIBLE);
                        recycleFindMore.setVisibility(View.GONE);
                    }else{
                        txtNoFavItem.setVisibility(View.GONE);
                        recycleFindMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, getResources().getString(R.string.please_wait_));
        // Request body: the language key and the active tab's page number as a string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
            if(isfavorites){
                jsonObject.put("pagenumber", String.valueOf(fav_currentpage));
            }else{
                jsonObject.put("pagenumber", String.valueOf(find_currentpage));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isfavorites){
            // The endpoint follows isfavorites at send time, while the reply is stored by the
            // flag's value at reply time.
            task.execute("business_image_favorites_tab", jsonObject.toString());
        }else{
            task.execute("business_image_findmore_tab", jsonObject.toString());
        }

    }

    /**
     * Receives results forwarded by the host activity. Codes 1 and 4 patch favoritesItemsData,
     * codes 3 and 5 patch findMoreData, and any other code is ignored.
     */
    @Override
    public void onActivityCall(int requestCode, int resultCode, Intent data) {
// A result without an Intent changes nothing.
if(data!=null){
    switch (requestCode) {
        case 1:
            // When the comment screen returns isProfile, the host opens that user's profile with
            // an empty business id, and the row is left as it was.
            if(data.getExtras().getBoolean("isProfile")){
                ((BaseActivityUsers) getActivity()).addProfileFragmnt(data.getStringExtra("id"), true, "");
            }else{
                itemsData  = data.getParcelableExtra("image");
                // The comment screen returns position as a string, which matches the string extra
                // sent when it was started.
                int position = Integer.parseInt(data.getStringExtra("position"));
                if(itemsData!=null){
                    // Only the comment count and comment flag are copied back from the comment
                    // screen.
                    favoritesItemsData.get(position).totalComment = itemsData.totalComment;
                    favoritesItemsData.get(position).isComment = itemsData.isComment;
                    adapter.notifyDataSetChanged();
                }
            }

            break;

        case 3:
            if(data.getExtras().getBoolean("isProfile")){
                ((BaseActivityUsers) getActivity()).addProfileFragmnt(data.getStringExtra("id"), true, "");
            }else{
                // Same as case 1, applied to findMoreData and findAdapter.
                itemsData  = data.getParcelableExtra("image");
                int position = Integer.parseInt(data.getStringExtra("position"));
                if(itemsData!=null){
                    findMoreData.get(position).totalComment = itemsData.totalComment;
                    findMoreData.get(position).isComment = itemsData.isComment;
                    findAdapter.notifyDataSetChanged();
                }
            }

            break;
        case 4:
            if(data.getExtras().getBoolean("isProfile")){
                ((BaseActivityUsers) getActivity()).addProfileFragmnt(data.getStringExtra("id"), true, "");
            }else {
                // The detail screen returns its list under "image". Only the first entry is used,
                // matching the one-entry list sent in.
                ArrayList<ImageDetailResponse> itemsData = data.getParcelableArrayListExtra("image");
                // The position is an int here and defaults to 0 when absent.
                int position = data.getIntExtra("position", 0);
                if(itemsData!=null){
                    // Copies the comment, like and report fields from the returned entry onto the
                    // favorites row, then refreshes the adapter.
                    favoritesItemsData.get(position).totalComment = itemsData.get(0).totalComment;
                    favoritesItemsData.get(position).isComment = itemsData.get(0).isComment;
                    favoritesItemsData.get(position).isLike = itemsData.get(0).isLike;
                    favoritesItemsData.get(position).totalLike = itemsData.get(0).totalLike;
                    favoritesItemsData.get(position).isReport = itemsData.get(0).isReport;
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        case 5:
            if(data.getExtras().getBoolean("isProfile")){
                ((BaseActivityUsers) getActivity()).addProfileFragmnt(data.getStringExtra("id"), true, "");
            }else {
                // Same as case 4, applied to findMoreData and findAdapter.
                ArrayList<ImageDetailResponse> imageData = data.getParcelableArrayListExtra("image");
                int positionData = data.getIntExtra("position", 0);
                if(imageData!=null){
                    // Copies all five counters and flags from the first returned entry onto the
                    // find-more row.
                    findMoreData.get(positionData).totalComment = imageData.get(0).totalComment;
                    findMoreData.get(positionData).isComment = imageData.get(0).isComment;
                    findMoreData.get(positionData).isLike = imageData.get(0).isLike;
                    findMoreData.get(positionData).totalLike = imageData.get(0).totalLike;
                    findMoreData.get(positionData).isReport = imageData.get(0).isReport;
                    findAdapter.notifyDataSetChanged();
                }
            }
            break;
        default:
            break;
    }
}

    }
}
