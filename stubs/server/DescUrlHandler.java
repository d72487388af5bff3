package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * /desc_url?itemId=ID&width=W: the description page of an item of the tree (what the app's web
 * views load for an item without a desc_url of its own): its title and description (HTML) in a
 * page as wide as asked. Unknown item: 404.
 */
public class DescUrlHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject item = store.item(request.longParam("itemId", -1));
		if (item == null)
			return Reply.error(404, 404, "没有这个条目");
		String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width="
				+ request.param("width", "device-width") + "\"><title>" + item.getString("title")
				+ "</title></head><body><h1>" + item.getString("title") + "</h1>"
				+ item.getOrDefault("description", "") + "</body></html>";
		return Reply.content("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
