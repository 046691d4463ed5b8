package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The business owner's side of the backend replacement: saving the owner's business (add_business),
 * the owner's names and password (edit_profile), and the reviews of a business with the owner's
 * replies.
 */
class OwnerApi {

	static void register(StubServer server) {
		Db db = server.db;
		server.add("add_business", StubServer.Access.USER, r -> {
			if (r.get("business_name_en").trim().isEmpty()) {
				return Json.fail("Please enter the business name in English.");
			}
			JSONObject category = db.get("categories", r.get("category_id"));
			if (category == null || !"0".equals(category.getString("parent_id"))) {
				return Json.fail("Please select a category.");
			}
			JSONObject business;
			if ("0".equals(r.get("business_id"))) {
				business = db.insert("businesses", new JSONObject().put("user_id", r.userId())
						.put("BusinessImage", "").put("popularity", "0"));
			} else {
				business = db.get("businesses", r.get("business_id"));
				if (business == null || !business.getString("user_id").equals(r.userId())) {
					return Json.fail("You can only edit your own business.");
				}
			}
			String id = business.getString("id");
			for (String key : new String[]{"category_id", "sub_category_ids", "business_name_en", "business_name_ar",
					"short_desc_en", "short_desc_ar", "description_en", "description_ar", "email", "price_range"}) {
				business.put(key, r.get(key).trim());
			}
			replace(db, "hours", id, r.get("hours"));
			replace(db, "addresses", id, r.get("addresses"));
			remove(db, "images", id, r.get("deleted_image_ids"));
			remove(db, "menus", id, r.get("deleted_menu_ids"));
			for (Request.Upload upload : r.files("business_images[]")) {
				db.insert("images", new JSONObject().put("business_id", id).put("user_id", r.userId())
						.put("imagename", db.store(upload.data)).put("caption", "").put("replace_array", "[]"));
			}
			for (Request.Upload upload : r.files("menu_images[]")) {
				db.insert("menus", new JSONObject().put("business_id", id).put("user_id", r.userId())
						.put("menu_name", "").put("menu_link", "").put("menu_icon_url", db.store(upload.data)));
			}
			List<JSONObject> gallery = db.where("images", "business_id", id);
			if (business.getString("BusinessImage").isEmpty() && !gallery.isEmpty()) {
				business.put("BusinessImage", gallery.get(0).getString("imagename"));
			}
			return Json.ok("Your business has been saved.").put("business_id", id);
		});
		server.add("edit_profile", StubServer.Access.USER, r -> {
			String first = r.get("first_name").trim();
			String last = r.get("last_name").trim();
			if (first.isEmpty() || last.isEmpty()) {
				return Json.fail("Please enter your first and last name.");
			}
			if (!r.get("new_password").isEmpty()) {
				if (!r.user.getString("password").equals(Db.hash(r.get("old_password")))) {
					return Json.fail("The old password is wrong.");
				}
				if (r.get("new_password").length() < 6) {
					return Json.fail("The password must have at least 6 characters.");
				}
				r.user.put("password", Db.hash(r.get("new_password")));
			}
			r.user.put("firstname", first).put("lastname", last);
			return Json.ok("Your profile has been updated.").put("firstname", first).put("lastname", last);
		});
		server.add("get_business_reviews", StubServer.Access.USER, r -> {
			if (db.get("businesses", r.get("business_id")) == null) {
				return Json.fail("This business does not exist.");
			}
			JSONArray reviews = new JSONArray();
			for (JSONObject review : db.where("reviews", "business_id", r.get("business_id"))) {
				reviews.put(BusinessApi.review(db, review));
			}
			return Json.ok("").put("reviews", reviews);
		});
		server.add("business_post_review_reply", StubServer.Access.USER, r -> {
			JSONObject review = db.get("reviews", r.get("review_ratings_id"));
			if (review == null) {
				return Json.fail("This review does not exist.");
			}
			JSONObject business = db.get("businesses", review.getString("business_id"));
			if (!business.getString("user_id").equals(r.userId())) {
				return Json.fail("You can only reply to reviews of your own business.");
			}
			if (r.get("review_reply").trim().isEmpty()) {
				return Json.fail("Please enter your reply.");
			}
			review.put("review_reply", r.get("review_reply").trim()).put("reply_date", Db.now());
			db.notifyUser(review.getString("user_id"), r.user, r.user.getString("firstname") + " "
					+ r.user.getString("lastname") + " replied to your review of "
					+ business.getString("business_name_en") + ".", business.getString("id"), null);
			return Json.ok("Your reply has been posted.");
		});
	}

	/** Replaces the business's rows of the table by the rows of the JSON array. */
	private static void replace(Db db, String table, String businessId, String json) throws Exception {
		for (JSONObject row : db.where(table, "business_id", businessId)) {
			db.delete(table, row);
		}
		JSONArray rows = new JSONArray(json.isEmpty() ? "[]" : json);
		for (int i = 0; i < rows.length(); i++) {
			db.insert(table, rows.getJSONObject(i).put("business_id", businessId));
		}
	}

	/** Deletes the business's rows of the table whose ids are in the comma-joined list. */
	private static void remove(Db db, String table, String businessId, String ids) {
		List<String> gone = Arrays.asList(ids.split(","));
		for (JSONObject row : db.where(table, "business_id", businessId)) {
			if (gone.contains(row.optString("id"))) {
				db.delete(table, row);
			}
		}
	}
}
