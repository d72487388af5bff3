/*
 * Adds a favourite toggle for the shown booth on top of the grid product detail module. Favourites
 * are kept as one comma-separated id string. getCollections loads that string from the collection
 * service when the user is logged in. favoriteProduct flips the current booth's membership,
 * redraws the icon through the two abstract view callbacks and writes the full list back. Which
 * icon shows always follows whether tempBooth's id is in the string.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseBoothGridProductFavoriteModule extends BoothDetailsWithGridProductModule {

	/**
	 * Operation name sent with every favourite write; this class never changes it.
	 */
	private String currentOperation = "write";

	private CollectionOperator operator;

	/**
	 * Comma-separated booth ids, e.g. "12,230"; an empty string means no favourites.
	 */
	private String favoriteBoothIds = "";

	private String unselectIcon_white = "R.drawable.favorite_white";

	protected String unselectIcon = "R.drawable.favorite_flyer_icon";

	protected String selectIcon = "R.drawable.favorite_success";

	/**
	 * Becomes true once a collection response has arrived; this class never resets it.
	 */
	protected boolean favoriteRequestComeBack = false;

	private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
	private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>();

	public BaseBoothGridProductFavoriteModule(Context context) {
		super(context);
		operator = new CollectionOperator(context);
		operator.hideDialog(true);
		// Only unselectIcon changes with the theme; selectIcon is the same in every theme.
		if (AppConfig.currentTheme != ThemeColors.DEFAULT_THEME) {// white
			unselectIcon = unselectIcon_white;
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
	}

	protected abstract void favoriteViewSetSuccessView();

	protected abstract void favoriteViewResetView();

	/**
	 * The view and local list change before the request is sent. A failed write puts back the
	 * previous list and icon. tempBooth must be non-null.
	 */
	protected void favoriteProduct() {
		final String previousBoothIds = favoriteBoothIds;
		if (currentHasBeFavorite()) {
			favoriteBoothIds = aftreRemoveCurrentId(tempBooth.getId() + "");
			favoriteViewResetView();
		} else {
			favoriteBoothIds = aftreAddCurrentId(tempBooth.getId() + "");
			favoriteViewSetSuccessView();
		}
		// The request carries the whole updated id list, not only the id that changed.
		ShunfengcheCollection sc = ShunfengcheCollection.getLazyBossBoothFavoriteCollection(favoriteBoothIds, currentOperation);
		requestCollections.clear();
		requestCollections.add(sc);
		String value = ShunfengcheCollection.getEntity(requestCollections);
		if (operator != null) {
			operator.sendRequest(value, currentOperation, new CollectionOperator.CollectionResultListener() {

				@Override
				public void onSuccess(String response) {

				}

				@Override
				public void onFailed(String errMsg) {
					favoriteBoothIds = previousBoothIds;
					if (currentHasBeFavorite()) {
						favoriteViewSetSuccessView();
					} else {
						favoriteViewResetView();
					}
				}
			});
		}
	}

	/**
	 * Compares whole split pieces, so id "23" is not found in "230,12". Returns false for an empty
	 * list or when no booth is loaded.
	 */
	private boolean currentHasBeFavorite() {
		if (favoriteBoothIds.equals("") || tempBooth == null) {
			return false;
		}
		return Arrays.asList(favoriteBoothIds.split(",")).contains(tempBooth.getId() + "");
	}

	/**
	 * List.remove(Object) drops only the first equal entry, so a duplicated id leaves one copy
	 * behind. For example, "12,230" minus "230" gives "12", and removing the only id gives "".
	 */
	private String aftreRemoveCurrentId(String currentId) {
		String[] favoriteIds = favoriteBoothIds.split(",");
		List<String> idList = new ArrayList<String>();
		for (String string : favoriteIds) {
			idList.add(string);
		}
		idList.remove(currentId);
		int len = idList.size();
		if (len == 0) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				stringBuffer.append(idList.get(i));
			} else {
				stringBuffer.append("," + idList.get(i));
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Appends without checking for duplicates; favoriteProduct only adds when the id is not
	 * already present. For example, "" plus "230" gives "230", and "12" plus "230" gives "12,230".
	 */
	private String aftreAddCurrentId(String currentId) {
		List<String> idList = new ArrayList<String>();
		if (favoriteBoothIds.equals("")) {
			idList.add(currentId);
		} else {
			String[] favoriteIds = favoriteBoothIds.split(",");
			for (String string : favoriteIds) {
				idList.add(string);
			}
			idList.add(currentId);
		}
		int len = idList.size();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				stringBuffer.append(idList.get(i));
			} else {
				stringBuffer.append("," + idList.get(i));
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Does nothing unless the user is logged in. On success it takes the value of the first booth
	 * favourite collection and redraws the icon from it. An empty response keeps the current list
	 * and icon, and failures are ignored.
	 */
	protected void getCollections() {
		if (operator != null && DalratorLoginAdapter.hasLogin()) {
			operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

				@Override
				public void onSuccess(String response) {
					favoriteRequestComeBack = true;
					responseCollections.clear();
					responseCollections = ShunfengcheCollection.getShunfengcheCollections(response);
					if (responseCollections.size() == 0) {
						return;
					}
					for (ShunfengcheCollection sfc : responseCollections) {
						if (sfc.isLazyBossBoothFavoriteCollection()) {
							favoriteBoothIds = sfc.getValue();
							break;
						}
					}
					if (currentHasBeFavorite()) {
						favoriteViewSetSuccessView();
					} else {
						favoriteViewResetView();
					}
				}

				@Override
				public void onFailed(String errMsg) {
				}
			});
		}
	}
}
