package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The booth queries of the Lanzhuanggui and Yixiang apps on the merchants API (merchants), and the
 * orders their courier sees (deliveries). A booth matches a term when its name holds it, one of
 * its ";"- or ","-separated metaKeywords is it, or one of its addresses lies in it (province and
 * city written together or as the app's last city, e.g. "上海上海市", "上海-上海市"; an address
 * without a province lies in its city of any province); a filter's terms are split at ";" and "|", and a booth
 * must match every one; "Booth", the booth lists' default filter, stands for any booth.
 * - boothsByFilter {filter "boothIds=[ID,...]"}: those booths: {"options"}; with terms as filter
 *   (e.g. "推荐商家;上海市") {filter, total, page}: the booths matching them, highest priority
 *   first, a page of total (20 when not given): {"options"};
 * - boothsByAddress {filter, page}: the booths matching the filter, 20 a page: {"options"};
 * - boothsByDistance {distance (metres), latitude, longitude, keywords}: the booths with an address
 *   within the distance that match the keywords, nearest first: the bare array;
 * - the booth task {id, kind 4, keywords, page}: the booths matching the keywords, 20 a page:
 *   {"options"};
 * - productsByFilter {filter "categoryIds=[ID,...]|words"} (a search within a booth): the products
 *   of those categories whose name or metaKeywords hold every word: {"options"}.
 * Null for other queries.
 */
public class LazyBoss {

	static Reply merchants(Request request, Store store) {
		String operation = request.param("operation", "");
		String filter = request.param("filter", "");
		JSONObject answer = new JSONObject();
		if (operation.equals("boothsByFilter") && filter.startsWith("boothIds=")) {
			JSONArray found = new JSONArray();
			for (String id : ids(filter)) {
				if (Booths.booth(store, id) != null)
					found.add(Booths.booth(store, id));
			}
			answer.put("options", found);
		} else if (operation.equals("boothsByFilter")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : ReleaseBoothHandler.list(store, "booths")) {
				if (matches((JSONObject) o, filter))
					found.add((JSONObject) o);
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Integer.compare(b.getIntValue("priority"), a.getIntValue("priority"));
				}
			});
			int total = (int) request.longParam("total", Freight.PAGE);
			int from = (int) (Math.max(1, request.longParam("page", 1)) - 1) * total;
			answer.put("options", new JSONArray(new ArrayList<Object>(found.subList(Math.min(from, found.size()),
					Math.min(from + total, found.size())))));
		} else if (operation.equals("boothsByAddress")
				|| operation.equals("") && request.param("kind", "").equals("4") && request.param("page", null) != null) {
			String terms = operation.equals("") ? request.param("keywords", "") : filter;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : ReleaseBoothHandler.list(store, "booths")) {
				if (matches((JSONObject) o, terms))
					found.add((JSONObject) o);
			}
			answer.put("options", Freight.page(found, request.longParam("page", 1)));
		} else if (operation.equals("boothsByDistance")) {
			final double lat = Double.parseDouble(request.param("latitude", "0"));
			final double lon = Double.parseDouble(request.param("longitude", "0"));
			double distance = Double.parseDouble(request.param("distance", "5000"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : ReleaseBoothHandler.list(store, "booths")) {
				JSONObject booth = (JSONObject) o;
				if (distance(booth, lat, lon) <= distance && matches(booth, request.param("keywords", "")))
					found.add(booth);
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
				}
			});
			return Reply.ok(Freight.page(found, request.longParam("page", 1)));
		} else if (operation.equals("productsByFilter") && filter.startsWith("categoryIds=") && filter.contains("|")) {
			List<String> categories = ids(filter);
			List<String> words = Arrays.asList(filter.substring(filter.indexOf('|') + 1).split("\\|"));
			JSONArray found = new JSONArray();
			for (Object o : Freight.products(store)) {
				JSONObject product = (JSONObject) o;
				boolean all = categories.contains(product.getString("categoryId"));
				for (String word : words)
					all &= word.trim().equals("") || product.getString("name").contains(word.trim())
							|| keywords(product).contains(word.trim());
				if (all)
					found.add(product);
			}
			answer.put("options", found);
		} else {
			return null;
		}
		return Reply.ok(answer);
	}

	/**
	 * The orders a courier sees: those bound to the courier's phone (deliverymanPhone) and those
	 * being picked that no courier took yet, newest first.
	 */
	static List<JSONObject> deliveries(Store store, JSONObject courier) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : OrderHandler.orders(store)) {
			String phone = order.getString("deliverymanPhone");
			if (courier.getString("phone").equals(phone)
					|| phone == null && order.getIntValue("shippingStatus") == 10 && order.getIntValue("orderStatus") != 4)
				found.add(order);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("orderDate"), a.getLongValue("orderDate"));
			}
		});
		return found;
	}

	private static boolean matches(JSONObject booth, String terms) {
		for (String term : terms.split("[;|]")) {
			term = term.trim();
			if (term.equals("") || term.equals("Booth") || booth.getString("name") != null && booth.getString("name").contains(term)
					|| keywords(booth).contains(term))
				continue;
			boolean inCity = false;
			JSONArray addresses = booth.getJSONArray("addresses");
			for (int i = 0; addresses != null && i < addresses.size(); i++) {
				JSONObject address = addresses.getJSONObject(i);
				String province = address.getString("province") == null ? "" : address.getString("province");
				inCity |= term.replace("-", "").equals(province + address.getString("city"))
						|| province.equals("") && term.endsWith("-" + address.getString("city"));
			}
			if (!inCity)
				return false;
		}
		return true;
	}

	private static List<String> keywords(JSONObject entry) {
		String keywords = entry.getString("metaKeywords");
		return keywords == null ? new ArrayList<String>() : Arrays.asList(keywords.split("[;,]"));
	}

	/** Metres from the position to the booth's nearest address (the largest double without one). */
	private static double distance(JSONObject booth, double lat, double lon) {
		double nearest = Double.MAX_VALUE;
		JSONArray addresses = booth.getJSONArray("addresses");
		for (int i = 0; addresses != null && i < addresses.size(); i++) {
			JSONObject address = addresses.getJSONObject(i);
			if (address.get("latitude") != null && address.get("longitude") != null)
				nearest = Math.min(nearest, DriversNearbyHandler.distance(lat, lon, address.getDoubleValue("latitude"),
						address.getDoubleValue("longitude")));
		}
		return nearest;
	}

	private static List<String> ids(String filter) {
		Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(filter);
		return m.find() ? Arrays.asList(m.group(1).replace(" ", "").split(",")) : new ArrayList<String>();
	}
}
