/*
 * Shows categories as cells in a three-column grid. Each cell has a localized label, an image
 * loaded from imagePath plus the item's image name, and thin divider images drawn around it.
 * setData replaces the list and image path and redraws everything. animateTo instead turns the
 * current list into a new one by removing, inserting and moving items, with a notification for
 * each. A click anywhere on a cell goes to the ViewHolder, which passes the position tagged at
 * bind time to the IMyViewHolderClicks listener given to the constructor.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.SubCategoriesUser;
import com.welmera.util.Config;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryUserAdapter extends RecyclerView.Adapter<SubCategoryUserAdapter.ViewHolder> {

	public Context context;
	ImageLoader loader;
	String imagePath;
	/**
	 * Starts empty, so getItemCount is zero until setData or animateTo fills it.
	 */
	ArrayList<SubCategoriesUser.Category> categoryData;
	ViewHolder.IMyViewHolderClicks mlistner;

	public SubCategoryUserAdapter(FragmentActivity activity, ViewHolder.IMyViewHolderClicks mlistener) {
		context = activity;
		mlistner = mlistener;
		categoryData = new ArrayList<>();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_category_images_new, parent, false);
		loader = ImageLoader.getInstance();
		final ViewHolder vh = new ViewHolder(v, mlistner);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {


		// Any language key other than "en", ignoring case, shows category_ar.
		if(Config.getLanguageKey(context).equalsIgnoreCase("en"))
			holder.categoryText.setText(categoryData.get(position).category_en);
		else
			holder.categoryText.setText(categoryData.get(position).category_ar);

		// The image reference is imagePath followed directly by the item's image value, joined
		// with no separator.
		Utils.imageLoadWithGlide(context, imagePath + categoryData.get(position).image, holder.imgCategory,holder.progressCategory);
		// Show or hide the grid divider lines depending on the item's column in a three-column grid
		int rem = position % 3;
		if (rem == 0) {
			// A first-column cell with fewer than three items after it has no cell at position + 3
			// below it, so no line is drawn underneath.
			if (categoryData.size() - (position + 1) < 3) {
				holder.img_hor_bottomright.setVisibility(View.INVISIBLE);
			} else {
				holder.img_hor_bottomright.setVisibility(View.VISIBLE);
			}
			holder.img_ver_topleft.setVisibility(View.INVISIBLE);
			holder.img_ver_topright.setVisibility(View.INVISIBLE);
			holder.img_ver_bottomleft.setVisibility(View.INVISIBLE);
			holder.img_ver_bottomright.setVisibility(View.INVISIBLE);
			holder.img_hor_topleft.setVisibility(View.INVISIBLE);
			holder.img_hor_topright.setVisibility(View.INVISIBLE);
			holder.img_hor_bottomleft.setVisibility(View.INVISIBLE);
		} else if (rem == 1) {
			// Position 1 is the middle cell of the top row, which has no vertical lines above it.
			if (position == 1) {
				holder.img_ver_topleft.setVisibility(View.INVISIBLE);
				holder.img_ver_topright.setVisibility(View.INVISIBLE);
			} else {

				holder.img_ver_topleft.setVisibility(View.VISIBLE);
				holder.img_ver_topright.setVisibility(View.VISIBLE);
			}
			// Bottom lines show only when at least two items follow this middle cell.
			if (categoryData.size() - (position + 1) < 2) {
				holder.img_ver_bottomleft.setVisibility(View.INVISIBLE);
				holder.img_ver_bottomright.setVisibility(View.INVISIBLE);
				holder.img_hor_bottomleft.setVisibility(View.INVISIBLE);
				holder.img_hor_bottomright.setVisibility(View.INVISIBLE);
			} else {
				holder.img_ver_bottomleft.setVisibility(View.VISIBLE);
				holder.img_ver_bottomright.setVisibility(View.VISIBLE);
				holder.img_hor_bottomleft.setVisibility(View.VISIBLE);
				holder.img_hor_bottomright.setVisibility(View.VISIBLE);
			}
			holder.img_hor_topleft.setVisibility(View.INVISIBLE);
			holder.img_hor_topright.setVisibility(View.INVISIBLE);
		} else if (rem == 2) {
			// Only the very last item, when it falls in the third column, drops its bottom-left
			// line.
			if (position == categoryData.size() - 1) {
				holder.img_hor_bottomleft.setVisibility(View.INVISIBLE);
			} else {
				holder.img_hor_bottomleft.setVisibility(View.VISIBLE);
			}
			holder.img_ver_topleft.setVisibility(View.INVISIBLE);
			holder.img_ver_topright.setVisibility(View.INVISIBLE);
			holder.img_ver_bottomleft.setVisibility(View.INVISIBLE);
			holder.img_ver_bottomright.setVisibility(View.INVISIBLE);
			holder.img_hor_topleft.setVisibility(View.INVISIBLE);
			holder.img_hor_topright.setVisibility(View.INVISIBLE);
			holder.img_hor_bottomright.setVisibility(View.INVISIBLE);
		}

		// Items whose id is "-1" keep their grid slot and dividers but hide the image block.
		// INVISIBLE rather than GONE keeps the cell's size.
		if (categoryData.get(position).id.equalsIgnoreCase("-1")) {
			holder.linearImage.setVisibility(View.INVISIBLE);
		} else {
			holder.linearImage.setVisibility(View.VISIBLE);
		}
		// The ViewHolder's onClick reads this tag as the position it reports.
		holder.ItemsView.setTag(position);
	}


	@Override
	public int getItemCount() {
		return categoryData.size();
	}

	/**
	 * Keeps the given list itself, so later animateTo calls change that same list.
	 */
	public void setData(ArrayList<SubCategoriesUser.Category> category, String strBusinessImagePath) {
		categoryData = category;
		imagePath = strBusinessImagePath;

		notifyDataSetChanged();
	}

	/**
	 * Order matters: removals run first so only surviving items remain, then additions go in at
	 * their target index, then moves put items into place. Items are matched with equals through
	 * contains and indexOf. Example: current [A, B, C] and new [C, A]. B is removed, giving [A,
	 * C]. Nothing is added. The move pass shifts A from 0 to 1, giving [C, A].
	 */
	public void animateTo(List<SubCategoriesUser.Category> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateMovedItems(List<SubCategoriesUser.Category> newModels) {
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final SubCategoriesUser.Category model = newModels.get(toPosition);
			final int fromPosition = categoryData.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	private void moveItem(int fromPosition, int toPosition) {
		final SubCategoriesUser.Category model = categoryData.remove(fromPosition);
		categoryData.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}

	private void applyAndAnimateAdditions(List<SubCategoriesUser.Category> newModels) {
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final SubCategoriesUser.Category model = newModels.get(i);
			if (!categoryData.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateRemovals(List<SubCategoriesUser.Category> newModels) {
		// Iterates backwards so that removing index i never shifts the indices still to be
		// checked.
		for (int i = categoryData.size() - 1; i >= 0; i--) {
			final SubCategoriesUser.Category model = categoryData.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void addItem(int i, SubCategoriesUser.Category model) {
		categoryData.add(i, model);
		notifyItemInserted(i);
	}

	private SubCategoriesUser.Category removeItem(int position) {
		final SubCategoriesUser.Category model = categoryData.remove(position);
		notifyItemRemoved(position);
		return model;
	}


	/**
	 * A click anywhere on the cell calls onCategoryClick with the position tagged during bind.
	 * onTomato is never called from this adapter.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		View ItemsView;
		ImageView imgCategory, img_ver_topleft, img_ver_topright, img_ver_bottomleft, img_ver_bottomright,
				img_hor_topleft, img_hor_topright, img_hor_bottomleft, img_hor_bottomright;
		TextView categoryText;
		public IMyViewHolderClicks mListener;
		LinearLayout linearImage;
		ProgressBar progressCategory;

		int position;
		public ViewHolder(View itemView, IMyViewHolderClicks mListener) {
			super(itemView);
			ItemsView = itemView;
			this.mListener = mListener;
			linearImage = (LinearLayout) ItemsView.findViewById(R.id.linearImage);
			imgCategory = (ImageView) ItemsView.findViewById(R.id.imgCategory);
			categoryText = (TextView) ItemsView.findViewById(R.id.txtcategory);
			img_ver_topleft = (ImageView) ItemsView.findViewById(R.id.ver_top_left);
			img_ver_topright = (ImageView) ItemsView.findViewById(R.id.ver_top_right);
			img_ver_bottomleft = (ImageView) ItemsView.findViewById(R.id.ver_bottom_left);
			img_ver_bottomright = (ImageView) ItemsView.findViewById(R.id.ver_bottom_right);
			img_hor_topleft = (ImageView) ItemsView.findViewById(R.id.hor_left_top);
			img_hor_topright = (ImageView) ItemsView.findViewById(R.id.hor_right_top);
			img_hor_bottomleft = (ImageView) ItemsView.findViewById(R.id.hor_left_bottom);
			img_hor_bottomright = (ImageView) ItemsView.findViewById(R.id.hor_right_bottom);
			progressCategory = (ProgressBar) ItemsView.findViewById(R.id.progressCategory);
			ItemsView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			mListener.onCategoryClick((int) v.getTag(), v);
		}


		public interface IMyViewHolderClicks {
			void onCategoryClick(int position, View view);

			void onTomato(ImageView view);
		}

	}
}
