package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /URL_MY_PRODUCTS: the logged-in user's products, those in the user's booths and those the user
 * posted, as [{"object": "<product JSON>"}] in the seed's order. Without a session: refused.
 */
public class MyProductsHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONArray answer = new JSONArray();
		for (Object o : Freight.products(store)) {
			JSONObject product = (JSONObject) o;
			JSONObject booth = Booths.booth(store, product.getString("cloudBoothId"));
			if (booth != null && user.getString("id").equals(booth.getString("ownerId")) || Freight.isAuthor(product, user)) {
				JSONObject entry = new JSONObject();
				entry.put("object", Freight.shown(product).toJSONString());
				answer.add(entry);
			}
		}
		return Reply.ok(answer);
	}
}
