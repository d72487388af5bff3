/*
 * Shows the user's own products as a list and lets a tap delete one. setAndStart either shows the
 * login UI (setting UserInfoModule.isLogining) or builds the list. loginSuccess builds it later,
 * and hasInitLayout lets that setup run once. Each row shows the time, start and end names read
 * through SanjinxingTools, plus the sell price. A tap asks for confirmation, then posts the
 * product's map to AppConfig.releaseProductUrl. When the response has no error and the user
 * dismisses the notice, the product is removed from showProducts and the adapter is refreshed.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.merchants.BaseMobinauteAssetListViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

public class SanjinxingMobinauteAssetModule extends BaseMobinauteAssetListViewModule implements GetUserInfoInterface {

    public SanjinxingMobinauteAssetModule(Context context) {
	super(context);
    }

    private MyAdapter myAdapter;

    /**
     * Guards initMainLayout, so the adapter is created and assets are fetched once even when both
     * setAndStart and loginSuccess reach it.
     */
    boolean hasInitLayout = false;

    @Override
    public void setAndStart(AyTransaction payHandler) {
	super.setAndStart(payHandler);
	DalratorLoginAdapter.tagEditUserInfo();
	if (DalratorLoginAdapter.needLogin(payHandler, null, true)) {
	    showLoginUi();
	    UserInfoModule.isLogining = true;
	} else {
	    initMainLayout();
	}
    }

    @Override
    public void updateList() {
	super.updateList();
	// The no-data layout is hidden after every base update, whatever the list size.
	hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
	// The login UI is re-matched to the current login state on each resume, so a change while the
	// screen was away shows up here.
	if (!DalratorLoginAdapter.hasLogin()) {
	    showLoginUi();
	} else {
	    hideLoginUi();
	}
	// User info is saved only while no login is in progress, with this module passed as the
	// callback receiver.
	if (!UserInfoModule.isLogining) {
	    DalratorLoginAdapter.saveUserInfo(context, this);
	}
    }

    private void initMainLayout() {
	if (!hasInitLayout) {
	    myAdapter = new MyAdapter();
	    setUserAssetListAdapter(myAdapter);
	    getUserAssets(false, null);
	    hasInitLayout = true;
	}
    }

    @Override
    public void loginSuccess() {
	super.loginSuccess();
	initMainLayout();
    }

    class MyAdapter extends BaseUserAssetListViewAdapter {
	private Drawable start_d;
	private Drawable end_d;

	public MyAdapter() {
	    // Uses the same icon size as the order list, one thirtieth of the screen width.
	    int size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
	    start_d = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_start"), size);
	    end_d = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_end"), size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.sanjinxing_product_base_info"), null);
		holder.time = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_product_base_start_time"));
		holder.start = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_product_base_start"));
		holder.end = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_product_base_end"));
		holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_product_base_price"));

		holder.time.setTextSize(currentTxtSize);
		holder.start.setTextSize(currentTxtSize);
		holder.end.setTextSize(currentTxtSize);
		holder.price.setTextSize(currentTxtSize);
		holder.time.setTextColor(ThemeColors.textColor);
		holder.start.setTextColor(ThemeColors.textColor);
		holder.end.setTextColor(ThemeColors.textColor);
		holder.price.setTextColor(ThemeColors.highlightColor);
		holder.start.setCompoundDrawables(start_d, null, null, null);
		holder.end.setCompoundDrawables(end_d, null, null, null);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    // The sell price is read first, then the TIME, STARTPOINTNAME and ENDPOINTNAME attribute
	    // values.
	    final MerchantsProduct item = (MerchantsProduct) getItem(position);
	    String pricePrint = ShoppingPeople.RMB + item.getSellPrice();
	    holder.price.setText(pricePrint);

	    String time = SanjinxingTools.getSanjinxingAttrValue(item, "TIME");
	    // Time is set even when null, unlike start and end, which are hidden when null or empty.
	    holder.time.setText(time);
	    
	    String start_ = SanjinxingTools.getSanjinxingAttrValue(item, "STARTPOINTNAME");
	    String end_ = SanjinxingTools.getSanjinxingAttrValue(item, "ENDPOINTNAME");
	    
	    if (start_ != null && !"".equals(start_)) {
		holder.start.setVisibility(View.VISIBLE);
		holder.start.setText(start_);
	    } else {
		holder.start.setVisibility(View.GONE);
	    }

	    if (end_ != null && !"".equals(end_)) {
		holder.end.setVisibility(View.VISIBLE);
		holder.end.setText(end_);
	    } else {
		holder.end.setVisibility(View.GONE);
	    }
	    
	    // A tap opens a delete confirmation, gated first by AvoidDoubleClick.clickAble. Confirming
	    // calls releaseProduct with the item captured at this bind.
	    convertView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    if (AvoidDoubleClick.clickAble()) {
			AyDialog.showSimpleMsg(context, "您确定删除?", new AyDialog.AyDialogListener() {

			    @Override
			    public void afterClick() {
				releaseProduct(item);
			    }
			});
		    }
		}
	    });

	    return convertView;
	}
    }

    class ViewHolder {
	TextView time, start, end, price;
    }

    /**
     * Sends the delete request for item. The post map comes from
     * MerchantsProduct.getMySelfPostMap(item, null), and the task runs through executeFirst under
     * the module's taskTag.
     */
    private void releaseProduct(final MerchantsProduct item) {
	UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, null,
		MerchantsProduct.getMySelfPostMap(item, null));
	uploadFilesAndMapTask.setCurrentUrl(AppConfig.releaseProductUrl);
	uploadFilesAndMapTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

	    @Override
	    public void onSuccess(String response) {
		// A successful request can still carry an error, and AyResponseTool.hasError decides. On
		// error or network failure the item stays in the list and only a failure notice is shown.
		if (!AyResponseTool.hasError(response)) {
		    AyDialog.showSimpleMsgOnlyOk(context, "删除成功", new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
			    // Removal waits until the success dialog is dismissed; notifyAdapter then redraws
			    // the list without the row.
			    showProducts.remove(item);
			    notifyAdapter();
			}
		    });
		} else {
		    AyDialog.showSimpleMsg(context, "删除失败");
		}
	    }

	    @Override
	    public void onFailed() {
		AyDialog.showSimpleMsg(context, "删除失败");
	    }
	});
	uploadFilesAndMapTask.executeFirst(taskTag);
    }

    /**
     * Left empty: saveUserInfo is handed this module as its callback, but the response is not used
     * here.
     */
    @Override
    public void afterGetUserInfo(String response) {}
}
