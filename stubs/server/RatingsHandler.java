package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /ratingsUrl?page=&type=&pid=: the ratings of one product (type 1), booth (2) or user (3) kept
 * in the seed's "ratings", newest first, 20 a page: [{rating, message, userName}].
 * /rateProductUrl: a product rating from the order's rating form, multipart requestData
 * {operation "write", orderNumber?, product, priceRating, qualityRating, message?} plus photos:
 * kept as a rating of type 1 whose rating is the mean of the two scores (OrderHandler.rate);
 * {"err":0}. Rating needs a session; an unknown product is refused.
 */
public class RatingsHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		if (request.endpoint.equals("rateProductUrl")) {
			JSONObject user = store.sessionUser(request);
			if (user == null)
				return Reply.error(401, 401, "请先登录");
			JSONObject data = Freight.parse(request.param("requestData"));
			if (!"write".equals(data.getString("operation")) || Freight.product(store, data.getLongValue("product")) == null)
				return Reply.refused(404, "没有这个商品");
			JSONObject rating = new JSONObject(true);
			rating.put("type", 1);
			rating.put("pid", data.getString("product"));
			if (data.containsKey("orderNumber"))
				rating.put("orderNumber", data.getString("orderNumber"));
			rating.put("rating", (data.getDoubleValue("priceRating") + data.getDoubleValue("qualityRating")) / 2);
			rating.put("message", data.getString("message") == null ? "" : data.getString("message"));
			return OrderHandler.rate(store, user, rating);
		}
		JSONArray ratings = store.seed.getJSONArray("ratings");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = ratings == null ? -1 : ratings.size() - 1; i >= 0; i--) {
			JSONObject rating = ratings.getJSONObject(i);
			if (request.param("type", "").equals(rating.getString("type")) && request.param("pid", "").equals(rating.getString("pid"))) {
				JSONObject shown = new JSONObject(true);
				shown.put("rating", rating.getDoubleValue("rating"));
				shown.put("message", rating.getString("message"));
				shown.put("userName", rating.getString("userName"));
				found.add(shown);
			}
		}
		return Reply.ok(Freight.page(found, request.longParam("page", 1)));
	}
}
