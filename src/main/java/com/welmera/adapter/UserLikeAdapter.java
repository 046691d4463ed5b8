/*
 * Lists the users who liked an item in a RecyclerView, reusing the comment row layout with its
 * comment text hidden. Each bound row shows the user's full name, a relative time and a profile
 * picture fetched by the shared ImageLoader. The relative time is computed from the like time
 * against the row's own current-time value.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.Activity_User_Comment_Like;
import com.welmera.R;
import com.welmera.bean.UsersLikeResponse;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class UserLikeAdapter extends
		RecyclerView.Adapter<UserLikeAdapter.ViewHolder> {

	/**
	 * Kept by reference as passed in, so binding reads whatever the caller's list holds at that
	 * moment.
	 */
	private ArrayList<UsersLikeResponse> commentlike;
	private ImageLoader imageLoader;
	private Context context;

	public UserLikeAdapter(Activity_User_Comment_Like activity_user_comment_like,
			ArrayList<UsersLikeResponse> arrUserLikeData) {
		context = activity_user_comment_like;
		commentlike = arrUserLikeData;
		imageLoader = ImageLoader.getInstance();
	}

	// Provide a reference to the views for each data item
	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView commentprofilepic;
		TextView commentusername;
		TextView commentText;
		TextView commentTime;

		public ViewHolder(View v) {
			super(v);
			commentprofilepic = (ImageView) v
					.findViewById(R.id.list_item_comment_profile_picture);
			commentusername = (TextView) v
					.findViewById(R.id.list_item_comment_username);
			commentText = (TextView) v
					.findViewById(R.id.list_item_comment_comment_text);
			// Likes carry no text, so the comment line of the shared layout is hidden once, when
			// the holder is made.
			commentText.setVisibility(View.GONE);
			commentTime = (TextView) v
					.findViewById(R.id.list_item_comment_before_time);
		}
	}

	@Override
	public UserLikeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_comment, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// A failed parse or bad entry is only printed. The remaining steps of this row are
		// skipped, so those views keep what the recycled holder last showed.
		try {

			Date favDate = Utils.dateFormat.parse(commentlike.get(position).favTime);
			// Both stamps are parsed with the same format and passed on as millisecond strings, so
			// the elapsed time is measured against currrentTime, not against the device clock.
			Date currentDate = Utils.dateFormat.parse(commentlike.get(position).currrentTime);
			holder.commentTime.setText(Utils.getBeforeTimewithcurrent( ""+favDate.getTime(), context,""+currentDate.getTime()));
			holder.commentusername.setText(commentlike.get(position).firstName+ " " + commentlike.get(position).lastName);

			imageLoader.displayImage(commentlike.get(position).profileImage,
					holder.commentprofilepic);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return commentlike.size();
	}
}
