package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler's answer: HTTP status, JSON text and cookies to set. Errors carry the form the app
 * reads, {"err": N, "message": "..."}: a status of 400 or more where the request itself is refused
 * (the app's onFailed), 200 where the app reads "err" from a normal answer (see {@link #refused}).
 */
public class Reply {

	public final int status;
	public final String body;
	public final List<String> setCookies = new ArrayList<String>();
	/** What the answer is; bytes, when set, are sent in place of body (a page, an image). */
	public String contentType = "application/json; charset=utf-8";
	public byte[] bytes;

	public Reply(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public static Reply ok(Object json) {
		return new Reply(200, json instanceof String ? (String) json : JSON.toJSONString(json));
	}

	public static Reply content(String contentType, byte[] bytes) {
		Reply reply = new Reply(200, "");
		reply.contentType = contentType;
		reply.bytes = bytes;
		return reply;
	}

	public static Reply error(int status, int code, String message) {
		JSONObject body = new JSONObject(true);
		body.put("err", code);
		body.put("message", message);
		return new Reply(status, body.toJSONString());
	}

	/** A business error in a normal answer: {"err": code, "message"} with status 200. */
	public static Reply refused(int code, String message) {
		return error(200, code, message);
	}

	public Reply cookie(String name, String value) {
		setCookies.add(name + "=" + value + "; Path=/");
		return this;
	}
}
