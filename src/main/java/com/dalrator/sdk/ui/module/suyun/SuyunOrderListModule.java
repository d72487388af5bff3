/*
 * Pages the signed-in user's orders from the order list endpoint into the pull-to-refresh list of
 * ListViewModule. setAndStart wires the adapter and the row click, then either shows the login
 * screen or fetches the first page; loginSuccess and a resume with the flag raised fetch again as
 * a refresh. A successful reply is parsed into OrderResponseItem entries, sorted by creation time
 * and handed to notifySuccessResult; a failure goes to notifyFailedResult.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.sape.SapeOrderDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

/**
 * The user's orders, newest first. Just_submit_an_order is raised wherever an order has just been
 * placed (or a user logged in); every order list fetches again on resume while it is up and
 * clears it once its list has loaded. The SAPE booth app lists the orders it sells; a row of the
 * SAPE or Ruide apps opens its details.
 */
public class SuyunOrderListModule extends ListViewModule<OrderResponseItem> {

	/**
	 * Static, so it is shared by every instance and outlives this screen.
	 */
	public static boolean Just_submit_an_order = false;

	private SuyunOrderListAdapter listAdapter;

	public SuyunOrderListModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// The adapter wraps showList itself, so later changes to that list reach the rows.
		listAdapter = new SuyunOrderListAdapter(showList);
		setListAdapter(listAdapter);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the list's header views, which are subtracted to index
				// showList.
				OrderResponseItem order = showList.get(position - pullableListView.getHeaderViewsCount());
				// The booth app marks the order with the booth role, every other app with the
				// buyer role, before it is handed on.
				order.setRole(CurrentApp.currentAppIsSAPE_booth() ? OrderResponseItem.isBooth : OrderResponseItem.isBuyer);
				// In apps other than these, the role is set but no screen opens.
				if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
					SapeOrderDetailsModule.orderClass = order;
					MousekeTools.displayNextUi(10248, context);
				} else if (CurrentApp.cAisRuide()) {
					BaseOrderDetails.orderClass = order;
					MousekeTools.displayNextUi(10244, context);
				}
			}
		});
		// While login is needed no request is sent; the list loads once loginSuccess fetches.
		if (DalratorLoginAdapter.needLogin(transaction, this, true)) {
			showLoginUi();
		} else {
			getData(false, null);
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Login is checked on each resume, so a logout elsewhere brings back the login screen.
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
			if (Just_submit_an_order) {
				// Without the flag, resuming keeps the current rows and sends no request.
				currentState = REFRESH;
				getData(false, null);
			}
		} else {
			showLoginUi();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		currentState = REFRESH;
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
	public void getData(boolean showDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity orderTask = new Task_Body_JsonEntity(context);
		// The first argument is false only in the SAPE booth app; the page comes from
		// getCurrentPage, so refreshes and further pages share this call.
		orderTask.setRequestUrl(AppConfig.orderListUrl, TaskJsonBody.makeNewOrderJson(!CurrentApp.currentAppIsSAPE_booth(), getCurrentPage(), 0, "1434758400"));
		orderTask.hideDialog(showDialog);
		orderTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Cleared only on success, so after a failed fetch the next resume tries again.
				Just_submit_an_order = false;
				List<OrderResponseItem> orders = OrderResponseItem.getResponseOrders(result);
				// Sorted by creation time before the page reaches the base list.
				orders = OrderResponseItem.insertOrderByCreatTime(orders, true);
				notifySuccessResult(orders, pullToRefreshLayout);
			}

			@Override
			public void onFailed(String errorInfo) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		orderTask.executeFirst(taskTag);
	}
}
