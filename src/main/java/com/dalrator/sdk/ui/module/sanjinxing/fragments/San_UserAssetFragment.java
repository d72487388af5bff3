/*
 * Shows the logged-in user's assets as a paged list inside the pull-to-refresh list that the base
 * fragment builds. Refresh and load-more gestures both go through getUserAssets, which requests
 * the assets URL with a page number picked from currentState. On success, notifySuccessResult
 * replaces or extends the product lists, re-binds the adapter and toggles the no-data label. Each
 * row shows a time and start and end names, and tapping a row stores its product in a static field
 * before opening another screen.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_BuyerBidsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class San_UserAssetFragment extends SanjinxingBaseFragment {

    /**
     * allProducts gathers every page fetched since the last refresh, while showProducts is the
     * list handed to the adapter and is never reassigned after init.
     */
    private List<MerchantsProduct> allProducts;
    private List<MerchantsProduct> showProducts;
    private MyAdapter myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the layout and creates pullableListView, so it must run
        // before setAdapter below.
        super.onCreate(savedInstanceState);
        // Both lists have to exist before the adapter is given showProducts.
        init();
        myAdapter = new MyAdapter();
        myAdapter.setProducts(showProducts);
        pullableListView.setAdapter(myAdapter);
    }

    @Override
    public void updateUiView() {
        super.updateUiView();
        // myAdapter stays null until onCreate has run, so this check keeps an earlier call from
        // failing.
        if (null != myAdapter) {
            myAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        showProducts = new ArrayList<MerchantsProduct>();
        allProducts = new ArrayList<MerchantsProduct>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null != myAdapter) {
            myAdapter.notifyDataSetChanged();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void sendRefreshRequest(Boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getUserAssets(hideDialog, pullToRefreshLayout);
    }

    @Override
    public void sendLoadMoreRequest(Boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getUserAssets(hideDialog, pullToRefreshLayout);
    }

    private void getUserAssets(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        // Without a login no request is sent; only the pull animation is ended and the no-data
        // label is updated.
        if (DalratorLoginAdapter.hasLogin()) {
            Task_Body_JsonEntity entity = new Task_Body_JsonEntity(getActivity());
            entity.hideDialog(hideDialog);
            // With the default firstPage of 1, a refresh asks for page=1 and sets nextPage to 2,
            // and the next load-more asks for page=2.
            entity.setRequestUrl(AppConfig.userAssetsUrl + "?page=" + getCurrentPage(), null);
            entity.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    // notifySuccessResult already runs afterOperationList(null); this second call
                    // passes the layout so the pull animation also ends.
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }

                @Override
                public void onFailed(String response) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }
            });
            entity.execute();
        } else {
            afterOperationList(pullToRefreshLayout);
        }
    }

    private void notifySuccessResult(String response) {
        List<MerchantsProduct> products = MerchantsProduct
                .getMerchantsProductsFromJsonArray(response);
        // A refresh replaces both lists and sets nextPage to firstPage + 1. A load-more always
        // appends to allProducts, but advances nextPage and refills showProducts only when the
        // page had items, so after an empty page the next load-more asks for the same page again.
        switch (currentState) {
            case REFRESH:
                allProducts.clear();
                showProducts.clear();
                for (MerchantsProduct product : products) {
                    showProducts.add(product);
                    allProducts.add(product);
                }
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                for (MerchantsProduct product : products) {
                    allProducts.add(product);
                }
                if (products.size() > 0) {
                    nextPage++;
                    showProducts.clear();
                    for (MerchantsProduct product : allProducts) {
                        showProducts.add(product);
                    }
                }
                break;
            default:
                break;
        }
        notifyAdapter();
        afterOperationList(null);
    }

    /**
     * On failure the lists are left as they were; the adapter is re-bound and the no-data label
     * reflects the current showProducts.
     */
    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }

    /**
     * The same showProducts instance is passed each time, so this re-binds and redraws rather than
     * swapping data.
     */
    private void notifyAdapter() {
        myAdapter.setProducts(showProducts);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Returns firstPage for REFRESH, nextPage for LoadMore and 0 for any other value of
     * currentState.
     */
    private int getCurrentPage() {
        int page = 0;
        switch (currentState) {
            case REFRESH:
                page = firstPage;
                break;
            case LoadMore:
                page = nextPage;
                break;
            default:
                break;
        }
        return page;
    }

    /**
     * Updates the no-data label first, then ends the animation that matches the gesture. A null
     * layout, passed by the visibility-triggered refresh and by the notify methods, skips that
     * second step.
     */
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkForums();
        if (null != pullToRefreshLayout) {
            switch (currentState) {
                case REFRESH:
                    pullToRefreshLayout.refreshFinish(0);
                    break;
                case LoadMore:
                    pullToRefreshLayout.loadmoreFinish(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any non-empty showProducts hides the no-data text; otherwise the default no-data string is
     * shown.
     */
    private void checkForums() {

        if (null != showProducts && showProducts.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout(MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
        }

    }

    /**
     * Caches the three text views of a row so recycled rows need no further findViewById lookups.
     */
    static class ViewHolder {
        TextView time;
        TextView start;
        TextView end;
    }

    /**
     * getItem comes from the base adapter and serves the products passed through setProducts.
     */
    class MyAdapter extends BaseUserAssetListViewAdapter {

        private Drawable start_d;
        private Drawable end_d;

        public MyAdapter() {
            // Icon size is one thirtieth of the screen width, e.g. 1080 / 30 = 36; both icons are
            // built once and shared by every row.
            int locationIconSize = SpotliveTabBarRootActivity.getScreenWidth()
                    / 30;
            start_d = MousekeTools.setDrawableSize(getActivity(),
                    ResourceIndexer.getResourceId("R.drawable.sjx_location_start"),
                    locationIconSize);
            end_d = MousekeTools.setDrawableSize(getActivity(),
                    ResourceIndexer.getResourceId("R.drawable.sjx_location_end"), locationIconSize);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Size, colour and icons are set only when a row is first inflated, and recycled rows
            // keep that styling.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        ResourceIndexer.getResourceId("R.layout.sanjinxing_asset_item"), null);
                holder.time = (TextView) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.sjx_asset_item_time"));
                holder.start = (TextView) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.sjx_asset_address_start"));
                holder.end = (TextView) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.sjx_asset_address_end"));
                holder.time.setTextSize(currentTxtSize);
                holder.start.setTextSize(currentTxtSize);
                holder.end.setTextSize(currentTxtSize);

                holder.time.setTextColor(ThemeColors.textColor);
                holder.start.setTextColor(ThemeColors.textColor);
                holder.end.setTextColor(ThemeColors.textColor);

                holder.start.setCompoundDrawables(start_d, null, null, null);
                holder.end.setCompoundDrawables(end_d, null, null, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MerchantsProduct userAsset = (MerchantsProduct) getItem(position);
            holder.time.setText(SanjinxingTools.getSanjinxingAttrValue(userAsset, "TIME"));
            String startText = SanjinxingTools.getSanjinxingAttrValue(userAsset, "STARTPOINTNAME");
            String endText = SanjinxingTools.getSanjinxingAttrValue(userAsset, "ENDPOINTNAME");

            // A null or empty start name hides the line. VISIBLE is set again in the other branch
            // because a recycled row may have been hidden for an earlier item.
            if (null == startText || "".equals(startText)) {
                holder.start.setVisibility(View.GONE);
            } else {
                holder.start.setVisibility(View.VISIBLE);
                holder.start.setText(startText);
            }

            if (null == endText || "".equals(endText)) {
                holder.end.setVisibility(View.GONE);
            } else {
                holder.end.setVisibility(View.VISIBLE);
                holder.end.setText(endText);
            }

            // The listener is replaced on every bind so it uses this row's current position; the
            // product is stored in the static field before displayNextUi is called.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Sanjinxing_BuyerBidsModule.currentProduct = (MerchantsProduct) getItem(position);
                    MousekeTools.displayNextUi(null, null, 10120, "",
                            null, SpotLiveEngine.userInfo, getActivity());
                }
            });

            return convertView;
        }
    }
}
