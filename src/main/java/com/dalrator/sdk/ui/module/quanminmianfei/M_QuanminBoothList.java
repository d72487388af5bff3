/*
 * Paged, pull-to-refresh list of merchants built on ListViewModule. setAndStart binds a
 * QuanminBoothAdapter to the base class's showList and loads the first page. Every load then goes
 * from getData to getBooths, which picks one of two request types. The parsed merchants, or the
 * failure, go back to the base class through notifySuccessResult or notifyFailedResult.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONObject;

/**
 * 商家列表
 * 
 */

public class M_QuanminBoothList extends ListViewModule<Merchants> {

	public M_QuanminBoothList(Context c) {
		super(c);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);

		// The adapter is given the base class's showList, so it renders whatever that list holds.
		QuanminBoothAdapter adapter = new QuanminBoothAdapter(showList);
		setListAdapter(adapter);

		// The first load shows the dialog (hideDialog false) and has no refresh layout to finish.
		getData(false, null);
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getBooths(hideDialog, pullToRefreshLayout);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	/**
	 * Left empty, so no extra filtering is applied to the shown list here.
	 */
	@Override
	protected void filterShowList() {
	}

	private void getBooths(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		String filter = getFilter(true);
		// With the distance-and-keyword flag, the request carries distance, the filter text and
		// the current page. Otherwise MerchantsTask is built from the transaction id, the literal
		// 4, the filter and the page. The branches parse replies differently, with getMerchants
		// versus getMerchantsInOptions.
		if (searchByFilterAndDistance) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject object = TaskJsonBody.json_GetBoothByDisAndKeywords(distance, filter,
					getCurrentPage());
			task.setRequestUrl(AppConfig.merchantsApiUrl, object);
			task.hideDialog(hideDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					List<Merchants> list = Merchants.getMerchants(result);
					notifySuccessResult(list, pullToRefreshLayout);
				}

				@Override
				public void onFailed(String result) {
					notifyFailedResult(pullToRefreshLayout);
				}
			});
			// Both branches start through executeFirst with taskTag; the second also tags the task
			// itself first.
			task.executeFirst(taskTag);
		} else {
			MerchantsTask task = new MerchantsTask("" + transaction.getTransactionId(),
					4, filter, getCurrentPage(), context);
			task.setTag(taskTag);
			task.hideDialog(hideDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					List<Merchants> list = Merchants.getMerchantsInOptions(result, false);
					notifySuccessResult(list, pullToRefreshLayout);
				}

				@Override
				public void onFailed(String result) {
					notifyFailedResult(pullToRefreshLayout);
				}
			});
			task.executeFirst(taskTag);
		}
	}

}
