package server;

/**
 * /logoutUrl: ends the request's session.
 */
public class LogoutHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		String sid = request.cookies.get("PHPSESSID");
		if (sid != null)
			store.sessions.remove(sid);
		return Reply.ok("{\"result\":\"ok\"}").cookie("AYCNX", "offline");
	}
}
