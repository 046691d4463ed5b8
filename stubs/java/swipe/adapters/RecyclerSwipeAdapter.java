/*
 * Small replacement of the AndroidSwipeLayout UI library (as relocated to package swipe): a
 * RecyclerView adapter whose rows hold a SwipeLayout, named by getSwipeLayoutResourceId.
 */
package swipe.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter over rows that can be swiped open.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The id of the SwipeLayout in the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);
}
