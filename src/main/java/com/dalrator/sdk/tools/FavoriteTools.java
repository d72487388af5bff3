package com.dalrator.sdk.tools;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;

import java.util.List;

/**
 * The user's favourite items (flyers, pictures) of the current app, kept in the settings table
 * under a domain per app and user: the item id as name, "kind;type" as value.
 */
public class FavoriteTools {

	private static String userName = "";
	private static String favoritePath = "";

	public static void initFavoritePath() {
		favoritePath = "favorite_" + SpotLiveEngine.SecretKey + "_" + userName;
	}

	/**
	 * Favourites follow the logged-in user (by phone).
	 */
	public static void setUserName() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		userName = userInfo != null && userInfo.getPhone() != null ? userInfo.getPhone() : "";
		initFavoritePath();
	}

	public static void clearUserName() {
		userName = "";
		initFavoritePath();
	}

	/**
	 * The stored favourite of the item, or null when it is not a favourite.
	 */
	public static VarSetting getFavoriteItemFromItemId(Long itemId) {
		initFavoritePath();
		return MousekeTools.getAppSettingHandler().readSingleSettingWithKey(String.valueOf(itemId), favoritePath);
	}

	public static Item getItemFromItemId(Long itemId) {
		List<Item> items = SpotLiveEngine.itemDao.queryBuilder().where(ItemDao.Properties.ItemId.eq(itemId)).list();
		return items.size() > 0 ? items.get(0) : null;
	}

	public static void sendFavoriteAddRequest(Item item, Context context, int type, FavoriteListener listener,
			String kind) {
		initFavoritePath();
		MousekeTools.getAppSettingHandler().writeSetting(String.valueOf(item.getItemId()), kind + ";" + type,
				favoritePath);
		listener.setFavorite();
		listener.addSuccess();
	}

	public static void sendFavoriteDeleteRequest(VarSetting favorite, Context context, FavoriteListener listener,
			String kind) {
		if (favorite != null)
			SpotLiveEngine.varSettingDao.delete(favorite);
		listener.setFavorite();
		listener.cancelSuccess();
	}
}
