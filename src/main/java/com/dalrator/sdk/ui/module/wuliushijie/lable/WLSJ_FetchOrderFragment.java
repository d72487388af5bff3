/*
 * Shows a paged, pull-to-refresh list of orders and chooses where to load them from by the user's
 * role. getOrders sends either a driver task request through SuyunOperationOrderTask or a user
 * order request through SubsidyGetOrdersTask. Both responses are parsed in notifySuccessResult by
 * OrderResponseItem.getResponseOrders, which replaces or extends the lists depending on the
 * inherited currentState. allResponseItems collects the loaded orders, and showResponseItems is
 * the copy the WuliushijieOrderListAdapter draws. updateUiView also reloads when the static
 * WLSJ_LableOnTitleModule.hasNewOrder flag is set.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrdersTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieOrderListAdapter;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

//wuliushijie_sanjinxing 抢单
public class WLSJ_FetchOrderFragment extends SanjinxingBaseFragment{
    /**
     * Every order received since the last refresh; load-more pages are appended here first.
     */
    private List<OrderResponseItem> allResponseItems;
    /**
     * The list the adapter draws, rebuilt from allResponseItems after each page that has items.
     */
    private List<OrderResponseItem> showResponseItems;
    private WuliushijieOrderListAdapter myOrderAdapter;
    
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        init();
        
        myOrderAdapter = new WuliushijieOrderListAdapter(getActivity());
        myOrderAdapter.setOrders(showResponseItems);
        
        pullableListView.setAdapter(myOrderAdapter);
    }
    
    @Override
    public void updateUiView() {
        super.updateUiView();
        if (myOrderAdapter != null) {
            myOrderAdapter.notifyDataSetChanged();
        }
        // A pending new-order flag starts a reload without a dialog and with no pull layout, so no
        // spinner is finished. The flag is cleared as soon as the request is sent, not when it
        // completes, and the page requested still follows currentState.
        if (WLSJ_LableOnTitleModule.hasNewOrder) {
            getOrders(true, null);
            WLSJ_LableOnTitleModule.hasNewOrder = false;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Redraws the kept orders when the view is rebuilt after onCreate.
        if (myOrderAdapter != null) {
            myOrderAdapter.notifyDataSetChanged();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void init() {
        showResponseItems = new ArrayList<OrderResponseItem>();
        allResponseItems = new ArrayList<OrderResponseItem>();
    }
    
    @Override
    public void sendRefreshRequest(Boolean hideDialog,final PullToRefreshLayout pullToRefreshLayout) {
        getOrders(hideDialog,pullToRefreshLayout);
    }
    
    @Override
    public void sendLoadMoreRequest(Boolean hideDialog,final PullToRefreshLayout pullToRefreshLayout) {
        getOrders(hideDialog,pullToRefreshLayout);
    }
    
    public void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        // The static flag is cleared both before sending and again on success in either branch.
        SuyunOrderListModule.Just_submit_an_order = false;
        // Drivers, whether on this platform or in the driver app, load "tasks"; everyone else
        // loads their own orders. Both branches share the same parsing and list handling.
        if(WuliushijieTools.isSijiOnWuliushijie()||CurrentApp.currentAppIsSanjinxing_Driver()){
            //获取物流世界司机接单订单
            SuyunOperationOrderTask orderListGetTask = new SuyunOperationOrderTask(
                    getActivity(),null,"tasks",null,
                    getCurrentPage());
            orderListGetTask.hideDialog(hideDialog);
            orderListGetTask.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    SuyunOrderListModule.Just_submit_an_order = false;
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }
                
                @Override
                public void onFailed(String info) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }
            });
            orderListGetTask.execute();
        }else{
            //获取物流世界用户接单订单
            SubsidyGetOrdersTask orderListGetTask = new SubsidyGetOrdersTask(
                    getActivity(), getCurrentPage());
            orderListGetTask.hideDialog(hideDialog);
            orderListGetTask.setGetSubsidyOrderListener(new SubsidyGetOrdersTask.GetSubsidyOrderListener() {
                @Override
                public void onSuccess(String response) {
                    SuyunOrderListModule.Just_submit_an_order = false;
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }
                
                @Override
                public void onFailed() {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }
            });
            orderListGetTask.execute();
        }
        
    }
    
    private void notifySuccessResult(String response) {
        List<OrderResponseItem> gList = OrderResponseItem
                .getResponseOrders(response);
        switch (currentState) {
            case 1:
                allResponseItems.clear();
                showResponseItems.clear();
                for (OrderResponseItem p : gList) {
                    showResponseItems.add(p);
                    allResponseItems.add(p);
                }
                nextPage = firstPage + 1;
                break;
            case 2:
                for (OrderResponseItem good : gList) {
                    allResponseItems.add(good);
                }
                // nextPage moves only on a page that has items: with firstPage 1 and an empty page
                // 2, nextPage stays 2 and the next load-more asks for page 2 again.
                if (gList.size()>0) {
                    nextPage = nextPage + 1;
                    showResponseItems.clear();
                    for (OrderResponseItem p : allResponseItems) {
                        showResponseItems.add(p);
                    }
                }
                break;
        }
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }
    
    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }
    
    private void notifyAdapter() {
        myOrderAdapter.setOrders(showResponseItems);
        myOrderAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns firstPage for state 1, nextPage for state 2, and 0 for any other state.
     */
    private int getCurrentPage() {
        int state = 0;
        switch (currentState) {
            case 1:
                state = firstPage;
                break;
            case 2:
                state = nextPage;
                break;
        }
        return state;
    }
    
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout == null) {
            return;
        }
        switch (currentState) {
            case 1:
                pullToRefreshLayout.refreshFinish(0);
                break;
            case 2:
                pullToRefreshLayout.loadmoreFinish(0);
                break;
        }
    }
    
    private void checkForums() {
        // When nothing is shown, the placeholder says "No orders yet"; otherwise it is hidden.
        if (showResponseItems == null || showResponseItems.size() <= 0) {
            showNodataLayout("暂无订单");
            return;
        }
        
        hideNodataLayout();
    }
}
