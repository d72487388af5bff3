/*
 * Loads the signed-in user's order list one page at a time and keeps the rows for a list view that
 * a subclass supplies. Startup, a successful login, or a resume after an order was just submitted
 * calls getOrders. getOrders builds one of three requests: a logistics search with a "seek"
 * filter, a driver task query, or a buyer or seller order query. Each response is merged according
 * to currentState, then notifyAdapter runs and afterOperationList updates the empty view and ends
 * any pull gesture. Callers set currentState before getOrders, because it decides both the page
 * that is asked for and how the rows are merged.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFetchOrderModule extends SpotliveModule {

    /**
     * Values for currentState. REFRESH asks for the first page and replaces both lists. LoadMore
     * asks for nextPage and appends to them.
     */
    public static final int REFRESH = 1;
    public static final int LoadMore = 2;

    /**
     * Read only in the logistics branch, and added to "seek" only when it is non-empty.
     */
    protected String buyerPhone;
    protected PullableListView pullableListView;
    /**
     * Must be set before any response succeeds, because notifySuccessResult writes isTheEnd on it
     * without a null check.
     */
    protected PullToRefreshLayout refreshLayout;

    public int currentState = REFRESH;
    private int firstPage = 1;
    /**
     * The page that the next LoadMore asks for. A refresh resets it to firstPage + 1, and it grows
     * only when a load-more page returns rows.
     */
    private int nextPage = firstPage;
    private boolean isBuyer = true;
    /**
     * When true, getOrders takes the logistics branch. setOrderIsWho clears it, so iamLogistics
     * must be called after setOrderIsWho.
     */
    private boolean logistics = false;
    /**
     * Used as the issue-after argument only for the logistics request outside the Lanzhuanggui
     * logistics app; the buyer/seller query uses issueAfter instead.
     */
    public static final String defaultIssueAfter = "1434758400";
    /**
     * Passed to makeNewOrderJson. It stays null until setIssueAfter is called.
     */
    private String issueAfter;

    public List<OrderResponseItem> showResponseItems = new ArrayList<OrderResponseItem>();
    /**
     * allResponseItems grows with every page received. showResponseItems is what the adapter gets,
     * and it is rebuilt from allResponseItems after a refresh or after a load-more that returns
     * rows.
     */
    private List<OrderResponseItem> allResponseItems = new ArrayList<OrderResponseItem>();

    /**
     * Extra filter fields copied into "seek" for logistics requests only; see addMap2Json for how
     * the values are typed.
     */
    public Map<String, String> queryMap = new HashMap<String, String>();

    public BaseFetchOrderModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        // Set before super.setAndStart and before needLogin, which both receive or read it.
        mustLogin = true;
        super.setAndStart(transaction);
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
        hideNodataLayout();
        // If a login is needed, no request is sent here; loginSuccess fetches the orders once the
        // user has signed in.
        if (DalratorLoginAdapter.needLogin(transaction, null, mustLogin)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            getOrders(false, null);
        }
    }

    protected void setIssueAfter(String date) {
        issueAfter = date;
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        getOrders(false, null);
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
    }

    @Override
    public void spotliveOnResume() {
        if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
            showLoginUi();
        } else {
            hideLoginUi();
            // Refetches on resume only when an order was just submitted. getOrders clears that
            // flag, so later resumes do not reload again.
            if (SuyunOrderListModule.Just_submit_an_order) {
                getOrders(false, null);
            }
        }
    }

    /**
     * 设置当前用户是否是买家
     */
    public void setOrderIsWho(boolean isBuyer) {
        this.isBuyer = isBuyer;
        this.logistics = false;
    }

    /**
     * 我是物流服务商。
     */
    public void iamLogistics() {
        logistics = true;
    }

    /**
     * Copies each non-empty queryMap entry into jsonObject. A value that parses as a JSON array is
     * stored as an array, and any other value is stored as a string. For example,
     * {"state":"[1,2]","name":"abc","x":""} gives state:[1,2] and name:"abc", and x is skipped.
     */
    private void addMap2Json(JSONObject jsonObject) {
        if (queryMap != null) {
            Set<String> keys = queryMap.keySet();
            for (String key : keys) {
                String value = queryMap.get(key);
                if (value == null || "".equals(value)) {
                    continue;
                }

                try {
                    // For "abc" this throws, and the catch below stores the raw string instead.
                    JSONArray jsonArray = new JSONArray(value);
                    jsonObject.put(key, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        jsonObject.put(key, value);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * hideDialog is handed to the task. pullToRefreshLayout is the gesture to finish once the
     * reply arrives; null means the call did not come from a pull.
     */
    public void getOrders(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        // Cleared before the request so that a resume during the request does not fetch a second
        // time.
        SuyunOrderListModule.Just_submit_an_order = false;
        if (logistics) {
            Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
            JSONObject jsonObject;
            if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                jsonObject = TaskJsonBody.lazyBossSearchOrders(getCurrentPage());
            } else {
                jsonObject = TaskJsonBody.lazyBossWuliuOrders(getCurrentPage(), 0, defaultIssueAfter);
            }
            JSONObject seek = new JSONObject();
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            // Without local user info, no "seek" object is attached, so queryMap and buyerPhone
            // are not sent.
            if (userInfo != null) {
                try {
                    // Order matters because put replaces an existing key. A queryMap key
                    // "deliverymanPhone" overwrites this value, and buyerPhone, written last,
                    // overwrites any "buyerPhone" coming from queryMap.
                    seek.put("deliverymanPhone", userInfo.getPhone());
                    addMap2Json(seek);
                    if (buyerPhone != null && !"".equals(buyerPhone)) {
                        seek.put("buyerPhone", buyerPhone);
                    }
                    jsonObject.put("seek", seek);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            taskBodyJsonEntity.setRequestUrl(AppConfig.orderListUrl, jsonObject);
            taskBodyJsonEntity.hideDialog(hideDialog);
            taskBodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    SuyunOrderListModule.Just_submit_an_order = false;
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }

                @Override
                public void onFailed(String message) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }
            });
            taskBodyJsonEntity.executeFirst(taskTag);
        } else if (WuliushijieTools.isSijiOnWuliushijie()) {
            // Driver branch: the request uses only the current page; isBuyer, issueAfter and
            // queryMap play no part.
            SuyunOperationOrderTask suyunOrdersTask = new SuyunOperationOrderTask(context, null,
                    "tasks", null, getCurrentPage());
            suyunOrdersTask.hideDialog(hideDialog);
            suyunOrdersTask.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    SuyunOrderListModule.Just_submit_an_order = false;
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }

                @Override
                public void onFailed(String message) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }
            });
            suyunOrdersTask.executeFirst(taskTag);
        } else {
            Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
            taskBodyJsonEntity.setRequestUrl(AppConfig.orderListUrl,
                    TaskJsonBody.makeNewOrderJson(isBuyer, getCurrentPage(), 0, issueAfter));
            taskBodyJsonEntity.hideDialog(hideDialog);
            taskBodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    SuyunOrderListModule.Just_submit_an_order = false;
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }

                @Override
                public void onFailed(String message) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }
            });
            taskBodyJsonEntity.executeFirst(taskTag);
        }
    }

    /**
     * Logistics replies carry the list in a "data" field; other replies are parsed whole. If
     * parsing fails or "data" is absent, the page counts as empty.
     */
    private void notifySuccessResult(String response) {
        List<OrderResponseItem> gotResultItems = new ArrayList<OrderResponseItem>();
        if (logistics) {
            JSONObject totalJsonObject;
            try {
                totalJsonObject = new JSONObject(response);
                if (totalJsonObject.has("data")) {
                    gotResultItems = OrderResponseItem.getResponseOrders(totalJsonObject
                            .getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            gotResultItems = OrderResponseItem.getResponseOrders(response);
        }
        // An empty page marks the end of the list for the pull layout.
        refreshLayout.isTheEnd = gotResultItems.size() == 0;
        switch (currentState) {
            case REFRESH:
                allResponseItems.clear();
                showResponseItems.clear();
                for (OrderResponseItem responseItem : gotResultItems) {
                    showResponseItems.add(responseItem);
                    allResponseItems.add(responseItem);
                }
                // After a refresh the next load-more asks for page 2.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                // Example: with 10 rows held, page 2 returns 5, so all has 15 rows, nextPage
                // becomes 3 and show is copied to 15. If the page returns 0 rows, nextPage and
                // show stay the same.
                for (OrderResponseItem responseItem : gotResultItems) {
                    allResponseItems.add(responseItem);
                }
                if (gotResultItems.size() > 0) {
                    nextPage = nextPage + 1;
                    showResponseItems.clear();
                    for (OrderResponseItem responseItem : allResponseItems) {
                        showResponseItems.add(responseItem);
                    }
                }
                break;
        }
        notifyAdapter();
        // Called with null, so this only updates the empty view. The response callback then calls
        // afterOperationList again with the gesture layout.
        afterOperationList(null);
    }

    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }

    /**
     * Returns firstPage for REFRESH and nextPage for LoadMore; any other state value yields 0.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

    /**
     * Updates the empty view. Then, if a gesture layout is given, it ends the refresh or the
     * load-more to match currentState.
     */
    private void afterOperationList(PullToRefreshLayout PulllayoutRefresh) {
        checkForums();
        if (PulllayoutRefresh != null) {
            switch (currentState) {
                case REFRESH:
                    PulllayoutRefresh.refreshFinish(0);
                    break;
                case LoadMore:
                    PulllayoutRefresh.loadmoreFinish(0);
                    break;
            }
        }
    }

    /**
     * Shows the "暂无订单" empty view when no rows are displayed, and hides it otherwise.
     */
    public void checkForums() {
        if (showResponseItems != null && showResponseItems.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc("暂无订单");
        }
    }

    /**
     * Subclasses push showResponseItems into their adapter here. It is called after every reply,
     * including failed ones.
     */
    public abstract void notifyAdapter();

}
