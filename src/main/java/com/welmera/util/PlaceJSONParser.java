/*
 * Reads the "predictions" array of a parsed JSON reply and copies two string fields of each entry
 * into a fresh map, keeping the array's order; no state is held between calls.
 */
package com.welmera.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Places Autocomplete reply into one map per suggestion, holding its "description" and
 * "place_id".
 */
public class PlaceJSONParser {

    /**
     * Throws JSONException when "predictions" or a suggestion's keys are missing.
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        JSONArray jPlaces = jObject.getJSONArray("predictions");
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        // An empty array gives an empty list; one entry missing either key throws and discards the
        // maps already built.
        for (int i = 0; i < jPlaces.length(); i++) {
            JSONObject jPlace = jPlaces.getJSONObject(i);
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("description", jPlace.getString("description"));
            place.put("place_id", jPlace.getString("place_id"));
            places.add(place);
        }
        return places;
    }
}
