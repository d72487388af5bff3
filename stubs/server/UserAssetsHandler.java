package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /userAssetsUrl?page=: the logged-in user's own posts (trips, goods) of the requesting variant
 * (OrderHandler.ofVariant), newest first, 20 a page:
 * a JSON array of products. Without a session: refused.
 */
public class UserAssetsHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (Object o : Freight.products(store)) {
			if (Freight.isAuthor((JSONObject) o, user) && OrderHandler.ofVariant(store, request, ((JSONObject) o).getString("appKey")))
				mine.add(0, Freight.shown((JSONObject) o));
		}
		return Reply.ok(Freight.page(mine, request.longParam("page", 1)));
	}
}
