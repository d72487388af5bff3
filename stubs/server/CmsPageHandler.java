package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /zapp/cms/h5?uid=UID: the CMS page of that uid (the seed's "cmsPages", uid to HTML), answered
 * as the HTML itself; an unknown uid is not found.
 */
public class CmsPageHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject pages = store.seed.getJSONObject("cmsPages");
		String html = pages == null ? null : pages.getString(request.param("uid", ""));
		if (html == null)
			return Reply.error(404, 404, "没有这个页面");
		return new Reply(200, html);
	}
}
