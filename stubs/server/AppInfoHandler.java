package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /appInfoUrlPrefix/APP_KEY: what the backend knows of an app (name, id, browserMode, the change
 * time of its splash image, the current and the lowest accepted version with the update link).
 */
public class AppInfoHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject app = store.apps.get(request.rest);
		if (app == null)
			return Reply.error(404, 404, "没有这个应用: " + request.rest);
		return Reply.ok(app);
	}
}
