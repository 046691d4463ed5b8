/*
 * Shows a list of FbFrnds as rows with a name, a profile picture loaded by ImageLoader and a
 * follow toggle icon. Tapping the toggle flips the friend's isFollowing between "yes" and "no" and
 * reports follow or deselect to the registered listener. setData stores the caller's list itself
 * and redraws every row. animateTo edits that same list toward a new one by removing, then adding,
 * then moving items, with one change notification per step, and matches items with FbFrnds.equals.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.FbFrnds;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendsImportAdapter extends RecyclerView.Adapter<FriendsImportAdapter.ViewHolder> {
    Context context;
    ImageLoader loader;
    /**
     * Starts empty, so the count is 0 until setData. After setData it is the caller's own list,
     * and taps and animateTo change it in place.
     */
    private ArrayList<FbFrnds> fbFrndsList = new ArrayList<>();
    /**
     * Stays null until setImportItemActionListener is called. Until then, taps on the toggle
     * change nothing.
     */
    private iImportItemActionListener mItemActionListener;

    public FriendsImportAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FriendsImportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_import_friends, parent, false);
        // Fetched at each create. Binding relies on it, and RecyclerView always creates a holder
        // before binding it.
        loader = ImageLoader.getInstance();
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A null entry is skipped, so a recycled row keeps whatever name, picture and toggle it
        // last showed.
        if (fbFrndsList.get(position) != null) {

            holder.userName.setText(fbFrndsList.get(position).name);
            Log.e("userName=", "" + fbFrndsList.get(position).name);
            loader.displayImage(fbFrndsList.get(position).profilePic, holder.profileImage);
            Log.e("ImageNAme=", "" + fbFrndsList.get(position).profilePic);
            // The match ignores case, so "YES" also counts as following. Any other value shows the
            // add icon, and a null isFollowing throws here.
            if (fbFrndsList.get(position).isFollowing.equalsIgnoreCase("yes")) {
                holder.imgFollowAction.setImageResource(R.drawable.user_right);
            } else {
                holder.imgFollowAction.setImageResource(R.drawable.user_add);
            }
            // The click handler below reads this flag, so it must be set on every bind to agree
            // with the icon.
            holder.imgFollowAction.setSelected(fbFrndsList.get(position).isFollowing.equalsIgnoreCase("yes"));

            // The view's selected flag follows the friend's isFollowing, which each tap updates, so
            // a rebound row shows and reports its own friend's state. A tap on an unticked friend
            // reports follow and one on a ticked friend reports deselect. A tap does nothing while
            // no listener is set. The position is the one captured at this bind.
            holder.imgFollowAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemActionListener != null) {
                        if (!holder.imgFollowAction.isSelected()) {
                            mItemActionListener.onActionFollow(position);
                            fbFrndsList.get(position).isFollowing = "yes";
                            holder.imgFollowAction.setSelected(true);
                            holder.imgFollowAction.setImageResource(R.drawable.user_right);
                        } else {
                            mItemActionListener.onActionDeselect(position);
                            fbFrndsList.get(position).isFollowing = "no";
                            holder.imgFollowAction.setSelected(false);
                            holder.imgFollowAction.setImageResource(R.drawable.user_add);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        Log.e("size", "" + fbFrndsList.size());
        return fbFrndsList.size();
    }

    /**
     * The list is kept by reference, not copied. notifyDataSetChanged rebinds all rows.
     */
    public void setData(ArrayList<FbFrnds> fbFrndsList) {
        this.fbFrndsList = fbFrndsList;
        notifyDataSetChanged();
    }

    public void setImportItemActionListener(iImportItemActionListener itemActionListener) {
        this.mItemActionListener = itemActionListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView userName;
        ImageView imgFollowAction;

        public ViewHolder(View itemView) {
            super(itemView);
            profileImage = (ImageView) itemView.findViewById(R.id.userImage);
            userName = (TextView) itemView.findViewById(R.id.txtUserImage);
            imgFollowAction = (ImageView) itemView.findViewById(R.id.img_follow_fb_user);
        }
    }


    /**
     * Removals run first so that only kept items remain, additions then insert at their target
     * index, and moves fix the order last. Example: current [A,B,C], new [C,A]. The removal pass
     * drops B, leaving [A,C]. No additions are needed. The move pass sees A at 0 but wanted at 1,
     * so it moves 0 to 1, giving [C,A].
     */
    public void animateTo(List<FbFrnds> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateMovedItems(List<FbFrnds> newModels) {
        // Walks the target list from the end and moves each item found at another index into its
        // place.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final FbFrnds model = newModels.get(toPosition);
            final int fromPosition = fbFrndsList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final FbFrnds model = fbFrndsList.remove(fromPosition);
        fbFrndsList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void applyAndAnimateAdditions(List<FbFrnds> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final FbFrnds model = newModels.get(i);
            // Example: current [A,C], new [A,B,C]. B is missing at i=1, so it is inserted at 1,
            // giving [A,B,C].
            if (!fbFrndsList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void addItem(int i, FbFrnds model) {
        fbFrndsList.add(i, model);
        notifyItemInserted(i);
    }

    private void applyAndAnimateRemovals(List<FbFrnds> models) {
        // Walks backward so that removing index i does not shift the lower indices still to be
        // visited.
        for (int i = fbFrndsList.size() - 1; i >= 0; i--) {
            final FbFrnds model = fbFrndsList.get(i);
            if (!models.contains(model)) {
                removeItem(i);
            }
        }
    }

    private FbFrnds removeItem(int position) {
        final FbFrnds model = fbFrndsList.remove(position);
        notifyItemRemoved(position);
        return model;
    }


    /**
     * Both callbacks get the position captured when the row was bound. The callback runs before
     * the flag changes.
     */
    public interface iImportItemActionListener {
        void onActionFollow(int position);

        void onActionDeselect(int position);
    }
}
