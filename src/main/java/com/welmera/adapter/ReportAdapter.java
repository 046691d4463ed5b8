/*
 * Lists report reasons as rows with a checkbox and keeps at most one reason ticked. Each checkbox
 * holds its Report as a tag. On a change, every Report's ischecked flag in the shared list is
 * rewritten and all rows are rebound. The list passed to the constructor is the one changed, so
 * whoever holds it sees the current choice.
 */
package com.welmera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.Report;

import java.util.ArrayList;

/**
 * submitReport item adapter class.
 */

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.DataObjectHolder> {
    private Context context;
    /**
     * The caller's list. Its ischecked flags are the only record of which reason is ticked.
     */
    private ArrayList<Report> reportItems;
    private CheckedCatListner listner;

    public ReportAdapter(Context context, ArrayList<Report> reportItems) {
        this.context = context;
        this.reportItems = reportItems;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_reasons, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        Report report = reportItems.get(position);
        // The old listener is removed first so that restoring a recycled box's state does not fire
        // the previous row's handler and rewrite the flags.
        holder.subcat_check_box.setOnCheckedChangeListener(null);
        holder.subcat_check_box.setChecked(report.ischecked);
        holder.subcattext.setText(report.name);
        // The item is stored on the box so the handler works from the Report itself rather than a
        // stored position.
        holder.subcat_check_box.setTag(report);
        holder.subcat_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getTag() != null) {
                    Report report = (Report) buttonView.getTag();
                    // Single choice is kept by unticking every other item. Matching uses
                    // Report.equals. Example: in [A,B,C], checking B gives A false, B true, C
                    // false. Unchecking B then leaves none ticked.
                    for (Report rt : reportItems) {
                        if (rt.equals(report)) {
                            rt.ischecked = isChecked;
                        } else {
                            rt.ischecked = false;
                        }
                    }
                    // Rebinding makes the other boxes visibly untick. Each bind detaches the
                    // listener before setChecked, so the refresh does not trigger itself again.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /*Return list item count*/
    @Override
    public int getItemCount() {
        return reportItems.size();
    }

    /**
     * Holds the reason label and its checkbox for one row.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private TextView subcattext;
        private CheckBox subcat_check_box;

        public DataObjectHolder(View itemView) {
            super(itemView);
            this.subcattext = (TextView) itemView.findViewById(R.id.txtReport);
            this.subcat_check_box = (CheckBox) itemView.findViewById(R.id.chkReason);
        }
    }

    public void setCheckedListner(CheckedCatListner listner) {
        this.listner = listner;
    }

    public interface CheckedCatListner {
        void onChecked(int position);

        void onUnchecked(int position);
    }
}
