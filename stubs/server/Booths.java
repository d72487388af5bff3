package server;

import com.alibaba.fastjson.JSON;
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
 * Booths, their categories and the products in them (the seed's "booths", "categories" and
 * "products": a category has its boothId, a product its categoryId and cloudBoothId), as the
 * merchants API answers them (merchants) and as users post, edit and delete products in their own
 * booths through releaseProductUrl (release):
 * - categories {filter "boothIds=[ID,...]"}: {"option9": [categories]};
 * - productsByCategory {filter "categoryIds=[ID,...]" with words joined by "|" after it, sortWith,
 *   page}: those categories' products whose names hold every word, newest (newFrom) first or, with
 *   sortWith "price", cheapest first, 20 a page: {"options"};
 * - productsNearBy {filter (terms joined by "|"), distance (metres), latitude, longitude}: the
 *   products whose comma-separated metaKeywords hold every term, posted within the distance,
 *   newest first: {"options"};
 * - boothDetails {boothId, include}, and the booth task {id, kind 4} without page: {"options":
 *   [booth]}, both but boothDetails with include "booths" with its categories (each with its
 *   "products") and all its products (cloudProducts);
 * - a booth's phone call {object "address", objectId (booth), action "phonecall", value (number)}
 *   is counted under the number's digits ({"err":0}); with countOnly the count so far: {"actionCounter"}.
 */
public class Booths {

	static final int PAGE = 20;

	/** The answer of the merchants API for these operations, null for others. */
	static Reply merchants(Request request, Store store) {
		String operation = request.param("operation", "");
		String filter = request.param("filter", "");
		JSONObject answer = new JSONObject();
		if (operation.equals("categories") && filter.startsWith("boothIds=")) {
			List<String> booths = ids(filter);
			JSONArray found = new JSONArray();
			for (Object o : ReleaseBoothHandler.list(store, "categories")) {
				if (booths.contains(((JSONObject) o).getString("boothId")))
					found.add(o);
			}
			answer.put("option9", found);
		} else if (operation.equals("productsByCategory") && filter.startsWith("categoryIds=")) {
			List<String> categories = ids(filter);
			String[] terms = filter.split("\\|");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : Freight.products(store)) {
				boolean all = categories.contains(((JSONObject) o).getString("categoryId"));
				for (int i = 1; i < terms.length; i++)
					all &= ((JSONObject) o).getString("name").contains(terms[i]);
				if (all)
					found.add((JSONObject) o);
			}
			newestFirst(found);
			if ("price".equals(request.param("sortWith", "")))
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Double.compare(a.getDoubleValue("sellPrice"), b.getDoubleValue("sellPrice"));
					}
				});
			answer.put("options", Freight.page(found, request.longParam("page", 1)));
		} else if (operation.equals("productsNearBy")) {
			double lat = Double.parseDouble(request.param("latitude", "0"));
			double lon = Double.parseDouble(request.param("longitude", "0"));
			double distance = Double.parseDouble(request.param("distance", "5000"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : Freight.products(store)) {
				JSONObject product = (JSONObject) o;
				String keywords = product.getString("metaKeywords");
				if (keywords == null || product.get("latitude") == null || product.get("longitude") == null)
					continue;
				boolean all = true;
				for (String term : filter.split("\\|"))
					all &= term.equals("") || Arrays.asList(keywords.split(",")).contains(term);
				if (all && DriversNearbyHandler.distance(lat, lon, product.getDoubleValue("latitude"),
						product.getDoubleValue("longitude")) <= distance)
					found.add(product);
			}
			answer.put("options", new JSONArray(new ArrayList<Object>(newestFirst(found))));
		} else if (operation.equals("boothDetails") || operation.equals("") && request.param("kind", "").equals("4")
				&& request.param("page", null) == null && request.param("keywords", null) == null) {
			JSONObject booth = booth(store, request.param(operation.equals("") ? "id" : "boothId", ""));
			JSONArray found = new JSONArray();
			if (booth != null)
				found.add(operation.equals("") || !"booths".equals(request.param("include", "")) ? withProducts(store, booth) : booth);
			answer.put("options", found);
		} else if ("phonecall".equals(request.param("action", null))) {
			JSONObject booth = booth(store, request.param("objectId", ""));
			if (booth == null)
				return Reply.refused(404, "没有这个店铺");
			JSONObject calls = booth.getJSONObject("phoneCalls");
			if (calls == null) {
				calls = new JSONObject();
				booth.put("phoneCalls", calls);
			}
			String phone = request.param("value", "").replaceAll("\\D", "");
			if (request.param("countOnly", null) != null) {
				answer.put("actionCounter", calls.getIntValue(phone));
			} else {
				calls.put(phone, calls.getIntValue(phone) + 1);
				answer.put("err", 0);
			}
		} else {
			return null;
		}
		return Reply.ok(answer);
	}

	/** Whether a releaseProductUrl body is a product of a booth: one posted to a category, or its removal. */
	static boolean isBoothProduct(JSONObject data, Store store) {
		if (data.get("categoryId") instanceof JSONObject)
			return true;
		JSONObject product = "yes".equals(data.getString("delete")) ? Freight.product(store, data.getLongValue("pid")) : null;
		return product != null && product.containsKey("cloudBoothId");
	}

	/**
	 * Posts a product to the category named categoryId.name of the user's booth boundBoothId (made
	 * when the booth has none of that name), edits it when pid is given, or deletes it ({pid,
	 * delete "yes"}). Each file sent becomes one of its images (stored as product/ID, in place of
	 * those it had). Answers {"err":0, "productHandler": product JSON text, "images"}, or {"err":0}
	 * for a removal; a booth or product that is not the user's is refused.
	 */
	static Reply release(Request request, JSONObject data, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		JSONObject product = data.containsKey("pid") ? Freight.product(store, data.getLongValue("pid")) : null;
		if (data.containsKey("pid") && (product == null || !isOwner(booth(store, product.getString("cloudBoothId")), user)))
			return Reply.refused(404, "没有这个商品");
		if ("yes".equals(data.getString("delete"))) {
			Freight.products(store).remove(product);
			return Reply.ok("{\"err\":0}");
		}
		JSONObject category = data.getJSONObject("categoryId");
		JSONObject booth = booth(store, category.getString("boundBoothId"));
		if (!isOwner(booth, user))
			return Reply.refused(404, "没有这个店铺");
		if (product == null) {
			long id = 150000;
			for (Object o : Freight.products(store))
				id = Math.max(id, ((JSONObject) o).getLongValue("id") + 1);
			product = new JSONObject(true);
			product.put("id", id);
			product.put("newFrom", String.valueOf(System.currentTimeMillis() / 1000));
			product.put("images", new JSONArray());
			Freight.products(store).add(product);
		}
		for (String key : data.keySet()) {
			if (!key.equals("pid") && !key.equals("categoryId"))
				product.put(key, data.get(key));
		}
		product.put("price", data.getDoubleValue("price"));
		product.put("sellPrice", data.getDoubleValue("price"));
		if (data.containsKey("quantity"))
			product.put("inventory", JSONObject.parseObject("{\"default\":{\"quantity\":" + data.getIntValue("quantity") + "},\"other\":[]}"));
		if (data.get("eDelivery") instanceof String)
			product.put("eDelivery", "no".equals(data.getString("eDelivery")) ? 1 : 0);
		product.put("categoryId", category(store, booth, category.getString("name")).getString("id"));
		product.put("cloudBoothId", booth.getString("id"));
		product.put("cloudAuthor", Freight.author(user));
		if (!request.uploads.isEmpty()) {
			JSONArray images = new JSONArray();
			for (byte[] file : request.uploads) {
				JSONObject image = new JSONObject(true);
				image.put("id", product.getLongValue("id") * 10 + 1 + images.size());
				image.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
				store.images.put("product/" + image.getString("id"), file);
				images.add(image);
			}
			product.put("images", images);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("productHandler", product.toJSONString());
		answer.put("images", product.getJSONArray("images"));
		return Reply.ok(answer);
	}

	private static JSONObject category(Store store, JSONObject booth, String name) {
		JSONArray categories = ReleaseBoothHandler.list(store, "categories");
		long id = 150000;
		for (Object o : categories) {
			JSONObject category = (JSONObject) o;
			if (booth.getString("id").equals(category.getString("boothId")) && name.equals(category.getString("name")))
				return category;
			id = Math.max(id, category.getLongValue("id") + 1);
		}
		JSONObject category = new JSONObject(true);
		category.put("id", String.valueOf(id));
		category.put("name", name);
		category.put("boothId", booth.getString("id"));
		categories.add(category);
		return category;
	}

	private static JSONObject withProducts(Store store, JSONObject booth) {
		JSONObject copy = booth.clone();
		JSONArray categories = new JSONArray();
		JSONArray products = new JSONArray();
		for (Object o : ReleaseBoothHandler.list(store, "categories")) {
			if (booth.getString("id").equals(((JSONObject) o).getString("boothId"))) {
				JSONObject category = ((JSONObject) o).clone();
				JSONArray own = new JSONArray();
				for (Object p : Freight.products(store)) {
					if (category.getString("id").equals(((JSONObject) p).getString("categoryId")))
						own.add(JSON.parseObject(JSON.toJSONString(p)));
				}
				category.put("products", own);
				categories.add(category);
			}
		}
		for (Object o : Freight.products(store)) {
			if (booth.getString("id").equals(((JSONObject) o).getString("cloudBoothId")))
				products.add(o);
		}
		copy.put("categories", categories);
		copy.put("cloudProducts", products);
		return copy;
	}

	static JSONObject booth(Store store, String id) {
		for (Object o : ReleaseBoothHandler.list(store, "booths")) {
			if (((JSONObject) o).getString("id").equals(id))
				return (JSONObject) o;
		}
		return null;
	}

	private static boolean isOwner(JSONObject booth, JSONObject user) {
		return booth != null && user.getString("id").equals(booth.getString("ownerId"));
	}

	private static List<String> ids(String filter) {
		Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(filter);
		return m.find() ? Arrays.asList(m.group(1).replace(" ", "").split(",")) : new ArrayList<String>();
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("newFrom"), a.getLongValue("newFrom"));
			}
		});
		return list;
	}
}
