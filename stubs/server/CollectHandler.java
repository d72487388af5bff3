package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The logged-in user's collections (favourites 收藏商家 / 收藏商品, 是否接单, 车牌号, 车型, 信用卡 ...),
 * kept on the user as "collections": one entry {label, value, status, operation} per label.
 * collectUrl: form field id, a JSON array of such entries; each write replaces the entry of its
 * label ({"err":0}). collectionListUrl: the entries. Without a session: refused.
 */
public class CollectHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONArray collections = user.getJSONArray("collections");
		if (collections == null) {
			collections = new JSONArray();
			user.put("collections", collections);
		}
		if (request.endpoint.equals("collectionListUrl"))
			return Reply.ok(collections);
		String id = request.param("id", "");
		if (!id.trim().startsWith("["))
			return Reply.refused(400, "没有收藏内容");
		for (Object o : JSON.parseArray(id)) {
			JSONObject entry = (JSONObject) o;
			for (int i = collections.size() - 1; i >= 0; i--) {
				if (collections.getJSONObject(i).getString("label").equals(entry.getString("label")))
					collections.remove(i);
			}
			collections.add(entry);
		}
		return Reply.ok("{\"err\":0}");
	}
}
