package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /pop.php?t=APP_NAME: the host lookup. Answers the host the app should use (this server) and the
 * state of the region it serves (country code and state details).
 */
public class HostHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject states = store.hostStates.clone();
		states.put("host", request.baseUrl);
		return Reply.ok(states);
	}
}
