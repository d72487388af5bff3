package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * /messageFormUrl: multipart field data = [{"formname":"message","data":{item_id?, phone, lastname,
 * firstname, email, message}}]. Each form is kept, with the phone of the logged-in user if any;
 * answers {"err":0}. Logged out is fine: the form is the app's feedback page too.
 */
public class MessageFormHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		for (Object o : JSON.parseArray(request.param("data", "[]"))) {
			JSONObject form = (JSONObject) o;
			if (user != null)
				form.put("user", user.getString("phone"));
			store.messageForms.add(form);
		}
		return Reply.ok("{\"err\":0}");
	}
}
