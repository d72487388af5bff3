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
		List<JSONObject> children = store.children(parentId);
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
		if (parent.getLongValue("childChangedDate") <= modifyTime)
			return Reply.ok(answer);
		if (!request.boolParam("dumpAll", true) && children.size() > PAGE)
			children = children.subList(0, PAGE);
		answer.add(parent);
		answer.addAll(children);
		addLevels(store, children, (int) request.longParam("deepness", 0) - 1, answer);
		return Reply.ok(answer);
	}

	private void addLevels(Store store, List<JSONObject> level, int levels, JSONArray answer) {
		if (levels <= 0)
			return;
		for (JSONObject item : level) {
			List<JSONObject> children = store.children(item.getLongValue("itemId"));
			answer.addAll(children);
			addLevels(store, children, levels - 1, answer);
		}
	}
}
