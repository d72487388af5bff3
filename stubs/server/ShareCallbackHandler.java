package server;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /urlShareCallback/SID: a story (sid) was shared; counts the shares of each sid, adds one to the
 * stored story's sharedCounter and answers {"result": "ok", "sid", "shares"}. No sid: refused.
 */
public class ShareCallbackHandler implements Handler {

	/** Sid to the number of shares reported. */
	private final Map<String, Integer> shares = new LinkedHashMap<String, Integer>();

	@Override
	public Reply handle(Request request, Store store) {
		String sid = request.rest;
		if (sid.equals(""))
			return Reply.error(400, 400, "没有分享编号");
		Integer count = shares.get(sid);
		count = count == null ? 1 : count + 1;
		shares.put(sid, count);
		JSONObject story = Zizhuan.find(store, "stories", "sid", sid);
		if (story != null)
			story.put("sharedCounter", story.getIntValue("sharedCounter") + 1);
		JSONObject reply = new JSONObject(true);
		reply.put("result", "ok");
		reply.put("sid", sid);
		reply.put("shares", count);
		return Reply.ok(reply);
	}
}
