/*
 * Binds a list of BusinessMenu entries to RecyclerView rows that each show a menu icon, with an
 * optional cross icon for deletion. onBindViewHolder loads the icon URL through the shared
 * ImageLoader instance and shows or removes the cross according to allowDelete. It also attaches
 * click handlers that pass the row position to the MenuServiceItemClickListener supplied by the
 * caller.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmera.R;
import com.welmera.bean.BusinessMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BusinessMenuAdapter extends RecyclerView.Adapter<BusinessMenuAdapter.ViewHolder> {
    private ArrayList<BusinessMenu> mMenuList = new ArrayList<>();
    private Context context;
    private BusinessMenuAdapter.MenuServiceItemClickListener menuItemClickListener;
    /**
     * Fixed at construction; when true, every row shows the cross icon that triggers
     * onDeleteItemClick.
     */
    private Boolean allowDelete;

    public BusinessMenuAdapter(Context context, ArrayList<BusinessMenu> mMenuList, MenuServiceItemClickListener menuItemClickListener, Boolean allowDelete) {
        this.context = context;
        this.mMenuList = mMenuList;
        this.menuItemClickListener = menuItemClickListener;
        this.allowDelete = allowDelete;
    }

    @Override
    public BusinessMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_simple_images, parent, false);
        BusinessMenuAdapter.ViewHolder vh = new BusinessMenuAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final BusinessMenuAdapter.ViewHolder holder, final int position) {
        BusinessMenu menu = mMenuList.get(position);
        // Any exception while binding is logged under this adapter's tag, and the row is left
        // partly bound instead of crashing.
        try {
            ImageLoader.getInstance().displayImage(menu.menu_icon_url, holder.imgItemPic);
            if (allowDelete) {
                holder.imgCrossIcon.setVisibility(View.VISIBLE);
            } else {
                holder.imgCrossIcon.setVisibility(View.GONE);
            }

            // Both listeners capture the position from this bind, so a row reports that index
            // until it is bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuItemClickListener.onMenuServiceItemClick(position);
                }
            });
            holder.imgCrossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuItemClickListener.onDeleteItemClick(position);
                }
            });
        } catch (Exception e) {
            Log.e("BusinessMenuAdapter", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return mMenuList.size();
    }

    /**
     * Holds the two image views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgItemPic, imgCrossIcon;

        public ViewHolder(View v) {
            super(v);
            imgItemPic = (ImageView) v.findViewById(R.id.imgItemPic);
            imgCrossIcon = (ImageView) v.findViewById(R.id.imgCrossIcon);
        }
    }

    /**
     * Implemented by the caller: a row tap calls onMenuServiceItemClick and a cross tap calls
     * onDeleteItemClick, each with the bound position.
     */
    public interface MenuServiceItemClickListener {
        void onMenuServiceItemClick(int position);

        void onDeleteItemClick(int position);

    }
}
