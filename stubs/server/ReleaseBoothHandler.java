package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The logged-in user's own booths and their categories (the seed's "booths" and "categories",
 * each with its ownerId). releaseBoothUrl (multipart requestData {id when editing, name, label,
 * description, metaKeywords, priority, spotLayout, city, province, firstname, lastname,
 * contactTelephone, streetAddress, streetAddress2, latitude, longitude, registry} plus photos)
 * makes or edits a booth, its contact fields becoming its first address (a photo sent becomes its
 * image); releaseCategoryUrl
 * (requestData {booth, name, description, metaKeywords}) makes a category in one of the user's
 * booths. Both answer {"err":0,"id"}. getAllBoothsUrl and allCategoryUrl list them (a category
 * of one of the user's booths is the user's) as [{"object": "<booth or category JSON>"}]. Without
 * a session: refused.
 */
public class ReleaseBoothHandler implements Handler {

	private static final String[] ADDRESS = { "firstname", "lastname", "contactTelephone", "province", "city",
			"streetAddress", "streetAddress2", "latitude", "longitude" };

	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		boolean booths = request.endpoint.equals("getAllBoothsUrl") || request.endpoint.equals("releaseBoothUrl");
		JSONArray all = list(store, booths ? "booths" : "categories");
		if (request.endpoint.equals("getAllBoothsUrl") || request.endpoint.equals("allCategoryUrl")) {
			JSONArray answer = new JSONArray();
			for (Object o : all) {
				if (user.getString("id").equals(((JSONObject) o).getString("ownerId"))
						|| !booths && owned(list(store, "booths"), ((JSONObject) o).getString("boothId"), user) != null) {
					JSONObject entry = new JSONObject();
					entry.put("object", ((JSONObject) o).toJSONString());
					answer.add(entry);
				}
			}
			return Reply.ok(answer);
		}
		JSONObject data = Freight.parse(request.param("requestData"));
		JSONObject entry = null;
		if (booths && data.containsKey("id")) {
			for (Object o : all) {
				if (((JSONObject) o).getString("id").equals(data.getString("id")))
					entry = (JSONObject) o;
			}
			if (entry == null || !user.getString("id").equals(entry.getString("ownerId")))
				return Reply.refused(404, "没有这个店铺");
		}
		if (!booths && owned(list(store, "booths"), data.getString("booth"), user) == null)
			return Reply.refused(404, "没有这个店铺");
		if (entry == null) {
			long id = booths ? 8000 : 88000;
			for (Object o : all)
				id = Math.max(id, ((JSONObject) o).getLongValue("id") + 1);
			entry = new JSONObject(true);
			entry.put("id", String.valueOf(id));
			entry.put("ownerId", user.getString("id"));
			all.add(entry);
		}
		for (String key : data.keySet()) {
			if (!key.equals("id"))
				entry.put(key, data.get(key));
		}
		if (booths) {
			JSONObject address = new JSONObject(true);
			for (String key : ADDRESS)
				address.put(key, data.get(key));
			entry.put("addresses", JSON.parseArray("[" + address.toJSONString() + "]"));
			if (!request.files.isEmpty())
				entry.put("images", JSON.parseArray("[{\"id\":" + entry.getString("id") + "1,\"ts\":\""
						+ System.currentTimeMillis() / 1000 + "\"}]"));
		} else {
			entry.put("boothId", data.getString("booth"));
		}
		return Reply.ok("{\"err\":0,\"id\":" + entry.getString("id") + "}");
	}

	private static JSONObject owned(JSONArray booths, String id, JSONObject user) {
		for (Object o : booths) {
			JSONObject booth = (JSONObject) o;
			if (booth.getString("id").equals(id) && user.getString("id").equals(booth.getString("ownerId")))
				return booth;
		}
		return null;
	}

	static JSONArray list(Store store, String name) {
		if (store.seed.getJSONArray(name) == null)
			store.seed.put(name, new JSONArray());
		return store.seed.getJSONArray(name);
	}
}
