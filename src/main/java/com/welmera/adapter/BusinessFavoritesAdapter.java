/*
 * Shows, in a RecyclerView, a paged list of the users who favourited a business, with a spinner
 * row wherever the list holds null. The caller passes its own list through setData.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all read that list by position. The
 * scroll listener added in the constructor and setLoaded share the loading flag, so the cycle runs
 * in this order: onLoadMore fires, the caller appends the page and notifies, then the caller calls
 * setLoaded. A tap is mapped back to its entry through the position tag on the row.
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

import com.welmera.R;
import com.welmera.bean.BusinessFavorites;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Utils;

import java.util.ArrayList;

/**
 * The users who favourited a business, one row each: picture with a Facebook badge for Facebook
 * users, full name and user name. A tap reports the row's user id. A null entry in the list is
 * drawn as a loading row; scrolling near the end asks the OnLoadMoreListener for the next page.
 */
public class BusinessFavoritesAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<BusinessFavorites> lstFavorites = new ArrayList<>();
    onItemClick itemClick;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * How close to the end the last visible row may come before a page is asked for: with 20 rows
     * and row 15 last visible, 20 <= 15 + 5, so a request fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts false, so the first scroll that comes within the threshold asks for a page.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView mRecyclerView;

    /**
     * The RecyclerView must already have its LinearLayoutManager.
     */
    public BusinessFavoritesAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.mRecyclerView = recyclerView;
        // Any other layout manager type fails this cast; the listener below keeps using this one
        // instance.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read again on every scroll event, because setData or appended pages change the
                // count.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // One request per page: loading stays set until setLoaded().
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so without one the trigger stays
                    // off until setLoaded.
                    loading = true;
                }
            }
        });
    }

    /**
     * Receives the tapped row's position and the id of the list entry at that position.
     */
    public interface onItemClick {
        void onCellClick(int position, String userId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgProfile, imgFacebook;
        ProgressBar progressProfile;
        TextView txtName, txtUserName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgProfile = (ImageView) itemView.findViewById(R.id.imgFavUserProfile);
            progressProfile = (ProgressBar) itemView.findViewById(R.id.progressFavUserProfile);
            imgFacebook = (ImageView) itemView.findViewById(R.id.imgFavUserFacebook);
            txtName = (TextView) itemView.findViewById(R.id.txtFavUserName);
            txtUserName = (TextView) itemView.findViewById(R.id.txtFavUserUserName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindViewHolder.
            int position = (int) v.getTag();
            // The entry is looked up at tap time in whatever list setData last installed.
            itemClick.onCellClick(position, lstFavorites.get(position).id);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // getItemViewType gives VIEW_ITEM for non-null entries; every other type gets the spinner
        // layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_business_fav_user, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chosen by holder class; a ProgressViewHolder only exists for null entries.
        if (holder instanceof ViewHolder) {
            ViewHolder row = (ViewHolder) holder;
            BusinessFavorites item = lstFavorites.get(position);
            // First and last name joined by one space, e.g. "A" and "B" give "A B".
            row.txtName.setText(item.frstName + " " + item.lstName);
            // The user name is the argument of a formatted string resource.
            row.txtUserName.setText(context.getString(R.string.adp_user_name, item.userName));
            // Gets the picture URL, the target view and this row's own ProgressBar.
            Utils.imageLoadWithGlide(context, item.profileImage, row.imgProfile, row.progressProfile);
            // Only "0" hides the Facebook badge.
            if (item.isFacebook.equalsIgnoreCase("0")) {
                row.imgFacebook.setVisibility(View.GONE);
            } else {
                // Set explicitly because a recycled holder may still have the badge hidden from an
                // earlier row.
                row.imgFacebook.setVisibility(View.VISIBLE);
            }
            // Refreshed on every bind, so a recycled view reports its current position to onClick.
            row.itemView.setTag(position);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return lstFavorites.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row.
        return lstFavorites.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Re-enables the load-more trigger after a page has arrived.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Keeps the caller's list itself; its later changes show after a notify.
     */
    public void setData(ArrayList<BusinessFavorites> lstFavorites) {
        this.lstFavorites = lstFavorites;
        // Redraws every row, whatever changed.
        notifyDataSetChanged();
    }

    public void setItemClick(onItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
