package server;

/**
 * /errLogUrl: keeps a crash report the app sends.
 */
public class ErrLogHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		String log = request.param("content", null);
		if (log == null || log.trim().equals(""))
			return Reply.error(400, 400, "没有错误日志");
		store.errLogs.add(log);
		return Reply.ok("{\"result\":\"ok\"}");
	}
}
