/*
 * Decides which items to show from the logged-in user's membership level. The current item's
 * option7 is read as JSON whose keys are level names and whose values are arrays of item ids, and
 * the array for the user's level goes into selectItemIDs. setAndStart runs the base start and then
 * installs an ExplorerAdapter.
 */
package com.dalrator.sdk.ui.module.dianlan;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.view.adapter.ExplorerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowItemsByLevelModule extends BaseSyncItemListModule {

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setListAdapter(new ExplorerAdapter(context));
	}

	public ShowItemsByLevelModule(Context context) {
		super(context);
	}

	/**
	 * Only the first level name is used; with no logged-in user or an empty level list, getItemIds
	 * is not called.
	 */
	protected void initSelectItems() {
		item = MousekeTools.getItemWithTransaction(transaction);
		if (loginUserInfo != null) {
			List<String> huiyuanLevelName = loginUserInfo.getHuiyuanLevelName();
			if (huiyuanLevelName != null) {
				if (huiyuanLevelName.size() > 0) {
					String level = huiyuanLevelName.get(0);
					getItemIds(item, level);
				}
			} else {// 未注册用户
				getItemIds(item, "newUser");
			}
		}
	}

	/**
	 * For option7 {"gold":[3,7]} and level "gold", selectItemIDs becomes [3, 7]. A missing key or
	 * an empty array leaves selectItemIDs as it was, and a JSON error is printed and otherwise
	 * ignored.
	 */
	private void getItemIds(Item item, String level) {
		AyLog.d("会员级别", level);
		String option7 = item.getOption7();
		if (MousekeTools.isJsonString(option7)) {
			try {
				JSONObject jsonObject = new JSONObject(option7);
				if (jsonObject.has(level)) {
					JSONArray jsonArray = jsonObject.getJSONArray(level);
					int length = jsonArray.length();
					if (length > 0) {
						selectItemIDs = new ArrayList<Long>();
						for (int i = 0; i < length; i++) {
							selectItemIDs.add(jsonArray.getLong(i));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Logs each selected id under the level tag.
		if (selectItemIDs != null) {
			int size = selectItemIDs.size();
			for (int i = 0; i < size; i++) {
				AyLog.d("会员级别", selectItemIDs.get(i) + "\n");
			}
		}
	}
}
