package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * /zzPage/ID: a web page users share (zizhuan.pages): its title, description meta and images
 * (absolute /zzImage URLs on this server), as HTML. Unknown page: 404.
 */
public class ZzPageHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject page = Zizhuan.data(store).getJSONObject("pages").getJSONObject(request.rest);
		if (page == null)
			return Reply.error(404, 404, "没有这个网页");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(page.getString("title")).append("</title><meta name=\"description\" content=\"")
				.append(page.getString("description")).append("\"></head><body><h1>").append(page.getString("title"))
				.append("</h1><p>").append(page.getString("description")).append("</p>");
		for (Object image : page.getJSONArray("images"))
			html.append("<img src=\"").append(request.baseUrl).append("/zzImage/").append(image).append(".png\">");
		html.append("</body></html>");
		return Reply.content("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}
}
