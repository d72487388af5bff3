package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /releaseProductUrl: multipart, field requestData (JSON) plus photos. A trip or goods post of the
 * ride-sharing and freight apps (metaKeywords, attrList) and its removal ({pid, delete: "yes"} of
 * such a post): Freight.release. A product posted to a category of the user's booth, or its
 * removal: Booths.release.
 */
public class ReleaseProductHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject data = Freight.parse(request.param("requestData"));
		if (Booths.isBoothProduct(data, store))
			return Booths.release(request, data, store);
		JSONObject post = "yes".equals(data.getString("delete")) ? Freight.product(store, data.getLongValue("pid")) : null;
		if (Freight.isPost(data) || post != null && post.containsKey("metaKeywords"))
			return Freight.release(store.sessionUser(request), data, store, OrderHandler.appKey(request));
		return Reply.refused(400, "无法识别的商品");
	}
}
