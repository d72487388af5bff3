package com.dalrator.sdk.beans.merchants;

import android.content.Context;

import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of the favourite products ("1,2,3", "" for none) on the phone and in the user's
 * product-favourite collection on the server.
 */
public class FavoriteProductTool {
	private static final String KEY_FAVORITE_PRODUCT_IDS = "favorite_product_ids";

	public static void saveFavoriteProductIds2Local(Context context, String ids) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(KEY_FAVORITE_PRODUCT_IDS, ids);
	}

	public static String getFavoriteProductIdsFromLocal(Context context) {
		PreferenceUtil.init(context);
		return PreferenceUtil.getString(KEY_FAVORITE_PRODUCT_IDS, "");
	}

	/**
	 * Writes the ids kept on the phone into the server's collection.
	 */
	public static void postIds2Service(Context context) {
		List<ShunfengcheCollection> collections = new ArrayList<ShunfengcheCollection>();
		collections.add(ShunfengcheCollection.getLazyBossProductFavoriteCollection(
				getFavoriteProductIdsFromLocal(context), "write"));
		CollectionOperator operator = new CollectionOperator(context);
		operator.hideDialog(true);
		operator.sendRequest(ShunfengcheCollection.getEntity(collections), "write", null);
	}

	/**
	 * Reads the server's collection and keeps its product ids on the phone. Logged out, nothing
	 * is asked.
	 */
	public static void getFavoriteProductIdsFromService(final Context context) {
		CollectionOperator operator = new CollectionOperator(context);
		operator.hideDialog(true);
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {
			@Override
			public void onSuccess(String result) {
				for (ShunfengcheCollection collection : ShunfengcheCollection.getShunfengcheCollections(result)) {
					if (collection.isLazyBossProductFavoriteCollection()) {
						saveFavoriteProductIds2Local(context, collection.getValue());
						break;
					}
				}
			}

			@Override
			public void onFailed(String result) {
			}
		});
	}
}
