/*
 * Shows a paged, pull-to-refresh list of a driver's goods entries fetched from
 * AppConfig.driverGoodsUrl, and opens the bid view for an entry when it is tapped. Refresh and
 * load-more both go through getGoodsOfDriver, which adds the page chosen by getCurrentPage to the
 * URL. Its response listener feeds notifySuccessResult or notifyFailedResult and then closes the
 * pull layout's spinner through afterOperationList. allProducts collects every item loaded so far,
 * while showProducts is the copy the adapter draws. The inherited currentState, firstPage and
 * nextPage decide whether a response replaces or extends these lists, and MyAdapter binds each
 * entry into a recycled row.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_BidsOfDriverFragment extends SanjinxingBaseFragment {
    /**
     * Every item received since the last refresh; load-more pages are appended here before being
     * copied into showProducts.
     */
    public List<WuliushijieSijiGoods> allProducts;
    /**
     * The list the adapter draws. It is rebuilt from allProducts rather than appended to directly,
     * so both hold the same items after each successful page.
     */
    public List<WuliushijieSijiGoods> showProducts;
    private MyAdapter myAdapter;
    
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        // The lists must exist before the adapter is given showProducts, and pullableListView must
        // already be set by the time super.onCreate returns, because it is used here.
        init();
        
        myAdapter = new MyAdapter();
        myAdapter.setGoods(showProducts);
        pullableListView.setAdapter(myAdapter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // onCreate runs once per fragment instance while the view can be rebuilt, so the adapter
        // and its data outlive the view; notifying here redraws the kept rows into the new view.
        if(myAdapter!=null){
            myAdapter.notifyDataSetChanged();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    private void init() {
        showProducts = new ArrayList<WuliushijieSijiGoods>();
        allProducts = new ArrayList<WuliushijieSijiGoods>();
    }
    
    @Override
    public void sendRefreshRequest(Boolean hideDialog,PullToRefreshLayout pullToRefreshLayout) {
        // Refresh and load-more share one request; which page is asked for and how the result is
        // merged depend on currentState, read in getCurrentPage and notifySuccessResult.
        getGoodsOfDriver(hideDialog, pullToRefreshLayout);
    }
    
    @Override
    public void sendLoadMoreRequest(Boolean hideDialog,PullToRefreshLayout pullToRefreshLayout) {
        getGoodsOfDriver(hideDialog, pullToRefreshLayout);
    }
    
    public void getGoodsOfDriver(boolean hideDialog,
            final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity bodyEntity = new Task_Body_JsonEntity(
                getActivity());
        // The page number is chosen when the request is sent, so currentState must already be set
        // before this runs: state 1 asks for firstPage and state 2 for nextPage.
        bodyEntity.setRequestUrl(AppConfig.driverGoodsUrl + "?page="
                + getCurrentPage(), null);
        bodyEntity.hideDialog(hideDialog);
        bodyEntity
                .setResponseListener(new BaseTask.ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The lists and the no-data layout are updated before the spinner closes,
                        // so the list is current when the gesture ends.
                        notifySuccessResult(response);
                        afterOperationList(pullToRefreshLayout);
                    }
                    
                    @Override
                    public void onFailed(String info) {
                        // On failure the items already loaded are kept and redrawn, and the
                        // no-data layout reflects them.
                        notifyFailedResult();
                        afterOperationList(pullToRefreshLayout);
                    }
                });
        bodyEntity.execute();
    }
    
    private void notifySuccessResult(String response) {
        List<WuliushijieSijiGoods> gList = WuliushijieSijiGoods
                .getWuliushijieSijiGoodsList(response);
        // State 1 replaces the content with the new page and state 2 appends it; any other state
        // parses the response but leaves the lists and paging untouched.
        switch (currentState) {
            case 1:
                allProducts.clear();
                showProducts.clear();
                for (WuliushijieSijiGoods p : gList) {
                    showProducts.add(p);
                    allProducts.add(p);
                }
                // Example: if firstPage is 1, a refresh loads page 1 and sets nextPage to 2, so
                // the following load-more requests page 2.
                nextPage = firstPage + 1;
                break;
            case 2:
                for (WuliushijieSijiGoods good : gList) {
                    allProducts.add(good);
                }
                // nextPage advances only when the page had items. An empty page 2 leaves nextPage
                // at 2, so the next load-more asks for the same page again.
                if (gList.size()>0) {
                    nextPage = nextPage + 1;
                    // showProducts is rebuilt from allProducts so it matches the accumulated list:
                    // with 10 items shown and 10 more received, it ends up holding all 20.
                    showProducts.clear();
                    for (WuliushijieSijiGoods p : allProducts) {
                        showProducts.add(p);
                    }
                }
                break;
        }
        notifyAdapter();
        // With null this returns at once; the listener that called here then closes the pull
        // layout with its own reference.
        afterOperationList(null);
        checkForums();
    }
    
    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }
    
    private void notifyAdapter() {
        myAdapter.setGoods(showProducts);
        myAdapter.notifyDataSetChanged();
    }
    
    /**
     * Maps currentState to the page to request: firstPage for state 1, nextPage for state 2, and 0
     * for any other state.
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
    
    private void afterOperationList(
            PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout == null) {
            return;
        }
        // State 1 ends a pull-down refresh and state 2 ends a pull-up load, both with 0 as the
        // result code.
        switch (currentState) {
            case 1:
                pullToRefreshLayout
                        .refreshFinish(0);
                break;
            case 2:
                pullToRefreshLayout
                        .loadmoreFinish(0);
                break;
        }
    }
    
    private void checkForums() {
        // An empty or missing list shows the localized no-data text looked up by resource key;
        // otherwise the placeholder is hidden.
        if (showProducts == null || showProducts.size() <= 0) {
            showNodataLayout(MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
            return;
        }
        
        hideNodataLayout();
    }
    
    class MyAdapter extends BaseProductsOfDriverListViewAdapter {
        
        /**
         * The icon margin comes from the shared drawable size: for an iconSize of 50, margin is
         * 10, so each distance icon takes 50x50 with 10 on every side.
         */
        int iconSize = SuyunOrderStep1Module.drawableSize;
        int margin = iconSize / 5;
        int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        int minHeight = iconWidth * 4 / 5;
        LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(
                iconWidth, minHeight);
        LinearLayout.LayoutParams currentIconP;
        {
            minIconP.gravity = Gravity.CENTER;
        }
        /**
         * Row padding scales with screen width, for example 18 pixels on a 1080-pixel-wide screen.
         */
        int layoutPad = SpotliveTabBarRootActivity.getScreenWidth()/60;
        LinearLayout.LayoutParams iconParams;
        {
            iconParams=new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMargins(margin, margin, margin, margin);
        }
        
        public MyAdapter() {
        
        }
        
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            MyViewHolder holder = null;
            // Rows are inflated only when no recycled view is offered. Everything set in this
            // branch (padding, icon, colors, hidden views, background) stays with the recycled
            // row, so per-item data must be set after the branch.
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = View.inflate(
                        getActivity(),
                        ResourceIndexer
                                .getResourceId("R.layout.wuliushijie_user_asset_item"),
                        null);
                convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
                holder.carTypeTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_car_type_title"));
                holder.carType = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_car_type"));
                holder.userCarTimeTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_usercar_time_title"));
                holder.userCarTime = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_usercar_time"));
                holder.commontTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_commont_title"));
                holder.commont = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_commont"));
                holder.distanceTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_distance_title"));
                holder.distance = (TextView_Login) convertView.findViewById(ResourceIndexer
                    .getResourceId("R.id.user_asset_item_distance"));
                holder.distanceIcon = (ImageView) convertView.findViewById(ResourceIndexer
                    .getResourceId("R.id.user_asset_item_distance_title_icon"));
                holder.distanceIcon.setLayoutParams(iconParams);
                holder.distanceIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.wuliushijie_distance"));
                holder.goodsInfoTitle = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_goodsinfo_title"));
                holder.goodsInfo = (TextView_Login) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_goodsinfo"));
                holder.check = (TextView) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_check"));
                holder.check.setTextColor(ThemeColors.themeColor);
                holder.check.setTextSize(AppConfig.baseTextSize-5);
                // These views stay hidden for every row, so hiding them once at inflation is
                // enough.
                holder.distanceTitle.setVisibility(View.GONE);
                holder.commontTitle.setVisibility(View.GONE);
                holder.commont.setVisibility(View.GONE);
                holder.addressList = (AyListView) convertView.findViewById(ResourceIndexer
                        .getResourceId("R.id.user_asset_item_addresslist"));
                // Each row keeps one AddressAdapter in its holder, and the item's address list is
                // swapped into it on every bind.
                holder.addressAdapter = new AddressAdapter(getActivity());
                convertView.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.listview_bg_item"));
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            // The button label ("View quote") and the submission-time title are fixed strings that
            // are set again on every bind.
            holder.check.setText("查看报价");
            // getItem must return a WuliushijieSijiGoods or the cast fails; the row's texts come
            // from the OTHERINFO attributes of its product.
            final MerchantsProduct product = ((WuliushijieSijiGoods)getItem(position)).productInfo;
            holder.goodsInfoTitle.setText("提交时间: ");
            holder.goodsInfo.setText(ShopOrder.getStrTime(product.getNewFrom()));
            holder.carType.setText(WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "CARTYPE"));
            holder.userCarTime.setText(WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "USETIME"));
            holder.distance.setText(WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "MILEAGE"));
            
            holder.addressAdapter
                    .setList(WuliushijieTools.getAddressListFromProduct(product));
            holder.addressAdapter.hideName();
            holder.addressAdapter.hidePhone();
            // Reattaching the adapter after setList makes the nested list show the new addresses
            // of a recycled row.
            holder.addressList.setAdapter(holder.addressAdapter);
            
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The tapped entry's product and bid are stored in static fields of
                    // WuliushijieBidding before displayNextUi opens the next UI. The entry is read
                    // from showProducts by the captured position, so this relies on the adapter
                    // drawing that same list.
                    WuliushijieBidding.currentProduct = showProducts.get(position).productInfo;
                    WuliushijieBidding.currentGoodsBid = showProducts.get(position).goodsBid;
                    MousekeTools.displayNextUi(null, null, 10080, "",null, SpotLiveEngine.userInfo, getActivity());
                }
            });
            
            return convertView;
        }
        
    }
    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    static class MyViewHolder {
        TextView_Login carTypeTitle;
        TextView_Login carType;
        TextView_Login userCarTimeTitle;
        TextView_Login userCarTime;
        TextView_Login commontTitle;
        TextView_Login commont;
        ImageView distanceIcon;
        TextView_Login distanceTitle;
        TextView_Login distance;
        TextView_Login goodsInfoTitle;
        TextView_Login goodsInfo;
        AyListView addressList;
        AddressAdapter addressAdapter;
        TextView check;
    }
}
