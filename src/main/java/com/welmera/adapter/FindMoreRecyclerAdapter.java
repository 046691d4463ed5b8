/*
 * Shows a list of FavoritesItems in a RecyclerView, where a null entry in the list is drawn as a
 * progress-bar row instead of an item. The constructor adds a scroll listener that asks the
 * OnLoadMoreListener for more data once the last visible row is within five rows of the end. After
 * that it sends no further requests until setLoaded is called. setData swaps in the whole list and
 * redraws it. Each item row gets a styled "user added photo with business" line and its images,
 * and its clickable views are tagged with the bound position so ViewHolder.onClick can find the
 * item and pass it to the callback the host registered through the setters.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.FavoritesItems;
import com.welmera.bean.ImageDetailResponse;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.CustomTypefaceSpan;
import com.welmera.util.LinkEnabledTextView;
import com.welmera.util.URLSpanNoUnderline;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Every position handed to a callback indexes findItemsList as it stood when that row was last
 * bound.
 */
public class FindMoreRecyclerAdapter extends
		RecyclerView.Adapter {

	/**
	 * Callbacks for taps inside a row; each receives the tapped row's adapter position, and those
	 * taking a View also get the view that was tapped.
	 */
	public interface commentCountClickListner {
		void onCommentClick(int position, View commentCount);
	}

	public interface reportCountClickListner {
		void onReportCountClick(int position, String businessImageId,
				String userId, View report);
	}

	public interface likeClickListner {
		void onLikeImgClick(int position, String business_image_id, View like);
	}

	public interface businessImageClick {
		void onImageCLick(int position, View imageView);
	}

	public interface userNameClickListner {
		void onUserNameClick(int position, String businessId, String userId);
	}

	public interface businessNameClicklistner {
		void onBusinessNameClick(int position, String businessId);
	}

	/**
	 * Returned by getItemViewType and tested in onCreateViewHolder; a null list entry maps to
	 * VIEW_PROG.
	 */
	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;

	/**
	 * setData assigns the caller's list here by reference, so that list and this field are the
	 * same object afterwards.
	 */
	ArrayList<FavoritesItems> findItemsList = new ArrayList<FavoritesItems>();
	ArrayList<ImageDetailResponse> arrImagesData = new ArrayList<ImageDetailResponse>();
	Context context;
	ImageDetailResponse itemsData;
	ImageLoader loader;
	int position;

	private likeClickListner lClickListner;
	businessImageClick imageClick;
	private userNameClickListner lClickUserName;
	commentCountClickListner commentListner;
	private businessNameClicklistner lClickBusinessName;
	reportCountClickListner lClickReport;
	// The minimum amount of items to have below your current scroll position
	// before loading more.
	private int visibleThreshold = 5;
	/**
	 * Both are recomputed from the layout manager on every scroll event.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * Set true when a load-more request fires and cleared only by setLoaded; while true, scrolling
	 * requests nothing.
	 */
	private boolean loading;
	private OnLoadMoreListener onLoadMoreListener;
	private RecyclerView mRecyclerView;

	/**
	 * The recycler view must already have a LinearLayoutManager, since it is cast here and
	 * captured for use on every scroll event; this constructor does not attach the adapter to the
	 * view.
	 */
	public FindMoreRecyclerAdapter(FragmentActivity activity,
			RecyclerView recyclerView) {
		context = activity;
		this.mRecyclerView = recyclerView;
		final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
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

						// With 20 items and the last visible row at position 15, 20 <= 15 + 5
						// holds and a load is requested; at position 14, 20 <= 19 fails and
						// nothing happens.
						totalItemCount = linearLayoutManager.getItemCount();
						lastVisibleItem = linearLayoutManager
								.findLastVisibleItemPosition();
						if (!loading
								&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
							if (onLoadMoreListener != null) {
								onLoadMoreListener.onLoadMore();
							}
							// Set even when no listener is registered, so a listener added later
							// gets no call until setLoaded runs.
							loading = true;
						}

					}

				});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		loader = ImageLoader.getInstance();

		RecyclerView.ViewHolder vh;
		// VIEW_ITEM inflates the full favourites row, and every other type inflates the progress
		// row.
		if (viewType == VIEW_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_favorites_list, parent, false);

			vh = new ViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.progressbar_item, parent, false);

			vh = new ProgressViewHolder(v);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		// Progress rows only switch their bar to indeterminate; the item binding below applies to
		// ViewHolder rows alone.
		if (holder instanceof ViewHolder) {

			// Both typefaces are created from assets on every bind, once for the light body text
			// and once for the bold names.
			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Light.ttf");
			Typeface font2 = Typeface.createFromAsset(context.getAssets(),
					"fonts/NexaBold.otf");

			context.getResources().getColor(R.color.color_code_6);
			((ViewHolder) holder).txtTime
					.setText(findItemsList.get(position).businessCreated);

			((ViewHolder) holder).txtUserName = findItemsList.get(position)
					.userFrstName
					+ "  "
					+ findItemsList.get(position).userLastName;
			// The leading space keeps the connecting text from running into the upper-cased user
			// name that comes before it.
			String addedText = " "
					+ context.getResources().getString(
							R.string.addedphotoWith);

			// A language key equal to "en" in any letter case picks the English business name, and
			// any other key picks the Arabic one; the leading space separates it from the
			// connecting text.
			if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
				((ViewHolder) holder).txtBusinessName = " "
						+ findItemsList.get(position).businessNameEn;
			} else {
				((ViewHolder) holder).txtBusinessName = " "
						+ findItemsList.get(position).businessNameAr;
			}

			// user name
			((ViewHolder) holder).txtUserName = ((ViewHolder) holder).txtUserName
					.toUpperCase();
			// The user name is the first and last names joined by two spaces and upper-cased, with
			// black colour, the bold font and link spans all covering the full string.
			Spannable userNameSpan = new SpannableString(
					((ViewHolder) holder).txtUserName);
			userNameSpan.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {

				}
			}, 0, ((ViewHolder) holder).txtUserName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			userNameSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					((ViewHolder) holder).txtUserName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			userNameSpan.setSpan(new CustomTypefaceSpan("", font2), 0,
					((ViewHolder) holder).txtUserName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			String uName = ((ViewHolder) holder).txtUserName.toString();
			userNameSpan.setSpan(new URLSpanNoUnderline(uName), 0, uName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((ViewHolder) holder).txtName.setMovementMethod(LinkMovementMethod
					.getInstance());

			// text between the two names
			Spannable addedTextSpan = new SpannableString(addedText);
			// The connecting text is grey and uses the light font, setting it apart from the two
			// bold names around it.
			addedTextSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, addedText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			addedTextSpan.setSpan(new CustomTypefaceSpan("", font), 0, addedText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// business name

			((ViewHolder) holder).txtBusinessName = ((ViewHolder) holder).txtBusinessName
					.toUpperCase();
			Spannable businessNameSpan = new SpannableString(
					((ViewHolder) holder).txtBusinessName);

			// Tapping the business name reports the position captured at bind time and that item's
			// businessId, but only if a business-name listener is set.
			businessNameSpan.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (lClickBusinessName != null) {
						lClickBusinessName.onBusinessNameClick(position,
								findItemsList.get(position).businessId);
					}
				}
			}, 0, ((ViewHolder) holder).txtBusinessName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			String BName = ((ViewHolder) holder).txtBusinessName.toString();
			businessNameSpan.setSpan(new URLSpanNoUnderline(BName), 0, BName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The business name gets the userNameColor resource and the bold font over its whole
			// length.
			businessNameSpan.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.userNameColor)),
					0,
					((ViewHolder) holder).txtBusinessName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			businessNameSpan.setSpan(new CustomTypefaceSpan("", font2), 0,
					((ViewHolder) holder).txtBusinessName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The line is user name, connecting text and business name in that order;
			// TextUtils.concat keeps each part's spans.
			if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
				((ViewHolder) holder).txtName.setText(TextUtils.concat(userNameSpan, addedTextSpan, businessNameSpan));
			} else {
				((ViewHolder) holder).txtName.setText(TextUtils.concat(userNameSpan, addedTextSpan, businessNameSpan));
			}

			// An isFacebook value of "0" hides the icon, and any other value shows it.
			if (findItemsList.get(position).isFacebook.equalsIgnoreCase("0")) {
				((ViewHolder) holder).imgFacebook.setVisibility(View.GONE);
			} else {
				((ViewHolder) holder).imgFacebook.setVisibility(View.VISIBLE);
			}
			Utils.imageLoadWithGlide(context, findItemsList.get(position).userProfileImg,
					((ViewHolder) holder).imgProfile, ((ViewHolder) holder).profileProgress);

			// The business image URL is businessImgPath with businessImgName appended directly, so
			// the path must carry any separator.
			Utils.imageLoadWithGlide(context, findItemsList.get(position).businessImgPath +
					findItemsList.get(position).businessImgName,
					((ViewHolder) holder).imgItem, ((ViewHolder) holder).businessProgress);
			((ViewHolder) holder).txtLikeCount
					.setText(findItemsList.get(position).totalLike);
			((ViewHolder) holder).txtCommentCount
					.setText(findItemsList.get(position).totalComment);

			// isLike "0" shows the unfocused icon with a color_code_1 count, and any other value
			// shows the filled icon with a color_code_11 count.
			if (findItemsList.get(position).isLike.equalsIgnoreCase("0")) {
				((ViewHolder) holder).imgLike.setImageResource(R.drawable.like_unfoucs);
				((ViewHolder) holder).txtLikeCount.setTextColor(context.getResources().getColor(R.color.color_code_1));
			}else{
				((ViewHolder) holder).imgLike.setImageResource(R.drawable.like_icon);
				((ViewHolder) holder).txtLikeCount.setTextColor(context.getResources().getColor(R.color.color_code_11));
			}

			// Same rule as likes: isComment "0" selects the unfocused icon and colour, and
			// anything else selects the active ones.
			if (findItemsList.get(position).isComment.equalsIgnoreCase("0")) {
				((ViewHolder) holder).imgComment
						.setImageResource(R.drawable.unfocus_comment_icon);
				((ViewHolder) holder).txtCommentCount.setTextColor(context.getResources().getColor(R.color.color_code_1));
			}else{
				((ViewHolder) holder).imgComment.setImageResource(R.drawable.comment_icon);
				((ViewHolder) holder).txtCommentCount.setTextColor(context.getResources().getColor(R.color.color_code_11));
			}

			// isReport "0" shows the plain alert icon and anything else the red one; the tags set
			// below key each view's position under its own id for onClick.
			if (findItemsList.get(position).isReport.equalsIgnoreCase("0")) {
				((ViewHolder) holder).imgReportCount
						.setImageResource(R.drawable.alert_icon);
			} else {
				((ViewHolder) holder).imgReportCount
						.setImageResource(R.drawable.alert_red);
			}

			((ViewHolder) holder).imgItem.setTag(R.id.imgDetail, position);
			((ViewHolder) holder).txtCommentCount.setTag(
					R.id.txtCommentCount, position);
			((ViewHolder) holder).imgComment.setTag(R.id.imgComment, position);
			((ViewHolder) holder).imgLike.setTag(R.id.imgLike, position);

			((ViewHolder) holder).txtName.setTag(R.id.txtUserNameFavorites,
					position);
			((ViewHolder) holder).imgReportCount.setTag(R.id.imgReportCount,
					position);

		} else {
			((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
		}
	}

	/**
	 * Progress placeholders are counted too, since they are null entries of the same list.
	 */
	@Override
	public int getItemCount() {
		return findItemsList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// For a list [a, b, null] this gives types 1, 1, 0, so the third row shows a spinner.
		return findItemsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

	/**
	 * Callers must call this after new data arrives, or scrolling never requests another page.
	 */
	public void setLoaded() {
		loading = false;
	}

	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public ProgressViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		}
	}

	/**
	 * Looks up its views once and registers itself as the click listener for the item image, like
	 * icon, comment icon, comment count and report icon.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		ImageView imgProfile;
		ImageView imgItem, imgFacebook, imgLike, imgComment, imgReportCount;
		TextView txtName, txtTime, txtLikeCount, txtCommentCount,
				txtBusiness;
		ProgressBar profileProgress, businessProgress;
		LinkEnabledTextView linkedTextView;
		RelativeLayout likelayout;
		String txtUserName;
		String txtBusinessName;

		public ViewHolder(View itemView) {
			super(itemView);

			imgProfile = (ImageView) itemView
					.findViewById(R.id.imgUserImage);
			imgItem = (ImageView) itemView.findViewById(R.id.imgDetail);
			txtName = (TextView) itemView
					.findViewById(R.id.txtUserNameFavorites);
			txtTime = (TextView) itemView.findViewById(R.id.txtTime);
			imgFacebook = (ImageView) itemView.findViewById(R.id.imgFacebook);

			likelayout = (RelativeLayout) itemView
					.findViewById(R.id.RelativeLike);

			imgComment = (ImageView) itemView.findViewById(R.id.imgComment);
			imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
			imgReportCount = (ImageView) itemView
					.findViewById(R.id.imgReportCount);

			likelayout.setVisibility(View.VISIBLE);

			profileProgress = (ProgressBar) itemView
					.findViewById(R.id.progressProfile);
			businessProgress = (ProgressBar) itemView
					.findViewById(R.id.progressImagefavorites);

			imgItem.setOnClickListener(this);

			txtLikeCount = (TextView) itemView.findViewById(R.id.likeCount);
			imgLike.setOnClickListener(this);

			txtCommentCount = (TextView) itemView
					.findViewById(R.id.txtCommentCount);
			imgComment.setOnClickListener(this);
			txtCommentCount.setOnClickListener(this);
			imgReportCount.setOnClickListener(this);
			// size the item image to the height of the exit_img drawable
			BitmapDrawable bd = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.exit_img);
			// Every row's item image gets a fixed height equal to the pixel height of the exit_img
			// bitmap, whatever image loads into it; that drawable must be a BitmapDrawable for the
			// cast to succeed.
			int newIntrinsicHeight = bd.getBitmap().getHeight();
			imgItem.getLayoutParams().height = newIntrinsicHeight;

			linkedTextView = new LinkEnabledTextView(context, null);

		}

		/**
		 * Picks the action by view id and reads the row position from the tag stored under that
		 * same id in onBindViewHolder. For example, a like icon bound at position 3 calls
		 * onLikeImgClick(3, findItemsList.get(3).businessImageId, v).
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgLike) {
				int imgIndexPath = (int) v.getTag(R.id.imgLike);
				// The like and report listeners are called without a null check, so they must be
				// registered before those icons can be tapped.
				lClickListner.onLikeImgClick(imgIndexPath,
						findItemsList.get(imgIndexPath).businessImageId, v);
			} else if (v.getId() == R.id.imgReportCount) {
				int imgIndexPath = (int) v.getTag(R.id.imgReportCount);
				lClickReport.onReportCountClick(imgIndexPath,
						findItemsList.get(imgIndexPath).businessImageId,
						findItemsList.get(imgIndexPath).userId, v);
			} else if (v.getId() == R.id.imgComment) {
				int imgIndexPath = (int) v.getTag(R.id.imgComment);
				if (commentListner != null)
					commentListner.onCommentClick(imgIndexPath, v);
			} else if (v.getId() == R.id.txtCommentCount) {
				int imgIndexPath = (int) v.getTag(R.id.txtCommentCount);
				if (commentListner != null)
					commentListner.onCommentClick(imgIndexPath, v);
			} else {
				int imgIndexPath = (int) v.getTag(R.id.imgDetail);
				if (imageClick != null)
					imageClick.onImageCLick(imgIndexPath, v);
			}

		}

	}

	/**
	 * All rows are redrawn; the loading flag is not touched, so setLoaded is still needed to allow
	 * the next request.
	 */
	public void setData(ArrayList<FavoritesItems> findMoreData) {
		this.findItemsList = findMoreData;
		notifyDataSetChanged();
	}

	/**
	 * Each setter stores one callback and replaces any earlier one.
	 */
	public void setNewLikeCLickListner(
			final likeClickListner likeClickListner) {

		this.lClickListner = likeClickListner;
	}

	public void setImageClick(final businessImageClick imageClick) {

		this.imageClick = imageClick;
	}

	public void setUserNameClickListner(
			final userNameClickListner lClickUserName) {

		this.lClickUserName = lClickUserName;
	}

	// comment count click listner

	public void setCommentCountListner(
			final commentCountClickListner commentListner) {
		this.commentListner = commentListner;

	}

	public void setBusinessNameClick(
			final businessNameClicklistner lClickBusinessName) {
		this.lClickBusinessName = lClickBusinessName;
	}

	// report listner
	public void setReportClickListner(
			final reportCountClickListner lClickReport) {
		this.lClickReport = lClickReport;
	}

	/**
	 * Called from the scroll listener when the threshold is reached and no request is pending.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

}
