/*
 * Shows categories as cells of a three-column grid: each cell has an image, a name in English or
 * Arabic chosen by the saved language key, and divider lines picked from its column and its
 * distance to the list's end. Rows are recycled through a ViewHolder kept in each view's tag, so
 * every bind must reset all the state it sets. A name search runs through one lazily made Filter:
 * performFiltering matches against sourceData, and publishResults rewrites categoryData, the list
 * the grid shows. setSourceData has to fill sourceData before any non-empty search, and
 * setItemSelectListener receives the category behind a tapped cell.
 */
package com.welmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.LandingCategory;
import com.welmera.util.Config;
import com.welmera.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoriesDetailsGridAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private ImageLoader loader;
    /**
     * The list the grid draws from; it starts as the constructor's list and is later cleared,
     * appended to or replaced by publishResults.
     */
    private ArrayList<LandingCategory.category> categoryData;
    private categoryItemSelectListener mItemSelectListener;
    private CategoryFilter mCatFilter;
    /**
     * The full set a search matches against; the constructor leaves it null, and only
     * setSourceData fills it, with a copy.
     */
    private ArrayList<LandingCategory.category> sourceData;

    /**
     * Receives the category behind a tapped cell; the click handler calls it only when one has
     * been set.
     */
    public interface categoryItemSelectListener {
        public void onCatItemSelected(LandingCategory.category item);
    }

    public CategoriesDetailsGridAdapter(Context context, ArrayList<LandingCategory.category> categoryData) {
        this.context = context;
        this.loader = ImageLoader.getInstance();
        this.categoryData = categoryData;
    }

    @Override
    public int getCount() {
        return categoryData.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever a search shrinks or reorders
        // categoryData.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no row is offered for reuse, so the layout is inflated and its
        // children are cached once in a ViewHolder set as the tag; otherwise the cached holder is
        // reused and its old visibility and text stay until reset below.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.row_category_images_new, parent, false);
            holder.linearImage = (LinearLayout) view.findViewById(R.id.linearImage);
            holder.catgryText = (TextView) view.findViewById(R.id.txtcategory);
            holder.categoryImage = (ImageView) view.findViewById(R.id.imgCategory);
            holder.img_ver_topleft = (ImageView) view.findViewById(R.id.ver_top_left);
            holder.img_ver_topright = (ImageView) view.findViewById(R.id.ver_top_right);
            holder.img_ver_bottomleft = (ImageView) view.findViewById(R.id.ver_bottom_left);
            holder.img_ver_bottomright = (ImageView) view.findViewById(R.id.ver_bottom_right);
            holder.img_hor_topleft = (ImageView) view.findViewById(R.id.hor_left_top);
            holder.img_hor_topright = (ImageView) view.findViewById(R.id.hor_right_top);
            holder.img_hor_bottomleft = (ImageView) view.findViewById(R.id.hor_left_bottom);
            holder.img_hor_bottomright = (ImageView) view.findViewById(R.id.hor_right_bottom);
            holder.progressCategory = (ProgressBar) view.findViewById(R.id.progressCategory);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Utils.imageLoadWithGlide(this.context, categoryData.get(position).image, holder.categoryImage, holder.progressCategory);
        // Any language key other than "en" shows the Arabic name.
        if (Config.getLanguageKey(this.context).equalsIgnoreCase("en")) {
            holder.catgryText.setText(categoryData.get(position).category_en);
        } else {
            holder.catgryText.setText(categoryData.get(position).category_ar);
        }
        // Show the divider lines that fit the cell's column in the three-column grid
        int column = position % 3;

        // Each column branch sets all eight lines, since a recycled cell keeps its earlier
        // visibility. Column 0 shows only its bottom-right horizontal line, and only when at least
        // three items follow it. Example with 7 items: position 3 leaves 7 - 4 = 3, so it is
        // shown; position 6 leaves 0, so it is hidden.
        if (column == 0) {

            if ((categoryData.size() - (position + 1)) < 3) {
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

        } else if (column == 1) {
            // The middle column draws vertical lines on both sides; their top halves are hidden
            // only at position 1, the middle cell of the first row.
            if (position != 1) {
                holder.img_ver_topleft.setVisibility(View.VISIBLE);
                holder.img_ver_topright.setVisibility(View.VISIBLE);
            } else {
                holder.img_ver_topleft.setVisibility(View.INVISIBLE);
                holder.img_ver_topright.setVisibility(View.INVISIBLE);
            }
            // With fewer than two items after this cell, the bottom halves and lower horizontal
            // lines are hidden. Example with 5 items: position 4 leaves 5 - 5 = 0, hidden;
            // position 1 leaves 3, shown.
            if ((categoryData.size() - (position + 1)) < 2) {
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

        } else if (column == 2) {
            // The right column keeps only its bottom-left horizontal line, hidden just for the
            // very last item.
            if (position == (categoryData.size() - 1)) {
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
        // An id of "-1" marks a filler cell. INVISIBLE keeps its grid slot but hides its content.
        // The else branch restores recycled rows: setOnClickListener(null) left the block
        // clickable, and a clickable block would take the tap meant for the cell.
        if (categoryData.get(position).id.equalsIgnoreCase("-1")) {
            holder.linearImage.setVisibility(View.INVISIBLE);
            holder.linearImage.setOnClickListener(null);
        } else {
            holder.linearImage.setVisibility(View.VISIBLE);
            holder.linearImage.setClickable(false);
        }
        // A new listener is set on every bind so it captures this position rather than the one the
        // recycled row showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if (mItemSelectListener != null)
                    mItemSelectListener.onCatItemSelected(categoryData.get(position));
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        // Made on first request and reused, so every call returns the same filter.
        if (mCatFilter == null)
            mCatFilter = new CategoryFilter();

        return mCatFilter;
    }

    public void setItemSelectListener(categoryItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView catgryText;
        ImageView categoryImage;
        LinearLayout linearImage;
        ProgressBar progressCategory;
        ImageView img_ver_topleft, img_ver_topright, img_ver_bottomleft, img_ver_bottomright,
                img_hor_topleft, img_hor_topright, img_hor_bottomleft, img_hor_bottomright;
    }

    /**
     * Copies the given items into the adapter's own list, made the first time and cleared after
     * that, so later changes to the caller's list do not reach the search set; null leaves it
     * empty. categoryData is not touched, so the grid changes only when a filter result is
     * published.
     */
    public void setSourceData(ArrayList<LandingCategory.category> sourceData) {
        if (this.sourceData == null)
            this.sourceData = new ArrayList<LandingCategory.category>();
        else
            this.sourceData.clear();

        if (sourceData != null)
            this.sourceData.addAll(sourceData);

        notifyDataSetChanged();
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, and
     * only publishResults changes categoryData.
     */
    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint returns count -1, which publishResults reads as a request
            // to show every item again. Otherwise an item matches when the constraint is a
            // case-insensitive substring of its name in the current language, so "ca" matches
            // "Cafes" and "Medical".
            if (constraint != null && constraint.length() != 0) {
                List<LandingCategory.category> filteredCategoryList = new ArrayList<>();
                // This loop reads sourceData, so setSourceData must have run before a non-empty
                // search.
                for (LandingCategory.category cat : sourceData) {
                    String itemName;
                    if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
                        itemName = cat.category_en;
                    } else {
                        itemName = cat.category_ar;
                    }
                    if (itemName.toLowerCase().contains(constraint.toString().toLowerCase()))
                        filteredCategoryList.add(cat);
                }

                result.values = filteredCategoryList;
                result.count = filteredCategoryList.size();
            } else {
                result.values = null;
                result.count = -1;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == -1) {
                // When items are still shown, source items not yet present are appended after
                // them, so shown items keep their places: shown [B] with source [A, B, C] becomes
                // [B, A, C].
                if (categoryData.size() > 0) {
                    for (LandingCategory.category cat : sourceData) {
                        if (!categoryData.contains(cat))
                            categoryData.add(cat);
                    }
                } else {
                    // An empty list is refilled in source order.
                    if (categoryData == null)
                        categoryData = new ArrayList<LandingCategory.category>();
                    else
                        categoryData.clear();

                    if (sourceData != null)
                        categoryData.addAll(sourceData);
                }
                notifyDataSetChanged();
            } else if (results.count == 0) {
                // No match clears categoryData in place; before any search has matched, that is
                // the list passed to the constructor.
                categoryData.clear();
                notifyDataSetChanged();
            } else {
                // Matches replace categoryData with the filter's own list, so a later clear or
                // append acts on that list, not the earlier one.
                categoryData = (ArrayList<LandingCategory.category>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
