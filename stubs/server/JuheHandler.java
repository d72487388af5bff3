package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The news service the news lists read (its address is the item's option7 hostURL), from the
 * seed's "news": /juheToutiao?type=&key= answers the headlines of a type as {"result":{"data":[..]}};
 * /juheWeixin?key=&ps=&pno= one page of ps articles as {"result":{"list":[..]}}. A wrong key
 * gets {"error_code":10001,"reason":..,"result":null}.
 */
public class JuheHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject news = store.seed.getJSONObject("news");
		JSONObject answer = new JSONObject(true);
		if (!news.getString("key").equals(request.param("key"))) {
			answer.put("error_code", 10001);
			answer.put("reason", "KEY错误");
			answer.put("result", null);
			return Reply.ok(answer.toJSONString(com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue));
		}
		JSONObject result = new JSONObject(true);
		if (request.endpoint.equals("juheToutiao")) {
			JSONArray data = news.getJSONObject("toutiao").getJSONArray(request.param("type", "top"));
			result.put("data", data == null ? new JSONArray() : data);
		} else {
			JSONArray articles = news.getJSONArray("weixin");
			int ps = (int) request.longParam("ps", 20);
			int page = (int) Math.max(1, request.longParam("pno", 1));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * ps; i < articles.size() && i < page * ps; i++)
				list.add(articles.get(i));
			result.put("list", list);
			result.put("pno", page);
			result.put("ps", ps);
		}
		answer.put("error_code", 0);
		answer.put("reason", "success");
		answer.put("result", result);
		return Reply.ok(answer);
	}
}
