/*
 * Fetches merchant products for a paged list and for a map. For the list, getProducts or
 * getSearchProducts sends a MerchantsTask built from the transaction id, 7, a keyword string and a
 * page number. The results land in showProducts and allProducts, after which notifyAdapter and
 * checkForums run. The map keeps its own page counter, mapShowPage, and reports only through
 * ShowOnMapDataListener. Its requests use the tag taskTag+"map", so each new map page request
 * drops the one still pending. setAndStart must run first, because every request reads
 * transaction.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductSearchModule extends SpotliveModule {

	public BaseProductSearchModule(Context context) {
		super(context);
	}

	/**
	 * Selects the page number in getCurrentPage and the branch in notifySuccessResult, so callers
	 * set it before getProducts.
	 */
	public int currentState = REFRESH;
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int firstPage = 1;
	/**
	 * Page the next list load more asks for. A refresh sets it to 2 (firstPage + 1), and each
	 * non-empty load-more page adds one.
	 */
	public int currentPage = firstPage;
	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();

	/**
	 * Page shown on the map, starting at 1. The paging callback changes it only when the requested
	 * page returns products; theCurrentPage sets it before the request.
	 */
	private int mapShowPage = currentPage;

	public boolean hasPreviousPage() {
		// Becomes true once the map has moved past page 1.
		return mapShowPage != 1;
	}

	public void theCurrentPage(ShowOnMapDataListener showOnMapDataListener) {
		// Brings the map to the list's page before the request, so mapShowPage changes even if
		// nothing comes back.
		mapShowPage = currentPage;
		getProducts(mapShowPage, showOnMapDataListener);
	}

	public void thePreviousPage(ShowOnMapDataListener showOnMapDataListener) {
		// On page 1 nothing is sent. From page 3, page 2 is requested, and mapShowPage becomes 2
		// only if page 2 returns products.
		if (mapShowPage != 1) {
			int userPage = mapShowPage - 1;
			getProducts(userPage, showOnMapDataListener);
		}
	}

	public void theNextPage(ShowOnMapDataListener showOnMapDataListener) {
		// There is no upper bound. An empty next page leaves mapShowPage where it was, and the
		// listener is not called.
		int userPage = mapShowPage + 1;
		getProducts(userPage, showOnMapDataListener);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		this.item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null)
			setTitle(item.getTitle());
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	};

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	public void getProductNearBy(final ShowOnMapDataListener onMapDataListener) {
		String searchTotal = WuliushijieTools.searchTotal;
		// The keyword string depends on which app variant is running; any other app uses
		// searchTotal.
		if (CurrentApp.currentAppIsSanjinxing()){
			searchTotal = WuliushijieTools.searchTotal_sanjinxing_driver;
		}else if (CurrentApp.currentAppIsSanjinxing_Driver()){
			searchTotal = WuliushijieTools.searchTotal_sanjinxing;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// Searches with a radius argument of 50000 around the engine's last known location, which
		// is read once for latitude and once for longitude.
		JSONObject json = TaskJsonBody.json_GetProductsNearBy(searchTotal, 50000, 
				SpotLiveEngine.instance.readLastKnownLocation().getLatitude(),
				SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
		task.setRequestUrl(AppConfig.merchantsApiUrl, json);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				List<MerchantsProduct> getedList = getProductByResult(response);
				// The listener hears only non-empty results, and failures are ignored, so the map
				// keeps whatever it showed before.
				if (onMapDataListener != null && getedList!=null && getedList.size()>0){
					onMapDataListener.onSuccess(getedList);
				}
			}
			@Override
			public void onFailed(String response) {
			}
		});
		task.hideDialog(false);
		// Uses the same tag as the map paging requests, so a later paging call deletes this task
		// if it is still pending.
		task.executeFirst(taskTag+"map");
	}
	
	/**
	 * Collects every entry of the "asset" array for which getMerchantsProduct returns non-null.
	 * Any exception stops the loop and returns the items parsed so far, or an empty list if none
	 * were.
	 */
	private List<MerchantsProduct> getProductByResult(String result){
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("asset")){
				JSONArray assetArray = object.getJSONArray("asset");
				int length = assetArray.length();
				for (int i=0; i<length; i++){
					JSONObject assetJ = assetArray.getJSONObject(i);
					MerchantsProduct pro = MerchantsProduct.getMerchantsProduct(assetJ);
					if (pro != null){
						products.add(pro);
					}
				}
			}
		} catch (Exception e) {
			
		}
		return products;
	}

	private void getProducts(int currentPage, final ShowOnMapDataListener listener) {
		// Drops the pending map task so that only the newest map request can report.
		BaseTask.deleteTaskByTag(taskTag+"map");
		
		String searchTotal = WuliushijieTools.searchTotal;
		if (CurrentApp.currentAppIsSanjinxing()){
			searchTotal = WuliushijieTools.searchTotal_sanjinxing_driver;
		}else if (CurrentApp.currentAppIsSanjinxing_Driver()){
			searchTotal = WuliushijieTools.searchTotal_sanjinxing;
		}
		
		MerchantsTask merchantsTask = new MerchantsTask(
				"" + transaction.getTransactionId(),
				7, searchTotal,
				currentPage, context);
		merchantsTask.hideDialog(true);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.has("options")) {
						List<MerchantsProduct> products = MerchantsProduct
								.getMerchantsProductsFromStr(object
										.getString("options"));
						if (listener != null && products!=null && products.size()>0){
							// The parameter currentPage shadows the field here, so mapShowPage
							// takes the page that was requested, not the list's page.
							mapShowPage = currentPage;
							listener.onSuccess(products);
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailed() {
			}

			@Override
			public void onStart() {
			}
		});
		merchantsTask.executeFirst(taskTag+"map");
	}

	/**
	 * get the request key words!
	 * 
	 * @param wlsjSearch the start and end address and the optional time
	 * @return the key words
	 */
	private String getKeyWords(WLSJ_SearchAddress wlsjSearch) {
		// Builds totalTag + startTag + start + "-" + endTag + end, and adds ";" + time when a time
		// is set. For apps other than the two variants, totalTag stays empty.
		String keyWord = "";
		String totalTag = "";
		if (CurrentApp.currentAppIsSanjinxing_Driver()){
			totalTag = WuliushijieTools.totalTag_sanjinxing;
		}else if (CurrentApp.currentAppIsSanjinxing()){
			totalTag = WuliushijieTools.totalTag_sanjinxing_driver;
		}
		keyWord = totalTag + WuliushijieTools.startTag
				+ wlsjSearch.startAddress + "-" + WuliushijieTools.endTag
				+ wlsjSearch.endAddress;
		if (wlsjSearch.time!=null){
			keyWord = keyWord + ";" + wlsjSearch.time ;
		}
		return keyWord;
	}

	/**
	 * A search replaces showProducts with the results but leaves allProducts and currentPage
	 * untouched.
	 */
	public void getSearchProducts(boolean showDialog, final WLSJ_SearchAddress wlsjSearch) {
		String keywords = getKeyWords(wlsjSearch);
		MerchantsTask merchantsTask = new MerchantsTask(
				"" + transaction.getTransactionId(),
				7, keywords,
				getCurrentPage(), context);
		merchantsTask.hideDialog(showDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String response) {
				notifySearchList(response);
				afterOperationList(null);
			}

			@Override
			public void onFailed() {
				notifyFailedResult();
				afterOperationList(null);
			}

			@Override
			public void onStart() {
			}
		});
		merchantsTask.executeFirst(taskTag);
	}
	
	/**
	 * List request, tagged with taskTag without the "map" suffix.
	 */
	public void  getProducts(boolean showDialog, final PullToRefreshLayout pullToRefreshLayout) {
		String searchTotal = WuliushijieTools.searchTotal;
		if (CurrentApp.currentAppIsSanjinxing()){
			searchTotal = WuliushijieTools.searchTotal_sanjinxing_driver;
		}else if (CurrentApp.currentAppIsSanjinxing_Driver()){
			searchTotal = WuliushijieTools.searchTotal_sanjinxing;
		}
		
		MerchantsTask merchantsTask = new MerchantsTask(
				"" + transaction.getTransactionId(),
				7, searchTotal,
				getCurrentPage(), context);
		merchantsTask.hideDialog(showDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String response) {
				notifySuccessResult(response);
				afterOperationList(pullToRefreshLayout);
			}
			@Override
			public void onFailed() {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
			@Override
			public void onStart() {
			}
		});
		merchantsTask.executeFirst(taskTag);
	}
	
	private void notifySearchList(String response) {
		try {
			JSONObject options = new JSONObject(response);
			// A missing "options" key makes the parser receive an empty string. The field gets a
			// new list object, which is why notifyAdapter must re-read showProducts.
			showProducts = MerchantsProduct.getMerchantsProductsFromStr(options.has("options")
					? options.getString("options") : "");
			checkForums();
			notifyAdapter();
			afterOperationList(null);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// If parsing fails, the previous rows are cleared, so the no-data message shows.
			showProducts.clear();
			checkForums();
			notifyAdapter();
			afterOperationList(null);
		}
	}
	

	private void notifySuccessResult(String response) {
		try {
			JSONObject options = new JSONObject(response);
			List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(
					options.has("options") ? options.getString("options") : "", false);
			switch (currentState) {
			case REFRESH:
				allProducts.clear();
				showProducts.clear();
				for (MerchantsProduct product : products) {
					showProducts.add(product);
					allProducts.add(product);
				}
				this.currentPage = firstPage + 1;
				break;
			case LoadMore:
				for (MerchantsProduct product : products) {
					// Every product of the page is appended to allProducts; currentPage advances
					// and showProducts is rebuilt only when the page was non-empty.
					allProducts.add(product);
				}
				if (products.size() > 0) {
					currentPage++;
					showProducts.clear();
					for (MerchantsProduct pro : allProducts)
						showProducts.add(pro);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// These run even after a parse failure, redrawing the lists as they were.
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * A refresh asks for firstPage (1) and a load more asks for the field currentPage. Any other
	 * state gives 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = this.currentPage;
			break;
		default:
			break;
		}
		return currentPage;
	}

	private void afterOperationList(final PullToRefreshLayout pullToRefreshLayout) {// 刷新之后
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}
	}

	public abstract void notifyAdapter();

	/**
	 * Shows the no-data layout with a fixed message when showProducts is empty, and hides it
	 * otherwise.
	 */
	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("\u672a\u641c\u7d22\u5230\u76f8\u5173\u4fe1\u606f");
		}
	}
	
	/**
	 * Called only with non-empty product lists, by both the nearby search and the map paging
	 * requests.
	 */
	public interface ShowOnMapDataListener{
		public void onSuccess(List<MerchantsProduct> products);
	}

}
