package server;

import com.alibaba.fastjson.JSONObject;

/**
 * /URL_DRIVER_TASKS {page, operation:"tasks", isDriver:true}: the orders the logged-in driver
 * carries (OrderHandler's "tasks"), in the older list form {serial: order JSON text} without the
 * directory.
 */
public class DriverTasksHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		Reply reply = new OrderHandler().handle(request, store);
		if (reply.status != 200)
			return reply;
		JSONObject orders = JSONObject.parseObject(reply.body).getJSONObject("orders");
		return Reply.ok(orders == null ? new JSONObject() : orders);
	}
}
