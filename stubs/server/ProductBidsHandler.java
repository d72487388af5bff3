package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /productBidsUrl: the drivers' bids on a post. ?pid= without a body: the bids,
 * [{seller, price, deal}], for the post's author only. A body {pid, price}: the logged-in driver's
 * bid on the post, placed under the request's app key (appKey), replacing an earlier one of theirs
 * ({"err":0}); refused for the post's own author, a price that is not positive, or a post whose bid
 * is already accepted.
 */
public class ProductBidsHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject product = Freight.product(store, request.longParam("pid", -1));
		if (product == null)
			return Reply.refused(404, "没有这个货源");
		JSONArray bids = product.getJSONArray("bids");
		if (request.json == null) {
			JSONArray answer = new JSONArray();
			if (Freight.isAuthor(product, user)) {
				for (Object bid : bids)
					answer.add(Freight.bid(store, (JSONObject) bid));
			}
			return Reply.ok(answer);
		}
		double price = request.json.getDoubleValue("price");
		if (Freight.isAuthor(product, user) || price <= 0)
			return Reply.refused(400, "不能报价");
		for (Object o : bids) {
			if (((JSONObject) o).getBooleanValue("deal"))
				return Reply.refused(400, "货主已选定司机");
		}
		JSONObject mine = null;
		for (Object o : bids) {
			if (((JSONObject) o).getString("sellerId").equals(user.getString("id")))
				mine = (JSONObject) o;
		}
		if (mine == null) {
			mine = new JSONObject(true);
			mine.put("sellerId", user.getString("id"));
			bids.add(mine);
		}
		mine.put("price", price);
		mine.put("appKey", OrderHandler.appKey(request));
		mine.put("deal", false);
		return Reply.ok("{\"err\":0}");
	}
}
