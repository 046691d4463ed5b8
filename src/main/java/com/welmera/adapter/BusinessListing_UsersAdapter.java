/*
 * Shows a category's businesses in a RecyclerView, in the user's language, with a spinner row for
 * each null entry and paging driven by scrolling. The caller passes its own list through setData
 * and sets the image prefix through setBusinessImagePath. onBindViewHolder then reads each entry
 * by position and turns the reply's string fields into numbers through parseFloat, which yields 0
 * when a field holds no number. animateTo rewrites that same list in place to match a filtered
 * list, in three passes whose fine-grained notifications let the RecyclerView animate each change.
 * The scroll listener sets the shared loading flag when it asks for a page, and the caller clears
 * it through setLoaded once the page is appended.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.BusinessListingUsers.ListingItems;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Businesses of a category listing, one row each: picture, name, short description, rating,
 * review count and price range. A null entry in the list is drawn as a loading row. Scrolling
 * near the end asks the OnLoadMoreListener for the next page.
 */
public class BusinessListing_UsersAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<ListingItems> businessList = new ArrayList<ListingItems>();
    /**
     * Handed to every ViewHolder when it is created; rows report only a position, and the screen
     * looks up the item itself.
     */
    ViewHolder.IMyViewHolderClicks mlistner;
    /**
     * Empty until setBusinessImagePath is called, so until then the bare file name is passed to
     * the loader.
     */
    String businessImagePath = "";
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * With 30 rows and row 26 last visible, 30 <= 26 + 5, so a page request fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView mRecyclerView;

    /**
     * The RecyclerView must already have its LinearLayoutManager.
     */
    public BusinessListing_UsersAdapter(Context context, ViewHolder.IMyViewHolderClicks listner, RecyclerView recyclerView) {
        this.context = context;
        this.mlistner = listner;
        this.mRecyclerView = recyclerView;
        // Any other layout manager type fails this cast; the listener below keeps using this one
        // instance.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read again on every scroll event, because setData, appended pages and animateTo
                // all change the count.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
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

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgBusiness;
        ProgressBar progressImage;
        TextView txtName, txtDescription, txtReviewCount, txtPriceRange;
        RatingBar ratingBar;
        View itemViewClick;
        IMyViewHolderClicks mlistner;

        /**
         * Implemented by the screen; receives the position that onBindViewHolder tagged on the
         * row.
         */
        public interface IMyViewHolderClicks {
            void onItems(int position);
        }

        public ViewHolder(View itemView, IMyViewHolderClicks listner) {
            super(itemView);
            this.mlistner = listner;
            // Kept so that onBindViewHolder tags the same view that receives the clicks.
            itemViewClick = itemView;
            imgBusiness = (ImageView) itemView.findViewById(R.id.imgListingBusiness);
            progressImage = (ProgressBar) itemView.findViewById(R.id.progressListingBusiness);
            txtName = (TextView) itemView.findViewById(R.id.txtListingBusinessName);
            txtDescription = (TextView) itemView.findViewById(R.id.txtListingBusinessDescription);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingListingBusiness);
            txtReviewCount = (TextView) itemView.findViewById(R.id.txtListingReviewCount);
            txtPriceRange = (TextView) itemView.findViewById(R.id.txtListingPriceRange);
            itemViewClick.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindViewHolder.
            mlistner.onItems((int) v.getTag());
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_listing_business, parent, false);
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
            ViewHolder row = (ViewHolder) holder;
            ListingItems item = businessList.get(position);
            // Any language key other than "en" shows the Arabic fields.
            if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
                row.txtName.setText(item.business_name_en);
                row.txtDescription.setText(item.short_desc_en);
            } else {
                row.txtName.setText(item.business_name_ar);
                row.txtDescription.setText(item.short_desc_ar);
            }
            // A rating that does not parse shows as zero stars.
            row.ratingBar.setRating(parseFloat(item.rating));
            // Cut to a whole number: "4.7" gives 4, and text with no number gives 0.
            int reviews = (int) parseFloat(item.reviewCount);
            // The count picks the plural form and also fills the placeholder, so 1 and 5 can read
            // differently.
            row.txtReviewCount.setText(context.getResources().getQuantityString(R.plurals.adp_review_count, reviews, reviews));
            row.txtPriceRange.setText(priceRangeText(item.price_range));
            // BusinessImage is a file name under the path the listing reply gave.
            Utils.imageLoadWithGlide(context, businessImagePath + item.BusinessImage, row.imgBusiness, row.progressImage);
            // Refreshed on every bind, so a recycled row reports its current position.
            row.itemViewClick.setTag(position);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * One price symbol per level: "1" gives "$", "3" gives "$$$"; "0" or no value gives "".
     */
    private String priceRangeText(String priceRange) {
        // Fractions are cut, so "2.5" gives 2; a negative level skips the loop and gives "".
        int level = (int) parseFloat(priceRange);
        String symbol = context.getString(R.string.adp_price_symbol);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append(symbol);
        }
        return sb.toString();
    }

    /**
     * The number in a reply's string field; 0 when it holds none.
     */
    private static float parseFloat(String value) {
        try {
            // trim lets values with surrounding spaces parse; a null value throws
            // NullPointerException, which the catch turns into 0 like any other failure.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row.
        return businessList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Re-enables the load-more trigger after a page has arrived.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * The prefix the rows put before each BusinessImage file name.
     */
    public void setBusinessImagePath(String businessImagePath) {
        // Only rows bound afterwards use the new prefix; nothing is redrawn here.
        this.businessImagePath = businessImagePath;
    }

    /**
     * Keeps the caller's list itself; animateTo later edits that same list.
     */
    public void setData(ArrayList<ListingItems> businessList) {
        this.businessList = businessList;
        // Redraws every row, whatever changed.
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Makes the adapter's list hold exactly filteredModelList, in its order, by removing, adding
     * and moving entries (compared with equals()).
     */
    public void animateTo(List<ListingItems> filteredModelList) {
        // The order matters. Removals come first, so additions insert into a list holding only
        // wanted entries; moves come last and fix the order. Example: [A,B,C] to [C,D,A]: removals
        // give [A,C], additions insert D at 1 giving [A,D,C], and moves give [D,C,A] and then
        // [C,D,A].
        applyAndAnimateRemovals(filteredModelList);
        applyAndAnimateAdditions(filteredModelList);
        applyAndAnimateMovedItems(filteredModelList);
    }

    private void applyAndAnimateRemovals(List<ListingItems> newModels) {
        // Backwards, so a removal does not shift the indexes still to be visited.
        for (int i = businessList.size() - 1; i >= 0; i--) {
            final ListingItems model = businessList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ListingItems> newModels) {
        // Every target entry before i is already in the list at this point, so the list has at
        // least i entries and add(i, ...) stays in range; the move pass fixes the order.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ListingItems model = newModels.get(i);
            if (!businessList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ListingItems> newModels) {
        // Fills slots from the end. When entries are distinct, the slots above toPosition are
        // final, so the wanted entry sits at or below toPosition and moving it up leaves them
        // alone.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ListingItems model = newModels.get(toPosition);
            final int fromPosition = businessList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private ListingItems removeItem(int position) {
        final ListingItems model = businessList.remove(position);
        // Each list edit is notified at once, so the RecyclerView's positions match the list
        // before the next edit's index is used.
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, ListingItems model) {
        businessList.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final ListingItems model = businessList.remove(fromPosition);
        businessList.add(toPosition, model);
        // Given the old and new index of the remove-then-add just done, which the RecyclerView
        // animates as one move.
        notifyItemMoved(fromPosition, toPosition);
    }
}
