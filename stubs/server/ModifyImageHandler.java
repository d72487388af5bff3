package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /modifyMerchantsPictureUrl, /modifyProductImageUrl: multipart, requestData {sid (the image's
 * id), name, sortOrder} plus the new picture. The image of that id in one of the user's booths (or
 * in a product of them) takes the picture and a new time stamp (its version); answers {"err":0}.
 * Without a session: refused; an image that is not the user's: refused (404).
 */
public class ModifyImageHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		String sid = Freight.parse(request.param("requestData", "{}")).getString("sid");
		boolean booth = request.endpoint.equals("modifyMerchantsPictureUrl");
		for (Object o : booth ? ReleaseBoothHandler.list(store, "booths") : Freight.products(store)) {
			JSONObject owner = booth ? (JSONObject) o : Booths.booth(store, ((JSONObject) o).getString("cloudBoothId"));
			if (owner == null || !user.getString("id").equals(owner.getString("ownerId"))
					|| ((JSONObject) o).getJSONArray("images") == null)
				continue;
			for (Object i : ((JSONObject) o).getJSONArray("images")) {
				JSONObject image = (JSONObject) i;
				if (image.getString("id").equals(sid) && !request.files.isEmpty()) {
					image.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
					store.images.put((booth ? "booth/" : "product/") + sid, request.files.values().iterator().next());
					return Reply.ok("{\"err\":0}");
				}
			}
		}
		return Reply.refused(404, "没有这张图片");
	}
}
