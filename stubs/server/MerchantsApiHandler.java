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
 * /merchantsApiUrl: the shop's catalogue (the seed's "products"), by the body's operation.
 * productsByFilter with filter "categoryIds=[ID,...]": the products of those categories, a page of
 * total (default 20); with "productIds=[ID,...]": those products; productDetails {productId}: that
 * product (a trailing id in productId counts). productsByFilter with a word as filter (e.g. "租售"):
 * the products whose comma-separated metaKeywords hold it, newest (newFrom) first.
 * Both answer {"options":[products]}.
 */
public class MerchantsApiHandler implements Handler {
	@Override
	public Reply handle(Request request, Store store) {
		Reply freight = Freight.merchants(request, store);
		if (freight != null)
			return freight;
		Reply booths = Booths.merchants(request, store);
		if (booths != null)
			return booths;
		Reply lazyboss = LazyBoss.merchants(request, store);
		if (lazyboss != null)
			return lazyboss;
		List<JSONObject> found = new ArrayList<JSONObject>();
		String operation = request.param("operation", "");
		Matcher categories = Pattern.compile("categoryIds=\\[([^\\]]*)\\]").matcher(request.param("filter", ""));
		Matcher productId = Pattern.compile("(\\d+)$").matcher(request.param("productId", ""));
		String ids = categories.find() ? "," + categories.group(1).replace(" ", "") + "," : null;
		String id = productId.find() ? productId.group(1) : null;
		Matcher productIds = Pattern.compile("productIds=\\[([^\\]]*)\\]").matcher(request.param("filter", ""));
		String pids = productIds.find() ? "," + productIds.group(1).replace(" ", "") + "," : null;
		String words = ids == null && pids == null ? request.param("filter", null) : null;
		for (Object o : store.seed.getJSONArray("products")) {
			JSONObject product = (JSONObject) o;
			if (operation.equals("productsByFilter") && ids != null && ids.contains("," + product.getString("categoryId") + ",")
					|| operation.equals("productsByFilter") && pids != null && pids.contains("," + product.getString("id") + ",")
					|| operation.equals("productDetails") && product.getString("id").equals(id)
					|| operation.equals("productsByFilter") && words != null && product.getString("metaKeywords") != null
							&& Arrays.asList(product.getString("metaKeywords").split(",")).contains(words))
				found.add(product);
		}
		if (words != null)
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.getLongValue("newFrom"), a.getLongValue("newFrom"));
				}
			});
		int total = (int) request.longParam("total", 20);
		int from = (int) (Math.max(1, request.longParam("page", 1)) - 1) * total;
		JSONObject answer = new JSONObject();
		answer.put("options", new JSONArray(new ArrayList<Object>(found.subList(Math.min(from, found.size()),
				Math.min(from + total, found.size())))));
		return Reply.ok(answer);
	}
}
