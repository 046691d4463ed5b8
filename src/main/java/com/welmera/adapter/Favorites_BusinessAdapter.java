/*
 * Shows a user's favorite businesses in a RecyclerView, filling each row with a name, a
 * description and an image, and showing a null list entry as a progress-bar row. The constructor
 * attaches a scroll listener that calls the OnLoadMoreListener when the last visible position
 * comes within five items of the end, then sets a loading flag that stays set until the caller
 * calls setLoaded. Taps on the name, the description or the favorite icon reach
 * IMyViewHolderClicks with the row position read from the view's tag. setData replaces the list,
 * and animateTo reshapes it in place to match a filtered list.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.Activity_Favorite_Business;
import com.welmera.R;
import com.welmera.bean.UserBusinessFavorites;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Favorites_BusinessAdapter extends RecyclerView.Adapter {
    Context context;
    ImageLoader loader;
    ArrayList<UserBusinessFavorites> favoritesItemsData = new ArrayList<UserBusinessFavorites>();
    ViewHolder.IMyViewHolderClicks mlistner;
    /**
     * View type codes from getItemViewType: VIEW_ITEM for a real entry and VIEW_PROG for a null
     * entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true once load-more fires and cleared only by setLoaded, so further scroll events do not
     * fire it again while a load is pending.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView mRecyclerView;

    public Favorites_BusinessAdapter(Activity_Favorite_Business activity, ViewHolder.IMyViewHolderClicks listner, RecyclerView recyclerView) {

        this.context = activity;
        this.mRecyclerView = recyclerView;
        this.mlistner = listner;
        // The RecyclerView must already have its layout manager set, and it must be a
        // LinearLayoutManager, or this cast fails.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        mRecyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // With 20 items and last visible position 15, 20 <= 15 + 5 holds, so
                        // load-more fires; at position 14 it does not.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so load-more stays off
                            // until setLoaded is called.
                            loading = true;
                        }
                    }
                });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView businessImage, imageFavorites;
        TextView busniessName, businessDescription;
        View onItemsView;
        public IMyViewHolderClicks mlistner;


        /**
         * Positions passed here are adapter positions taken from the clicked view's tag.
         */
        public static interface IMyViewHolderClicks {
            public void onItems(int postion, View v);

            public void onFavorites(int postion);
        }

        public ViewHolder(View itemView, IMyViewHolderClicks listner) {
            super(itemView);
            this.onItemsView = itemView;
            this.mlistner = listner;
            businessImage = (ImageView) itemView.findViewById(R.id.userImage);
            busniessName = (TextView) itemView.findViewById(R.id.txtBusinessName);
            businessDescription = (TextView) itemView.findViewById(R.id.txtBusinessDescription);
            imageFavorites = (ImageView) itemView.findViewById(R.id.imgBusinessFavorites);
            // Only these three views forward clicks; businessImage has no listener.
            busniessName.setOnClickListener(this);
            businessDescription.setOnClickListener(this);
            imageFavorites.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the position stored in onBindViewHolder, and the cast unboxes that
            // Integer.
            switch (v.getId()) {
                case R.id.txtBusinessName:
                    mlistner.onItems(((int) v.getTag()), v);
                    break;
                case R.id.imgBusinessFavorites:
                    mlistner.onFavorites(((int) v.getTag()));
                    break;
                case R.id.txtBusinessDescription:
                    mlistner.onItems(((int) v.getTag()), v);
                    break;
            }
        }

    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // The image loader is fetched here and used in onBindViewHolder, which RecyclerView only
        // calls after a holder has been created.
        loader = ImageLoader.getInstance();

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_row_favorites, parent, false);
            vh = new ViewHolder(v, mlistner);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            // A language key of "en", in any case, selects the English fields; any other key
            // selects the Arabic ones.
            if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
                ((ViewHolder) holder).busniessName.setText(favoritesItemsData.get(position).businessNameEn);
                ((ViewHolder) holder).businessDescription.setText(favoritesItemsData.get(position).descriptionEn);
            } else {
                ((ViewHolder) holder).busniessName.setText(favoritesItemsData.get(position).businessNameAr);
                ((ViewHolder) holder).businessDescription.setText(favoritesItemsData.get(position).decriptionAr);
            }

            // The image address is the business image path followed by the image file name.
            loader.displayImage(favoritesItemsData.get(position).businessImagePath
                    + favoritesItemsData.get(position).businessImage, ((ViewHolder) holder).businessImage);

            ((ViewHolder) holder).busniessName.setTag(position);
            ((ViewHolder) holder).businessDescription.setTag(position);
            ((ViewHolder) holder).imageFavorites.setTag(position);

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return favoritesItemsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns VIEW_PROG for a null entry, so a null in the list shows as a loading row.
        return favoritesItemsData.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setLoaded() {
        loading = false;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later animateTo calls change the caller's
     * list too.
     */
    public void setData(ArrayList<UserBusinessFavorites> favoritesItemsData) {
        this.favoritesItemsData = favoritesItemsData;
        notifyDataSetChanged();
    }

    /*****
     * Methods for recyclerview animation
     ******/

    public void animateTo(List<UserBusinessFavorites> filteredModelList) {
        // Removals run first, so additions and moves work on indices in the shortened list. For
        // example, current [A,B,C] with filtered [C,A]: removal leaves [A,C], nothing is added,
        // and the move pass puts A at index 1, giving [C,A].
        applyAndAnimateRemovals(filteredModelList);
        applyAndAnimateAdditions(filteredModelList);
        applyAndAnimateMovedItems(filteredModelList);
    }

    private void applyAndAnimateMovedItems(List<UserBusinessFavorites> newModels) {
        // Walks target positions from last to first and moves each model from wherever indexOf
        // finds it.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final UserBusinessFavorites model = newModels.get(toPosition);
            final int fromPosition = favoritesItemsData.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final UserBusinessFavorites model = favoritesItemsData.remove(fromPosition);
        favoritesItemsData.add(toPosition, model);
        // Each single move, insert or removal triggers a full notifyDataSetChanged, not a per-item
        // notification.
        notifyDataSetChanged();
    }

    private void applyAndAnimateAdditions(List<UserBusinessFavorites> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final UserBusinessFavorites model = newModels.get(i);
            // contains uses UserBusinessFavorites equality, so a matching entry already present is
            // not added again.
            if (!favoritesItemsData.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void addItem(int i, UserBusinessFavorites model) {
        favoritesItemsData.add(i, model);
        notifyDataSetChanged();
    }

    private void applyAndAnimateRemovals(List<UserBusinessFavorites> filteredModelList) {
        // Runs backwards so that removing index i does not shift the indices still to be visited.
        for (int i = favoritesItemsData.size() - 1; i >= 0; i--) {
            final UserBusinessFavorites model = favoritesItemsData.get(i);
            if (!filteredModelList.contains(model)) {
                removeItem(i);
            }
        }
    }

    private UserBusinessFavorites removeItem(int position) {
        final UserBusinessFavorites model = favoritesItemsData.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {

        // Called from the scroll listener set up in the constructor once the end-of-list threshold
        // is reached.
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
