/*
 * Shows a paged list of driver goods in a pull-to-refresh list and reloads it from the driver
 * goods URL. Refresh and load-more both go through getGoodsOfDriver, which requests the page
 * picked by currentState. notifySuccessResult then merges the parsed goods into allProducts and
 * showProducts, advances nextPage and updates the inner adapter. The request also finishes the
 * pull indicator and toggles the no-data layout. The inner adapter renders each goods item as a
 * row whose sizes come from the screen width.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class San_BidsOfDriverFragment extends SanjinxingBaseFragment {

    /**
     * allProducts accumulates every loaded page, while showProducts is the list actually handed to
     * the adapter.
     */
    public List<WuliushijieSijiGoods> allProducts;
    public List<WuliushijieSijiGoods> showProducts;
    private MyAdapter myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The lists must exist before the adapter is built and bound to pullableListView, since
	// setGoods receives showProducts immediately.
	init();
	myAdapter = new MyAdapter();
	myAdapter.setGoods(showProducts);
	pullableListView.setAdapter(myAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	// The fragment can outlive its view, so a rebuilt view re-notifies the existing adapter and
	// shows already loaded rows without a new request.
	if (myAdapter != null) {
	    myAdapter.notifyDataSetChanged();
	}

	return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void init() {
	showProducts = new ArrayList<WuliushijieSijiGoods>();
	allProducts = new ArrayList<WuliushijieSijiGoods>();
    }

    @Override
    public void sendRefreshRequest(final Boolean execute,
	    final PullToRefreshLayout pullToRefreshLayout) {
	getGoodsOfDriver(execute, pullToRefreshLayout);
    }

    @Override
    public void sendLoadMoreRequest(final Boolean execute,
	    final PullToRefreshLayout pullToRefreshLayout) {
	getGoodsOfDriver(execute, pullToRefreshLayout);
    }

    /**
     * The execute flag from refresh and load-more is passed straight to hideDialog. The listener
     * runs afterOperationList on both outcomes, so the pull indicator always stops.
     */
    public void getGoodsOfDriver(final boolean hideDialog,
	    final PullToRefreshLayout pullToRefreshLayout) {
	Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
	// The page parameter follows currentState, which is firstPage for state 1 and nextPage for
	// state 2.
	task.setRequestUrl(AppConfig.driverGoodsUrl + "?page=" + getCurrentPage(), null);
	task.hideDialog(hideDialog);
	task.setResponseListener(new BaseTask.ResponseListener() {
	    @Override
	    public void onSuccess(String byteArray) {
		notifySuccessResult(byteArray);
		afterOperationList(pullToRefreshLayout);
	    }

	    @Override
	    public void onFailed(String string) {
		notifyFailedResult();
		afterOperationList(pullToRefreshLayout);
	    }
	});

	task.execute();
    }

    private void notifySuccessResult(String result) {
	List<WuliushijieSijiGoods> goods = WuliushijieSijiGoods
		.getWuliushijieSijiGoodsList(result);
	// State 1 replaces both lists and sets the next page, for example firstPage 1 gives nextPage
	// 2. State 2 appends to allProducts and advances nextPage only when the page returned goods,
	// so an empty page leaves the same page number for the next load-more.
	switch (currentState) {
	case 1:
	    allProducts.clear();
	    showProducts.clear();
	    for (WuliushijieSijiGoods product : goods) {
		showProducts.add(product);
		allProducts.add(product);
	    }
	    nextPage = firstPage + 1;
	    break;
	case 2:
	    for (WuliushijieSijiGoods product : goods) {
		allProducts.add(product);
	    }
	    if (goods.size() > 0) {
		nextPage = nextPage + 1;
		// showProducts is rebuilt in full from allProducts rather than appended to, so it always
		// mirrors the accumulated list.
		showProducts.clear();
		for (WuliushijieSijiGoods product : allProducts) {
		    showProducts.add(product);
		}
	    }
	    break;
	}

	notifyAdapter();
	afterOperationList(null);
	checkForums();
    }

    /**
     * A failure keeps the lists unchanged but still refreshes the adapter and the no-data state.
     */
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
     * Any state other than 1 or 2 yields page 0.
     */
    private int getCurrentPage() {
	int currentPage = 0;
	switch (currentState) {
	case 1:
	    currentPage = firstPage;
	    break;
	case 2:
	    currentPage = nextPage;
	    break;
	}

	return currentPage;
    }

    private void afterOperationList(
	    final PullToRefreshLayout pullToRefreshLayout) {
	// A null layout is skipped, and only states 1 and 2 finish an animation: refreshFinish for 1
	// and loadmoreFinish for 2, both with 0.
	if (pullToRefreshLayout != null) {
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

    /**
     * The no-data layout appears whenever showProducts is null or empty, after both success and
     * failure.
     */
    private void checkForums() {
	if (showProducts != null && showProducts.size() > 0) {
	    hideNodataLayout();
	} else {
	    showNodataLayout(MousekeTools.getTextFromResId(getActivity(),
		    "_ui_no_data_"));
	}
    }

    /**
     * Row adapter whose sizes are computed once from the screen width. For a 1080-pixel screen:
     * iconSize 216, imgPad 27, top line height 54, bottom layout padding 54 left, 216 top, 36
     * right, and 36-pixel start and end drawables.
     */
    class MyAdapter extends BaseProductsOfDriverListViewAdapter {

	int iconSize = 0;
	int imgPad = 0, bottomLayoutPadTop = 0, bottomLayoutPadLeft = 0;
	int padRight = 0;
	LinearLayout.LayoutParams iconP;
	LinearLayout.LayoutParams topLineP;

	Drawable start, end;
	boolean showPrice = false;
	String danwei;

	public MyAdapter() {
	    iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	    iconP = new LinearLayout.LayoutParams(iconSize, iconSize);

	    imgPad = iconSize / 8;
	    iconP.setMargins(imgPad, imgPad, imgPad, 0);
	    topLineP = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.MATCH_PARENT, imgPad * 2);

	    bottomLayoutPadTop = iconSize;
	    bottomLayoutPadLeft = imgPad * 2;

	    padRight = SpotliveTabBarRootActivity.getScreenWidth() / 30;
	    start = MousekeTools.setDrawableSize(
		    San_BidsOfDriverFragment.this.getActivity(),
		    ResourceIndexer
			    .getResourceId("R.drawable.sjx_location_start"),
		    padRight);
	    end = MousekeTools.setDrawableSize(
		    San_BidsOfDriverFragment.this.getActivity(),
		    ResourceIndexer
			    .getResourceId("R.drawable.sjx_location_end"),
		    padRight);

	    init();
	}

	/**
	 * The app variant decides whether bid prices are shown and which unit suffix follows the
	 * inventory quantity.
	 */
	private void init() {
	    if (CurrentApp.currentAppIsSanjinxing()) {
		showPrice = true;
		danwei = "座";
	    } else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
		showPrice = false;
		danwei = "人";

	    }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // Inflation, view lookup and all fixed styling happen only for a new row. Recycled rows
	    // reuse the ViewHolder from the tag and only get their data rebound.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = View
			.inflate(
				San_BidsOfDriverFragment.this.getActivity(),
				ResourceIndexer
					.getResourceId("R.layout.sanjinxing_product_search_item"),
				null);
		holder.topLine = convertView.findViewById(ResourceIndexer
			.getResourceId("R.id.sjx_p_search_top_line"));

		holder.bottomLayout = (LinearLayout) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_bottom_layout"));

		holder.siv = (SpotliveImageView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_icon"));

		holder.date = (TextView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_date"));

		holder.time = (TextView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_time"));

		holder.name = (TextView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_name"));

		holder.start = (TextView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_start"));

		holder.end = (TextView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_end"));

		holder.person_count = (TextView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_person_count"));
		holder.price = (TextView) convertView
			.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_p_search_price"));

		holder.date.setTextSize(currentTxtSize);
		// Time and name are drawn two sizes smaller than the other texts.
		holder.time.setTextSize(currentTxtSize - 2);
		holder.name.setTextSize(currentTxtSize - 2);
		holder.start.setTextSize(currentTxtSize);
		holder.end.setTextSize(currentTxtSize);
		holder.person_count.setTextSize(currentTxtSize);

		holder.price.setTextSize(currentTxtSize);

		holder.date.setTextColor(ThemeColors.textColor);
		holder.time.setTextColor(ThemeColors.textColor);
		holder.name.setTextColor(ThemeColors.textColor);
		holder.start.setTextColor(ThemeColors.textColor);
		holder.end.setTextColor(ThemeColors.textColor);
		holder.person_count.setTextColor(ThemeColors.textColor);

		holder.price.setTextColor(ThemeColors.highlightColor);
		holder.topLine.setBackgroundColor(ThemeColors.dividerColor);
		holder.topLine.setLayoutParams(topLineP);

		// The top padding equals iconSize, which leaves room for the icon above the bottom text
		// block.
		holder.bottomLayout.setPadding(bottomLayoutPadLeft,
			bottomLayoutPadTop, padRight, imgPad);
		holder.time.setPadding(0, 0, padRight, 0);

		holder.start.setCompoundDrawables(start, null, null, null);
		holder.end.setCompoundDrawables(end, null, null, null);

		holder.siv.setLayoutParams(iconP);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    WuliushijieSijiGoods wuliushijieSijiGoods = (WuliushijieSijiGoods) getItem(position);
	    MerchantsProduct product = wuliushijieSijiGoods.productInfo;
	    if (product != null) {

		holder.date.setText(SanjinxingTools.getSanjinxingAttrValue(
			product, "TIME"));
		String startStr = SanjinxingTools.getSanjinxingAttrValue(
			product, "STARTPOINTNAME");
		String endStr = SanjinxingTools.getSanjinxingAttrValue(product,
			"ENDPOINTNAME");
		// A missing or empty start or end point hides that line, and setting VISIBLE in the other
		// branch undoes a hide left on a recycled row.
		if (startStr == null || "".equals(startStr)) {
		    holder.start.setVisibility(View.GONE);
		} else {
		    holder.start.setVisibility(View.VISIBLE);
		    holder.start.setText(startStr);
		}

		if (endStr == null || "".equals(endStr)) {
		    holder.end.setVisibility(View.GONE);
		} else {
		    holder.end.setVisibility(View.VISIBLE);
		    holder.end.setText(endStr);
		}
		UserInfo cloudAuthor = product.getCloudAuthor();
		// showPersonImg gets cloudAuthor before the null check, while the name falls back to an
		// empty string.
		UserInfo.showPersonImg(cloudAuthor, holder.siv);
		if (cloudAuthor != null) {
		    holder.name.setText(cloudAuthor.getShowName());
		} else {
		    holder.name.setText("");
		}
		holder.time.setText(MousekeTools.getStandardDate(product
			.getNewFrom()));
		// Any exception while walking inventory to the default quantity hides the seat or person
		// count instead of failing the row.
		try {
		    holder.person_count.setText(product.getInventory()
			    .getDefaultInventory().quantity
			    + danwei);
		    holder.person_count.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		    holder.person_count.setVisibility(View.GONE);
		}

		// The price is hidden both when reading goodsBid fails and when this app variant does not
		// show prices.
		try {
		    holder.price
			    .setText(ShoppingPeople.RMB
				    + wuliushijieSijiGoods.goodsBid.price);
		    if (showPrice)
			holder.price.setVisibility(View.VISIBLE);
		    else
			holder.price.setVisibility(View.GONE);
		} catch (Exception e) {
		    holder.price.setVisibility(View.GONE);
		}
	    }
	    return convertView;
	}
    }

    /**
     * Caches the row's views so getView avoids repeated lookups on recycled rows.
     */
    class ViewHolder {
	View topLine;
	LinearLayout bottomLayout;
	SpotliveImageView siv;
	TextView date, time, name, start, end, person_count, price;
    }

}
