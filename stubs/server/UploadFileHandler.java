package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /uploadFileUrl: the default upload (e.g. a driver's certification photos): multipart files plus
 * requestData (JSON). Kept on the logged-in user under "uploads" as {requestData, files (part
 * names), time}; answers {"err":0}. Without a session: refused; with no file: refused; a
 * request.unique (a driver's plate) that another user's upload holds: refused with 4502.
 */
public class UploadFileHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		if (request.files.isEmpty())
			return Reply.refused(400, "没有上传文件");
		JSONObject upload = new JSONObject(true);
		String data = request.param("requestData", "{}");
		if (Freight.uniqueTaken(store, user, Freight.parse(data)))
			return Reply.refused(4502, "该车牌已注册");
		upload.put("requestData", data.trim().startsWith("{") ? JSON.parseObject(data) : data);
		upload.put("files", new JSONArray(new java.util.ArrayList<Object>(request.files.keySet())));
		upload.put("time", System.currentTimeMillis() / 1000);
		JSONArray uploads = user.getJSONArray("uploads");
		if (uploads == null) {
			uploads = new JSONArray();
			user.put("uploads", uploads);
		}
		uploads.add(upload);
		return Reply.ok("{\"err\":0}");
	}
}
