/*
 * Shows categories as cells of a three-column grid, each with an image loaded through the shared
 * ImageLoader, a name in English or Arabic by the saved language key, and divider lines chosen by
 * column and by how many items follow. Rows are recycled through a ViewHolder kept in the view's
 * tag. sourceData and categoryData begin as the same list; a lazily made Filter matches names
 * against sourceData and publishResults points categoryData at the result, a new empty list, or
 * the restored items. setItemSelectListener receives the category behind a tapped cell.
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
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.LandingCategory;
import com.welmera.util.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecentAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private ImageLoader loader;
    /**
     * The list the grid draws from; publishResults appends to it, swaps it for the filter's list,
     * or replaces it with a new empty one.
     */
    private ArrayList<LandingCategory.category> categoryData;
    private categoryItemSelectListener mItemSelectListener;
    private CategoryFilter mCatFilter;
    /**
     * The set a search matches against; setSourceData replaces it with the caller's list, not a
     * copy.
     */
    private ArrayList<LandingCategory.category> sourceData;

    /**
     * Receives the category behind a tapped cell; the click handler calls it only when one has
     * been set.
     */
    public interface categoryItemSelectListener {
        public void onCatItemSelected(LandingCategory.category item);
    }

    public CategoryRecentAdapter(Context context, ArrayList<LandingCategory.category> categoryData) {
        this.context = context;
        this.loader = ImageLoader.getInstance();
        // Both fields start as the same object, so until a search swaps categoryData the shown
        // list and the search set are one list.
        this.sourceData = categoryData;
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
        // The id is just the position, so it shifts whenever a search changes categoryData.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled row the layout is inflated and its children cached in a ViewHolder
        // set as the tag; a reused row keeps its old text and visibility until reset below.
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
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Loads the image through the ImageLoader instance taken in the constructor.
        loader.displayImage(categoryData.get(position).image, holder.categoryImage);

        // Any language key other than "en" shows the Arabic name.
        if (Config.getLanguageKey(context).equalsIgnoreCase("en")) {
            holder.catgryText.setText(categoryData.get(position).category_en);
        } else {
            holder.catgryText.setText(categoryData.get(position).category_ar);
        }
        // Show the divider lines that fit the cell's column in the three-column grid
        int column = position % 3;

        // Every column branch sets all eight lines, because a recycled cell keeps its earlier
        // visibility. Column 0 shows its bottom-right horizontal line only when at least three
        // items follow. Example with 8 items: position 3 leaves 8 - 4 = 4, shown; position 6
        // leaves 1, hidden.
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
            // Middle-column vertical lines lose their top halves only at position 1, the first
            // row's middle cell.
            if (position != 1) {
                holder.img_ver_topleft.setVisibility(View.VISIBLE);
                holder.img_ver_topright.setVisibility(View.VISIBLE);
            } else {
                holder.img_ver_topleft.setVisibility(View.INVISIBLE);
                holder.img_ver_topright.setVisibility(View.INVISIBLE);
            }
            // Fewer than two items after this cell hides the bottom halves and lower horizontal
            // lines. Example with 8 items: position 7 leaves 0, hidden; position 4 leaves 3,
            // shown.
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
            // last item.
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
        // An id of "-1" hides the cell's content with INVISIBLE, so its grid slot stays.
        if (categoryData.get(position).id.equalsIgnoreCase("-1")) {
            holder.linearImage.setVisibility(View.INVISIBLE);
            holder.linearImage.setOnClickListener(null);
        } else {
            holder.linearImage.setVisibility(View.VISIBLE);
        }
        // A new listener on every bind captures this position instead of the one the recycled row
        // held.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemSelectListener != null)
                    mItemSelectListener.onCatItemSelected(categoryData.get(position));
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        // Made on first request and reused for every later call.
        if (mCatFilter == null)
            mCatFilter = new CategoryFilter();

        return mCatFilter;
    }

    public void setItemSelectListener(categoryItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    /**
     * Holds a row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView catgryText;
        ImageView categoryImage;
        LinearLayout linearImage;
        ImageView img_ver_topleft, img_ver_topright, img_ver_bottomleft, img_ver_bottomright,
                img_hor_topleft, img_hor_topright, img_hor_bottomleft, img_hor_bottomright;
    }

    /**
     * Points sourceData at the given list without copying; categoryData is not touched, so the
     * grid changes only when a filter result is published.
     */
    public void setSourceData(ArrayList<LandingCategory.category> sourceData) {
        this.sourceData = sourceData;
        notifyDataSetChanged();
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint yields count -1, which publishResults treats as restoring
            // all items; otherwise a match is a case-insensitive substring of the current-language
            // name.
            if (constraint != null && constraint.length() != 0) {
                List<LandingCategory.category> filteredCategoryList = new ArrayList<>();
                // This loop reads sourceData.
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
                // While categoryData still is sourceData, contains finds each item and nothing is
                // added; after a matching search, the missing source items are appended after the
                // shown ones, so shown [B] with source [A, B, C] becomes [B, A, C].
                if (categoryData.size() > 0) {
                    for (LandingCategory.category cat : sourceData) {
                        if (!categoryData.contains(cat))
                            categoryData.add(cat);
                    }
                } else {
                    // An empty categoryData, such as the new list left by a search with no match,
                    // is refilled from sourceData in source order.
                    categoryData.addAll(sourceData);
                }
                notifyDataSetChanged();
            } else if (results.count == 0) {
                // Shows a new empty list instead of clearing the one categoryData refers to,
                // which may be sourceData itself, so a cleared search can restore every item.
                categoryData = new ArrayList<LandingCategory.category>();
                notifyDataSetChanged();
            } else {
                // Matches replace categoryData with the filter's own list, which is a different
                // object from sourceData.
                categoryData = (ArrayList<LandingCategory.category>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
