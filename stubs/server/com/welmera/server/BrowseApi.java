/*
 * Both searches start from inCategory and end in listing, which pages with Json.page and trims
 * BusinessApi.business output to the listing's fields. The filter keeps a business whose price
 * matches and one of whose addresses passes the city and distance tests; an empty or 0 price, an
 * empty city and a missing coordinate each mean no limit. Each sort flag wraps the order built so
 * far, so rating leads, then recent views, recent additions and popularity, which is descending
 * unless sortPopularity is 0.
 */
package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Browsing of the backend replacement: the landing categories (all, or the newest first), a
 * category's subcategories, and the business listing of a (sub)category, plain or filtered by
 * city, price and distance and sorted by rating, recent views, recent additions and popularity.
 */
class BrowseApi {

	static void register(StubServer server) {
		Db db = server.db;
		server.add("getlanding_categories_subcategories", StubServer.Access.GUEST, r -> {
			List<JSONObject> categories = db.where("categories", "parent_id", "0");
			if ("1".equals(r.get("isRecent"))) {
				categories.sort(Comparator.comparing((JSONObject c) -> c.optString("created")).reversed());
			}
			JSONObject reply = Json.ok("");
			JSONArray found = new JSONArray();
			for (JSONObject category : Json.page(categories, r, reply)) {
				found.put(new JSONObject().put("Category", Json.pick(category, "id", "category_en", "category_ar", "created")
						.put("image", db.url(category.getString("image")))
						.put("subcategory_count", String.valueOf(db.where("categories", "parent_id", category.getString("id")).size()))));
			}
			return reply.put("categories", found);
		});
		server.add("getbusiness_subcategories", StubServer.Access.GUEST, r -> {
			if (db.get("categories", r.get("category_id")) == null) {
				return Json.fail("This category does not exist.");
			}
			JSONArray found = new JSONArray();
			for (JSONObject category : db.where("categories", "parent_id", r.get("category_id"))) {
				found.put(new JSONObject().put("Category", Json.pick(category, "id", "category_ar", "category_en", "image")));
			}
			return Json.ok("").put("subcategories", found).put("image_path", server.files());
		});
		server.add("business_search", StubServer.Access.GUEST, r -> listing(server, inCategory(db, r), r));
		server.add("business_search_filter", StubServer.Access.GUEST, r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject business : inCategory(db, r)) {
				if (matches(db, business, r)) {
					found.add(business);
				}
			}
			Comparator<JSONObject> order = Comparator.comparingInt(b -> Integer.parseInt(b.optString("popularity", "0")));
			if (!"0".equals(r.get("sortPopularity"))) {
				order = order.reversed();
			}
			if ("1".equals(r.get("sortRecentlyAdded"))) {
				order = Comparator.comparing((JSONObject b) -> b.optString("created")).reversed().thenComparing(order);
			}
			if ("1".equals(r.get("sortRecentlyViewed"))) {
				List<String> viewed = new ArrayList<>();
				for (JSONObject view : db.where("views", "user_id", r.userId())) {
					viewed.add(0, view.getString("business_id"));
				}
				order = Comparator.comparingInt((JSONObject b) -> {
					int at = viewed.indexOf(b.optString("id"));
					return at < 0 ? viewed.size() : at;
				}).thenComparing(order);
			}
			if ("1".equals(r.get("sortRating"))) {
				order = Comparator.comparingDouble((JSONObject b) -> -BusinessApi.rating(db, b.optString("id"))).thenComparing(order);
			}
			found.sort(order);
			return listing(server, found, r);
		});
	}

	/** The businesses of the requested category, and of its subcategory when one is given. */
	private static List<JSONObject> inCategory(Db db, Request r) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject business : db.where("businesses", "category_id", r.get("category_id"))) {
			if (r.get("sub_category_id").isEmpty()
					|| Arrays.asList(business.optString("sub_category_ids").split(",")).contains(r.get("sub_category_id"))) {
				found.add(business);
			}
		}
		return found;
	}

	/** Whether the business has the asked price and an address in the asked city within the asked distance. */
	private static boolean matches(Db db, JSONObject business, Request r) throws Exception {
		String price = r.get("price_filter");
		if (!price.isEmpty() && !"0".equals(price) && !price.equals(business.optString("price_range"))) {
			return false;
		}
		boolean near = r.get("latitude").isEmpty() || r.get("longitude").isEmpty();
		for (JSONObject address : db.where("addresses", "business_id", business.getString("id"))) {
			if (!r.get("city_id").isEmpty() && !r.get("city_id").equals(address.getString("city_id"))) {
				continue;
			}
			if (near || kilometres(Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude")),
					address.getDouble("lat"), address.getDouble("lng")) <= Double.parseDouble(r.get("radius"))) {
				return true;
			}
		}
		return false;
	}

	/** Great-circle distance between two points, in kilometres. */
	private static double kilometres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** One page of the businesses as the listing reads them. */
	private static JSONObject listing(StubServer server, List<JSONObject> businesses, Request r) throws Exception {
		JSONObject reply = Json.ok("");
		List<JSONObject> page = Json.page(businesses, r, reply);
		JSONArray rows = new JSONArray();
		for (JSONObject business : page) {
			rows.put(Json.pick(BusinessApi.business(server.db, business, r), "business_id", "business_name_en",
					"business_name_ar", "rating", "short_desc_en", "short_desc_ar", "price_range", "BusinessImage",
					"review_count"));
		}
		return reply.put("businesses", rows).put("businesses_imagepath", server.files());
	}
}
