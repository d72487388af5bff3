package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend: an HTTP server on 127.0.0.1 (port picked at start), its data in
 * memory (Store, seeded from /server/seed.json). A request's path segment names the endpoint:
 * the AppConfig field the app builds the URL from (/syncUrl, /appInfoUrlPrefix/KEY ...) or
 * /pop.php, the host lookup. Point the app at it with the system property dalrator.backend.
 */
public class BackendServer {

	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private final List<Request> handled = new ArrayList<Request>();
	private final Store store = new Store();
	private HttpServer server;

	public BackendServer() {
		handlers.put("pop.php", new HostHandler());
		handlers.put("appInfoUrlPrefix", new AppInfoHandler());
		handlers.put("syncUrl", new SyncHandler());
		handlers.put("loginUrl", new LoginHandler());
		handlers.put("userInfoUrl", new UserInfoHandler());
		handlers.put("logoutUrl", new LogoutHandler());
		handlers.put("errLogUrl", new ErrLogHandler());
		handlers.put("registerUrl", new RegisterHandler());
		handlers.put("videoApiUrl", new VideoApiHandler());
		handlers.put("updateLocationUrl", new UpdateLocationHandler());
		handlers.put("rongyunTokenUrl", new RongyunTokenHandler());
		handlers.put("urlShareCallback", new ShareCallbackHandler());
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = new BackendServer();
		backend.start();
		System.out.println(backend.getUrl());
	}

	public BackendServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/** e.g. http://127.0.0.1:34567 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public Store getStore() {
		return store;
	}

	/** The requests answered so far by the endpoint, oldest first. */
	public List<Request> requestsTo(String endpoint) {
		List<Request> list = new ArrayList<Request>();
		synchronized (handled) {
			for (Request request : handled) {
				if (request.endpoint.equals(endpoint))
					list.add(request);
			}
		}
		return list;
	}

	private void answer(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String[] segments = exchange.getRequestURI().getPath().split("/");
			Handler handler = null;
			String endpoint = null;
			StringBuilder rest = new StringBuilder();
			for (String segment : segments) {
				if (handler != null)
					rest.append(rest.length() == 0 ? "" : "/").append(segment);
				else if (handlers.containsKey(segment)) {
					endpoint = segment;
					handler = handlers.get(segment);
				}
			}
			if (handler == null) {
				reply = Reply.error(404, 404, "没有这个接口: " + exchange.getRequestURI().getPath());
			} else {
				Request request = new Request(exchange, endpoint, rest.toString(), getUrl());
				synchronized (store) {
					reply = handler.handle(request, store);
				}
				synchronized (handled) {
					handled.add(request);
				}
			}
		} catch (Exception e) {
			reply = Reply.error(500, 500, String.valueOf(e));
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		for (String cookie : reply.setCookies)
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
