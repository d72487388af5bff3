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
		handlers.put("forumListUrl", new ForumListHandler());
		handlers.put("forumPostUrl", new ForumPostHandler());
		handlers.put("deleteForumUrl", new DeleteForumHandler());
		handlers.put("rateUrl", new RateHandler());
		handlers.put("followUrl", new FollowHandler());
		handlers.put("whoFollowUrl", new WhoFollowHandler());
		handlers.put("messageFormUrl", new MessageFormHandler());
		handlers.put("juheToutiao", new JuheHandler());
		handlers.put("juheWeixin", new JuheHandler());
		handlers.put("pushUrl", new PushHandler());
		handlers.put("driversNearbyUrl", new DriversNearbyHandler());
		handlers.put("uploadFileUrl", new UploadFileHandler());
		handlers.put("URL_NEW_SPONSORSHIP_CODE", new SponsorshipCodeHandler());
		handlers.put("URL_DRIVER_TASKS", new DriverTasksHandler());
		handlers.put("withdrawUploadUrl", new WithdrawHandler());
		handlers.put("paymentDetailsUrl", new PaymentDetailsHandler());
		handlers.put("userAssetsUrl", new UserAssetsHandler());
		handlers.put("productBidsUrl", new ProductBidsHandler());
		handlers.put("driverGoodsUrl", new DriverGoodsHandler());
		handlers.put("releaseProductUrl", new ReleaseProductHandler());
		handlers.put("acceptBidUrl", new AcceptBidHandler());
		handlers.put("getAllBoothsUrl", new ReleaseBoothHandler());
		handlers.put("releaseBoothUrl", new ReleaseBoothHandler());
		handlers.put("allCategoryUrl", new ReleaseBoothHandler());
		handlers.put("releaseCategoryUrl", new ReleaseBoothHandler());
		handlers.put("collectUrl", new CollectHandler());
		handlers.put("collectionListUrl", new CollectHandler());
		handlers.put("orderListUrl", new OrderHandler());
		handlers.put("fetchOrderUrl", new OrderHandler());
		handlers.put("orderOperationUrl", new OrderHandler());
		handlers.put("ORDER_STATE_URL", new OrderHandler());
		handlers.put("payOrderUrl", new OrderHandler());
		handlers.put("yinlianOrderUrl", new OrderHandler());
		handlers.put("payOrderWeixinUrl", new OrderHandler());
		handlers.put("cashOrderUrl", new OrderHandler());
		handlers.put("walletOrderUrl", new OrderHandler());
		handlers.put("orderUrl", new OrderHandler());
		handlers.put("refreshYinlianTnUrl", new OrderPaymentHandler());
		handlers.put("cashNotifyUrl", new OrderPaymentHandler());
		handlers.put("submitOrderUrl", new OrderHandler());
		handlers.put("submitOrderPayNowUrl", new OrderHandler());
		handlers.put("submitOrderPayLaterUrl", new OrderHandler());
		handlers.put("setPinRequestUrl", new SetPinHandler());
		handlers.put("setPinSubmitUrl", new SetPinHandler());
		handlers.put("URL_SPONSORSHIP_LIST", new SponsorshipHandler());
		handlers.put("yuemeiGetMyClientsUrl", new SponsorshipHandler());
		handlers.put("URL_BIND_SPONSOR", new SponsorshipHandler());
		handlers.put("payCostProductsUrl", new ShangchengHandler());
		handlers.put("merchantsInfoUrl", new ShangchengHandler());
		handlers.put("zapp", new CmsPageHandler());
		handlers.put("zzPage", new ZzPageHandler());
		handlers.put("zzImage", new ZzImageHandler());
		handlers.put("image", new ImageHandler());
		handlers.put("merchantsImage", new ImageHandler());
		handlers.put("desc_url", new DescUrlHandler());
		handlers.put("checkInUrl", new CheckInHandler());
		handlers.put("checkOutUrl", new CheckOutHandler());
		handlers.put("boothUrl", new BoothHandler());
		handlers.put("planListUrl", new PlanListHandler());
		handlers.put("urlGetMyPlan", new MyPlanHandler());
		handlers.put("zzBalanceUrl", new MyPlanHandler());
		handlers.put("urlCreatePayOrder", new PayOrderHandler());
		handlers.put("createOrderUrl", new PayOrderHandler());
		handlers.put("missionListUrl", new MissionListHandler());
		handlers.put("missionSharedUrl", new MissionSharedHandler());
		handlers.put("modifyMissionUrl", new ModifyMissionHandler());
		handlers.put("myAdsUrl", new MyAdsHandler());
		handlers.put("deleteAdUrl", new DeleteAdHandler());
		handlers.put("storyStatsUrl", new StoryStatsHandler());
		handlers.put("tributeOfTudiUrl", new TributeOfTudiHandler());
		handlers.put("zzIncomeUrl", new ZzIncomeHandler());
		handlers.put("withdrawRequestUrl", new WithdrawRequestHandler());
		handlers.put("merchantsApiUrl", new MerchantsApiHandler());
		handlers.put("couponListUrl", new CouponListHandler());
		handlers.put("shippingBindUrl", new ShippingBindHandler());
		handlers.put("ratingsUrl", new RatingsHandler());
		handlers.put("rateProductUrl", new RatingsHandler());
		handlers.put("URL_MY_PRODUCTS", new MyProductsHandler());
		handlers.put("sapeAlipayDownPaymentUrl", new DownPaymentHandler());
		handlers.put("sapeWeixinDownPaymentUrl", new DownPaymentHandler());
		handlers.put("urlPointExchange", new PointExchangeHandler());
		handlers.put("payOrderAlipayUrl", new OrderHandler());
		handlers.put("modifyMerchantsPictureUrl", new ModifyImageHandler());
		handlers.put("modifyProductImageUrl", new ModifyImageHandler());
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
		byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		for (String cookie : reply.setCookies)
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
