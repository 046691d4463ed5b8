package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Businesses of the backend replacement: the whole record of one business, favourites and reviews. */
class BusinessApi {

	static void register(StubServer server) {
		Db db = server.db;
		server.add("business_detail", StubServer.Access.GUEST, r -> {
			JSONObject business = db.get("businesses", r.get("business_id"));
			if (business == null) {
				return Json.fail("This business does not exist.");
			}
			if (r.user != null && "1".equals(r.user.optString("recently_view_business"))) {
				for (JSONObject view : db.where("views", "user_id", r.userId())) {
					if (view.getString("business_id").equals(business.getString("id"))) {
						db.delete("views", view);
					}
				}
				db.insert("views", new JSONObject().put("user_id", r.userId()).put("business_id", business.getString("id")));
			}
			JSONObject data = new JSONObject().put("Business", business(db, business, r));
			JSONArray images = new JSONArray();
			for (JSONObject image : db.where("images", "business_id", business.getString("id"))) {
				images.put(image(db, image, r).put("is_vistor",
						image.getString("user_id").equals(business.getString("user_id")) ? "no" : "yes"));
			}
			JSONArray favourites = new JSONArray();
			for (JSONObject favourite : db.where("favourites", "business_id", business.getString("id"))) {
				favourites.put(Json.pick(favourite, "id", "user_id", "created")
						.put("User", user(db, favourite.getString("user_id"))));
			}
			JSONArray reviews = new JSONArray();
			for (JSONObject review : db.where("reviews", "business_id", business.getString("id"))) {
				JSONObject withFile = review(db, review);
				withFile.getJSONObject("User").put("profile_image",
						db.get("users", review.getString("user_id")).getString("profile_image"));
				reviews.put(withFile);
			}
			JSONArray addresses = new JSONArray();
			for (JSONObject address : db.where("addresses", "business_id", business.getString("id"))) {
				JSONObject city = db.get("cities", address.getString("city_id"));
				addresses.put(Json.pick(address, "id", "city_id", "address", "mobileno", "landline")
						.put("lat", address.getDouble("lat")).put("lng", address.getDouble("lng"))
						.put("city_name", city == null ? "" : city.getString("name"))
						.put("city_namear", city == null ? "" : city.getString("namear")));
			}
			JSONArray hours = new JSONArray();
			for (JSONObject day : db.where("hours", "business_id", business.getString("id"))) {
				hours.put(Json.pick(day, "day", "shift1from", "shift1to", "shift2from", "shift2to", "isopen"));
			}
			JSONArray menus = new JSONArray();
			for (JSONObject menu : db.where("menus", "business_id", business.getString("id"))) {
				menus.put(new JSONObject().put("menu_id", menu.getString("id")).put("user_id", menu.getString("user_id"))
						.put("business_id", menu.getString("business_id")).put("menu_name", menu.getString("menu_name"))
						.put("menu_link", menu.getString("menu_link")).put("menu_icon_url", db.url(menu.getString("menu_icon_url")))
						.put("menu_created", menu.getString("created")).put("menu_modified", menu.getString("created")));
			}
			data.put("BusinessImage", images).put("BusinessFavourite", favourites).put("Review", reviews)
					.put("BusinessAddress", addresses).put("BusinessHour", hours).put("BusinessMenu", menus);
			return Json.ok("").put("current_time", Db.now()).put("user_imagepath", server.files())
					.put("businesses_imagepath", server.files())
					.put("business_detail_data", new JSONArray().put(data));
		});
		server.add("business_status_favourite_unfavourite", StubServer.Access.USER, r -> {
			JSONObject business = db.get("businesses", r.get("business_id"));
			if (business == null) {
				return Json.fail("This business does not exist.");
			}
			for (JSONObject favourite : db.where("favourites", "business_id", business.getString("id"))) {
				if (favourite.getString("user_id").equals(r.userId())) {
					db.delete("favourites", favourite);
					return Json.ok("The business was removed from your favourites.").put("is_favourite", "no");
				}
			}
			db.insert("favourites", new JSONObject().put("business_id", business.getString("id")).put("user_id", r.userId()));
			return Json.ok("The business was added to your favourites.").put("is_favourite", "yes");
		});
		server.add("my_fav_business", StubServer.Access.USER, r -> {
			List<JSONObject> businesses = new ArrayList<>();
			for (JSONObject favourite : db.where("favourites", "user_id", r.userId())) {
				JSONObject business = db.get("businesses", favourite.getString("business_id"));
				if (business != null) {
					businesses.add(0, Json.pick(business, "business_name_en", "business_name_ar", "short_desc_en",
							"short_desc_ar", "BusinessImage").put("business_id", business.getString("id")));
				}
			}
			JSONObject reply = Json.ok("").put("businesses_imagepath", server.files());
			return reply.put("businesses", Json.array(Json.page(businesses, r, reply)));
		});
		server.add("business_favouritee_users", StubServer.Access.USER, r -> {
			List<JSONObject> users = new ArrayList<>();
			for (JSONObject favourite : db.where("favourites", "business_id", r.get("business_id"))) {
				JSONObject user = db.get("users", favourite.getString("user_id"));
				users.add(0, user(db, user.getString("id")).put("is_facebook", user.optString("is_facebook", "0")));
			}
			JSONObject reply = Json.ok("");
			return reply.put("business_favourite_users", Json.array(Json.page(users, r, reply)));
		});
		server.add("business_post_review_ratings", StubServer.Access.USER, r -> {
			JSONObject business = db.get("businesses", r.get("business_id"));
			if (business == null) {
				return Json.fail("This business does not exist.");
			}
			if (!r.get("rating").matches("[1-5]")) {
				return Json.fail("Please rate the business from 1 to 5 stars.");
			}
			if (r.get("review_title").trim().isEmpty() || r.get("review_description").trim().isEmpty()) {
				return Json.fail("Please write a title and a review.");
			}
			JSONObject review;
			if ("0".equals(r.get("review_ratings_id"))) {
				review = db.insert("reviews", new JSONObject().put("business_id", business.getString("id"))
						.put("user_id", r.userId()).put("review_reply", "").put("reply_date", ""));
			} else {
				review = db.get("reviews", r.get("review_ratings_id"));
				if (review == null || !review.getString("user_id").equals(r.userId())) {
					return Json.fail("This review is not yours.");
				}
			}
			review.put("review_title", r.get("review_title")).put("review_description", r.get("review_description"))
					.put("rating", r.get("rating"));
			db.notifyUser(business.getString("user_id"), r.user, r.user.getString("firstname") + " "
					+ r.user.getString("lastname") + " reviewed " + business.getString("business_name_en") + ".",
					business.getString("id"), null);
			return Json.ok("0".equals(r.get("review_ratings_id")) ? "Thank you, your review has been posted."
					: "Your review has been updated.");
		});
	}

	/** A business as the listing and details read it, with its rating and counts for the caller. */
	static JSONObject business(Db db, JSONObject business, Request r) throws Exception {
		String id = business.getString("id");
		int count = db.where("reviews", "business_id", id).size();
		boolean favourite = false;
		for (JSONObject row : db.where("favourites", "business_id", id)) {
			favourite |= row.getString("user_id").equals(r.userId());
		}
		return Json.pick(business, "id", "user_id", "category_id", "sub_category_ids", "business_name_en",
				"business_name_ar", "short_desc_en", "short_desc_ar", "description_en", "description_ar",
				"price_range", "BusinessImage", "email", "created")
				.put("business_id", id).put("business_image", db.url(business.getString("BusinessImage")))
				.put("rating", String.valueOf(Math.round(rating(db, id))))
				.put("review_count", String.valueOf(count))
				.put("favourite_count", String.valueOf(db.where("favourites", "business_id", id).size()))
				.put("is_favourite", favourite ? "yes" : "no");
	}

	/** The average of the business's review ratings, 0 without reviews. */
	static double rating(Db db, String businessId) {
		double total = 0;
		List<JSONObject> reviews = db.where("reviews", "business_id", businessId);
		for (JSONObject review : reviews) {
			total += Double.parseDouble(review.optString("rating"));
		}
		return reviews.isEmpty() ? 0 : total / reviews.size();
	}

	/** A business image as the caller sees it: its counts, and whether the caller liked, commented on, reported or is tagged in it. */
	static JSONObject image(Db db, JSONObject image, Request r) throws Exception {
		String id = image.getString("id");
		JSONArray likes = new JSONArray();
		boolean liked = false;
		for (JSONObject like : db.where("likes", "image_id", id)) {
			likes.put(Json.pick(like, "id", "user_id", "created"));
			liked |= like.getString("user_id").equals(r.userId());
		}
		JSONArray comments = new JSONArray();
		boolean commented = false;
		for (JSONObject comment : db.where("comments", "image_id", id)) {
			comments.put(Json.pick(comment, "id", "user_id", "comment", "created"));
			commented |= comment.getString("user_id").equals(r.userId());
		}
		boolean reported = false;
		for (JSONObject report : db.where("reports", "report_id", id)) {
			reported |= report.getString("type").equals("image") && report.getString("reporter_id").equals(r.userId());
		}
		boolean tagged = false;
		for (JSONObject tag : db.where("tags", "image_id", id)) {
			tagged |= tag.getString("user_id").equals(r.userId());
		}
		JSONObject uploader = db.get("users", image.getString("user_id"));
		return Json.pick(image, "id", "business_id", "user_id", "caption", "replace_array", "created")
				.put("imagename", db.url(image.getString("imagename"))).put("uploaded_by", image.getString("user_id"))
				.put("business_images_like_count", String.valueOf(likes.length()))
				.put("business_image_report_count", String.valueOf(db.where("reports", "report_id", id).size()))
				.put("is_like", liked ? "yes" : "no").put("is_commnet", commented ? "yes" : "no")
				.put("is_report", reported ? "yes" : "no").put("is_tag", tagged ? "yes" : "no")
				.put("User", new JSONObject().put("username", uploader.getString("username"))
						.put("firstname", uploader.getString("firstname")).put("lastname", uploader.getString("lastname"))
						.put("profile_image", uploader.getString("profile_image")))
				.put("BusinessImagesFavourite", likes).put("BusinessImagesComment", comments);
	}

	/** A review with its author, as get_business_reviews and business_detail give it. */
	static JSONObject review(Db db, JSONObject review) throws Exception {
		return new JSONObject().put("User", user(db, review.getString("user_id")))
				.put("Review", Json.pick(review, "id", "business_id", "user_id", "review_title", "review_description",
						"rating", "created", "review_reply", "reply_date"));
	}

	/** A user's names and full profile picture URL. */
	static JSONObject user(Db db, String id) throws Exception {
		JSONObject user = db.get("users", id);
		return new JSONObject().put("id", id).put("username", user.getString("username"))
				.put("firstname", user.getString("firstname")).put("lastname", user.getString("lastname"))
				.put("profile_image", db.url(user.getString("profile_image")));
	}
}
