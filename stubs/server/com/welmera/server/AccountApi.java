/*
 * Handlers are registered on the server by action name and access level. taken serves both the
 * sign-up check and sign-up: it needs five non-blank fields, then refuses a user name or e-mail
 * already in use, ignoring case. Passwords are stored and compared as Db.hash values, and sign-in
 * accepts either the user name or the e-mail. A Facebook sign-in takes the last user whose
 * Facebook id or e-mail matches, or inserts one, and every sign-in ends in session, which gets a
 * token from db.login, the id of the user's last listed business or 0, and the profile fields.
 */
package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts of the backend replacement: sign-up, sign-in (user name or Facebook), sign-out, the
 * user's settings, password and profile.
 */
class AccountApi {

	static void register(StubServer server) {
		Db db = server.db;
		server.add("checksingupvalidation", StubServer.Access.OPEN, r -> {
			String taken = taken(db, r);
			return taken != null ? Json.fail(taken) : Json.ok("Details are valid.");
		});
		server.add("getsignupdata", StubServer.Access.OPEN, r -> {
			JSONArray cities = new JSONArray();
			for (JSONObject city : db.all("cities")) {
				cities.put(new JSONObject().put("id", city.getInt("id"))
						.put("name", r.arabic() ? city.getString("namear") : city.getString("name"))
						.put("namear", city.getString("namear")));
			}
			JSONArray sources = new JSONArray();
			for (JSONObject source : db.all("sources")) {
				sources.put(new JSONObject().put("id", source.getInt("id"))
						.put("name", r.arabic() ? source.getString("namear") : source.getString("name")));
			}
			return Json.ok("").put("cities", cities).put("about_us_source", sources);
		});
		server.add("signup", StubServer.Access.OPEN, r -> {
			String taken = taken(db, r);
			if (taken != null) {
				return Json.fail(taken);
			}
			if (r.get("password").length() < 6) {
				return Json.fail("The password must have at least 6 characters.");
			}
			JSONObject user = Json.pick(new JSONObject(r.fields),
					"email", "dob", "gender", "device_token", "imei_unique_id")
					.put("username", r.get("user_name")).put("firstname", r.get("first_name"))
					.put("lastname", r.get("last_name")).put("password", Db.hash(r.get("password")))
					.put("role_id", "3".equals(r.get("role_id")) ? "3" : "2").put("city_id", r.get("city"))
					.put("about_us_source", r.get("about_us_source")).put("profile_image", "")
					.put("facebook_id", "").put("is_facebook", "0").put("push_notification", "1")
					.put("recently_view_business", "1").put("badge_count", "0");
			db.insert("users", user);
			return Json.ok("Your account has been created. You can sign in now.");
		});
		server.add("login", StubServer.Access.OPEN, r -> {
			for (JSONObject user : db.all("users")) {
				if ((user.getString("username").equalsIgnoreCase(r.get("user_name"))
						|| user.getString("email").equalsIgnoreCase(r.get("user_name")))
						&& user.getString("password").equals(Db.hash(r.get("password")))) {
					device(user, r);
					return session(db, user);
				}
			}
			return Json.fail("The user name or password is wrong.");
		});
		server.add("facebook_login", StubServer.Access.OPEN, r -> {
			JSONObject user = null;
			for (JSONObject row : db.all("users")) {
				if (row.getString("facebook_id").equals(r.get("facebook_id"))
						|| row.getString("email").equalsIgnoreCase(r.get("email"))) {
					user = row;
				}
			}
			if (r.get("facebook_id").isEmpty()) {
				return Json.fail("Facebook did not give an account.");
			}
			if (user == null) {
				user = db.insert("users", new JSONObject().put("username", r.get("user_name"))
						.put("email", r.get("email")).put("firstname", r.get("first_name"))
						.put("lastname", r.get("last_name")).put("password", "").put("role_id", "2")
						.put("dob", "").put("gender", r.get("gender")).put("city_id", "").put("about_us_source", "")
						.put("profile_image", "").put("push_notification", "1").put("recently_view_business", "1")
						.put("badge_count", "0"));
			}
			user.put("facebook_id", r.get("facebook_id")).put("is_facebook", "1");
			device(user, r);
			return session(db, user);
		});
		server.add("logout", StubServer.Access.USER, r -> {
			r.user.put("device_token", "");
			db.logout(r.token);
			return Json.ok("You have been logged out.");
		});
		server.add("get_user_settings", StubServer.Access.USER, r ->
				Json.ok("").put("user", Json.pick(r.user, "push_notification", "recently_view_business")));
		server.add("set_user_settings", StubServer.Access.USER, r -> {
			for (String key : new String[]{"push_notification", "recently_view_business"}) {
				if (r.has(key)) {
					r.user.put(key, "1".equals(r.get(key)) ? "1" : "0");
				}
			}
			return Json.ok("Your settings have been saved.");
		});
		server.add("changePassword", StubServer.Access.USER, r -> {
			if (!r.user.getString("password").equals(Db.hash(r.get("old_password")))) {
				return Json.fail("The old password is wrong.");
			}
			r.user.put("password", Db.hash(r.get("new_password")));
			return Json.ok("Your password has been changed.").put("new_password", r.get("new_password"));
		});
		server.add("update_profile_all", StubServer.Access.USER, r -> {
			r.user.put("firstname", r.get("first_name")).put("lastname", r.get("last_name"))
					.put("dob", r.get("dob")).put("gender", r.get("gender"));
			if (r.has("city")) {
				r.user.put("city_id", r.get("city"));
			}
			for (Request.Upload upload : r.files("profile_image")) {
				r.user.put("profile_image", db.store(upload.data));
			}
			return profile(db, r.user, Json.ok("Your profile has been updated."));
		});
	}

	/** The message for a user name or e-mail that another account has, or null. */
	private static String taken(Db db, Request r) throws Exception {
		for (String key : new String[]{"first_name", "last_name", "user_name", "email", "password"}) {
			if (r.get(key).trim().isEmpty()) {
				return "Please fill in every field.";
			}
		}
		for (JSONObject user : db.all("users")) {
			if (user.getString("username").equalsIgnoreCase(r.get("user_name"))) {
				return "This user name is already taken.";
			}
			if (user.getString("email").equalsIgnoreCase(r.get("email"))) {
				return "An account with this e-mail already exists.";
			}
		}
		return null;
	}

	private static void device(JSONObject user, Request r) throws Exception {
		user.put("device_token", r.get("device_token")).put("imei_unique_id", r.get("imei_unique_id"));
	}

	/** The reply of a sign-in: a new session and what the app keeps of the user. */
	static JSONObject session(Db db, JSONObject user) throws Exception {
		String business = "0";
		for (JSONObject row : db.where("businesses", "user_id", user.getString("id"))) {
			business = row.getString("id");
		}
		return profile(db, user, Json.ok("Welcome back.").put("token", db.login(user))
				.put("user_id", user.getString("id")).put("role_id", user.getString("role_id"))
				.put("business_id", business).put("email", user.getString("email")));
	}

	/** The reply with what the app keeps of the user's profile put in it. */
	private static JSONObject profile(Db db, JSONObject user, JSONObject reply) throws Exception {
		JSONObject city = db.get("cities", user.optString("city_id"));
		return reply.put("username", user.getString("username"))
				.put("firstname", user.getString("firstname")).put("lastname", user.getString("lastname"))
				.put("profile_image", db.url(user.getString("profile_image"))).put("dob", user.optString("dob"))
				.put("city", city == null ? "" : city.getString("name")).put("gender", gender(user));
	}

	/** The user's gender as a word ("Male" or "Female"), or "". */
	static String gender(JSONObject user) {
		String gender = user.optString("gender");
		return gender.startsWith("F") ? "Female" : gender.startsWith("M") ? "Male" : "";
	}
}
