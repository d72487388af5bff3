/*
 * Loads the products of an item's categories page by page and merges them into showProducts and
 * allProducts, using the same refresh and load-more scheme as the booth loader. setAndStart reads
 * the title, the category ids from option8 and the cart choice from option7, then builds a cart
 * button in the title bar if one is wanted. getProducts lets the subclass update categoryIds,
 * sends a JSON request for the current page and passes the response to notifySuccessResult. That
 * method either hands the products to a custom-view hook or updates the lists, the end-of-list
 * flag and the adapter. From setAndStart on, the no-data view is left alone until
 * neverShowNoDataLayout(false) is called.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCategoryProductModule extends SpotliveModule {

    /**
     * Subclasses set this before calling getProducts; it selects the page and decides whether
     * results replace or extend the lists.
     */
    public int currentState = REFRESH;
    public static final int REFRESH = 1;
    public static final int LoadMore = 2;

    public int firstPage = 1;
    /**
     * Starts at firstPage (1); each refresh sets it to 2, and each load more that brings new
     * products raises it by one.
     */
    public int nextPage = firstPage;
    protected String categoryIds;
    public ShoppingCatButton cat;
    public boolean showCat = false;
    private boolean syncShareBoxData = true;
    /**
     * When true, parsed products go only to showProductsOnCustom and the lists are left unchanged.
     */
    private boolean showProductsOnCustomView = false;

    public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
    public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();
    protected MerchantsProduct appointProduct;
    protected PullToRefreshLayout refreshLayout;
    protected PullableListView pullableListView;
    /**
     * When true, checkForums returns at once, so the no-data view keeps whatever state it has.
     */
    boolean neverShow = false;

    public BaseCategoryProductModule(Context context) {
	super(context);
    }

    protected void setShowProductsOnCustomView(boolean showProductsOnCustomView) {
	this.showProductsOnCustomView = showProductsOnCustomView;
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	syncDate(false);
	super.setAndStart(transaction);
	// From here on checkForums no longer shows or hides the no-data view.
	neverShowNoDataLayout(true);
	item = MousekeTools.getItemWithTransaction(transaction);
	if (item != null) {
	    setTitle(item.getTitle());
	    // If the item is null, categoryIds stays null and getProducts sends nothing unless
	    // resetCategoryIds sets it.
	    categoryIds = item.getOption8();
	    if (item != null) {
		// The cart is shown only when option7 equals this exact label.
		if ("右上角添加购物车".equals(item.getOption7())) {
		    showCat = true;
		}
	    }
	}

	// The cart is only built here, and spotliveOnResume only touches it when it exists.
	if (showCat) {
	    initShoppingCat();
	}
    }

    protected void syncShareBoxData(boolean sync) {
	syncShareBoxData = sync;
    }

    @Override
    public void updateList() {
	super.updateList();
	hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
	// On resume the cart count and the list are refreshed, but only when a cart was built.
	if (cat != null) {
	    cat.updateShoppingCatNum();
	    notifyAdapter();
	}
    }

    private void initShoppingCat() {
	cat = ((ShoppingCatButton) findViewById(ResourceIndexer.getResourceId("R.id.title_cat")));
	cat.setVisibility(View.VISIBLE);
	// Example: a 1080 px screen gives an 18 px margin, and a title bar height of 100 gives a 70 px
	// square button.
	int margin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
	int width = AppConfig.titleBarHeight * 7 / 10;

	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, width);
	params1.setMargins(margin, margin, margin, margin);
	params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	cat.setLayoutParams(params1);
	// The icon variant follows the title theme: one for a solid title, the other for any other
	// theme.
	if (AppConfig.titleTheme == ThemeColors.SOLID_TITLE) {
	    cat.setShoppingCatImage(ResourceIndexer.getResourceId("R.drawable.jdshop_cat_icon"));
	} else {
	    cat.setShoppingCatImage(ResourceIndexer.getResourceId("R.drawable.jdshop_cat_icon_tran"));
	}
	cat.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// AvoidDoubleClick drops rapid repeat taps, so the next level opens once per click.
		if (AvoidDoubleClick.clickAble()) {
		    displayNextLevel(null, null, "10032", "", null);
		}
	    }
	});
    }

    public void getProducts(boolean dialogshow, final PullToRefreshLayout pullToRefreshLayout) {
	// The subclass may set or change categoryIds before the null check, which ends the call
	// without a request.
	resetCategoryIds();
	if (null == categoryIds) {
	    return;
	}
	Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
	// The ids are sent as a single "categoryIds=" prefixed string, together with the page from
	// getCurrentPage.
	JSONObject json = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + categoryIds, null, getCurrentPage());
	task_Body_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, json);

	task_Body_JsonEntity.hideDialog(dialogshow);
	task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
	    @Override
	    public void onSuccess(String result) {
		notifySuccessResult(result);
		afterOperationList(pullToRefreshLayout);
	    }

	    @Override
	    public void onFailed(String message) {
		notifyFailedResult();
		afterOperationList(pullToRefreshLayout);
	    }
	});
	task_Body_JsonEntity.executeFirst(taskTag);
    }

    /**
     * Gets every parsed page, including empty ones, before the lists are merged; it is not called
     * on the custom-view path.
     */
    protected abstract void runOnSapeBoothDetails(final List<MerchantsProduct> merchantsProducts);

    /**
     * Does nothing by default; subclasses override it when they turn on showProductsOnCustomView.
     */
    protected void showProductsOnCustom(final List<MerchantsProduct> merchantsProducts) {
    }

    private void notifySuccessResult(String result) {
	List<MerchantsProduct> merchantsProducts = new ArrayList<MerchantsProduct>();
	try {
	    // A result that is not JSON, or has no "options" field, yields an empty list; on refresh
	    // that clears both lists.
	    if (MousekeTools.isJsonString(result)) {
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.has("options")) {
		    String options = jsonObject.getString("options");
		    merchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(options);
		}
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}

	// This path skips the merge, the adapter and afterOperationList(null); the response listener
	// still finishes the gesture.
	if (showProductsOnCustomView) {
	    showProductsOnCustom(merchantsProducts);
	    return;
	}

	runOnSapeBoothDetails(merchantsProducts);
	// An empty page marks the refresh layout as having reached the end.
	refreshLayout.isTheEnd = (merchantsProducts.size() == 0);
	int sameCount = 0;
	switch (currentState) {
	case REFRESH: {
	    allProducts.clear();
	    showProducts.clear();
	    for (MerchantsProduct product : merchantsProducts) {
		showProducts.add(product);
		allProducts.add(product);
	    }
	    // Example: a refresh always asks for page 1 and leaves nextPage at 2, whatever it was
	    // before.
	    nextPage = firstPage + 1;
	    break;
	}
	case LoadMore: {
	    for (MerchantsProduct product : merchantsProducts) {
		for (MerchantsProduct showProduct : showProducts) {
		    if (product.getId() == showProduct.getId()) {
			sameCount++;
		    }
		}
	    }
	    // Same rule as the booth list: any repeated id blocks the page counter, showProducts
	    // and allProducts.
	    if (merchantsProducts.size() > 0 && sameCount == 0) {
		allProducts.addAll(merchantsProducts);
		nextPage++;
		showProducts.clear();
		for (MerchantsProduct mproduct : allProducts) {
		    showProducts.add(mproduct);
		}
	    }
	    break;
	}
	}
	// The adapter is notified even when a load more added nothing.
	notifyAdapter();
	afterOperationList(null);
    }

    private void notifyFailedResult() {
	notifyAdapter();
	afterOperationList(null);
    }

    private int getCurrentPage() {
	int pageNum = 0;
	switch (currentState) {
	case REFRESH: {
	    pageNum = firstPage;
	    break;
	}
	case LoadMore: {
	    pageNum = nextPage;
	    break;
	}
	}
	return pageNum;
    }

    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
	checkForums();
	if (pullToRefreshLayout != null) {
	    switch (currentState) {
	    case REFRESH:
		pullToRefreshLayout.refreshFinish(0);
		break;
	    case LoadMore:
		pullToRefreshLayout.loadmoreFinish(0);
		break;
	    }
	}
    }

    private void checkForums() {
	// Set from setAndStart, so subclasses must call neverShowNoDataLayout(false) to get the
	// empty-state view back.
	if (neverShow) {
	    return;
	}
	if (showProducts != null && showProducts.size() > 0) {
	    hideNodataLayout();
	} else {
	    showNodataLayout();
	    setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
	}
    }

    public void neverShowNoDataLayout(boolean flag) {
	neverShow = flag;
    }

    public abstract void notifyAdapter();

    public abstract void resetCategoryIds();

}
