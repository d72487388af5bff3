package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /planListUrl: the plans on sale (zizhuan.plans): {"data":{"plan":[{asset (the product that
 * describes it), sku, name, price, type (100 membership, 200 promotion)}]}}.
 */
public class PlanListHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject data = new JSONObject();
		data.put("plan", Zizhuan.data(store).getJSONArray("plans"));
		return Zizhuan.ok(data);
	}
}
