/*
 * Lists report reasons as rows, each with a name and a check box, and lets the user pick at most
 * one. Binding tags each row with its position and makes the adapter that row's click listener.
 * onClick uses the tag to toggle the tapped reason, clears all the others, then redraws every row.
 * getSelectedItem reads the result back as the first reason whose isChecked is set, or null when
 * there is none.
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
import com.welmera.bean.ReportReasonsResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class ReportReasonsAdapter extends RecyclerView.Adapter<ReportReasonsAdapter.ViewHolder> implements View.OnClickListener {

	/**
	 * setData replaces this list, and the isChecked flags on its elements are the only record of
	 * the selection.
	 */
	public ArrayList<ReportReasonsResponse> lstReasons = new ArrayList<>();
	Context context;
	ViewHolder.onItemClick clkListner;

	public ReportReasonsAdapter(Context applicationContext, ViewHolder.onItemClick clkListner) {
		this.context = applicationContext;
		this.clkListner = clkListner;

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_report_reasons, parent, false);

		final ViewHolder vh = new ViewHolder(v, clkListner);

		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.txtReasons.setText(lstReasons.get(position).name);
		// onClick casts this tag back to int to find which reason was tapped.
		holder.itemViewClick.setTag(position);
		holder.itemViewClick.setOnClickListener(this);
		holder.chkReasons.setChecked(lstReasons.get(position).isChecked);
	}

	@Override
	public int getItemCount() {
		return lstReasons.size();
	}

	public void setData(ArrayList<ReportReasonsResponse> lstReasons) {
		this.lstReasons = lstReasons;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Example: with a checked and b and c unchecked, tapping b leaves only b checked. Tapping
		// b again unchecks it too, so nothing is selected.
		int pos = (int) v.getTag();
		for(int i = 0; i < lstReasons.size(); i++){
			ReportReasonsResponse reason = lstReasons.get(i);
			if(i==pos){
				reason.isChecked =  !reason.isChecked;
			}else{
				reason.isChecked = false;
			}
		}
		notifyDataSetChanged();
	}

	public ReportReasonsResponse getSelectedItem(){
		Iterator<ReportReasonsResponse> iterator = lstReasons.iterator();
		while(iterator.hasNext()){
			ReportReasonsResponse reason = iterator.next();
			if(reason.isChecked) return reason;
		}
		// Reached on an empty list or when every reason is unchecked.
		return null;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		onItemClick clickItem;
		TextView txtReasons;
		View itemViewClick;
		CheckBox chkReasons;

		public ViewHolder(View itemView, onItemClick clkListner) {
			super(itemView);
			itemViewClick = itemView;
			txtReasons = (TextView) itemView.findViewById(R.id.txtReport);
			chkReasons = (CheckBox) itemView.findViewById(R.id.chkReason);
			// The box only shows the row's choice and leaves the tap to the row. Its layout keeps it
			// clickable for ReportAdapter, which ticks on the box itself.
			chkReasons.setClickable(false);
			chkReasons.setFocusable(false);
			this.clickItem = clkListner;
		}

		public interface onItemClick {
			void onRecycleItemClick(int position, View v);
		}
	}
}
