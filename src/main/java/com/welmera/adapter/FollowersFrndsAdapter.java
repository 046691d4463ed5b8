/*
 * Shows a paged list of follower entries in a RecyclerView, where each row can be swiped open to
 * reveal action icons. A scroll listener set up in the constructor asks the OnLoadMoreListener for
 * more data when the user nears the end. The `loading` flag then blocks further requests until the
 * owner calls setLoaded. Null entries in the list render as a spinner row and all others as a user
 * row, whose taps go to the IMyFollowersFrndsClick callback with the row position read from the
 * view's tag. setData swaps in a whole list, while animateTo edits the current list in place to
 * match a filtered one.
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

public class FollowersFrndsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, which may hold null entries that getItemViewType turns into spinner rows.
     * After setData it is the caller's own list object, so later animateTo edits change that list
     * too.
     */
    ArrayList<Follow_Fnds_Response> lstFollow;
    ImageLoader loader;
    Context context;
    ViewHolder.IMyFollowersFrndsClick mlistner;


    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; a position is
     * VIEW_ITEM exactly when its entry is non-null.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * How close to the end loading starts: with 20 items and row 15 the last visible one, 20 <= 15
     * + 5, so a load fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true when a load is requested and cleared only by setLoaded, so one request is made per
     * page however many scroll events follow.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView mRecyclerView;
    /**
     * Swipe layouts recorded as open, shared by every row's swipe listener; onOpen trims it back
     * to a single entry whenever a second row opens.
     */
    private ArrayList<SwipeLayout> layoutSwipe = new ArrayList<SwipeLayout>();

    public FollowersFrndsAdapter(FragmentActivity activity, RecyclerView recyclerView,
                                 ViewHolder.IMyFollowersFrndsClick mlistner) {
        this.context = activity;
        lstFollow = new ArrayList<>();

        this.mlistner = mlistner;

        mRecyclerView = recyclerView;

        // The cast requires the RecyclerView to already have a LinearLayoutManager when this
        // adapter is built, since findLastVisibleItemPosition below comes from that class.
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

                // The flag is set even when no listener is registered, so until setLoaded is
                // called no later scroll event can request a load.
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
        // Non-null entries get the swipeable row_frnd_follow layout; the null-entry type gets
        // progressbar_item.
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
            // The swipe opens from the right edge when the language key is "en" (any case) and
            // from the left edge for any other key.
            if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
                ((ViewHolder) holder).swipe.setDragEdge(SwipeLayout.DragEdge.Right);
            } else {
                ((ViewHolder) holder).swipe.setDragEdge(SwipeLayout.DragEdge.Left);
            }
            ((ViewHolder) holder).txtUserName.setText(lstFollow.get(position).firstName + " " + lstFollow.get(position).lastName);
            // favprogress is passed along with the image view so Utils can show it while the
            // profile image loads.
            Utils.imageLoadWithGlide(context, lstFollow.get(position).profile_image, ((ViewHolder) holder).imgUserImage, ((ViewHolder) holder).favprogress);

            // is_Facebook 0 hides the icon and any other value shows it; isFollow and isReport
            // below use the same 0 / non-0 rule to pick between two drawables.
            if (lstFollow.get(position).is_Facebook == 0) {
                ((ViewHolder) holder).imgFacebookIcon.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).imgFacebookIcon.setVisibility(View.VISIBLE);
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            // Spinner rows need nothing more, and returning here keeps them from reaching the
            // ViewHolder casts below.
            return;
        }

        if (lstFollow.get(position).isFollow == 0) {
            ((ViewHolder) holder).imgUserFollow.setImageResource(R.drawable.user_tick);
        } else {
            ((ViewHolder) holder).imgUserFollow.setImageResource(R.drawable.user_tick_foucs);
        }

        if (lstFollow.get(position).isReport == 0) {
            ((ViewHolder) holder).imgReportUser.setImageResource(R.drawable.block_unfoucs_icon);
        } else {
            ((ViewHolder) holder).imgReportUser.setImageResource(R.drawable.block_icon);
        }

        ((ViewHolder) holder).imgUserUnFollow.setTag(position);
        ((ViewHolder) holder).linearItems.setTag(position);
        ((ViewHolder) holder).imgReportUser.setTag(position);
        ((ViewHolder) holder).imgUserFollow.setTag(position);
        // Each clickable view carries the bound position as its tag, because ViewHolder.onClick
        // reads the position back from the clicked view rather than from the holder.
        holder.itemView.setTag(position);

        ((ViewHolder) holder).swipe.addSwipeListener(new SwipeLayout.SwipeListener() {
            boolean bal = false;

            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Trace: opening row A gives [A]; opening B gives [A, B], A is not B, so A is
                // closed and the list becomes [B]; reopening B leaves [B] unchanged.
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
        // Null placeholder entries are counted, so a trailing spinner row is one of the items.
        return lstFollow.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean loaded;
        // Null entries mark where a progress spinner goes.
        if(lstFollow.get(position) != null) {
            loaded = true;
        } else {
            loaded = false;
        }
        return (loaded ? VIEW_ITEM : VIEW_PROG);
    }

    /**
     * Keeps the passed list itself rather than a copy, then redraws every row.
     */
    public void setData(ArrayList<Follow_Fnds_Response> lstFollowersFrnd) {
        lstFollow = lstFollowersFrnd;
        notifyDataSetChanged();
    }

    /**
     * Order matters: removals first leave only entries also in the new list, additions then insert
     * the missing ones at their new index, and moves finally reorder what remains.
     */
    public void animateTo(List<Follow_Fnds_Response> filteredModelList) {
        applyAndAnimateRemovals(filteredModelList);
        applyAndAnimateAdditions(filteredModelList);
        applyAndAnimateMovedItems(filteredModelList);
    }

    private void applyAndAnimateMovedItems(List<Follow_Fnds_Response> newModels) {
        // Walks the target list from its end, taking out each entry found at the wrong index and
        // reinserting it at its target index; matching uses the model's equals through indexOf.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Follow_Fnds_Response model = newModels.get(toPosition);
            final int fromPosition = lstFollow.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Follow_Fnds_Response model = lstFollow.remove(fromPosition);
        lstFollow.add(toPosition, model);
        // Each single move, add or remove redraws the whole list rather than animating one row.
        notifyDataSetChanged();
    }

    private void applyAndAnimateAdditions(List<Follow_Fnds_Response> newModels) {
        final int count = newModels.size();
        // Example: current [A, C] and new [A, B, C]; B is missing, so it is inserted at index 1,
        // giving [A, B, C].
        for (int i = 0; i < count; i++) {
            final Follow_Fnds_Response model = newModels.get(i);
            if (!lstFollow.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateRemovals(List<Follow_Fnds_Response> newModels) {
        // Runs backwards so removing index i does not shift the indices still to be visited.
        for (int i = lstFollow.size() - 1; i >= 0; i--) {
            final Follow_Fnds_Response model = lstFollow.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void addItem(int i, Follow_Fnds_Response model) {
        lstFollow.add(i, model);
        notifyDataSetChanged();
    }

    /**
     * The owner must call this once a requested page has arrived; until then the scroll listener
     * requests no more.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private Follow_Fnds_Response removeItem(int position) {
        final Follow_Fnds_Response model = lstFollow.remove(position);
        notifyDataSetChanged();
        return model;
    }

    /**
     * Tells the swipe adapter base class which child view in every row is the SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    /**
     * Caches a row's views and routes its clicks, by view id, to the callback.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgUserImage;
        ImageView imgUserUnFollow;
        ImageView imgFacebookIcon, imgUserFollow, imgReportUser;
        TextView txtUserName;
        ProgressBar favprogress;
        public IMyFollowersFrndsClick mListener;
        View itemsView;
        SwipeLayout swipe;
        LinearLayout linearItems;


        public ViewHolder(View itemView, IMyFollowersFrndsClick listener) {
            super(itemView);
            itemsView = itemView;
            this.mListener = listener;
            imgUserImage = (ImageView) itemView.findViewById(R.id.userImageFrnds);
            imgFacebookIcon = (ImageView) itemView.findViewById(R.id.imgFacebookFrnds);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserNameFrnds);
            imgUserUnFollow = (ImageView) itemView.findViewById(R.id.imgUnFrnd);
            imgUserFollow = (ImageView) itemView.findViewById(R.id.imgProfileAdded);
            favprogress = (ProgressBar) itemView.findViewById(R.id.followProgress);
            swipe = (SwipeLayout) itemView.findViewById(R.id.swipe);
            imgReportUser = (ImageView) itemView.findViewById(R.id.imgReport);
            linearItems = (LinearLayout) itemView.findViewById(R.id.linearItems);
            linearItems.setOnClickListener(this);
            // The unfollow icon is hidden on every row and is given no click listener here.
            imgUserUnFollow.setVisibility(View.GONE);
            imgReportUser.setOnClickListener(this);
            imgUserFollow.setOnClickListener(this);
            // Taps on the row itself and on linearItems both fall through to onWholeCell.
            itemsView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Requires the clicked view to carry an Integer position tag, which onBindViewHolder
            // sets on each listened view.
            if (v.getId() == R.id.imgUnFrnd) {
                mListener.onUserUnFollow((Integer) v.getTag());
            } else if (v.getId() == R.id.imgProfileAdded) {
                mListener.onUserFollow((Integer) v.getTag());

            } else if (v.getId() == R.id.imgReport) {
                mListener.onUserReportClick((Integer) v.getTag());
            } else {
                mListener.onWholeCell((Integer) v.getTag(), v);
            }
        }

        public interface IMyFollowersFrndsClick {

            void onUserUnFollow(int position);

            void onUserFollow(int position);

            void onUserReportClick(int position);

            void onWholeCell(int position, View view);
        }
    }

    /**
     * Holds the indeterminate spinner shown for null entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
