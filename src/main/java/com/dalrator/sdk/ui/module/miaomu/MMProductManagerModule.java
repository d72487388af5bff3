/*
 * Lists the logged-in user's booth products for management, on top of the paged pull-to-refresh
 * ListViewModule. After login the booth is read from a preferences cache: on a hit its categories
 * and products load at once and the booth list is refreshed as well; on a miss the booth list is
 * fetched first and categories follow. Product requests are built from category ids, so
 * getProducts sends nothing until getBoothCatesProducts has stored categories. On resume, products
 * flagged as deleted are dropped from showList and edited ones trigger a delayed reload. Tapping a
 * product passes it to an app-specific editor through a static field.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.sape.SapeReleaseProductModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_product;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMProductManagerModule extends
		ListViewModule<MerchantsProduct> {
	private MMMerchantsProductAdapter explorerGoodsAdapter;
	/**
	 * Id of the booth whose categories were last requested.
	 */
	private String tempBoothId;
	/**
	 * Bracketed, comma-separated category ids such as "[3,7]"; null until categories first arrive,
	 * and left unchanged when a later category list is empty.
	 */
	private String categoryIds;
	private List<MerchantsCategory> cates;
	
	/**
	 * Must be non-null before getBoothCatesProducts runs; it is set from the cache or from the
	 * booth-list response.
	 */
	private Merchants currentBooth;

	public MMProductManagerModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		syncDate(false);
		
		super.setAndStart(trans);
		item = MousekeTools.getItemWithTransaction(trans);
		if (item != null) {
			setTitle(item.getTitle());
		}

		initRefreshListViewClick();
		// The adapter is built on the inherited showList, so removals from that list show up after
		// notifyDatas.
		explorerGoodsAdapter = new MMMerchantsProductAdapter(showList);
		setListAdapter(explorerGoodsAdapter);

		// When not logged in nothing is loaded here; loginSuccess starts loading later.
		if (DalratorLoginAdapter.hasLogin()) {
			afterLogin();
		}
	}

	@Override
	protected void filterShowList() {
		// No filtering: every product of the booth is shown
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
			
			int countBeEdit = getCountBeEdit(showList);
			
			// modifySuccessTime is multiplied by 1000 to compare with the millisecond clock, so it
			// holds seconds; the reload waits until 5 seconds have passed since that time.
			if (countBeEdit > 0) {
				// Reload the edited products after a delay
				long deltaTime = System.currentTimeMillis() - LazyBossReleaseProductModule.modifySuccessTime * 1000;
				// Clamped to 0 once deltaTime reaches 5000. For example, deltaTime 3000 gives 2000,
				// which postDelayed takes as milliseconds.
				long delay = (deltaTime >= 5000) ? 0 : 5000 - deltaTime;
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// init true makes the request call hideDialog(true); setHandler false
						// means this request gets no response listener.
						getProducts(true, null, false);
					}
				}, delay);
			}
			
			if (explorerGoodsAdapter != null) {
				// Walks backwards so each removal does not shift the indices still to be visited.
				for (int i = showList.size() - 1; i >= 0; i--) {
					if (showList.get(i).delete) {
						showList.remove(i);
					}
				}
				explorerGoodsAdapter.notifyDatas(pullableListView);
			}
			
		} else {
			showLoginUi();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		afterLogin();
	}
	
	private void afterLogin() {
		// A cache hit loads categories now and refreshes the booth list with getCates false; a
		// miss fetches the booth list with getCates true so categories load after it.
		if (getBoothInfoAndInit()) {
			getBoothCatesProducts(false);
			getAllBooth(true, false);
		} else {
			getAllBooth(false, true);
		}
	}

	private boolean getBoothInfoAndInit() {
		currentBooth = getBoothInfo(context);
		return currentBooth != null;
	}
	
	private Merchants getBoothInfo(Context context){
		PreferenceUtil.init(context);
		// This key is shared with saveBoothInfo and clearManageBoothsInfo; the empty default
		// cannot be parsed as an array, the JSONException is caught, and null is returned.
		String json = PreferenceUtil.getString("manager_merchants_info_all", "");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(json);
			if(jsonArray.length()>0){
				JSONObject itemObject = jsonArray.getJSONObject(0);
				if (itemObject.has("object")) {
					// The "object" value is a string holding JSON, so it is parsed a second time.
					JSONObject object = new JSONObject(itemObject.getString("object"));
					return Merchants.getMerchants(object );
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 清除保存的booth信息
	 * */
	public static void clearManageBoothsInfo(Context context) {
		PreferenceUtil.init(context);
		// An empty value makes getBoothInfo return null, so the next afterLogin fetches the booth
		// list first.
		PreferenceUtil.commitString("manager_merchants_info_all", "");
	}
	
	private void saveBoothInfo(Context context, String json){
		// An error response is not stored, so the previous cached value stays.
		if (AyResponseTool.hasError(json))
			return;
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("manager_merchants_info_all", json);
	}
	
	private void getAllBooth(boolean init, final boolean getCates){
		Task_Body_JsonEntity email = new Task_Body_JsonEntity(context);
		email.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		// Passing init true to hideDialog is what the cache-hit path uses for this refresh.
		email.hideDialog(init);
		email.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// The raw response is cached before it is parsed; an error reply is not stored.
				saveBoothInfo(context, result);
				try {
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray.length() > 0) {
						// optJSONObject gives null rather than throwing when the first element is
						// not an object; that case ends in notifyFailedResult.
						JSONObject itemObject = jsonArray.optJSONObject(0);
						if (itemObject != null && itemObject.has("object")) {
							JSONObject object = new JSONObject(
									itemObject.getString("object"));
							currentBooth = Merchants.getMerchants(object);
							if (getCates) {
								getBoothCatesProducts(false);
							} else {
								notifyFailedResult(null);
							}
						} else {
							notifyFailedResult(null);
						}
					} else {
						notifyFailedResult(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					notifyFailedResult(null);
				}
			}
			
			@Override
			public void onFailed(String message) {
				notifyFailedResult(null);
			}
		});
		// Tagged with taskTag, unlike the category request, which calls plain execute.
		email.executeFirst(taskTag);
	}
	
	private int getCountBeEdit(List<MerchantsProduct> products) {
		int count = 0;
		for (MerchantsProduct p : products) {
			if (p.beEditByManager) {
				count++;
			}
		}
		return count;
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	private void initRefreshListViewClick() {
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// The list position counts header rows, so they are subtracted to index into
				// showList.
				index = index - pullableListView.getHeaderViewsCount();
				try {
					// The editor is chosen by which app is running; each branch stores the product
					// in that editor's static field before navigating.
					if (CurrentApp.currentAppIsMiaomu()) {
						MMReleaseGoodsModule.currentEditProduct = showList
								.get(index);
						displayNextLevel(null, null, "10093", "",
								null);
					} else if (CurrentApp
							.currentAppIsChuchengzhuangyuan_booth() || CurrentApp
									.currentAppIsLoveTheCity_Booth()) {
						ChuchengReleaseProductModule.editProduct = showList.get(index);
						displayNextLevel(null, null, "10127", "", null);
					} else if (CurrentApp.currentAppIsSAPE_booth()) {
						SapeReleaseProductModule.editProduct = showList
								.get(index);
						displayNextLevel(null, null, "10130", "", null);
					} else if (CurrentApp.cAisZhaohuoer_booth()) {
						M_Zhaohuoer_Release_product.editProduct = showList
								.get(index);
						JSONObject json = new JSONObject();
						json.put(M_Zhaohuoer_Release_product.operationTag,
								2);
						MousekeTools.displayNextUi(10139, context, json);
					} else {
						// Apps without a matching editor only open the product details by id.
						MerchantsProduct.showProductDetailsById(context, showList
								.get(index).getId() + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void getData(boolean init, final PullToRefreshLayout layout) {
		// Pull-to-refresh and paging requests go through getProducts with a listener, so results
		// reach notifySuccessResult.
		getProducts(init, layout, true);
	}
	
	protected void getBoothCatesProducts(boolean init) {
		tempBoothId = currentBooth.getId();
		// get categories
		Task_Body_JsonEntity email = new Task_Body_JsonEntity(context);
		// Requests categories for this single booth, using a filter string such as
		// "boothIds=[12]".
		JSONObject object = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(
				"boothIds=[" + tempBoothId + "]", 1);
		email.hideDialog(init);
		email.setRequestUrl(AppConfig.merchantsApiUrl, object);
		email.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Without "option9" the cached categories are kept, and products are still
					// requested with them.
					if (json.has("option9")) {
						String option9 = json.getString("option9");
						cates = MerchantsCategory
								.getMerchantsCategoriesFromJsonArray(option9);
					}
					getProducts(false, null, true);

				} catch (JSONException e) {
					e.printStackTrace();
					notifyFailedResult(null);
				}
			}

			@Override
			public void onFailed(String message) {
				notifyFailedResult(null);
			}
		});
		email.execute();
	}

	/**
	 * Builds categoryIds from the category ids; ids "3" and "7" give "[3,7]", a single id "5"
	 * gives "[5]".
	 */
	private void resetCategoryIds() {
		if (cates == null) {
			return;
		}

		int size = cates.size();
		if (size == 0) {
			return;
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			String value = cates.get(i).getId();
			if (i == 0) {
				buffer.append("[");
				buffer.append(value);
			} else {
				buffer.append(",");
				buffer.append(value);
			}
			if (i == size - 1) {
				buffer.append("]");
			}
		}
		categoryIds = buffer.toString();
	}

	private void getProducts(boolean init,
			final PullToRefreshLayout layout, final boolean setHandler) {
		resetCategoryIds();
		// No categories have been loaded yet, so there is nothing to query.
		if (categoryIds == null) {
			return;
		}
		Task_Body_JsonEntity email = new Task_Body_JsonEntity(context);
		// The inherited current page selects which page of products is requested.
		JSONObject param = TaskJsonBody.json_GetProductWithCategoryIds(
				"categoryIds=" + categoryIds, null, getCurrentPage());
		try {
			// forceUpdate set to 1 is added to every product request.
			param.put("forceUpdate", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		email.setRequestUrl(AppConfig.merchantsApiUrl, param);
		email.hideDialog(init);
		if (setHandler) {
			email.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					List<MerchantsProduct> list = getProductList(result);
					notifySuccessResult(list, layout);
				}

				@Override
				public void onFailed(String message) {
					notifyFailedResult(layout);
				}
			});
		}
		email.executeFirst(taskTag);
	}
	
	/**
	 * Returns an empty list rather than null when the JSON fails to parse or has no "options";
	 * null entries are skipped.
	 */
	private List<MerchantsProduct> getProductList(String result) {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("options")) {
				List<MerchantsProduct> tempList = MerchantsProduct
						.getMerchantsProductsFromStr(json.getString("options"));
				for (MerchantsProduct mp : tempList) {
					if (mp != null) {
						int spotLayout = mp.getSpotLayout();
						if (CurrentApp.currentAppIsSAPE_booth()
								&& (spotLayout == 74)) {
							// SAPE booths do not list layout 74 items
							continue;
						}
						list.add(mp);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
