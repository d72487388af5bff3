package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * /checkOutUrl: what the app fetched from a check-in's gotoUrl, form field requestData {key,
 * jsonContent, kind, htmlUrl, jsonUrl}. Answers the page's title and cover (the video's poster,
 * else its first image): {"data":{"status":"ok","info":{"title","kind","img":{"small","large"}}}}.
 */
public class CheckOutHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject data = JSON.parseObject(request.param("requestData", "{}"));
		String content = data.getString("jsonContent");
		content = content == null ? "" : content;
		Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(content);
		Matcher cover = Pattern.compile("(?:poster|src)=\"(https?://[^\"]*\\.(?:png|jpg))\"").matcher(content);
		JSONObject img = new JSONObject();
		String url = cover.find() ? cover.group(1) : null;
		img.put("small", url);
		img.put("large", url);
		JSONObject info = new JSONObject(true);
		info.put("title", title.find() ? title.group(1) : "");
		info.put("kind", data.getString("kind"));
		info.put("img", img);
		JSONObject answer = new JSONObject(true);
		answer.put("status", "ok");
		answer.put("info", info);
		return Zizhuan.ok(answer);
	}
}
