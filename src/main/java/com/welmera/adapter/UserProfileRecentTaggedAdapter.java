/*
 * Shows a user's recently tagged images in a RecyclerView that pages as it scrolls. The
 * constructor's scroll listener asks the OnLoadMoreListener for the next page when the last
 * visible row comes within five of the end, and asks no more until setLoaded is called. Each item
 * row loads an image from businessImagePath followed by imageName, with the caption hidden. A null
 * entry in recentTaggedList is drawn as a spinner row. A tap on an image passes its position and
 * businessId to the callback set through SetImageClick.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.UserProfileRecentTagged;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserProfileRecentTaggedAdapter extends
		RecyclerView.Adapter {

	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;
	Context context;
	ITaggedImgClick ImgCLick;
	private OnLoadMoreListener onLoadMoreListener;
	/**
	 * Guards against repeated page requests: set by the scroll listener and cleared only by
	 * setLoaded.
	 */
	private boolean loading;
	private int visibleThreshold = 5;

	private int lastVisibleItem, totalItemCount;
	ArrayList<UserProfileRecentTagged> recentTaggedList = new ArrayList<>();
	private RecyclerView mRecyclerView;
	int widthHeight[];
	ImageLoader loader;

	public UserProfileRecentTaggedAdapter(FragmentActivity activity,
			RecyclerView recyclerView) {
		context = activity;
		this.mRecyclerView = recyclerView;
		widthHeight = Utils.getScreenSize(context);
		// A LinearLayoutManager must already be attached, since the listener reads the item count
		// and the last visible position from it.
		final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView
				.getLayoutManager();
		mRecyclerView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						super.onScrollStateChanged(recyclerView, newState);
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);
						totalItemCount = layoutManager.getItemCount();
						lastVisibleItem = layoutManager
								.findLastVisibleItemPosition();
						// For example, with 30 items and item 24 last visible, 24 + 5 = 29 and 30
						// <= 29 fails, so no load happens. Once item 25 is visible, 30 <= 30 holds
						// and one page is requested.
						if (!loading
								&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
							if (onLoadMoreListener != null) {
								onLoadMoreListener.onLoadMore();
							}
							loading = true;
						}
					}
				});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder vh;
		loader = ImageLoader.getInstance();

		if (viewType == VIEW_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_profile_added_images, parent, false);
			vh = new ViewHolder(v);
			// Each cell is a third of element 0 minus 10, for example 720 / 3 - 10 = 230 pixels
			// wide, and it fills the parent's height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					widthHeight[0] / 3 - 10, LinearLayout.LayoutParams.MATCH_PARENT);
			vh.itemView.setLayoutParams(lp);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.progressbar_item, parent, false);
			vh = new ProgressViewHolder(v);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The image address is the path and file name joined directly, so businessImagePath must
		// already end where imageName begins. The position tag lets onClick find the entry again
		// after views are recycled.
		if (holder instanceof ViewHolder) {
			// load image
			Utils.imageLoadWithGlide(context,
					recentTaggedList.get(position).businessImagePath
							+ recentTaggedList.get(position).imageName,
					((ViewHolder) holder).recentImages,
					((ViewHolder) holder).recentProgress);
			((ViewHolder) holder).recentImages.setTag(R.id.imgBusinessUserAdded,position);
		} else {
			((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		Log.e("list size=", "" + recentTaggedList.size());
		return recentTaggedList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry selects the spinner row, and every other entry selects an image row.
		return recentTaggedList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

	/**
	 * Call this after each requested page is handled, or scrolling never triggers another load.
	 */
	public void setLoaded() {
		loading = false;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public ProgressViewHolder(View view) {
			super(view);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		}
	}

	public void SetImageClick(ITaggedImgClick ImgCLick) {
		this.ImgCLick = ImgCLick;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		TextView txtImage; // not visible
		ImageView recentImages;
		ProgressBar recentProgress;
		RelativeLayout rlImageBg;
		/**
		 * Screen size is fetched again for each holder instead of reading the adapter's
		 * widthHeight. Element 0 sets the box width, for example 720 / 3 - 15 = 225.
		 */
		int widthHeightInner[];

		public ViewHolder(View itemView) {
			super(itemView);
			txtImage = (TextView) itemView.findViewById(R.id.txtImageDesc);
			rlImageBg = (RelativeLayout) itemView
					.findViewById(R.id.rlImagebg);
			recentImages = (ImageView) itemView
					.findViewById(R.id.imgBusinessUserAdded);
			recentImages.setOnClickListener(this);
			recentProgress = (ProgressBar) itemView
					.findViewById(R.id.recentImageprogress);
			// Tagged rows show only the picture, so the caption shared with the profile image
			// layout is hidden.
			txtImage.setVisibility(View.GONE);
			widthHeightInner = Utils.getScreenSize(context);
			// The box height is the intrinsic height of the ardy_bg drawable, so it does not scale
			// with screen size.
			Drawable d = context.getResources().getDrawable(R.drawable.ardy_bg);
			int height = d.getIntrinsicHeight();
			d.getIntrinsicWidth();
			Log.e("height",""+height);
			Log.e("width",""+ (widthHeightInner[0] / 3 - 24));
			rlImageBg.getLayoutParams().width = widthHeightInner[0] / 3 - 15;
			rlImageBg.getLayoutParams().height = height;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBusinessUserAdded:
				// The position comes from the tag written during binding. ImgCLick must be set
				// through SetImageClick before any tap, and it receives the entry's businessId
				// rather than an image id.
				int position=  (Integer)v.getTag(R.id.imgBusinessUserAdded);
				ImgCLick.onTagImageClick(position,
						recentTaggedList.get(position).businessId, v);
				break;
			}
		}
	}

	public void setData(
			ArrayList<UserProfileRecentTagged> recentTaggedUploadListData) {
		// When the list is empty, the adapter takes the passed list object itself. Otherwise new
		// entries are appended, skipping any that contains matches by the element's equals.
		// Nothing here notifies the RecyclerView.
		if (recentTaggedList.size() > 0) {
			for (UserProfileRecentTagged taggedImage : recentTaggedUploadListData) {
				if (!recentTaggedList.contains(taggedImage))
					recentTaggedList.add(taggedImage);
			}
		} else
			recentTaggedList = recentTaggedUploadListData;
	}

	/**
	 * Receives the tapped position, the businessId of that entry and the tapped view.
	 */
	public interface ITaggedImgClick {
		public void onTagImageClick(int pos, String businessId, View v);
	}
}
