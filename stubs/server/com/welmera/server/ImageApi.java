package com.welmera.server;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Business images of the backend replacement: an image's details, likes, comments with tagged
 * friends, tags, uploads, and the abuse reports on images and users.
 */
class ImageApi {
	static final String TAG = "@[replace]";

	static void register(StubServer server) {
		Db db = server.db;
		server.add("business_image_detail", StubServer.Access.GUEST, r -> {
			JSONObject image = db.get("images", r.get("business_image_id"));
			if (image == null) {
				return Json.fail("This image does not exist.");
			}
			JSONObject data = BusinessApi.image(db, image, r);
			return Json.ok("").put("business_image_detail_data", new JSONObject().put("BusinessImage", data)
					.put("BusinessImagesFavourite", data.remove("BusinessImagesFavourite"))
					.put("BusinessImagesComment", data.remove("BusinessImagesComment")));
		});
		server.add("favourite_unfavourite_image", StubServer.Access.USER, r -> {
			JSONObject image = db.get("images", r.get("business_image_id"));
			if (image == null) {
				return Json.fail("This image does not exist.");
			}
			JSONObject mine = null;
			for (JSONObject like : db.where("likes", "image_id", image.getString("id"))) {
				if (like.getString("user_id").equals(r.userId())) {
					mine = like;
				}
			}
			if (mine == null) {
				db.insert("likes", new JSONObject().put("image_id", image.getString("id")).put("user_id", r.userId()));
				notify(db, image.getString("user_id"), r.user, "liked your photo at", image);
			} else {
				db.delete("likes", mine);
			}
			return Json.ok("").put("islike", mine == null ? "yes" : "no")
					.put("image_details", new JSONObject().put("BusinessImage", BusinessApi.image(db, image, r)));
		});
		server.add("image_favourited_user_list", StubServer.Access.USER, r -> {
			JSONObject reply = Json.ok("").put("current_time", Db.now());
			JSONArray users = new JSONArray();
			for (JSONObject like : Json.page(db.where("likes", "image_id", r.get("business_image_id")), r, reply)) {
				users.put(BusinessApi.user(db, like.getString("user_id")).put("favourited_time", like.getString("created")));
			}
			return reply.put("image_favourites_users", users);
		});
		server.add("get_image_likes", StubServer.Access.USER, r -> {
			JSONArray likes = new JSONArray();
			for (JSONObject like : db.where("likes", "image_id", r.get("business_image_id"))) {
				likes.put(new JSONObject().put("BusinessImagesFavourite", Json.pick(like, "id", "created"))
						.put("User", BusinessApi.user(db, like.getString("user_id"))));
			}
			return Json.ok("").put("profile_image", server.files()).put("current_time", Db.now()).put("likes", likes);
		});
		server.add("get_image_comments", StubServer.Access.GUEST, r -> {
			JSONArray comments = new JSONArray();
			for (JSONObject comment : db.where("comments", "image_id", r.get("business_image_id"))) {
				comments.put(comment(db, comment));
			}
			return Json.ok("").put("profile_image", server.files()).put("current_time", Db.now())
					.put("comment_details", comments);
		});
		server.add("following_tag", StubServer.Access.USER, r -> {
			JSONArray friends = new JSONArray();
			for (JSONObject follow : db.where("follows", "follower_id", r.userId())) {
				JSONObject user = db.get("users", follow.getString("user_id"));
				boolean reported = false;
				for (JSONObject report : db.where("reports", "report_id", user.getString("id"))) {
					reported |= report.getString("type").equals("user") && report.getString("reporter_id").equals(r.userId());
				}
				friends.put(Json.pick(user, "id", "username", "role_id", "created", "firstname", "lastname")
						.put("profile_image", db.url(user.getString("profile_image")))
						.put("is_facebook", Integer.parseInt(user.getString("is_facebook")))
						.put("is_reported", reported ? 1 : 0));
			}
			return Json.ok("").put("friends", friends);
		});
		// The app URL-encodes the text inside the JSON body; it is kept as typed.
		server.add("business_image_post_comment", StubServer.Access.USER,
				r -> post(db, r, StubServer.decode(r.get("comment")), "[]"));
		server.add("business_image_post_comment_tag", StubServer.Access.USER, r -> {
			// The app Java-escapes the text and then URI-encodes it before the form encoding.
			String comment = mentions(StringEscapeUtils.unescapeJava(StubServer.decode(r.get("comment"))));
			JSONArray tagged = tagged(r);
			JSONObject reply = post(db, r, comment, tagged.toString());
			if (reply.getString("replyCode").equals("success")) {
				JSONObject image = db.get("images", r.get("business_image_id"));
				for (int i = 0; i < tagged.length(); i++) {
					notify(db, tagged.getJSONObject(i).getString("id"), r.user, "mentioned you in a comment on a photo at", image);
				}
			}
			return reply;
		});
		server.add("business_image_remove_tag", StubServer.Access.USER, r -> {
			JSONObject image = db.get("images", r.get("business_image_id"));
			JSONObject tag = null;
			for (JSONObject row : db.where("tags", "image_id", r.get("business_image_id"))) {
				if (row.getString("user_id").equals(r.get("tag_user_id")) && r.userId().equals(r.get("tag_user_id"))) {
					tag = row;
				}
			}
			if (image == null || tag == null) {
				return Json.fail("You are not tagged in this photo.");
			}
			db.delete("tags", tag);
			untag(image, r.userId());
			return Json.ok("Your tag has been removed from this photo.");
		});
		server.add("business_upload_image_tag", StubServer.Access.USER, r -> {
			JSONObject business = db.get("businesses", r.get("business_id"));
			List<Request.Upload> files = r.files("business_images[]");
			if (business == null || files.isEmpty()) {
				return Json.fail(business == null ? "This business does not exist." : "Please choose a photo.");
			}
			JSONArray tagged = tagged(r);
			JSONObject image = db.insert("images", new JSONObject().put("business_id", business.getString("id"))
					.put("user_id", r.userId()).put("imagename", db.store(files.get(0).data))
					.put("caption", mentions(r.get("caption"))).put("replace_array", tagged.toString()));
			for (int i = 0; i < tagged.length(); i++) {
				String userId = tagged.getJSONObject(i).getString("id");
				db.insert("tags", new JSONObject().put("image_id", image.getString("id")).put("user_id", userId));
				notify(db, userId, r.user, "tagged you in a photo at", image);
			}
			if (!business.getString("user_id").equals(r.userId())) {
				notify(db, business.getString("user_id"), r.user, "added a photo of", image);
			}
			return Json.ok("Your photo has been uploaded.");
		});
		server.add("abuse_reasons", StubServer.Access.USER, r -> {
			JSONArray reasons = new JSONArray();
			for (JSONObject reason : db.all("reasons")) {
				reasons.put(new JSONObject().put("id", reason.getString("id"))
						.put("name", reason.getString(r.arabic() ? "namear" : "name")));
			}
			return Json.ok("").put("reasons", reasons);
		});
		server.add("makereport", StubServer.Access.USER, r -> {
			String type = r.get("type");
			if (!type.equals("image") && !type.equals("user")
					|| db.get(type.equals("image") ? "images" : "users", r.get("report_id")) == null) {
				return Json.fail("There is nothing to report.");
			}
			if (r.has("reason_id") && db.get("reasons", r.get("reason_id")) == null) {
				return Json.fail("Please choose a reason.");
			}
			db.insert("reports", new JSONObject().put("reporter_id", r.userId()).put("type", type)
					.put("report_id", r.get("report_id")).put("reason_id", r.get("reason_id")));
			return Json.ok(type.equals("image") ? "Thank you. We will review this photo."
					: "Thank you. We will review this user.");
		});
	}

	/** Adds a comment (blank ones are refused) and tells the uploader. */
	private static JSONObject post(Db db, Request r, String text, String replaceArray) throws Exception {
		JSONObject image = db.get("images", r.get("business_image_id"));
		if (image == null) {
			return Json.fail("This image does not exist.");
		}
		if (text.trim().isEmpty()) {
			return Json.fail("Please write a comment.");
		}
		JSONObject comment = db.insert("comments", new JSONObject().put("image_id", image.getString("id"))
				.put("user_id", r.userId()).put("comment", text.trim()).put("comment_id", r.get("comment_id").isEmpty()
						? "0" : r.get("comment_id")).put("replace_array", replaceArray));
		notify(db, image.getString("user_id"), r.user, "commented on your photo at", image);
		return Json.ok("").put("comment_details", comment(db, comment)).put("current_time", Db.now())
				.put("comment_count", String.valueOf(db.where("comments", "image_id", image.getString("id")).size()));
	}

	/**
	 * The text with each run of mention markers as one marker standing between spaces: the app's
	 * token field leaves two or three commas per tagged friend, and it turns every comma into a
	 * marker.
	 */
	static String mentions(String text) {
		return text.replaceAll("(\\Q" + TAG + "\\E)+", " " + TAG + " ").replaceAll(" {2,}", " ").trim();
	}

	/** The tagged users the app sent as replace_array ([{"id":..,"name":..}]). */
	private static JSONArray tagged(Request r) throws Exception {
		return new JSONArray(r.get("replace_array").isEmpty() ? "[]" : r.get("replace_array"));
	}

	private static JSONObject comment(Db db, JSONObject comment) throws Exception {
		return new JSONObject().put("BusinessImagesComment", Json.pick(comment, "id", "comment", "created", "replace_array"))
				.put("User", BusinessApi.user(db, comment.getString("user_id")));
	}

	/** "First Last did something at Business." to the user, as a notification. */
	private static void notify(Db db, String userId, JSONObject actor, String what, JSONObject image) throws Exception {
		JSONObject business = db.get("businesses", image.getString("business_id"));
		db.notifyUser(userId, actor, actor.getString("firstname") + " " + actor.getString("lastname") + " " + what + " "
				+ business.getString("business_name_en") + ".", business.getString("id"), image.getString("id"));
	}

	/** Turns the user's mention in the caption into plain text and drops them from replace_array. */
	private static void untag(JSONObject image, String userId) throws Exception {
		JSONArray names = new JSONArray(image.getString("replace_array"));
		JSONArray kept = new JSONArray();
		List<String> words = new ArrayList<>();
		int mention = 0;
		for (String word : image.getString("caption").split(" ")) {
			if (word.equals(TAG) && mention < names.length()) {
				JSONObject name = names.getJSONObject(mention++);
				if (name.getString("id").equals(userId)) {
					word = name.getString("name");
				} else {
					kept.put(name);
				}
			}
			words.add(word);
		}
		image.put("caption", String.join(" ", words)).put("replace_array", kept.toString());
	}
}
