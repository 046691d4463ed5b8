package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Google's place autocomplete, place details and geocode web APIs, answered from the seed's place table. */
class MapsApi {

	static JSONObject answer(StubServer server, String path, Map<String, String> query) throws Exception {
		JSONArray found = new JSONArray();
		JSONObject reply = new JSONObject();
		if (path.endsWith("/place/autocomplete/json")) {
			for (JSONObject place : server.db.all("places")) {
				if (place.getString("description").toLowerCase().contains(String.valueOf(query.get("input")).toLowerCase())) {
					found.put(new JSONObject().put("description", place.getString("description"))
							.put("place_id", place.getString("place_id")));
				}
			}
			reply.put("predictions", found);
		} else if (path.endsWith("/place/details/json")) {
			for (JSONObject place : server.db.where("places", "place_id", String.valueOf(query.get("placeid")))) {
				reply.put("result", result(place).put("place_id", place.getString("place_id")).put("name", place.getString("name")));
			}
		} else if (path.endsWith("/geocode/json")) {
			String address = String.valueOf(query.get("address")).toLowerCase();
			for (JSONObject place : server.db.all("places")) {
				if (place.getString("description").toLowerCase().contains(address)) {
					found.put(result(place));
				}
			}
			reply.put("results", found);
		}
		return reply.put("status", reply.has("result") || found.length() > 0 ? "OK" : "ZERO_RESULTS");
	}

	private static JSONObject result(JSONObject place) throws Exception {
		return new JSONObject().put("formatted_address", place.getString("description"))
				.put("geometry", new JSONObject().put("location", new JSONObject()
						.put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
	}
}
