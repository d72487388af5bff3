/*
 * Lists the products fetched from URL_MY_PRODUCTS, with both pull refresh and load-more switched
 * off, and opens the consumer code screen for a tapped row. setAndStart sets up the list, installs
 * the click handler and starts the first fetch. getAllProductMySelf parses the reply into products
 * and hands them, or the failure, to the base class. The tap handler passes the chosen product
 * through YXCheckConsumerCode's static field rather than through the screen call.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.YXConsumAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class YXConsumptionModule extends ListViewModule<MerchantsProduct> {

    /** The type code a row opens its consumer code with. */
    private static final int TYPE_CONSUMER_CODE = 10334;

    public YXConsumptionModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        syncDate(false);
        super.setAndStart(t);

        setCanRefresh(false);
        setCanLoadMore(false);

        setListAdapter(new YXConsumAdapter(null));
        // A row shows its consumer code; the code page reads the product from its static field.
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResponseProduct consumed = new ResponseProduct();
                // The tapped position is used as a direct index into showList.
                consumed.product = showList.get(position);
                // The static field must be set before displayNextUi, because the code screen reads
                // it while building its views; each tap replaces the previous value.
                YXCheckConsumerCode.responseProduct = consumed;
                MousekeTools.displayNextUi(TYPE_CONSUMER_CODE, context);
            }
        });

        // The first load passes false to hideDialog and a null header.
        getAllProductMySelf(false, null);
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void getData(boolean b, PullToRefreshLayout head) {
        getAllProductMySelf(b, head);
    }

    @Override
    protected void filterShowList() {
    }

    private void getAllProductMySelf(boolean b, final PullToRefreshLayout head) {
        Task_Body_JsonEntity bd = new Task_Body_JsonEntity(context);
        bd.setRequestUrl(AppConfig.URL_MY_PRODUCTS, null);
        // b is passed straight to hideDialog.
        bd.hideDialog(b);
        bd.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                List<MerchantsProduct> list = MerchantsProduct.getProductList(result);
                notifySuccessResult(list, head);
            }

            @Override
            public void onFailed(String result) {
                notifyFailedResult(head);
            }
        });
        bd.execute();
    }
}
