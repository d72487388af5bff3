package server;

/**
 * /registerUrl: registers a device (its push client id, position, app key ...), replacing an
 * earlier registration of the same client id.
 */
public class RegisterHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		if (request.json == null)
			return Reply.error(400, 400, "注册信息不是JSON");
		String clientId = request.param("clientId", request.param("air_bundle_key", ""));
		store.devices.put(clientId, request.json);
		return Reply.ok("{\"result\":\"ok\"}");
	}
}
