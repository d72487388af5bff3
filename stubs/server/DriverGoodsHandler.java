package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /driverGoodsUrl?page=: the posts the logged-in driver bid on from the requesting variant
 * (OrderHandler.ofVariant), newest first, 20 a page, each with the driver's own bid:
 * [{productInfo: product, goodsBid: {seller, price, deal}}].
 */
public class DriverGoodsHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : Freight.products(store)) {
			JSONObject product = (JSONObject) o;
			for (Object bid : product.getJSONArray("bids") == null ? new ArrayList<Object>() : product.getJSONArray("bids")) {
				if (((JSONObject) bid).getString("sellerId").equals(user.getString("id"))
						&& OrderHandler.ofVariant(store, request, ((JSONObject) bid).getString("appKey"))) {
					JSONObject entry = new JSONObject(true);
					entry.put("productInfo", Freight.shown(product));
					entry.put("goodsBid", Freight.bid(store, (JSONObject) bid));
					found.add(0, entry);
				}
			}
		}
		return Reply.ok(Freight.page(found, request.longParam("page", 1)));
	}
}
