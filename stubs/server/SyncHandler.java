package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * /syncUrl: one level of the item tree. nextLevelParentId names the level's item. A level whose
 * childChangedDate is not after modifyTime has not changed: the answer is []. Otherwise the answer
 * is the level's item itself (it carries the change date the app sends next time) and its
 * children: all with dumpAll, else the first page (PAGE items); deepness 2 or more adds that many
 * levels below in full. With offsetId the answer is the page after that child (load more).
 * An item's own "deepness" raises the request's (a sectioned list shows its grandchildren).
 * An item with an appKey belongs to that variant only: it is served when the request's Aysecret
 * header names that key, and the time it was added (its "time") changed the level for that key.
 */
public class SyncHandler implements Handler {

	static final int PAGE = 20;

	@Override
	public Reply handle(Request request, Store store) {
		long parentId = request.longParam("nextLevelParentId", -1);
		JSONObject parent = store.item(parentId);
		JSONArray answer = new JSONArray();
		if (parent == null)
			return Reply.ok(answer);
		String key = request.headers.get("Aysecret") == null ? null : request.headers.get("Aysecret").get(0);
		List<JSONObject> children = ofApp(store.children(parentId), key);
		String offsetId = request.param("offsetId", null);
		if (offsetId != null) {
			int start = 0;
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i).getString("itemId").equals(offsetId))
					start = i + 1;
			}
			answer.addAll(children.subList(Math.min(start, children.size()), Math.min(start + PAGE, children.size())));
			return Reply.ok(answer);
		}
		long modifyTime = request.longParam("modifyTime", 0);
		long changed = parent.getLongValue("childChangedDate");
		for (JSONObject child : children)
			changed = child.containsKey("appKey") ? Math.max(changed, child.getLongValue("time")) : changed;
		if (changed <= modifyTime)
			return Reply.ok(answer);
		parent = parent.clone();
		parent.put("childChangedDate", String.valueOf(changed));
		if (!request.boolParam("dumpAll", true) && children.size() > PAGE)
			children = children.subList(0, PAGE);
		answer.add(parent);
		answer.addAll(children);
		int deepness = Math.max((int) request.longParam("deepness", 0), parent.getIntValue("deepness"));
		addLevels(store, children, deepness - 1, answer, key);
		return Reply.ok(answer);
	}

	private static List<JSONObject> ofApp(List<JSONObject> items, String key) {
		List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (!item.containsKey("appKey") || item.getString("appKey").equals(key))
				list.add(item);
		}
		return list;
	}

	private void addLevels(Store store, List<JSONObject> level, int levels, JSONArray answer, String key) {
		if (levels <= 0)
			return;
		for (JSONObject item : level) {
			List<JSONObject> children = ofApp(store.children(item.getLongValue("itemId")), key);
			answer.addAll(children);
			addLevels(store, children, levels - 1, answer, key);
		}
	}
}
