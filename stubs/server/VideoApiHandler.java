package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /videoApiUrl?n=NAME: where the named video streams from, {"url": ...}, looked up in the seed's
 * "videos" (name to stream URL); an unknown name is refused.
 */
public class VideoApiHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		String name = request.param("n", "");
		JSONObject videos = store.seed.getJSONObject("videos");
		String url = videos == null ? null : videos.getString(name);
		if (url == null)
			return Reply.error(404, 404, "没有这个视频: " + name);
		JSONObject reply = new JSONObject(true);
		reply.put("url", url);
		return Reply.ok(reply);
	}
}
