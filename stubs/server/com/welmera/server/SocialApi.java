package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The social part of the backend replacement: the two image feeds, profiles with their recently
 * viewed businesses and tagged or uploaded photos, following and followers, finding people (by
 * name or among Facebook friends), and notifications with their unread badge.
 */
class SocialApi {

	/** Newest first: by created, then by id. */
	private static final Comparator<JSONObject> NEWEST = Comparator
			.comparing((JSONObject row) -> row.optString("created"))
			.thenComparingInt(row -> Integer.parseInt(row.optString("id", "0"))).reversed();

	static void register(StubServer server) {
		Db db = server.db;
		server.add("business_image_favorites_tab", StubServer.Access.USER, r -> feed(server, r, true));
		server.add("business_image_findmore_tab", StubServer.Access.USER, r -> feed(server, r, false));
		server.add("user_profile", StubServer.Access.USER, r -> {
			JSONObject user = db.get("users", r.get("user_id"));
			if (user == null) {
				return Json.fail("This user does not exist.");
			}
			String id = user.getString("id");
			JSONObject data = Json.pick(user, "id", "firstname", "lastname", "profile_image", "push_notification",
					"recently_view_business")
					.put("friend_count", String.valueOf(db.where("follows", "user_id", id).size()))
					.put("follow_count", String.valueOf(db.where("follows", "follower_id", id).size()))
					.put("business_favourite_count", String.valueOf(db.where("favourites", "user_id", id).size()))
					.put("isReport", reported(db, r, id) ? "yes" : "no")
					.put("isFollowing", follow(db, r.userId(), id) != null ? "yes" : "no");
			return Json.ok("").put("imagepath", server.files()).put("user", new JSONObject().put("User", data));
		});
		server.add("recently_viewed_business", StubServer.Access.USER, r -> {
			JSONObject user = db.get("users", r.get("user_id"));
			List<JSONObject> views = user == null || !"1".equals(user.optString("recently_view_business"))
					? new ArrayList<>() : db.where("views", "user_id", user.getString("id"));
			views.sort(NEWEST);
			JSONObject reply = Json.ok("");
			JSONArray rows = new JSONArray();
			for (JSONObject view : Json.page(views, r, reply)) {
				JSONObject business = db.get("businesses", view.getString("business_id"));
				rows.put(new JSONObject().put("id", business.getString("id"))
						.put("name", business.getString(r.arabic() ? "business_name_ar" : "business_name_en"))
						.put("created", view.getString("created"))
						.put("business_img_path", db.url(business.getString("BusinessImage"))));
			}
			return reply.put("recent_viewed_businesses", rows);
		});
		server.add("get_recent_upload_taggedin", StubServer.Access.USER, r -> {
			String id = r.get("user_id");
			List<JSONObject> images = new ArrayList<>();
			for (JSONObject image : db.all("images")) {
				boolean tagged = false;
				for (JSONObject tag : db.where("tags", "image_id", image.getString("id"))) {
					tagged |= tag.getString("user_id").equals(id);
				}
				if (tagged || image.getString("user_id").equals(id)) {
					images.add(image);
				}
			}
			images.sort(NEWEST);
			JSONObject reply = Json.ok("").put("businesses_imagepath", server.files()).put("user_imagepath", server.files());
			JSONArray rows = new JSONArray();
			for (JSONObject image : Json.page(images, r, reply)) {
				JSONObject business = db.get("businesses", image.getString("business_id"));
				rows.put(new JSONObject()
						.put("BusinessImage", Json.pick(BusinessApi.image(db, image, r), "id", "caption", "uploaded_by",
								"business_images_like_count", "business_image_report_count")
								.put("imagename", image.getString("imagename")))
						.put("Business", Json.pick(business, "id", "business_name_ar", "business_name_en")));
			}
			return reply.put("image_data", rows);
		});
		server.add("user_status_follow_unfollow", StubServer.Access.USER, r -> {
			if ("1".equals(r.get("is_array"))) {
				for (String id : r.get("user_ids_array").split(",")) {
					if (db.get("users", id) != null && !id.equals(r.userId())) {
						toggle(db, r, id);
					}
				}
				return Json.ok("Your friends have been updated.");
			}
			String id = r.get("user_id");
			if (db.get("users", id) == null) {
				return Json.fail("This user does not exist.");
			}
			if (id.equals(r.userId())) {
				return Json.fail("You cannot follow yourself.");
			}
			boolean following = toggle(db, r, id);
			return Json.ok(following ? "You now follow this user." : "You no longer follow this user.")
					.put("isFollow", following);
		});
		server.add("following", StubServer.Access.USER, r -> friends(db, r, "follower_id", "user_id"));
		server.add("followers", StubServer.Access.USER, r -> friends(db, r, "user_id", "follower_id"));
		server.add("app_users", StubServer.Access.USER, r -> {
			String keyword = r.get("keyword").trim().toLowerCase();
			List<JSONObject> users = new ArrayList<>();
			for (JSONObject user : db.all("users")) {
				String names = (user.getString("firstname") + " " + user.getString("lastname") + " "
						+ user.getString("username")).toLowerCase();
				if (!user.getString("id").equals(r.userId()) && names.contains(keyword)) {
					users.add(user);
				}
			}
			JSONObject reply = Json.ok("");
			JSONArray rows = new JSONArray();
			for (JSONObject user : Json.page(users, r, reply)) {
				String id = user.getString("id");
				rows.put(Json.pick(user, "id", "firstname", "lastname", "username", "facebook_id", "created")
						.put("profile_image", db.url(user.getString("profile_image")))
						.put("is_facebook", user.optInt("is_facebook"))
						.put("is_following", follow(db, r.userId(), id) != null ? 1 : 0)
						.put("is_follower", follow(db, id, r.userId()) != null ? 1 : 0));
			}
			return reply.put("app_users", rows);
		});
		server.add("facebook_following", StubServer.Access.USER, r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject row : db.where("follows", "follower_id", r.userId())) {
				JSONObject user = db.get("users", row.getString("user_id"));
				if (!user.optString("facebook_id").isEmpty()) {
					rows.put(Json.pick(user, "facebook_id", "id"));
				}
			}
			return Json.ok("").put("my_following_list", rows);
		});
		server.add("facebook_friends_follow", StubServer.Access.USER, r -> {
			Set<String> ids = new HashSet<>(java.util.Arrays.asList(r.get("facebook_ids_array").split(",")));
			boolean found = false;
			for (JSONObject user : db.all("users")) {
				String id = user.getString("id");
				if (ids.contains(user.optString("facebook_id")) && !id.equals(r.userId())) {
					found = true;
					if (follow(db, r.userId(), id) == null) {
						toggle(db, r, id);
					}
				}
			}
			return found ? Json.ok("You now follow your Facebook friends.").put("isFollow", true)
					: Json.ok("None of these friends uses the app yet.").put("isFollow", false);
		});
		server.add("notifications", StubServer.Access.USER, r -> {
			List<JSONObject> notifications = db.where("notifications", "user_id", r.userId());
			notifications.sort(NEWEST);
			JSONObject reply = Json.ok("").put("businesses_imagepath", server.files());
			JSONArray rows = new JSONArray();
			for (JSONObject notification : Json.page(notifications, r, reply)) {
				JSONObject actor = db.get("users", notification.getString("logged_user_id"));
				JSONObject image = db.get("images", notification.getString("image_id"));
				rows.put(Json.pick(notification, "id", "push_message", "image_id", "logged_user_id", "business_id",
						"business_name", "created")
						.put("profile_image", db.url(actor.getString("profile_image")))
						.put("logged_user_fname_lname", actor.getString("firstname") + " " + actor.getString("lastname"))
						.put("BusinessImage", image == null ? new JSONObject() : feedImage(db, image, r)));
			}
			return reply.put("notifications", rows);
		});
		server.add("update_badge_count", StubServer.Access.USER, r -> {
			r.user.put("badge_count", "0");
			return Json.ok("").put("user", Json.pick(r.user, "id", "badge_count"));
		});
	}

	/**
	 * One page of a feed. The Favorites feed holds the images of the businesses the caller has
	 * favourited and the images the caller liked; Find More holds every other image.
	 */
	private static JSONObject feed(StubServer server, Request r, boolean favorites) throws Exception {
		Db db = server.db;
		Set<String> businesses = new HashSet<>();
		for (JSONObject favourite : db.where("favourites", "user_id", r.userId())) {
			businesses.add(favourite.getString("business_id"));
		}
		Set<String> liked = new HashSet<>();
		for (JSONObject like : db.where("likes", "user_id", r.userId())) {
			liked.add(like.getString("image_id"));
		}
		List<JSONObject> images = new ArrayList<>();
		for (JSONObject image : db.all("images")) {
			if ((businesses.contains(image.getString("business_id")) || liked.contains(image.getString("id"))) == favorites) {
				images.add(image);
			}
		}
		images.sort(NEWEST);
		JSONObject reply = Json.ok("").put("current_time", Db.now()).put("businesses_imagepath", server.files())
				.put("user_imagepath", server.files());
		JSONArray rows = new JSONArray();
		for (JSONObject image : Json.page(images, r, reply)) {
			JSONObject uploader = db.get("users", image.getString("user_id"));
			rows.put(new JSONObject().put("BusinessImage", feedImage(db, image, r))
					.put("User", Json.pick(uploader, "firstname", "lastname", "facebook_id")
							.put("isFacebook", uploader.optString("is_facebook", "0"))
							.put("profile_image", db.url(uploader.getString("profile_image"))))
					.put("Business", Json.pick(db.get("businesses", image.getString("business_id")),
							"business_name_ar", "business_name_en")));
		}
		return reply.put("image_data", rows);
	}

	/** An image as the feeds and notifications give it: a file name, counts, and "0"/"1" flags for the caller. */
	private static JSONObject feedImage(Db db, JSONObject image, Request r) throws Exception {
		JSONObject full = BusinessApi.image(db, image, r);
		return Json.pick(full, "id", "business_id", "user_id", "caption", "replace_array", "created",
				"business_images_like_count", "business_image_report_count", "is_tag")
				.put("imagename", image.getString("imagename"))
				.put("isLike", "yes".equals(full.getString("is_like")) ? "1" : "0")
				.put("isComment", "yes".equals(full.getString("is_commnet")) ? "1" : "0")
				.put("isReport", "yes".equals(full.getString("is_report")) ? "1" : "0")
				.put("totalLike", full.getString("business_images_like_count"))
				.put("totalComment", String.valueOf(full.getJSONArray("BusinessImagesComment").length()));
	}

	/** The follow row of follower → user, or null. */
	private static JSONObject follow(Db db, String followerId, String userId) {
		for (JSONObject row : db.where("follows", "follower_id", followerId)) {
			if (row.optString("user_id").equals(userId)) {
				return row;
			}
		}
		return null;
	}

	/** Follows the user, telling them, or stops following; true when the caller now follows. */
	private static boolean toggle(Db db, Request r, String userId) throws Exception {
		JSONObject row = follow(db, r.userId(), userId);
		if (row != null) {
			db.delete("follows", row);
			return false;
		}
		db.insert("follows", new JSONObject().put("follower_id", r.userId()).put("user_id", userId));
		db.notifyUser(userId, r.user, r.user.getString("firstname") + " " + r.user.getString("lastname")
				+ " started following you.", null, null);
		return true;
	}

	private static boolean reported(Db db, Request r, String userId) {
		for (JSONObject report : db.where("reports", "report_id", userId)) {
			if (report.optString("type").equals("user") && report.optString("reporter_id").equals(r.userId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A page of the caller's following (the users the caller follows) or followers: the caller is
	 * the follow rows' own key, the listed users their other key.
	 */
	private static JSONObject friends(Db db, Request r, String own, String other) throws Exception {
		List<JSONObject> rows = db.where("follows", own, r.userId());
		rows.sort(NEWEST);
		JSONObject reply = Json.ok("");
		JSONArray friends = new JSONArray();
		for (JSONObject row : Json.page(rows, r, reply)) {
			JSONObject user = db.get("users", row.getString(other));
			String id = user.getString("id");
			friends.put(Json.pick(user, "id", "username", "role_id", "firstname", "lastname")
					.put("created", row.getString("created"))
					.put("profile_image", db.url(user.getString("profile_image")))
					.put("is_facebook", user.optInt("is_facebook"))
					.put("is_following", follow(db, r.userId(), id) != null ? 1 : 0)
					.put("is_reported", reported(db, r, id) ? 1 : 0));
		}
		return reply.put("friends", friends);
	}
}
