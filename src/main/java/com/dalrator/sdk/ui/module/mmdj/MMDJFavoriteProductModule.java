/*
 * Shows the signed-in user's favourite products as a pull-to-refresh list loaded from the server
 * in two requests. CollectionOperator first fetches the user's collections; the first entry for
 * which isLazyBossProductFavoriteCollection returns true supplies an id string, which is wrapped
 * as "productIds=[...]" and sent as a JSON task to AppConfig.merchantsApiUrl. The "options" field
 * of that reply is parsed into products and passed to notifySuccessResult, while every failure
 * path ends in notifyFailedResult. Loading waits for login: when login is needed only the login UI
 * is shown, and loginSuccess starts the first load.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏商品页面
 */
public class MMDJFavoriteProductModule extends
                                      ListViewModule<MerchantsProduct> {

    // 获取收藏数据
    private CollectionOperator operator;
    /**
     * Id string taken from the favourites collection entry; it is reset on every successful
     * collection load.
     */
    private String favoriteProductIds;
    private List<ShunfengcheCollection> responseCollections;

    public MMDJFavoriteProductModule(Context context) {
        super(context);
        operator = new CollectionOperator(context);
        responseCollections = new ArrayList<ShunfengcheCollection>();
        operator.hideDialog(false);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // 关闭加载更多
        syncDate(false);
        // Load-more is turned off before the base setup runs.
        setCanLoadMore(false);
        super.setAndStart(transaction);

        // When login is required, no data is requested here; loginSuccess starts the load once the
        // user signs in.
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            getCollections(false, null);
        }
        // Runs in both branches, after the request is sent; the adapter shares showList.
        initMainLayout();
    }

    @Override
    public void getData(boolean isHideProgressDialog, PullToRefreshLayout pullToRefreshLayout) {
        // A pull-to-refresh passes its layout through both requests to the final notify call.
        getCollections(isHideProgressDialog, pullToRefreshLayout);
    }

    @Override
    protected void filterShowList() {
    }

    private void initMainLayout() {
        setListAdapter(new MMMerchantsProductAdapter(showList));
        setListViewDividerHeight(0);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (null == showList)
                    return;

                // The list position counts header rows, so they are subtracted; with one header,
                // position 1 maps to showList index 0.
                int index = position - pullableListView.getHeaderViewsCount();
                MerchantsProduct productTemp = showList.get(index);
                productTemp.showProductDetailsBySpotlayout(context);
            }
        });
    }

    @Override
    public View initCustomHeadView() {
        // No custom header view is added.
        return null;
    }

    /**
     * 获取收藏数据列表
     */
    private void getCollections(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        operator.getResponse(context, hideDialog, new CollectionOperator.CollectionResultListener() {
            @Override
            public void onSuccess(String response) {
                responseCollections.clear();
                responseCollections = ShunfengcheCollection.getShunfengcheCollections(response);
                // No collections at all counts as a failure, while collections without a
                // favourites entry, or with an empty value, count as a success with an empty list.
                if (responseCollections.size() == 0) {
                    // 没有收藏的商品
                    notifyFailedResult(pullToRefreshLayout);
                } else {
                    // Cleared first so ids from an earlier load are not reused when the favourites
                    // entry is gone.
                    favoriteProductIds = null;
                    for (ShunfengcheCollection mCollection : responseCollections) {
                        // Only the first matching entry is used.
                        if (mCollection.isLazyBossProductFavoriteCollection()) {
                            favoriteProductIds = mCollection.getValue();
                            break;
                        }
                    }
                    if(TextUtils.isEmpty(favoriteProductIds)) {
                        notifySuccessResult(new ArrayList<MerchantsProduct>(), pullToRefreshLayout);
                    } else {
                        StringBuffer sBuffer = new StringBuffer();
                        // For example, a value of "12,34" becomes "productIds=[12,34]".
                        sBuffer.append("productIds=[").append(favoriteProductIds).append("]");
                        getAllFavoriteProducts(sBuffer.toString(), hideDialog, pullToRefreshLayout);
                    }
                }
            }

            @Override
            public void onFailed(String response) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
    }

    /**
     * 获取收藏的所有商品数据
     * 
     * @param hideDialog 是否隐藏加载框
     */
    private void getAllFavoriteProducts(String productIds,
            boolean hideDialog,
            final PullToRefreshLayout pullToRefreshLayout) {
        // The only caller shown passes a freshly built string, so from there the request is always
        // sent.
        if (productIds != null) {
            Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
            JSONObject jsonBody = TaskJsonBody.json_GetProductsByFilter(productIds, null, 1);
            taskBodyJsonEntity.hideDialog(hideDialog);
            taskBodyJsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, jsonBody);
            taskBodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String str) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // A reply without "options" is treated as a failure rather than an empty
                        // list.
                        if (!jsonObject.has("options")) {
                            notifyFailedResult(pullToRefreshLayout);
                            return;
                        }
                        final List<MerchantsProduct> merchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.getString("options"));
                        notifySuccessResult(merchantsProducts, pullToRefreshLayout);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFailedResult(pullToRefreshLayout);
                    }
                }

                @Override
                public void onFailed(String response) {
                    notifyFailedResult(pullToRefreshLayout);
                }
            });
            taskBodyJsonEntity.execute();
        }
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Each resume switches the login UI to match the current login state.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
    }

    @Override
    public void updateList() {
        super.updateList();
        // The no-data layout is hidden after every list update.
        hideNodataLayout();
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // After login the load starts with the progress dialog shown and no refresh layout to
        // finish.
        getCollections(false, null);
    }

}
