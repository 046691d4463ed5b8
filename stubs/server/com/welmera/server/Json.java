package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Reply helpers of the backend replacement. */
class Json {
	static final int PAGE_SIZE = 10;

	static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("replyCode", "success").put("replyMsg", message);
	}

	static JSONObject fail(String message) {
		try {
			return new JSONObject().put("replyCode", "error").put("replyMsg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rows of the requested page (none past the last page), with currentPage and totalPages put in the reply. */
	static <T> List<T> page(List<T> rows, Request request, JSONObject reply) throws JSONException {
		int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int page = Math.min(request.page(), pages);
		reply.put("currentPage", page).put("totalPages", pages).put("totalRecord", String.valueOf(rows.size()));
		if (request.page() > pages) {
			return rows.subList(0, 0);
		}
		return rows.subList((page - 1) * PAGE_SIZE, Math.min(rows.size(), page * PAGE_SIZE));
	}

	static JSONArray array(List<JSONObject> rows) {
		return new JSONArray(rows);
	}

	/** A copy of the row's given keys. */
	static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject copy = new JSONObject();
		for (String key : keys) {
			copy.put(key, row.optString(key));
		}
		return copy;
	}
}
