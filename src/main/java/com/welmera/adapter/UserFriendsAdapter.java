/*
 * Shows a user's friends as rows with a profile image, full name, an optional Facebook badge and a
 * follow icon, plus progress rows for null list entries. The constructor attaches a scroll
 * listener to the given RecyclerView. That listener calls the OnLoadMoreListener once the last
 * visible row comes within five of the end. A loading flag then blocks further calls until
 * setLoaded clears it, so the caller must call setLoaded after each page arrives. setData replaces
 * the list, animateTo edits it in place with a notification per item, and taps on the follow icon
 * go to the onItemClick listener.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.FriendsResponse;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserFriendsAdapter extends RecyclerView.Adapter {
	ArrayList<FriendsResponse> arrListFrnds = new ArrayList<>();
	Context context;
	ViewHolder.onItemClick clkListner;
	/**
	 * Returned by getItemViewType. VIEW_PROG marks null entries, so onCreateViewHolder inflates
	 * the progress row for them instead.
	 */
	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;
	ImageLoader loader;
	private RecyclerView mRecyclerView;
	private OnLoadMoreListener onLoadMoreListener;

	/**
	 * Starts false. It is true from the moment a load is triggered until setLoaded is called.
	 */
	private boolean loading;
	private int visibleThreshold = 5;
	private int lastVisibleItem, totalItemCount;

	public UserFriendsAdapter(FragmentActivity activity, ViewHolder.onItemClick lclick, RecyclerView mRecyclerView) {
		context = activity;
		this.mRecyclerView = mRecyclerView;
		clkListner = lclick;
		// The RecyclerView must already have a LinearLayoutManager, or this cast fails.
		final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

		mRecyclerView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);

						totalItemCount = layoutManager.getItemCount();
						lastVisibleItem = layoutManager
								.findLastVisibleItemPosition();
						// Example: with 20 items and row 15 last visible, 20 <= 15 + 5 triggers a
						// load. With row 14 last visible it does not.
						if (!loading
								&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
							// End has been reached
							if (onLoadMoreListener != null) {
								onLoadMoreListener.onLoadMore();
							}
							// Set even when no listener exists, so later scrolls stay quiet until
							// setLoaded.
							loading = true;
						}
					}
				});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder vh;
		loader = ImageLoader.getInstance();
		// Any view type other than VIEW_ITEM gets the progress layout.
		if (viewType == VIEW_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_users_frnds, parent, false);
			vh = new ViewHolder(v, clkListner);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
			vh = new ProgressViewHolder(v);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The holder type, which depends on whether the item is null, decides which branch runs. A
		// progress row reads nothing from the list.
		if (holder instanceof ViewHolder) {
			Utils.imageLoadWithGlide(context, arrListFrnds.get(position).profileImage, ((ViewHolder) holder).imgProfileImage, ((ViewHolder) holder).progressprofile);

			((ViewHolder) holder).txtUserName.setText(arrListFrnds.get(position).firstName + " " + arrListFrnds.get(position).lastName);
			// An isFacebook value of 0 removes the badge entirely with GONE; any other value shows
			// it.
			if (arrListFrnds.get(position).isFacebook == 0) {
				((ViewHolder) holder).imgFacebookFrnds.setVisibility(View.GONE);
			} else {
				((ViewHolder) holder).imgFacebookFrnds.setVisibility(View.VISIBLE);
			}
			// 0 shows the add icon, any other value the followed icon. The follow icon is then
			// tagged with the bind-time position.
			if (arrListFrnds.get(position).isFollowing == 0) {
				((ViewHolder) holder).imgUserFollow.setImageResource(R.drawable.user_add);
			} else {
				((ViewHolder) holder).imgUserFollow.setImageResource(R.drawable.user_right);
			}
			((ViewHolder) holder).imgUserFollow.setTag(position);
		} else {
			((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		return arrListFrnds.size();
	}

	@Override
	public int getItemViewType(int position) {

		// A null element renders as a progress row, and any non-null element as a friend row.
		return arrListFrnds.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

	public void setLoaded() {
		loading = false;
	}

	/**
	 * Keeps the caller's list itself, and animateTo later edits this same list.
	 */
	public void setData(ArrayList<FriendsResponse> arrListFrnds) {
		this.arrListFrnds = arrListFrnds;
		notifyDataSetChanged();
	}

	public void setOnLoadMoreListener(
			OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Runs removals, then additions at their target indices, then moves, matching items with
	 * equals. Example: current [A, B] and new [B, C]. A is removed, giving [B]. C is inserted at
	 * 1, giving [B, C]. Nothing needs moving.
	 */
	public void animateTo(List<FriendsResponse> filteredModelList) {
		applyAndAnimateRemovals(filteredModelList);
		applyAndAnimateAdditions(filteredModelList);
		applyAndAnimateMovedItems(filteredModelList);
	}

	private void applyAndAnimateMovedItems(List<FriendsResponse> newModels) {
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final FriendsResponse model = newModels.get(toPosition);
			final int fromPosition = arrListFrnds.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	private void applyAndAnimateAdditions(List<FriendsResponse> newModels) {
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final FriendsResponse model = newModels.get(i);
			if (!arrListFrnds.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void addItem(int i, FriendsResponse model) {
		arrListFrnds.add(i, model);
		notifyItemInserted(i);
	}

	private void applyAndAnimateRemovals(List<FriendsResponse> newModels) {
		// Walks backwards so that each removal leaves the indices still to be checked unchanged.
		for (int i = arrListFrnds.size() - 1; i >= 0; i--) {
			final FriendsResponse model = arrListFrnds.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private FriendsResponse removeItem(int i) {
		final FriendsResponse model = arrListFrnds.remove(i);
		notifyItemRemoved(i);
		return model;
	}

	private void moveItem(int fromPosition, int toPosition) {
		final FriendsResponse model = arrListFrnds.remove(fromPosition);
		arrListFrnds.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}


	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		onItemClick clickItem;
		ImageView imgProfileImage, imgFacebookFrnds, imgUserFollow;
		TextView txtUserName;
		View itemViewClick;
		ProgressBar progressprofile;

		public ViewHolder(View itemView, onItemClick clkListner) {
			super(itemView);
			imgProfileImage = (ImageView) itemView.findViewById(R.id.imgUserProfileFrnd);
			txtUserName = (TextView) itemView.findViewById(R.id.txtUserNameFrnds);
			imgFacebookFrnds = (ImageView) itemView.findViewById(R.id.imgFacebookFrnds);
			imgUserFollow = (ImageView) itemView.findViewById(R.id.imgAddUserFrnds);
			progressprofile = (ProgressBar) itemView.findViewById(R.id.progressprofile);
			// Only the follow icon is clickable through this holder, so taps elsewhere on the row
			// are not reported.
			imgUserFollow.setOnClickListener(this);
			itemViewClick = itemView;
			this.clickItem = clkListner;

		}

		@Override
		public void onClick(View v) {
			// The current adapter position, since animateTo moves rows without binding them again.
			clickItem.onRecycleItemClick(getAdapterPosition(), v);
		}

		public interface onItemClick {
			void onRecycleItemClick(int position, View v);
		}
	}


	/**
	 * Holds the spinner shown for null entries; onBindViewHolder sets it to indeterminate.
	 */
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public ProgressViewHolder(View view) {
			super(view);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		}
	}
}
