/*
 * Shows sub-categories as rows with a check box, labelled from category_en or category_ar
 * depending on the language key from Config. A tap on a row does not change the box itself.
 * Instead onClick reports the tapped position to the CheckedCatListner as onChecked or
 * onUnchecked, chosen by the item's current ischecked. The listener therefore owns both the state
 * change and the redraw. The list passed to the constructor is kept as is and read directly.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.SubCategories;
import com.welmera.util.Config;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.DataObjectHolder> implements View.OnClickListener {

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
            private TextView subcattext;
            private CheckBox subcat_check_box;
        View items;
            public DataObjectHolder(View itemView) {
            super(itemView);

                subcattext = (TextView)itemView.findViewById(R.id.subcattext);
                subcat_check_box = (CheckBox)itemView.findViewById(R.id.subcat_check_box);
                items = itemView;
            }


    }
    public ArrayList<SubCategories> subcatItems;
    private Context context;
    private CheckedCatListner listner;

    public SubCategoryAdapter(Context context,ArrayList<SubCategories> lst) {
        this.context = context;
        this.subcatItems = lst;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_items, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
    SubCategories subCategory = subcatItems.get(position);
        // The box is set on every bind, so a recycled row never shows the previous item's state.
        holder.subcat_check_box.setChecked(subCategory.ischecked);
        // Only the key "en" selects category_en. Any other value falls to the default branch and
        // shows category_ar.
        switch (Config.getLanguageKey(context)){
            case "en":
                holder.subcattext.setText(subCategory.category_en);
                break;
            default:
                holder.subcattext.setText(subCategory.category_ar);
                break;
        }
        holder.items.setTag(position);
        holder.items.setOnClickListener(this);
    }



    @Override
    public int getItemCount() {
        return subcatItems.size();
    }

    /**
     * This must be set before the first tap, because onClick calls the listener without a null
     * check.
     */
    public void setCheckedListner(CheckedCatListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View v) {
        int pos = (int)v.getTag();
        if(subcatItems.get(pos).ischecked){
            listner.onUnchecked(pos);
        } else {
            listner.onChecked(pos);
        }
    }

    public interface CheckedCatListner {
        public void onChecked(int pos);
        public void onUnchecked(int pos);
    }
}
