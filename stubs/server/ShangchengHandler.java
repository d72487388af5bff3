package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The estate services of the community app, as lists of {"object": "<JSON text>"}.
 * /payCostProductsUrl: the property-fee products (the seed's products of category 1620).
 * /merchantsInfoUrl: the property manager (the seed's "propertyMerchant"), whose htmlPageUID names
 * its information page.
 */
public class ShangchengHandler implements Handler {

	static final String PROPERTY_FEE_CATEGORY = "1620";

	@Override
	public Reply handle(Request request, Store store) {
		JSONArray answer = new JSONArray();
		if (request.endpoint.equals("merchantsInfoUrl")) {
			answer.add(wrap(store.seed.getJSONObject("propertyMerchant")));
			return Reply.ok(answer);
		}
		for (Object o : store.seed.getJSONArray("products")) {
			if (PROPERTY_FEE_CATEGORY.equals(((JSONObject) o).getString("categoryId")))
				answer.add(wrap((JSONObject) o));
		}
		return Reply.ok(answer);
	}

	private static JSONObject wrap(JSONObject object) {
		JSONObject row = new JSONObject();
		row.put("object", object.toJSONString());
		return row;
	}
}
