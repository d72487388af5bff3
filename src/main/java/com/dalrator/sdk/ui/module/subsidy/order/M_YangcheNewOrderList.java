/*
 * Drives a pull-to-refresh order list: setAndStart wires an adapter over showList and asks for
 * data, getOrders posts a JSON request to the order list URL, and the outcome flows through
 * notifySuccessResult or notifyFailedResult into afterOperationList. The inherited currentState
 * picks replace (1) or append (2), and nextPage tracks the page to load next.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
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

/**
 * Order list for this module: each page is fetched from orderListUrl and merged into
 * allList/showList according to currentState (1 = refresh, 2 = load more).
 */
public class M_YangcheNewOrderList extends ListViewModule<OrderResponseItem> {

    public M_YangcheNewOrderList(Context context) {
	super(context);
    }

    /**
     * The adapter wraps showList itself and is set after super.setAndStart; the first fetch passes
     * a null layout, so afterOperationList finishes no indicator for it.
     */
    public void setAndStart(AyTransaction tran) {
	syncDate(false);
	super.setAndStart(tran);
	setListAdapter(new SuyunOrderListAdapter(showList));
	getData(false, null);
    }

    @Override
    public void getData(boolean mustDo, final PullToRefreshLayout pullToRefreshLayout) {
	getOrders(mustDo, pullToRefreshLayout);
    }

    @Override
    protected void filterShowList() {
	;
    }

    private void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
	Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
	task.setRequestUrl(AppConfig.orderListUrl, TaskJsonBody.makeNewOrderJson(true, getCurrentPage(), 1, "1434758400"));
	task.hideDialog(hideDialog);
	task.setResponseListener(new BaseTask.ResponseListener() {
	    public void onSuccess(String content) {
		// Success resets the static flag in SuyunOrderListModule before the page is parsed.
		SuyunOrderListModule.Just_submit_an_order = false;
		List<OrderResponseItem> responseOrders = OrderResponseItem.getResponseOrders(content);
		notifySuccessResult(responseOrders, pullToRefreshLayout);
	    }

	    @Override
	    public void onFailed(String message) {
		notifyFailedResult(pullToRefreshLayout);
	    }
	});
	task.executeFirst(taskTag);
    }

    @Override
    public View initCustomHeadView() {
	return null;
    }

    @Override
    protected void notifySuccessResult(List<OrderResponseItem> list, final PullToRefreshLayout pullToRefreshLayout) {
	// An empty page marks the end of the list for the refresh layout.
	refreshLayout.isTheEnd = list.size() == 0 ? true : false;
	switch (currentState) {
	// Refresh replaces both lists with this page; with firstPage 1, nextPage becomes 2.
	case 1:
	    allList.clear();
	    showList.clear();
	    for (OrderResponseItem category : list) {
		showList.add(category);
		allList.add(category);
	    }
	    nextPage = firstPage + 1;
	    break;

	case 2:
	    // Load more drops the page while nextPage equals firstPage; otherwise items join allList,
	    // and only a non-empty page advances nextPage (2 to 3) and recopies allList into showList.
	    if (nextPage == firstPage) {
	    } else {
		for (OrderResponseItem category : list) {
		    allList.add(category);
		}
		if (list.size() > 0) {
		    nextPage++;
		    showList.clear();
		    for (OrderResponseItem category : allList) {
			showList.add(category);
		    }
		}
	    }
	    break;
	}
	filterShowList();
	notifyAdapter();
	afterOperationList(pullToRefreshLayout);
    }

    @Override
    protected void notifyFailedResult(PullToRefreshLayout pullToRefreshLayout) {
	// The lists stay unchanged on failure, but the adapter is notified and the indicator is still
	// stopped.
	notifyAdapter();
	afterOperationList(pullToRefreshLayout);
    }

    @Override
    protected void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
	checkForums();
	// A null layout skips this; otherwise the indicator matching currentState is finished, refresh
	// for 1 and load-more for 2.
	if (pullToRefreshLayout != null)
	    switch (currentState) {
	    case 1:
		pullToRefreshLayout.refreshFinish(0);
		break;
	    case 2:
		pullToRefreshLayout.loadmoreFinish(0);
		break;
	    }
    }

}
