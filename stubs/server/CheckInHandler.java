package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * /checkInUrl: a page about to be shared, form field requestData {version, key, htmlContent (the
 * page's HTML in Base64), htmlUrl}. The check-in is kept (zizhuan.checkIns: url, title, time). A
 * page with a video answers where its data is fetched: {"err":0,"status":"video","kind":"video",
 * "gotoUrl": the page, "videoUrl", "headers"}; the app then checks out what it fetched. Any other
 * page needs nothing more: {"err":1,"status":"page","message"}.
 */
public class CheckInHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject data = JSON.parseObject(request.param("requestData", "{}"));
		String html = new String(Base64.getMimeDecoder().decode(data.getString("htmlContent")), StandardCharsets.UTF_8);
		Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
		JSONObject checkIn = new JSONObject(true);
		checkIn.put("url", data.getString("htmlUrl"));
		checkIn.put("title", title.find() ? title.group(1) : "");
		checkIn.put("time", Zizhuan.now());
		JSONArray checkIns = Zizhuan.data(store).getJSONArray("checkIns");
		if (checkIns == null)
			Zizhuan.data(store).put("checkIns", checkIns = new JSONArray());
		checkIns.add(checkIn);
		JSONObject reply = new JSONObject(true);
		Matcher video = Pattern.compile("<video[^>]*src=\"([^\"]*)\"").matcher(html);
		if (!video.find()) {
			reply.put("err", 1);
			reply.put("status", "page");
			reply.put("message", "网页无需解析");
			return Reply.ok(reply);
		}
		reply.put("err", 0);
		reply.put("status", "video");
		reply.put("kind", "video");
		reply.put("gotoUrl", data.getString("htmlUrl"));
		reply.put("videoUrl", video.group(1));
		JSONObject headers = new JSONObject();
		headers.put("Referer", data.getString("htmlUrl"));
		reply.put("headers", headers);
		return Reply.ok(reply);
	}
}
