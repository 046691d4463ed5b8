package com.welmera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The backend replacement's in-memory data: tables of JSON rows seeded from stubs/server/seed.json,
 * the sessions, and the image files (the seed's files in stubs/server/images, and uploads).
 */
public class Db {
	static final File HOME = new File("stubs/server");

	private final StubServer server;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, Integer> lastIds = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final JSONObject pages;

	Db(StubServer server) {
		this.server = server;
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(HOME, "seed.json").toPath()),
					StandardCharsets.UTF_8));
			pages = seed.getJSONObject("pages");
			for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
				String name = names.next();
				JSONArray rows = seed.optJSONArray(name);
				for (int i = 0; rows != null && i < rows.length(); i++) {
					insert(name, rows.getJSONObject(i));
				}
			}
			for (File image : new File(HOME, "images").listFiles()) {
				files.put(image.getName(), Files.readAllBytes(image.toPath()));
			}
			for (JSONObject user : all("users")) {
				user.put("password", hash(user.getString("password")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed data", e);
		}
	}

	/** Every row of a table (the live list). */
	public synchronized List<JSONObject> all(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	public synchronized JSONObject get(String table, String id) {
		for (JSONObject row : all(table)) {
			if (row.optString("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	public synchronized List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : all(table)) {
			if (row.optString(key).equals(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds a row, giving it the next id and a created time unless it has them. */
	public synchronized JSONObject insert(String table, JSONObject row) {
		try {
			int last = lastIds.getOrDefault(table, 0);
			if (row.has("id")) {
				lastIds.put(table, Math.max(last, row.getInt("id")));
				row.put("id", row.getString("id"));
			} else {
				lastIds.put(table, last + 1);
				row.put("id", String.valueOf(last + 1));
			}
			if (!row.has("created")) {
				row.put("created", now());
			}
			all(table).add(row);
			return row;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void delete(String table, JSONObject row) {
		all(table).remove(row);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	static String hash(String password) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Starts a session for the user and returns its token. */
	synchronized String login(JSONObject user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user.optString("id"));
		return token;
	}

	synchronized void logout(String token) {
		sessions.remove(token);
	}

	synchronized JSONObject userByToken(String token) {
		String id = sessions.get(token);
		return id == null ? null : get("users", id);
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** Keeps an uploaded file and returns the name it is served under. */
	synchronized String store(byte[] data) {
		String name = "upload" + (files.size() + 1) + ".jpg";
		files.put(name, data);
		return name;
	}

	/**
	 * Tells a user of something another user did: a notification row (the text holds the actor's
	 * name and the business name, which the app turns into links) and one more unread on the badge.
	 */
	synchronized void notifyUser(String userId, JSONObject actor, String message, String businessId, String imageId) {
		if (userId.equals(actor.optString("id"))) {
			return;
		}
		try {
			JSONObject business = get("businesses", businessId);
			insert("notifications", new JSONObject().put("user_id", userId).put("logged_user_id", actor.getString("id"))
					.put("push_message", message).put("business_id", businessId == null ? "" : businessId)
					.put("business_name", business == null ? "" : business.getString("business_name_en"))
					.put("image_id", imageId == null ? "" : imageId));
			JSONObject user = get("users", userId);
			user.put("badge_count", String.valueOf(Integer.parseInt(user.optString("badge_count", "0")) + 1));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A static page, by its path after /mobile/, e.g. "terms/en". */
	String page(String path) {
		String[] parts = path.split("/");
		JSONObject page = parts.length == 2 ? pages.optJSONObject(parts[0]) : null;
		return page == null ? null : page.optString(parts[1], null);
	}

	/** Full URL of a served file. */
	String url(String file) {
		return file.isEmpty() ? "" : server.files() + file;
	}
}
