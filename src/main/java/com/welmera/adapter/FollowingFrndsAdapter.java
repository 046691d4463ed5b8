/*
 * Shows a paged list of followed users in a RecyclerView, with swipeable rows that expose follow
 * and report icons. A scroll listener added in the constructor calls the OnLoadMoreListener when
 * few rows remain below the last visible one. A `loading` flag keeps it from calling again until
 * setLoaded is invoked. Null entries become spinner rows and other entries user rows, whose taps
 * reach the IMyViewHolderClicks callback with the position taken from the tapped view's tag.
 * setData replaces the list wholesale, and animateTo reshapes it in place to match a filtered
 * list.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.Follow_Fnds_Response;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import swipe.SwipeLayout;
import swipe.adapters.RecyclerSwipeAdapter;

public class FollowingFrndsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, which can contain nulls that render as spinners. After setData it is the very
     * list the caller passed, so animateTo mutates the caller's list as well.
     */
    ArrayList<Follow_Fnds_Response> lstFollowing;
    ImageLoader loader;
    Context context;
    ViewHolder.IMyViewHolderClicks mlistner;


    /**
     * Type codes chosen in getItemViewType: non-null entry means VIEW_ITEM, null means VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Rows from the end at which loading begins; e.g. 30 items with the last visible at 25 gives
     * 30 <= 25 + 5, so the listener fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load is requested until setLoaded clears it, which limits requests to
     * one per page.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView mRecyclerView;
    /**
     * Open swipe layouts shared by all rows' swipe listeners, kept at no more than one entry after
     * a second row opens.
     */
    private ArrayList<SwipeLayout> layoutSwipe = new ArrayList<SwipeLayout>();

    public FollowingFrndsAdapter(FragmentActivity activity, RecyclerView recyclerView, ViewHolder.IMyViewHolderClicks listener) {
        this.context = activity;
        lstFollowing = new ArrayList<>();
        mlistner = listener;

        mRecyclerView = recyclerView;

        // Needs a LinearLayoutManager on the RecyclerView before construction, because the cast
        // and findLastVisibleItemPosition depend on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // loading is set even with no listener registered, so nothing more is requested
                // until setLoaded runs.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        loader = ImageLoader.getInstance();
        // Real entries use the row_frnd_follow layout and null entries progressbar_item.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_frnd_follow, parent, false);
            vh = new ViewHolder(v, mlistner);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Language key "en" (ignoring case) puts the swipe edge on the right; every other key
            // puts it on the left.
            if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
                ((ViewHolder) holder).swipe.setDragEdge(SwipeLayout.DragEdge.Right);
            } else {
                ((ViewHolder) holder).swipe.setDragEdge(SwipeLayout.DragEdge.Left);
            }
            ((ViewHolder) holder).txtUserName.setText(lstFollowing.get(position).firstName + " " + lstFollowing.get(position).lastName);
            // followProgress goes to Utils together with the image view, to show while the profile
            // image loads.
            Utils.imageLoadWithGlide(context, lstFollowing.get(position).profile_image, ((ViewHolder) holder).imgUserImage, ((ViewHolder) holder).followProgress);

            // Facebook icon is shown for any is_Facebook value other than 0.
            if (lstFollowing.get(position).is_Facebook == 0) {
                ((ViewHolder) holder).imgFacebookIcon.setVisibility(View.GONE);

            } else {
                ((ViewHolder) holder).imgFacebookIcon.setVisibility(View.VISIBLE);

            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            // Returning keeps spinner rows away from the ViewHolder casts that follow.
            return;
        }

        // isReport 0 selects the unfocused block icon, any other value the focused one.
        if(lstFollowing.get(position).isReport == 0) {
            ((ViewHolder) holder).imgReportUser.setImageResource(R.drawable.block_unfoucs_icon);
        } else {
            ((ViewHolder)holder).imgReportUser.setImageResource(R.drawable.block_icon);
        }

        ((ViewHolder) holder).imgUserFollow.setTag(position);
        ((ViewHolder) holder).imgReportUser.setTag(position);
        // Position tags are how ViewHolder.onClick knows which entry was tapped; each listened
        // view needs one.
        holder.itemView.setTag(position);
        ((ViewHolder) holder).linearItems.setTag(position);


        ((ViewHolder) holder).swipe.addSwipeListener(new SwipeLayout.SwipeListener() {
            // Restricts the list to one open row at a time through the shared layoutSwipe list.
            boolean bal = false;

            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Example: row A opens → [A]; row B opens → [A, B], so A is closed and the list is
                // reset to [B].
                if (!layoutSwipe.contains(layout)) {
                    layoutSwipe.add(layout);
                }
                // Keep only one row open at a time
                if (layoutSwipe.size() > 1) {
                    if (layoutSwipe.get(0) != layout) {
                        layoutSwipe.get(0).close();
                        layoutSwipe.clear();
                        layoutSwipe.add(layout);
                    }
                }
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                bal = false;
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        });


    }

    @Override
    public int getItemCount() {
        // Includes null spinner entries.
        return lstFollowing.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean loaded;
        // A null entry means a loading spinner occupies this position.
        if(lstFollowing.get(position) != null) {
            loaded = true;
        } else {
            loaded = false;
        }
        return (loaded ? VIEW_ITEM : VIEW_PROG);
    }

    /**
     * Stores the caller's list itself, not a copy, and redraws every row.
     */
    public void setData(ArrayList<Follow_Fnds_Response> lstFollowingFrnd) {

        lstFollowing = lstFollowingFrnd;
        notifyDataSetChanged();
    }

    /**
     * Removals first, then insertions at target indices, then reordering, so that the current list
     * ends equal in content and order to the filtered one.
     */
    public void animateTo(List<Follow_Fnds_Response> filteredModelList) {
        applyAndAnimateRemovals(filteredModelList);
        applyAndAnimateAdditions(filteredModelList);
        applyAndAnimateMovedItems(filteredModelList);
    }

    private void applyAndAnimateMovedItems(List<Follow_Fnds_Response> newModels) {
        // Walks from the end of the target list, moving each entry found elsewhere, by equals
        // through indexOf, to its target index.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Follow_Fnds_Response model = newModels.get(toPosition);
            final int fromPosition = lstFollowing.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Follow_Fnds_Response model = lstFollowing.remove(fromPosition);
        lstFollowing.add(toPosition, model);
        // Each edit triggers a full redraw rather than a per-row animation.
        notifyDataSetChanged();
    }

    private void applyAndAnimateAdditions(List<Follow_Fnds_Response> newModels) {
        final int count = newModels.size();
        // Example: current [A, D], target [A, B, D]; B is absent, so it is inserted at index 1.
        for (int i = 0; i < count; i++) {
            final Follow_Fnds_Response model = newModels.get(i);
            if (!lstFollowing.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateRemovals(List<Follow_Fnds_Response> newModels) {
        // Backwards iteration keeps the unvisited lower indices valid after each removal.
        for (int i = lstFollowing.size() - 1; i >= 0; i--) {
            final Follow_Fnds_Response model = lstFollowing.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void addItem(int i, Follow_Fnds_Response model) {
        lstFollowing.add(i, model);
        notifyDataSetChanged();
    }

    /**
     * Call when a requested page has been added; without it the scroll listener stays blocked.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private Follow_Fnds_Response removeItem(int position) {
        final Follow_Fnds_Response model = lstFollowing.remove(position);
        notifyDataSetChanged();
        return model;
    }

    /**
     * Names the SwipeLayout child id the swipe adapter base class looks up in each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    /**
     * Looks up a row's views once and dispatches its clicks by view id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public ImageView imgUserImage, imgReportUser;
        public ImageView imgUnFrnd;
        public ImageView imgFacebookIcon, imgUserFollow;
        TextView txtUserName;
        ProgressBar followProgress;
        public IMyViewHolderClicks mListener;
        View itemsView;
        SwipeLayout swipe;
        LinearLayout linearItems;


        public ViewHolder(View itemView, IMyViewHolderClicks listener) {
            super(itemView);

            itemsView = itemView;
            mListener = listener;
            imgUserImage = (ImageView) itemView.findViewById(R.id.userImageFrnds);
            imgFacebookIcon = (ImageView) itemView.findViewById(R.id.imgFacebookFrnds);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserNameFrnds);
            imgUserFollow = (ImageView) itemView.findViewById(R.id.imgProfileAdded);
            imgUnFrnd = (ImageView) itemView.findViewById(R.id.imgUnFrnd);
            followProgress = (ProgressBar) itemView.findViewById(R.id.followProgress);
            swipe = (SwipeLayout) itemView.findViewById(R.id.swipe);
            imgReportUser = (ImageView) itemView.findViewById(R.id.imgReport);
            linearItems = (LinearLayout) itemView.findViewById(R.id.linearItems);
            linearItems.setOnClickListener(this);
            imgUserFollow.setOnClickListener(this);
            // The unfriend icon is hidden on every row and gets no click listener.
            imgUnFrnd.setVisibility(View.GONE);
            imgReportUser.setOnClickListener(this);
            // Taps on the row itself and on linearItems both end up in onView.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Every listened view must carry the Integer position tag set in onBindViewHolder
            // before it can be clicked.
            if (v.getId() == R.id.imgProfileAdded) {
                mListener.onFollowIconClick((Integer) v.getTag());
            } else if (v.getId() == R.id.imgReport) {
                mListener.onReportClick((Integer) v.getTag());
                // After reporting, the row's swipe layout is closed.
                swipe.close(true, false);
            } else {
                mListener.onView((Integer) v.getTag(), v);
            }
        }

        public interface IMyViewHolderClicks {

            void onFollowIconClick(int position);

            void onView(int position, View view);

            void onReportClick(int position);
        }
    }

    /**
     * Holds the indeterminate spinner used for null entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
