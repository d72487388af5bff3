package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /acceptBidUrl?pid=&sid=: the post's author accepts the bid of driver sid: that bid gets the
 * deal, the others lose it ({"err":0}). For a goods post (attribute set OTHERINFO) this makes the
 * order (Freight.awardOrder), which both sides then find among their awarded orders. Refused for
 * anyone but the author and for a driver without a bid.
 */
public class AcceptBidHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject product = Freight.product(store, request.longParam("pid", -1));
		if (product == null || !Freight.isAuthor(product, user))
			return Reply.refused(404, "没有这个货源");
		JSONObject accepted = null;
		for (Object o : product.getJSONArray("bids")) {
			JSONObject bid = (JSONObject) o;
			bid.put("deal", bid.getString("sellerId").equals(request.param("sid", "")));
			if (bid.getBooleanValue("deal"))
				accepted = bid;
		}
		if (accepted == null)
			return Reply.refused(404, "该司机没有报价");
		if (product.toJSONString().contains("\"OTHERINFO\""))
			Freight.awardOrder(store, product, user, accepted, OrderHandler.appKey(request));
		return Reply.ok("{\"err\":0}");
	}
}
