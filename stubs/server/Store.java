package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's data, in memory, seeded from /server/seed.json (or from the file that the setting
 * dalrator.backend.data names, once an earlier run left its data there): apps, the host state, the
 * item tree, users; plus what requests leave behind: sessions, crash reports, registered devices.
 * Handlers lock on the store while they read or change it.
 */
public class Store {

	public final JSONObject seed;
	public final Map<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
	public final JSONObject hostStates;
	/** Items in tree order; each holds itemId and parentId (absent for the root). */
	public final List<JSONObject> items = new ArrayList<JSONObject>();
	public final List<JSONObject> users = new ArrayList<JSONObject>();
	/** PHPSESSID to the user logged in with it. */
	public final Map<String, JSONObject> sessions = new LinkedHashMap<String, JSONObject>();
	public final List<String> errLogs = new ArrayList<String>();
	public final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	/** Forms sent from the message form: {formname, data, user (phone, or absent)}. */
	public final List<JSONObject> messageForms = new ArrayList<JSONObject>();
	/** The last SMS code sent to a phone (a test reads it as the user reads the SMS). */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Uploaded images by kind and id, e.g. "avatar/1001". */
	public final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

	Store() {
		seed = JSON.parseObject(readSeed());
		for (Object app : seed.getJSONArray("apps"))
			apps.put(((JSONObject) app).getString("appKey"), (JSONObject) app);
		hostStates = seed.getJSONObject("hostStates");
		for (Object item : seed.getJSONArray("items"))
			items.add((JSONObject) item);
		for (Object user : seed.getJSONArray("users"))
			users.add((JSONObject) user);
	}

	private static String readSeed() {
		String kept = System.getProperty("dalrator.backend.data");
		try {
			if (kept != null && new File(kept).isFile())
				return new String(Files.readAllBytes(Paths.get(kept)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		InputStream in = Store.class.getResourceAsStream("/server/seed.json");
		if (in == null)
			throw new IllegalStateException("/server/seed.json is not on the class path");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public JSONObject item(long itemId) {
		for (JSONObject item : items) {
			if (item.getLongValue("itemId") == itemId)
				return item;
		}
		return null;
	}

	public List<JSONObject> children(long parentId) {
		List<JSONObject> children = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (item.containsKey("parentId") && item.getLongValue("parentId") == parentId)
				children.add(item);
		}
		return children;
	}

	public JSONObject userByPhone(String phone) {
		for (JSONObject user : users) {
			if (user.getString("phone").equals(phone))
				return user;
		}
		return null;
	}

	/** The user of the request's session cookie, or null. */
	public JSONObject sessionUser(Request request) {
		String sid = request.cookies.get("PHPSESSID");
		return sid == null ? null : sessions.get(sid);
	}

	public String newSession(JSONObject user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user);
		return sid;
	}

	/** What the backend shows of a user: everything but the password and the user's lists. */
	public static JSONObject publicUser(JSONObject user) {
		JSONObject copy = user.clone();
		copy.remove("password");
		copy.remove("walletPin");
		copy.remove("lists");
		return copy;
	}

	public static JSONArray array(List<JSONObject> list) {
		JSONArray array = new JSONArray();
		array.addAll(list);
		return array;
	}
}
