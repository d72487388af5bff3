package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler's answer: HTTP status, JSON text and cookies to set. Errors carry
 * {"error": {"code": N, "message": "..."}} with a status of 400 or more.
 */
public class Reply {

	public final int status;
	public final String body;
	public final List<String> setCookies = new ArrayList<String>();

	public Reply(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public static Reply ok(Object json) {
		return new Reply(200, json instanceof String ? (String) json : JSON.toJSONString(json));
	}

	public static Reply error(int status, int code, String message) {
		JSONObject error = new JSONObject(true);
		error.put("code", code);
		error.put("message", message);
		JSONObject body = new JSONObject();
		body.put("error", error);
		return new Reply(status, body.toJSONString());
	}

	public Reply cookie(String name, String value) {
		setCookies.add(name + "=" + value + "; Path=/");
		return this;
	}
}
