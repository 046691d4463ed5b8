/*
 * Shows the business addresses passed in the "list" extra as a scrollable list in a dialog-styled
 * screen. Each row shows the address text over its formatted coordinates. The entry at the
 * "position" extra is marked checked, scrolled into view and painted with HIGHLIGHT_COLOR by
 * LocationAdapter. The close button only finishes the activity.
 */
package com.welmera;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmera.bean.Location;

import java.util.ArrayList;

/**
 * Dialog-like list of the business addresses given as the "list" extra, each with its
 * coordinates. The one at "position" is highlighted and scrolled into view. Close finishes.
 */
public class Activity_Map_Dialouge extends Activity implements View.OnClickListener {

    /**
     * Background of the row at the selected position; every other row is set to Color.TRANSPARENT,
     * so a recycled row never keeps the highlight.
     */
    private static final int HIGHLIGHT_COLOR = 0xFFFFEBEE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; window features cannot be requested once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map_dialouge);

        ArrayList<Location> locations = getIntent().getParcelableArrayListExtra("list");
        // Defaults to 0, so with no "position" extra the first address is highlighted.
        final int position = getIntent().getIntExtra("position", 0);

        ListView listView = (ListView) findViewById(R.id.map_dialouge_list);
        listView.setAdapter(new LocationAdapter(locations, position));
        // The bounds check keeps setItemChecked and setSelection to rows that exist; for example,
        // position 3 with two addresses skips both calls.
        if (position >= 0 && position < locations.size()) {
            listView.setItemChecked(position, true);
            listView.setSelection(position);
        }
        findViewById(R.id.map_dialouge_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_dialouge_close:
                finish();
                break;
        }
    }

    /**
     * Rows of address text over "lat, lng"; the row at selected gets the highlight colour.
     */
    private class LocationAdapter extends ArrayAdapter<Location> {

        private final int selected;

        LocationAdapter(ArrayList<Location> locations, int selected) {
            // The layout id given to ArrayAdapter is not what draws the rows, because getView
            // inflates its own layout and fills both text views itself.
            super(Activity_Map_Dialouge.this, R.layout.row_map_dialouge_location, locations);
            this.selected = selected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so every field and the background colour below must
            // be set on each call.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_map_dialouge_location, parent, false);
            }
            // The coordinates line fills the screens_coordinates format string with the location's
            // lat and longi values.
            Location location = getItem(position);
            ((TextView) view.findViewById(R.id.map_dialouge_address)).setText(location.address);
            ((TextView) view.findViewById(R.id.map_dialouge_coordinates)).setText(
                    getString(R.string.screens_coordinates, location.lat, location.longi));
            view.setBackgroundColor(position == selected ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
            return view;
        }
    }
}
