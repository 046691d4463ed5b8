/*
 * Supplies the suggestion rows for a friend-tagging MultiAutoCompleteTextView, filtering friends
 * by first-name prefix and tracking which ones have been picked. The constructor registers the
 * adapter as a TextWatcher on the caption, so afterTextChanged sets isDeleted whenever the text
 * gets shorter. The next filter pass then prunes selectedItems instead of building suggestions.
 * performFiltering runs on the Filter's worker thread, and publishResults swaps in the suggestions
 * list that getCount, getItem, getView and addSelectedItem all read, so a position is only
 * meaningful against the latest published list.
 */
package com.welmera.MultiAutoComplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.welmera.R;
import com.welmera.bean.Follow_Fnds_Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class ChipsAdapter extends BaseAdapter implements Filterable,
		View.OnClickListener, TextWatcher {

	private Context ctx;
	private LayoutInflater inflater;
	private ImageLoader mLoader;
	/**
	 * Full friend list searched by the filter; the constructor stores the caller's list itself,
	 * not a copy.
	 */
	private ArrayList<Follow_Fnds_Response> items;
	/**
	 * Rows currently shown in the dropdown; publishResults replaces this list as a whole.
	 */
	private ArrayList<Follow_Fnds_Response> suggestions;
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Friends already picked; the filter skips them when suggesting and drops them when their tag
	 * vanishes from the caption.
	 */
	private ArrayList<Follow_Fnds_Response> selectedItems;
	public MultiAutoCompleteTextView mCaptionText;

	public ChipsAdapter(Context ctx, ArrayList<Follow_Fnds_Response> itmList,MultiAutoCompleteTextView mEdtCaption) {
		this.ctx = ctx;
		items = itmList;
		mLoader = ImageLoader.getInstance();
		suggestions = new ArrayList<Follow_Fnds_Response>();
		selectedItems = new ArrayList<Follow_Fnds_Response>();
		mCaptionText=mEdtCaption;
		// This registration keeps previousText and isDeleted current; without it the filter's
		// deletion branch would never run.
		mCaptionText.addTextChangedListener(this);
	}

	public int getCount() {
		return suggestions.size();
	}

	public Follow_Fnds_Response getItem(int position) {
		return suggestions.get(position);
	}

	public long getItemId(int position) {
		// The id is only the position in the current suggestions, so it changes after each filter
		// pass.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// Rows are inflated once and reused, with a ViewHolder on the tag caching the child views.
		if (convertView == null) {
			if (inflater == null) {
				inflater = LayoutInflater.from(ctx);
			}
			convertView = inflater.inflate(R.layout.row_layout, null);
			vh = new ViewHolder();
			vh.mFrndImg = (ImageView) convertView.findViewById(R.id.img_tag_user_pic);
			vh.mFrndNameTxt = (TextView) convertView.findViewById(R.id.txt_name);
			vh.fbFrnds = (ImageView)convertView.findViewById(R.id.imgFb);
			vh.rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
			vh.rootView.setTag(position);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Binding runs for both new and recycled rows, so every field is set again each time.
		mLoader.displayImage(suggestions.get(position).profile_image, vh.mFrndImg);
		vh.mFrndNameTxt.setText(suggestions.get(position).firstName + " "
				+ suggestions.get(position).lastName);
		// An is_Facebook of 0 hides the badge and any other value shows it; both branches are
		// needed because a recycled row may carry the other state.
		if(suggestions.get(position).is_Facebook==0){
			vh.fbFrnds.setVisibility(View.GONE);
		}else{
			vh.fbFrnds.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void onClick(final View v) {
		if (v.getTag() != null) {}
	}

	/**
	 * Out-of-range positions and already selected friends are ignored, so a second tap adds no
	 * duplicate; with 3 suggestions, -1 or 3 does nothing.
	 */
	public void addSelectedItem(int position) {
		if (position > -1 && position < suggestions.size()
				&& !selectedItems.contains(suggestions.get(position))) {
			selectedItems.add(suggestions.get(position));
		}
	}

	public void clearSelectedItems() {
		selectedItems.clear();
	}

	public void deleteItem(Follow_Fnds_Response item){
		selectedItems.remove(item);
	}

	/**
	 * Returns the live list, so changes made by a caller also affect filtering.
	 */
	public ArrayList<Follow_Fnds_Response> getSelectedItems() {
		return selectedItems;
	}

	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		// The first and last names are joined and all spaces removed, so "Ann" and "Lee Ray" give
		// "AnnLeeRay". The deletion branch searches the caption for "@" plus this form.
		public String convertResultToString(Object resultValue) {
			String str = ((Follow_Fnds_Response)(resultValue)).firstName+ ((Follow_Fnds_Response)(resultValue)).lastName;
			return str.replaceAll(" ","");
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.d("filter",constraint+"");
			FilterResults filterResults = new FilterResults();
			// A null constraint returns empty results and leaves suggestions as they were. Matches
			// go into a new list, which publishResults hands to the UI thread.
			if (constraint != null) {

				ArrayList<Follow_Fnds_Response> suggestions = new ArrayList<Follow_Fnds_Response>();
				try {
					for (int i = 0; i < items.size(); i++) {

						// After a deletion, no suggestions are added in this pass. The branch
						// works on selectedItems instead: a selected entry whose @-tag is no
						// longer among the caption's words is dropped.
						if (isDeleted) {

							// Words are split on single spaces only, so a tag followed directly by
							// a newline or punctuation is not an exact match, and that friend is
							// dropped.
							String singleTag[] = mCaptionText.getText().toString().split(" ");

							// The loop iterates over a copy so that removing from selectedItems
							// inside it cannot throw ConcurrentModificationException.
							for (Follow_Fnds_Response follow: new ArrayList<Follow_Fnds_Response>(selectedItems)) {
								if(!Arrays.asList(singleTag).contains("@" + convertResultToString(follow))){
									selectedItems.remove(follow);
								}
							}

						} else {
							// The match is a case-insensitive prefix of the first name only, so
							// "jo" finds "John" but not a last name "Jones".
							if (items.get(i).firstName.toLowerCase().startsWith(constraint.toString().toLowerCase()) && !selectedItems.contains(items.get(i))) {
								suggestions.add(items.get(i));
							}
						}

					}
				}catch (Exception e){

				}

				if (isDeleted){
					for (Follow_Fnds_Response follow  : suggestions){
						if (selectedItems.contains(follow))
							selectedItems.remove(follow);
					}
				}
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
			}
			return filterResults;
		}

		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (results.values != null) {
				// A null constraint produces null values, which keeps the old list.
				suggestions = (ArrayList<Follow_Fnds_Response>) results.values;
			}
			// A count of 0 marks the data invalid instead of changed.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	};

	class ViewHolder {
		ImageView mFrndImg,fbFrnds;
		TextView mFrndNameTxt;
		LinearLayout rootView;

	}
	/**
	 * Holds the caption text after the last edit; its length is the baseline for the next deletion
	 * check.
	 */
	String previousText = "";
	boolean isDeleted;
	@Override
	public void beforeTextChanged ( final CharSequence s, final int start,
									final int count, final int after) {
	}

	@Override
	public void onTextChanged ( final CharSequence s, final int start,
								final int before, final int count) {
	}

	// Records whether the latest edit made the caption shorter
	@Override
	public void afterTextChanged ( final Editable s) {
		// Only lengths are compared: going from 10 to 9 characters counts as a deletion, while
		// replacing "cat" with "dog" does not.
		if (previousText.length() > s.length()){
			isDeleted=true;
		}else {
			isDeleted=false;
		}
		Log.e( "previous text",isDeleted+"");
		previousText = s.toString();
	}
}
