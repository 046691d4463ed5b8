/*
 * Lets the user tick subcategories and hands the ticked list back to the calling screen. The list
 * arrives as the "subcategories" Parcelable extra and is shown in a RecyclerView by
 * SubCategoryAdapter. The adapter reports each tick change through onChecked and onUnchecked.
 * Those callbacks flip the item's ischecked flag and keep checkedCount in step. Save returns the
 * list with RESULT_OK only when at least one item is ticked, while the back button just finishes
 * with no result.
 */
package com.welmera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.SubCategoryAdapter;
import com.welmera.bean.SubCategories;
import com.welmera.custom.CustomButton;
import com.welmera.util.Config;

import java.util.ArrayList;

public class SubCategory_Activity extends ActionBarActivity implements
		View.OnClickListener, SubCategoryAdapter.CheckedCatListner {

	private ImageView navigation_back_button, menuicon;
	private CustomButton saveButton;
	private TextView navigation_title;
	private ArrayList<SubCategories> Categories;
	private RecyclerView lv_subcategory;
	private SubCategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		setContentView(R.layout.subcategory_activity);
		setactionbar();
		// The caller must supply this extra, since the loop below iterates it directly.
		Categories = getIntent().getParcelableArrayListExtra("subcategories");
		// Seeds checkedCount from items that arrive already ticked: five items with two ischecked
		// start the count at 2.
		for (SubCategories cats : Categories) {
			Config.Debug(cats.toString());
			if (cats.ischecked) {
				checkedCount++;
			}
		}
		initializeUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calling overridePendingTransition in onPause sets the animation used while this screen
		// leaves.
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);
	}

	private void setactionbar() {

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = this
				.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		v.setLayoutParams(layoutParams);
		actionBar.setCustomView(v);
		// The custom view is placed inside the support Toolbar; zeroing its content insets lets
		// the view span the full bar width.
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		RelativeLayout rlImage = (RelativeLayout) findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);

		navigation_title = (TextView) v
				.findViewById(R.id.navigation_title);

		navigation_title.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		navigation_title.setText(getString(R.string.subcategories));
		menuicon = (ImageView) v
				.findViewById(R.id.menuicon);
		navigation_back_button = (ImageView) v
				.findViewById(R.id.navigation_back_button);
		// Under Arabic the back arrow is turned 180 degrees so it points the other way for
		// right-to-left layout.
		if (Config.getLanguageKey(this.getApplicationContext())
				.equalsIgnoreCase("ar")) {
			navigation_back_button.setRotation(180);
		}
		menuicon.setVisibility(View.GONE);
		navigation_back_button.setOnClickListener(this);
		navigation_back_button.setVisibility(View.VISIBLE);
		ImageView pencil = (ImageView) findViewById(R.id.pencil);

		pencil.setVisibility(View.GONE);
	}

	/**
	 * Number of ticked items; Save accepts only values above 0.
	 */
	int checkedCount = 0;

	private void initializeUI() {

		lv_subcategory = (RecyclerView) findViewById(R.id.lv_subcategory);
		lv_subcategory.setLayoutManager(new LinearLayoutManager(this));
		saveButton = (CustomButton) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkedCount > 0) {
					// Reuses the launching intent as the result, so its original extras go back
					// too, with the edited list added under "categories".
					Intent i = getIntent();
					i.putParcelableArrayListExtra("categories", Categories);
					setResult(RESULT_OK, i);
					finish();

				} else {
					Config.showAlert(
							SubCategory_Activity.this,
							SubCategory_Activity.this.getResources().getString(
									R.string.Waring),
							SubCategory_Activity.this
									.getResources()
									.getString(R.string.error_select_onesub));

				}
			}
		});
		adapter = new SubCategoryAdapter(this, Categories);
		adapter.setCheckedListner(this);
		lv_subcategory.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_back_button:
			finish();
			break;

		}
	}

	@Override
	public void onChecked(int position) {

		// The item is changed in place and set back at the same index; notifyDataSetChanged
		// redraws every row.
		SubCategories cangesSet = Categories.get(position);
		cangesSet.ischecked = true;
		Categories.set(position, cangesSet);
		adapter.notifyDataSetChanged();
		// The count moves by one per callback, so it stays right only if the adapter reports a
		// change just once per real change of state.
		checkedCount = checkedCount + 1;

	}

	@Override
	public void onUnchecked(int position) {
		SubCategories cangesSet = Categories.get(position);
		cangesSet.ischecked = false;
		Categories.set(position, cangesSet);
		adapter.notifyDataSetChanged();
		checkedCount = checkedCount - 1;

	}
}
