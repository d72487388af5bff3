/*
 * Shows one category of a booth's products as a pull-to-refresh list, with the category picked by
 * an integer tag that must be set before the view is built. A first load chains three requests:
 * the booth list, that booth's categories (kept in cates), then the products of the category whose
 * name equals cateKeyWord. Later loads go straight to the product request and reuse cates and
 * categoryIds. Deleting asks for confirmation, posts the product with the booth, removes the row
 * locally on success and schedules a reload without a listener.
 */
package com.dalrator.sdk.ui.module.jixie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.jixie.adapter.JXBaseProductAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXChushouAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXChuzuAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiushouAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiuzhiAdapter;
import com.dalrator.sdk.ui.module.jixie.adapter.JXQiuzuAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXListFragment extends BaseListFragment<MerchantsProduct> {

	public static final int tag_qiuzu = 1;
	public static final int tag_chuzu = 2;
	public static final int tag_qiushou = 3;
	public static final int tag_chushou = 4;
	public static final int tag_qiuzhi = 5;

	/**
	 * With -1, onCreateView sets no adapter and cateKeyWord stays null, so no category name
	 * matches, categoryIds stays null and every product load is reported as failed.
	 */
	private int tag_current = -1;

	private List<MerchantsCategory> cates;
	private Merchants booth;
	private String categoryIds;
	private String cateKeyWord;

	/**
	 * Must be called before onCreateView, which reads the tag to pick the adapter and the category
	 * name.
	 */
	public void setTag(int tag_type) {
		tag_current = tag_type;
	}

	/**
	 * Reloads only when some shown product has beEditByManager set. The delay is 5 seconds minus the
	 * elapsed seconds, in ms, or 0 once that reaches 5; for example, elapsed 3 gives 2000. The reload is
	 * sent without a response listener, so its result never reaches showList.
	 */
	public void notifyFragment() {
		// Does nothing before onCreateView has set a list adapter.
		if (listViewAdapter == null) {
			return;
		}
		listViewAdapter.notifyDataSetChanged();
		if (getCountBeEdit(showList) > 0) {
			// modifySuccessTime is compared with whole seconds, so it must hold a time in seconds.
			long time_space = System.currentTimeMillis() / 1000
					- LazyBossReleaseProductModule.modifySuccessTime;
			long timeDelay;
			if (time_space >= 5) {
				timeDelay = 0;
			} else {
				timeDelay = (5 - time_space) * 1000;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getProducts(true, null, false);
				}
			}, timeDelay);
		}
	}

	/**
	 * Counts products flagged beEditByManager; notifyFragment only checks whether the count is
	 * above zero.
	 */
	private int getCountBeEdit(List<MerchantsProduct> list) {
		int count = 0;
		for (MerchantsProduct merchantsProduct : list) {
			if (merchantsProduct.beEditByManager) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void filterShowList() {

	}

	/**
	 * The first load needs the booth and its categories before products can be requested, so it
	 * starts the full chain.
	 */
	@Override
	public void firstGetData(boolean hideDialog,
			PullToRefreshLayout pushFreshLayout_view) {
		getBooth(hideDialog, pushFreshLayout_view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every tag enables edit and delete in its adapter. cateKeyWord must equal a server
		// category name exactly, because resetCategoryIds matches on equals.
		JXBaseProductAdapter adapter = null;
		switch (tag_current) {
		case tag_qiuzu:
			adapter = new JXQiuzuAdapter(showList);
			adapter.setShowEditView(true);
			adapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "求租";
			setListAdapter(adapter);
			break;
		case tag_chuzu:
			adapter = new JXChuzuAdapter(showList);
			adapter.setShowEditView(true);
			adapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "出租";
			setListAdapter(adapter);
			break;
		case tag_qiushou:
			adapter = new JXQiushouAdapter(showList);
			adapter.setShowEditView(true);
			adapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "求售";
			setListAdapter(adapter);
			break;
		case tag_chushou:
			adapter = new JXChushouAdapter(showList);
			adapter.setShowEditView(true);
			adapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "出售";
			setListAdapter(adapter);
			break;
		case tag_qiuzhi:
			adapter = new JXQiuzhiAdapter(showList);
			adapter.setShowEditView(true);
			adapter.setDeleteProductListener(deleteProductListener);
			cateKeyWord = "求职";
			setListAdapter(adapter);
			break;
		}

		// Called after setListAdapter so the base view is built with this adapter already set.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void getData(boolean hideDialog,
			PullToRefreshLayout pushFreshLayout_view) {
		// Refreshes skip the booth and category requests and rely on cates and categoryIds from
		// the first load.
		getProducts(hideDialog, pushFreshLayout_view, true);
	}

	private void getBooth(final boolean hideDialog,
			final PullToRefreshLayout pushFreshLayout_view) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		task.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// A null or empty booth list counts as a failure. Otherwise only the first booth
				// is used, and it is kept for deleteProduct.
				List<Merchants> merchants = Merchants.getBoothList(response);
				if (merchants == null || merchants.size() <= 0) {
					notifyFailedResult(pushFreshLayout_view);
				} else {
					booth = merchants.get(0);
					getBoothCatesProducts(booth.getId(), hideDialog,
							pushFreshLayout_view);
				}
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult(pushFreshLayout_view);
			}
		});
		task.execute();
	}

	protected void getBoothCatesProducts(String id_boothId,
			final boolean hideDialog,
			final PullToRefreshLayout pushFreshLayout_view) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		JSONObject jsonObject = null;
		// For booth id 12 this builds "boothIds=[12]".
		String boothIds = "boothIds=[" + id_boothId + "]";
		jsonObject = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(
				boothIds, 1);
		task.hideDialog(hideDialog);
		task.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Without option9, cates keeps its earlier value; on a first load it is still
					// null, so getProducts reports failure.
					if (jsonObject.has("option9")) {
						String catesStr = jsonObject.getString("option9");
						cates = MerchantsCategory
								.getMerchantsCategoriesFromJsonArray(catesStr);
					}
					// The product request after the category chain always shows its dialog,
					// whatever the caller asked for.
					getProducts(false, pushFreshLayout_view, true);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyFailedResult(pushFreshLayout_view);
				}
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult(pushFreshLayout_view);
			}
		});
		task.execute();
	}

	/**
	 * When hasResponseListener is false, the request is sent but nothing handles its reply.
	 */
	private void getProducts(boolean hideDialog, final PullToRefreshLayout pushFreshLayout_view, final boolean hasResponseListener) {
		resetCategoryIds();
		// Null means no category ever matched cateKeyWord, so the load fails without a request.
		if (categoryIds == null) {
			notifyFailedResult(pushFreshLayout_view);
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		JSONObject jsonObject = null;
		String categoryIds_key = "categoryIds=" + categoryIds;
		jsonObject = TaskJsonBody.json_GetProductWithCategoryIds(categoryIds_key, null, getCurrentPage());
		task.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
		task.hideDialog(hideDialog);
		if (hasResponseListener) {
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String response) {
					List<MerchantsProduct> merchantsProducts = new ArrayList<MerchantsProduct>();
					try {
						// A non-JSON reply, a missing "options" key or a parse error all reach
						// notifySuccessResult with an empty list, not the failure path.
						if (MousekeTools.isJsonString(response)) {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("options")) {
								String merchantsProductsStr = jsonObject.getString("options");
								merchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(merchantsProductsStr);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifySuccessResult(merchantsProducts, pushFreshLayout_view);
				}

				@Override
				public void onFailed(String error) {
					notifyFailedResult(pushFreshLayout_view);
				}
			});
		}
		task.execute();
	}

	/**
	 * Takes the first category whose name equals cateKeyWord, so category id 7 gives "[7]" and the
	 * request key "categoryIds=[7]". An empty cates list or no match keeps the earlier
	 * categoryIds.
	 */
	private void resetCategoryIds() {
		if (cates == null || cates.size() == 0) {
			return;
		}
		MerchantsCategory mCate = null;
		for (MerchantsCategory cate : cates) {
			if (cate.getName().equals(cateKeyWord)) {
				mCate = cate;
				break;
			}
		}
		StringBuffer cateIds = new StringBuffer();
		if (mCate != null) {
			categoryIds = cateIds.append("[" + mCate.getId() + "]").toString();
		}
	}

	/**
	 * The delete uses the booth held when the dialog is confirmed, not when it was opened.
	 */
	JXBaseProductAdapter.DeleteProductListener deleteProductListener = new JXBaseProductAdapter.DeleteProductListener() {

		@Override
		public void delete(final MerchantsProduct product) {
			AyDialog.showSimpleMsg(getActivity(), "确定删除吗?",
					new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							deleteProduct(product, booth);
						}
					});
		}
	};

	private void deleteProduct(final MerchantsProduct mProduct, Merchants booth) {
		// If the booth has not loaded yet, the delete is dropped silently, with no toast.
		if (mProduct == null || booth == null) {
			return;
		}
		// Posts the map built from the product and booth to the release URL on ThreadEngine, with
		// its dialog shown.
		UploadRunnable uploadRunnable = new UploadRunnable(getActivity(),
				AppConfig.releaseProductUrl, null, MerchantsProduct.getMySelfPostMap(
						mProduct, booth));
		uploadRunnable.hideDialog(false);
		uploadRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				if (!AyResponseTool.hasError(response)) {
					// A reload without a listener is scheduled five seconds after a successful
					// delete.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getProducts(true, null, false);
						}
					}, 5000);
					// Removes only the first row with the same id; the break stops the for-each
					// right after remove, which would otherwise throw
					// ConcurrentModificationException.
					for (MerchantsProduct product : showList) {
						if (product.getId() == mProduct.getId()) {
							showList.remove(product);
							break;
						}
					}
					notifyAdapter();
					checkForums();
					MousekeTools
							.showToast("删除成功", getActivity());
				} else {
					MousekeTools
							.showToast("删除失败", getActivity());
				}
			}

			@Override
			public void onFailed(String error) {
				MousekeTools
						.showToast("删除失败", getActivity());

			}
		});
		ThreadEngine.getTe().postRunnable(uploadRunnable);
	}
}
