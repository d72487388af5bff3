/*
 * Loads a paged list of orders from one of two endpoints and shows it through a
 * SuyunOrderListAdapter, building on the list behaviour of ListViewModule. setAndStart creates the
 * adapter and fetches at once if the user is logged in; loginSuccess fetches again after a login.
 * spotliveOnResume fetches only while hasSyncOrder is still false, otherwise it just redraws.
 * Every fetch runs through getOrders, which picks the request by isChezhu, sorts the parsed items
 * by creation time and reports to the base class through notifySuccessResult or
 * notifyFailedResult.
 */
package com.dalrator.sdk.ui.module.lvkuang.order;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONObject;

public class M_LvkuangOrders extends ListViewModule<OrderResponseItem> {
	SuyunOrderListAdapter listAdapter;
	/**
	 * Set in getOrders before the request completes, so even a failed fetch stops later resumes
	 * from fetching again.
	 */
	private boolean hasSyncOrder = false;

	public M_LvkuangOrders(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction m) {
		syncDate(false);
		super.setAndStart(m);
		// Built after super.setAndStart and wraps the base class's showList, so the adapter must
		// not be created earlier.
		listAdapter = new SuyunOrderListAdapter(showList);
		setListAdapter(listAdapter);
		if (DalratorLoginAdapter.hasLogin()) {
			getData(false, null);
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
			// A resume only fetches if no fetch has run yet, for example when start happened while
			// logged out; later resumes just refresh the rows already held.
			if (!hasSyncOrder) {
				getData(false, null);
			} else {
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}

		} else {
			showLoginUi();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getData(false, null);
	}

	@Override
	protected void filterShowList() {
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void getData(boolean showDialog, final PullToRefreshLayout layout) {
		getOrders(showDialog, layout);
	}

	private boolean isChezhu() {
		return CurrentApp.cAisLvkuangcz() || CurrentApp.cAIsShunfengche_chezhu();
	}

	private void getOrders(boolean showDialog, final PullToRefreshLayout pullToRefreshLayout) {
		hasSyncOrder = true;
		if (isChezhu()) {
			Task_Body_JsonEntity driverTask = new Task_Body_JsonEntity(context);
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("page", getCurrentPage());
				jsonBody.put("operation", "tasks");
				jsonBody.put("isDriver", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			driverTask.setRequestUrl(AppConfig.URL_DRIVER_TASKS, jsonBody);
			driverTask.hideDialog(showDialog);
			driverTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					// This branch parses with getOldResponseOrders, while the other branch uses
					// getResponseOrders.
					List<OrderResponseItem> orders = OrderResponseItem.getOldResponseOrders(result);
					orders = OrderResponseItem.insertOrderByCreatTime(orders, true);
					notifySuccessResult(orders, pullToRefreshLayout);
				}

				@Override
				public void onFailed(String errorInfo) {
					notifyFailedResult(pullToRefreshLayout);
				}

			});
			driverTask.execute();
		} else {
			Task_Body_JsonEntity orderTask = new Task_Body_JsonEntity(context);
			orderTask.setRequestUrl(AppConfig.orderListUrl, TaskJsonBody.makeNewOrderJson(true, getCurrentPage(), 0, "1434758400"));
			orderTask.hideDialog(showDialog);
			orderTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					// Clears the shared static flag on SuyunOrderListModule whenever this list
					// loads successfully.
					SuyunOrderListModule.Just_submit_an_order = false;
					List<OrderResponseItem> orders = OrderResponseItem.getResponseOrders(result);
					orders = OrderResponseItem.insertOrderByCreatTime(orders, true);
					notifySuccessResult(orders, pullToRefreshLayout);
				}

				@Override
				public void onFailed(String errorInfo) {
					notifyFailedResult(pullToRefreshLayout);
				}

			});
			// This branch runs through executeFirst with the module's taskTag, while the other
			// branch calls plain execute.
			orderTask.executeFirst(taskTag);
		}
	}

}
