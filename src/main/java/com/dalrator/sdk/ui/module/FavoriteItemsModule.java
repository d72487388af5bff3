package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSettingDao;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.adapter.ExplorerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab of "my favorites" (DalratorFavorites): the current user's favourite items of one kind, as
 * FavoriteTools keeps them (value "kind;type"). The kind follows the code the tab was opened with:
 * 10010 pictures, 10014 flyers, 10015 shake. A tap opens the item; the list is read again on
 * resume, so an item taken out of the favourites leaves it.
 */
public class FavoriteItemsModule extends SpotliveModule {

	private static final Map<Integer, String> KINDS = new HashMap<Integer, String>();

	static {
		KINDS.put(10010, "picture");
		KINDS.put(10014, "flyer");
		KINDS.put(10015, "yaoyiyao");
	}

	private final String kind;
	private final List<Item> favorites = new ArrayList<Item>();
	private ExplorerAdapter adapter;

	public FavoriteItemsModule(Context context) {
		super(context);
		// Built from the "next_ui" the favourites screen wrote for this tab.
		kind = KINDS.get(SpotLiveEngine.userInfo.getInt("type", 0));
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// The favourites screen above the tabs has the title.
		hideTitle();
		ListView listView = new ListView(context);
		adapter = new ExplorerAdapter(context);
		adapter.setItems(favorites);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble())
					favorites.get(position).displayNextModule(context);
			}
		});
		currentLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		showFavorites();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (adapter != null)
			showFavorites();
	}

	private void showFavorites() {
		favorites.clear();
		List<VarSetting> settings = SpotLiveEngine.varSettingDao.queryBuilder()
				.where(VarSettingDao.Properties.Value.like(kind + ";%")).list();
		for (VarSetting setting : settings) {
			Long itemId = Long.valueOf(setting.getName());
			// Other users and apps keep theirs under the same names: only the current one's count.
			VarSetting mine = FavoriteTools.getFavoriteItemFromItemId(itemId);
			Item item = FavoriteTools.getItemFromItemId(itemId);
			if (mine != null && mine.getId().equals(setting.getId()) && item != null)
				favorites.add(item);
		}
		adapter.notifyDataSetChanged();
		if (favorites.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		}
	}
}
