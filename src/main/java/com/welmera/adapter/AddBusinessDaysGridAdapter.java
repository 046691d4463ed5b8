/*
 * Feeds a list of Days into a grid, one cell per entry, showing the day name, an open/closed label
 * and one or two shift time ranges. getView inflates hoursday_griditems only for a fresh cell and
 * caches its child views in a ViewHolder through the view tag. It then restyles the cell from the
 * entry: closed days are greyed with their shift rows hidden, and open days show the first shift
 * plus a second row when isSecondShift is set. Divider lines are hidden at fixed positions, so how
 * the cells look depends on the order of dayslist.
 */
package com.welmera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.Days;

import java.util.ArrayList;

public class AddBusinessDaysGridAdapter extends BaseAdapter {
    /**
     * Backing list read directly on each getView call; it is public, and getCount follows its
     * current size.
     */
    public ArrayList<Days> dayslist;
    Context context;

    public AddBusinessDaysGridAdapter(Context context, ArrayList<Days> dayslist) {
        this.dayslist = dayslist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dayslist.size();
    }

    @Override
    public Object getItem(int position) {
        return dayslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the position, so they do not follow an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a fresh cell, so the layout is inflated and each child looked
        // up once; otherwise the holder stored in the tag is reused.
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hoursday_griditems, parent, false);
            vh = new ViewHolder();
            vh.daytext = (TextView) convertView.findViewById(R.id.daytext);
            vh.shift1 = (TextView) convertView.findViewById(R.id.shift1);
            vh.shift2 = (TextView) convertView.findViewById(R.id.shift2);
            vh.openclose = (TextView) convertView.findViewById(R.id.openclose);
            vh.verticalline = (ImageView) convertView.findViewById(R.id.verticalline);
            vh.shift1head = (TextView) convertView.findViewById(R.id.shift1head);
            vh.shift2head = (TextView) convertView.findViewById(R.id.shift2head);
            vh.imgHorizontalLine = (ImageView) convertView.findViewById(R.id.imgHorizontalLine);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        Log.e("day text", dayslist.get(position).day + dayslist.get(position).isSecondShift);
        // A day stored as the text "null", in any case, is not shown, and the cell keeps whatever
        // day text it already had.
        if (!dayslist.get(position).day.equalsIgnoreCase("null")) {
            vh.daytext.setText(dayslist.get(position).day);
        }
        // Positions 1, 3 and 5 hide the vertical divider and position 6 removes the horizontal
        // one; these calls only hide the lines.
        if (position == 1) {
            vh.verticalline.setVisibility(View.INVISIBLE);
        }
        if (position == 3) {
            vh.verticalline.setVisibility(View.INVISIBLE);
        }
        if (position == 5) {
            vh.verticalline.setVisibility(View.INVISIBLE);
        }
        if (position == 6) {
            vh.imgHorizontalLine.setVisibility(View.GONE);
        }

        // Closed day: the day and label use color_code_8, and all four shift views are hidden but
        // keep their space because they are INVISIBLE rather than GONE.
        if (!dayslist.get(position).isopen) {
            vh.daytext.setTextColor(context.getResources().getColor(R.color.color_code_8));
            vh.openclose.setTextColor(context.getResources().getColor(R.color.color_code_8));
            vh.shift1head.setVisibility(View.INVISIBLE);
            vh.shift2head.setVisibility(View.INVISIBLE);
            vh.shift1.setVisibility(View.INVISIBLE);
            vh.shift2.setVisibility(View.INVISIBLE);

            // The open/closed label appears only if the entry supplies text for it.
            if (!dayslist.get(position).openclose.isEmpty()) {
                vh.openclose.setVisibility(View.VISIBLE);
                vh.openclose.setText(dayslist.get(position).openclose);
            } else {
                vh.openclose.setVisibility(View.INVISIBLE);
            }
        } else {
            vh.openclose.setVisibility(View.VISIBLE);

            vh.openclose.setText(dayslist.get(position).openclose);
            vh.daytext.setTextColor(context.getResources().getColor(R.color.color_code_7));
            vh.openclose.setTextColor(Color.BLACK);
            // Single shift: both headers are removed from the layout and shift1 joins from, the to
            // string and to; with shift1from "09:00", shift1to "18:00" and a to string of "to", it
            // reads "09:00 to 18:00".
            if (!dayslist.get(position).isSecondShift) {
                vh.shift1head.setVisibility(View.GONE);
                vh.shift1.setVisibility(View.VISIBLE);
                vh.shift2.setVisibility(View.INVISIBLE);
                vh.shift2head.setVisibility(View.GONE);
                vh.shift1.setText(dayslist.get(position).shift1from + " " + context.getResources().getString(R.string.to) + " " + dayslist.get(position).shift1to);

            } else {
                vh.shift1head.setVisibility(View.VISIBLE);
                vh.daytext.setTextColor(context.getResources().getColor(R.color.color_code_7));
                vh.openclose.setTextColor(Color.BLACK);

                // With a second shift, the shift rows are filled only when shift1from is
                // non-empty; otherwise shift1 and shift2 keep the visibility and text they already
                // had.
                if (!dayslist.get(position).shift1from.isEmpty()) {
                    vh.shift1.setVisibility(View.VISIBLE);
                    vh.shift1.setText(dayslist.get(position).shift1from + " " + context.getResources().getString(R.string.to) + " " + dayslist.get(position).shift1to);

                    // shift2 shows its times when shif2from is non-empty, and "closed" otherwise.
                    if (!dayslist.get(position).shif2from.isEmpty() && dayslist.get(position).isSecondShift) {
                        vh.shift2.setVisibility(View.VISIBLE);
                        vh.shift2head.setVisibility(View.VISIBLE);
                        vh.shift2.setText(dayslist.get(position).shif2from + " " + context.getResources().getString(R.string.to) + " " + dayslist.get(position).shif2to);
                    } else {
                        vh.shift2head.setVisibility(View.VISIBLE);
                        vh.shift2.setVisibility(View.VISIBLE);
                        // An empty second start time puts the closed string in the shift2 slot,
                        // with its header visible.
                        vh.shift2.setText(context.getString(R.string.closed));
                    }
                }

            }

        }

        return convertView;
    }

    /**
     * Caches the cell's child views so findViewById runs only when a cell is first inflated.
     */
    static class ViewHolder {
        TextView daytext, shift1, shift2, openclose, shift1head, shift2head;
        ImageView verticalline, imgHorizontalLine;

    }
}
