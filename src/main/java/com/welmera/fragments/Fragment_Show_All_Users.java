/*
 * Lets a user search app users by name, show them in a RecyclerView and mark rows to follow.
 * Typing drives the flow: onTextChanged first narrows searchList locally through filter, then
 * getAllusersFilterd asks the server for page one of matching users and refills both lists.
 * getAllusers is the paged variant, keeping page state in user_currentpage and user_totalpages
 * from each reply. Row taps flip isFollowing locally and collect ids in selectedIds, which
 * getUserFollow sends to the server as one comma-separated string. The host activity must be a
 * BaseActivityUsers, since its header and bottom views are changed on creation.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.Activity_ImportFriends;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.adapter.UserFriendsAdapter;
import com.welmera.bean.FriendsResponse;
import com.welmera.custom.CustomTextView;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.RestClientAsykTaskNotDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Search screen for app users. arrListFrnds and searchList always hold the same FriendsResponse
  * objects, so a follow toggle made through one list shows in the other; searchList is the source
  * for local filtering.
  */
 public class Fragment_Show_All_Users extends Fragment implements View.OnTouchListener, TextWatcher, View.OnClickListener , UserFriendsAdapter.ViewHolder.onItemClick, TextView.OnEditorActionListener, View.OnFocusChangeListener {
  EditText edSearchFrnds;
  ImageView imgSearchFrnds;
  RecyclerView recycleFrnds;
  UserFriendsAdapter adapter;
  ArrayList<FriendsResponse> arrListFrnds = new ArrayList<>();
  ArrayList<FriendsResponse> searchList = new ArrayList<>();
  TextView textFacebook;
  CustomTextView txtNoFrndsFound;
  boolean isFollow = false;
  /**
   * Ids of rows tapped since the view was created, in tap order; cleared in onCreateView and read
   * by getUserFollow.
   */
  ArrayList<String> selectedIds = new ArrayList<>();
  String userIdsArray;
  /**
   * Page state for getAllusers: both start at 1, and after each successful reply they take the
   * server's totalPages and currentPage; a reply without currentPage resets both to 1.
   */
  private int user_totalpages=1,user_currentpage=1;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_all_users, container, false);
    initializeUI(view);
    // Clearing here drops ids collected before the view was recreated, since the fragment object
    // and its fields can outlive its view.
    selectedIds.clear();
    return view;
  }
  private void initializeUI(View view) {
    edSearchFrnds = (EditText) view.findViewById(R.id.edPeopleSearch);
    imgSearchFrnds = (ImageView) view.findViewById(R.id.imgSearchFrnds);
    txtNoFrndsFound = (CustomTextView) view.findViewById(R.id.txtFrndsNtFound);

    imgSearchFrnds.setOnClickListener(this);

    edSearchFrnds.addTextChangedListener(this);
    textFacebook = (TextView) view.findViewById(R.id.txtFacebook);
    // Any language key other than en, compared ignoring case, gets the alternate Facebook artwork.
    if(Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")){
      textFacebook.setBackgroundResource(R.drawable.facebook);
    }else {
      textFacebook.setBackgroundResource(R.drawable.facebook_ar);
    }
    textFacebook.setOnClickListener(this);
    recycleFrnds = (RecyclerView) view.findViewById(R.id.recycleFrnds);
    recycleFrnds.setHasFixedSize(true);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    recycleFrnds.setLayoutManager(mLayoutManager);
    adapter = new UserFriendsAdapter(getActivity(), this,recycleFrnds);
    // The adapter is given arrListFrnds at creation; later server replies fill that list and then
    // call notifyDataSetChanged or setData.
    adapter.setData(arrListFrnds);
    recycleFrnds.setAdapter(adapter);



    ((BaseActivityUsers) getActivity()).imgUserAdd.setVisibility(View.GONE);
    ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.VISIBLE);
    ((BaseActivityUsers) getActivity()).navigation_title.setFilters( new InputFilter[] { new InputFilter.AllCaps() } );
    ((BaseActivityUsers) getActivity()).navigation_title.setText(R.string.searchPeople);
 ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
 ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.VISIBLE);
    // The screen opens with the list hidden and the no-results text shown, until the first
    // non-empty search.
    recycleFrnds.setVisibility(View.GONE);
    txtNoFrndsFound.setVisibility(View.VISIBLE);



  }


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
  /*get all users, page by page*/
  public void getAllusers(String frndNameString) {
    // Only a first-page request starts from empty lists; later pages append to the rows already
    // there.
    if(user_currentpage==1) {
      arrListFrnds.clear();
      searchList.clear();
    }
    RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
      @Override
      public void onComplete(String response) {

        try {
          //response data
          JSONObject jsonObject = new JSONObject(response);
          if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
            //success response
            JSONArray userArray = jsonObject.getJSONArray("app_users");
            for (int i = 0; i < userArray.length(); i++) {
              JSONObject userObj = userArray.getJSONObject(i);
              // getString and getInt throw JSONException on a missing key, which ends the whole
              // try block, so rows parsed before it stay in the lists but notifyDataSetChanged
              // below is skipped.
              FriendsResponse frndsListData = new FriendsResponse(userObj.getString("id"),
                  userObj.getString("firstname"), userObj.getString("lastname"), userObj.getString("username"),
                  userObj.getString("profile_image"),userObj.getString("facebook_id"),userObj.getString("created"),
                  userObj.getInt("is_facebook"),userObj.getInt("is_following"),userObj.getInt("is_follower"),0);

              arrListFrnds.add(frndsListData);
              searchList.add(frndsListData);

            }
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
           // optInt gives 0 when totalPages is absent, so user_totalpages becomes 0 unless the
           // else branch below resets it to 1.
           user_totalpages=jsonObject.optInt("totalPages");
            // The page number is taken from the reply, not incremented here, so the next call
            // requests whatever page the server reported.
            if(jsonObject.has("currentPage")){
              user_currentpage = jsonObject.optInt("currentPage");
            }
            else {
              user_currentpage=1;user_totalpages=1;
            }
            Log.e("pagebnumber", "" + user_currentpage);
          }

          else {
            Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));

          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, getResources().getString(R.string.please_wait_));

    JSONObject jsonObject = new JSONObject();
    try {
      // The page is sent as a string, e.g. "2" for user_currentpage 2.
      jsonObject.put("pagenumber",String.valueOf(user_currentpage));
      jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
      jsonObject.put("keyword", frndNameString);


    } catch (JSONException e) {
      e.printStackTrace();
    }
    task.execute("app_users", jsonObject.toString());

  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    // Index 2 of getCompoundDrawables is the right-hand drawable (order is left, top, right,
    // bottom); the field must have one for the bounds call below to have something to read.
    final int DRAWABLE_RIGHT = 2;

    edSearchFrnds.setCursorVisible(true);
    edSearchFrnds.setFocusable(true);
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // A release at or past the right edge minus the icon width counts as a tap on the clear
      // icon; e.g. with getRight 600 and a 48-wide icon, an x of 552 or more clears.
      if (event.getRawX() >= (edSearchFrnds.getRight() - edSearchFrnds.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
        edSearchFrnds.setText("");
        searchList.clear();
        arrListFrnds.clear();
        adapter.notifyDataSetChanged();
      }
    }
    // Returning false lets the EditText go on handling the touch, so cursor placement still works.
    return false;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    // Because && binds tighter than ||, event is only read when actionId is neither SEARCH nor
    // DONE, which matters since editor actions can arrive with a null event.
    if (v.getText().toString().length() > 0  && (actionId == EditorInfo.IME_ACTION_SEARCH ||
        actionId == EditorInfo.IME_ACTION_DONE ||
        event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      v.getText().toString().trim();
      // Clearing the text fires onTextChanged with an empty string, which detaches the adapter and
      // shows the no-results text.
      v.setText("");
      searchList.clear();
      arrListFrnds.clear();
      adapter.notifyDataSetChanged();
      // Returning true marks the editor action as handled, so the framework skips its default
      // handling.
      return true;

    } else {
      return false;
    }

  }



  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.imgSearchFrnds:
        // setText("") runs the TextWatcher's empty branch, so the icon and no-results text reset
        // along with the cleared lists.
        edSearchFrnds.setText("");
        searchList.clear();
        arrListFrnds.clear();
        adapter.notifyDataSetChanged();
        break;
      case R.id.txtFacebook:
        openImportFrndsActivity();
        break;

    }

  }
  /*open import Frnds activity*/
  private void openImportFrndsActivity() {
    Intent intent=new Intent(getActivity(), Activity_ImportFriends.class);
    startActivity(intent);
  }



  @Override
  public void onRecycleItemClick(int position, View view) {
    // Any value other than 1 becomes 1, so the flag flips between 0 and 1 on each tap; the change
    // stays local until getUserFollow sends the ids.
    if(arrListFrnds.get(position).isFollowing==1)
    {
      arrListFrnds.get(position).isFollowing = 0;
    }
    else {
      arrListFrnds.get(position).isFollowing = 1;
    }
    adapter.notifyDataSetChanged();
    // The id is appended on every tap, whether the row was followed or unfollowed, so a row tapped
    // twice appears twice.
    selectedIds.add(arrListFrnds.get(position).id);
  }
  /*adding multiple user id to follow*/
  public void getUserFollow(int position) {
    // With nothing selected, no request is made.
    if (!selectedIds.isEmpty()) {
      RestClientAsykTask task = new RestClientAsykTask(getActivity(), new RestClientAsykTask.OnRestComplete() {
        @Override
        public void onComplete(String response) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            // Only failure is acted on; a success reply changes nothing on screen because the
            // flags were already flipped locally.
            if (!jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
              Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));

            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }, getResources().getString(R.string.please_wait_));

      JSONObject jsonObject = new JSONObject();
      try {

        // Ids are joined with commas in tap order, e.g. ["12","7","12"] becomes "12,7,12".
        StringBuilder toBuilder = new StringBuilder();
        for (int i = 0; i < selectedIds.size(); i++) {
          if (i != 0) {
            toBuilder.append(",");
          }
          toBuilder.append(selectedIds.get(i));
        }
        userIdsArray = toBuilder.toString();

        jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
        jsonObject.put("user_id", Config.getUserId(getActivity()));
        // Every id in the batch is sent with the same action value, whatever its current
        // isFollowing flag.
        jsonObject.put("action", "1");
        jsonObject.put("is_array",  "1");
        jsonObject.put("user_ids_array",userIdsArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      task.execute("user_status_follow_unfollow", jsonObject.toString());
    }
  }


  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    // An empty query detaches the adapter rather than clearing it, so the rows stay in memory and
    // reappear when the else branch sets the adapter again.
    if ( s.length() == 0){
      recycleFrnds.setAdapter(null);
      imgSearchFrnds.setImageResource(R.drawable.search_icon);
      txtNoFrndsFound.setVisibility(View.VISIBLE);
    }
    else {
      // A fresh adapter is created only if none exists. Either way, the list is first narrowed
      // locally from searchList for an instant result, and then the server is queried with the
      // trimmed text. The server reply replaces both lists.
      if (adapter == null) {
        adapter = new UserFriendsAdapter(getActivity(), this,recycleFrnds);
        recycleFrnds.setHasFixedSize(true);
        recycleFrnds.setAdapter(adapter);
        List<FriendsResponse> filteredModelList = filter(searchList, s);
        adapter.animateTo(filteredModelList);
        txtNoFrndsFound.setVisibility(View.GONE);
        imgSearchFrnds.setImageResource(R.drawable.close_frnd_search);
        // Each keystroke sends its own request, and whichever reply arrives last decides the
        // lists.
        getAllusersFilterd(edSearchFrnds.getText().toString().trim());
      } else {
        List<FriendsResponse> filteredModelList = filter(searchList, s);
        recycleFrnds.setAdapter(adapter);
        recycleFrnds.setVisibility(View.VISIBLE);
        adapter.animateTo(filteredModelList);
        txtNoFrndsFound.setVisibility(View.GONE);
        imgSearchFrnds.setImageResource(R.drawable.close_frnd_search);
        getAllusersFilterd(edSearchFrnds.getText().toString().trim());
      }

    }

  }
  /**
   * In either language branch, this matches case-insensitively on firstName only; e.g. "an" keeps
   * Hannah and ANNA but not a user whose only match is in lastName. An empty s keeps every model,
   * since every string contains the empty string.
   */
  private List<FriendsResponse> filter(ArrayList<FriendsResponse> list, CharSequence s) {
    final List<FriendsResponse> filteredModelList = new ArrayList<>();

    if(Config.getLanguageKey(getActivity()).equalsIgnoreCase("en")){
      for (FriendsResponse model : list) {
        final String text = model.firstName;

        if (text.toLowerCase().contains(s.toString().toLowerCase())) {
          filteredModelList.add(model);
        }
      }}

    else {
      for (FriendsResponse model : list) {
        final String text = model.firstName;

        if (text.toLowerCase().contains(s.toString().toLowerCase())) {
          filteredModelList.add(model);
        }
      }}
    return filteredModelList;
  }


  @Override
  public void afterTextChanged(Editable s) {

    // afterTextChanged runs after onTextChanged, so the close_gary icon set here replaces the one
    // set there for non-empty text.
    if ( s.length() == 0){

      imgSearchFrnds.setImageResource(R.drawable.search_icon);
      txtNoFrndsFound.setVisibility(View.VISIBLE);
    }
    else {
      imgSearchFrnds.setImageResource(R.drawable.close_gary);
      txtNoFrndsFound.setVisibility(View.GONE);
    }
  }
  /*get users matching the keyword (first page only)*/
  public void getAllusersFilterd(String frndNameString) {
    // Unlike getAllusers, this always asks for page 1 and leaves the page fields untouched.
    RestClientAsykTaskNotDialog task = new RestClientAsykTaskNotDialog(getActivity(), new RestClientAsykTaskNotDialog.OnRestComplete() {
      @Override
      public void onComplete(String response) {

        try {
          //response data
          JSONObject jsonObject = new JSONObject(response);
          if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {

            // Both lists are cleared only once a success reply arrives, so a failed or unparsable
            // reply leaves the previous results in place.
            searchList.clear();
            arrListFrnds.clear();
            JSONArray userArray = jsonObject.getJSONArray("app_users");
            for (int i = 0; i < userArray.length(); i++) {
              JSONObject userObj = userArray.getJSONObject(i);
              FriendsResponse frndsListData = new FriendsResponse(userObj.getString("id"),
                  userObj.getString("firstname"), userObj.getString("lastname"), userObj.getString("username"),
                  userObj.getString("profile_image"),userObj.getString("facebook_id"),userObj.getString("created"),
                  userObj.getInt("is_facebook"),userObj.getInt("is_following"),userObj.getInt("is_follower"),0);

              arrListFrnds.add(frndsListData);
              searchList.add(frndsListData);
            }
            // setData runs only when rows came back; an empty result just hides the list and shows
            // the no-results text.
            if(arrListFrnds.size()>0){
              recycleFrnds.setVisibility(View.VISIBLE);
              txtNoFrndsFound.setVisibility(View.GONE);
              adapter.setData(arrListFrnds);
            }else {
              recycleFrnds.setVisibility(View.GONE);
              txtNoFrndsFound.setVisibility(View.VISIBLE);
            }
            Log.e("pagebnumber", "" + user_currentpage);
          }

          else {
            Config.showAlert(getActivity(), getString(R.string.error), jsonObject.getString("replyMsg"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, getResources().getString(R.string.please_wait_));

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("pagenumber", "1");
      jsonObject.put("language_id", Config.getLanguageKey(getActivity()));
      jsonObject.put("keyword", frndNameString);


    } catch (JSONException e) {
      e.printStackTrace();
    }
    task.execute("app_users", jsonObject.toString());

  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      // When the search field gains focus, the window is asked to show the soft keyboard; losing
      // focus changes nothing.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
  }


}
