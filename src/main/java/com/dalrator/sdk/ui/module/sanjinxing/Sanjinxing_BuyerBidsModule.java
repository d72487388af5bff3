/*
 * Buyer-side module listing drivers' bids on currentProduct. setAndStart requests the bids, builds
 * the layout, then fills the trip header from the product's attributes. A response replaces
 * goodsBids, refreshes the adapter and toggles the empty label. Tapping a row asks for
 * confirmation; acceptance sends the product and seller ids. On success it sets flags, hands the
 * product to SanjinxingPayProductOfDriverModule and opens UI 10122.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class Sanjinxing_BuyerBidsModule extends SpotliveModule {

	/**
	 * Must be set before setAndStart: getsjx_buyerbids calls getId on it unchecked, while
	 * initViewValue skips the header when it is null.
	 */
	public static MerchantsProduct currentProduct;
	private LinearLayout mainLayout;
	private TextView time, start, end, nobidding;
	private AyListView sijiList;
	private SijiAdapter sijiAdapter;
	/**
	 * Replaced wholesale on each successful response rather than edited in place. The adapter
	 * reads this field on every call, so it sees the new list after notifyDataSetChanged.
	 */
	private List<WuliushijieGoodsBid> goodsBids = new ArrayList<WuliushijieGoodsBid>();

	public Sanjinxing_BuyerBidsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("查看竞价");
		// The request is issued before initMainlayout creates sijiAdapter and nobidding. Its
		// callbacks use both, so they depend on the response arriving after setAndStart has
		// finished.
		getsjx_buyerbids();
		initMainlayout();
		initViewValue();
	}

	/**
	 * Runs on both success and failure, so a failed first load shows the "no bids" label because
	 * goodsBids starts empty.
	 */
	private void checkHasBids() {
		if (goodsBids.size() == 0) {
			nobidding.setVisibility(View.VISIBLE);
		} else {
			nobidding.setVisibility(View.GONE);
		}
	}

	private void initViewValue() {
		if (null != currentProduct) {
			time.setText(SanjinxingTools.getSanjinxingAttrValue(currentProduct,
					"TIME"));
			String staddr = SanjinxingTools.getSanjinxingAttrValue(
					currentProduct, "STARTPOINTNAME");
			String endaddr = SanjinxingTools.getSanjinxingAttrValue(
					currentProduct, "ENDPOINTNAME");
			// Start and end labels are hidden when their attribute is null or empty. The time
			// label gets no such check and is set whatever the lookup returns.
			if (null != staddr && !"".equals(staddr)) {
				start.setVisibility(View.VISIBLE);
				start.setText(staddr);
			} else {
				start.setVisibility(View.GONE);
			}
			if (null != endaddr && !"".equals(endaddr)) {
				end.setVisibility(View.VISIBLE);
				end.setText(endaddr);
			} else {
				end.setVisibility(View.GONE);
			}
		}
	}

	private void initMainlayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.sanjinxing_buyerbids"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		time = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_asset_item_time"));
		start = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_asset_address_start"));
		end = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_asset_address_end"));
		// Location icons are sized to one thirtieth of the screen width: 1080 px gives 36 px.
		int picwidth = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		Drawable start_d = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_start"), picwidth);
		Drawable end_d = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_end"), picwidth);
		// Puts each location icon to the left of its address text.
		start.setCompoundDrawables(start_d, null, null, null);
		end.setCompoundDrawables(end_d, null, null, null);
		time.setTextSize(currentTxtSize);
		start.setTextSize(currentTxtSize);
		end.setTextSize(currentTxtSize);
		time.setTextColor(ThemeColors.infoTextColor);
		start.setTextColor(ThemeColors.infoTextColor);
		end.setTextColor(ThemeColors.infoTextColor);
		nobidding = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buyerbids_no_bidding"));
		nobidding.setText("暂无司机竞价!");
		nobidding.setTextColor(ThemeColors.hintTextColor);
		nobidding.setTextSize(currentTxtSize+2);
		sijiList = (AyListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buyerbids_siji_list"));
		sijiAdapter = new SijiAdapter();
		sijiList.setAdapter(sijiAdapter);
		sijiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Taps are handled only while AvoidDoubleClick.clickAble() returns true.
				if (AvoidDoubleClick.clickAble()) {
					// list positions include header views
					int tempPosition = position - sijiList.getHeaderViewsCount();
					// With one header view, a tap at list position 1 selects goodsBids index 0.
					WuliushijieGoodsBid goodsBid = goodsBids.get(tempPosition);

					chooseThisSiji(goodsBid);

				}
			}
		});
	}

	private void chooseThisSiji(final WuliushijieGoodsBid goodsBid) {
		// The bid is accepted only after the user confirms in the dialog.
		AyDialog.showSimpleMsg(context, "你确定选择该司机？", new AyDialog.AyDialogListener() {
			@Override
			public void afterClick() {
				acceptCurrentPrice(goodsBid);
			}
		});
	}

	private void getsjx_buyerbids() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		long pid = currentProduct.getId();
		// The product id goes in the pid query parameter.
		task.setRequestUrl(AppConfig.productBidsUrl + "?pid=" + pid, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseStr) {
				goodsBids = WuliushijieGoodsBid.getWuliushijieGoodsBids(responseStr);
				sijiAdapter.notifyDataSetChanged();
				checkHasBids();
			}

			@Override
			public void onFailed(String failedStr) {
				checkHasBids();
			}
		});
		task.executeFirst(taskTag);
	}

	private void acceptCurrentPrice(final WuliushijieGoodsBid goodsBid) {
		// A bid that already has a deal only shows a toast, and no request is sent.
		if (goodsBid.hasDeal()) {
			MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
		} else {
			Task_Body_JsonEntity sjx_dobid = new Task_Body_JsonEntity(context);
			// The accept request carries the product id as pid and the bidding seller's id as sid.
			sjx_dobid.setRequestUrl(AppConfig.acceptBidUrl + "?pid=" + currentProduct.getId() + "&sid=" + goodsBid.seller.getId(), null);
			sjx_dobid.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String responseStr) {
					// Both statics are set before displayNextUi, so the next module and the asset
					// fragment can read them once the new UI opens.
					WLSJ_UserAssetFragment.refreshBids = true;
					SanjinxingPayProductOfDriverModule.currentProduct = currentProduct;
					MousekeTools.displayNextUi(null, null, 10122, "", null, SpotLiveEngine.userInfo,context);
				}

				@Override
				public void onFailed(String failedStr) {

				}
			});
			sjx_dobid.executeFirst(taskTag);
		}
	}

	class SijiAdapter extends BaseAdapter {

		LinearLayout.LayoutParams iconP;
		int pad;

		public SijiAdapter() {
			super();
			// Avatars are squares one fifth of the screen width, and row padding is one eightieth.
			// At 1080 px that is a 216 px icon and 13 px padding, since integer division drops the
			// .5.
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(width, width);
			pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

		}

		@Override
		public int getCount() {
			return goodsBids.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the bid, so the click handler indexes goodsBids directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;

			// The view-holder pattern: the row is inflated, sized and coloured once, then cached
			// in the view's tag. Only the per-bid values below are rebound on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wuliushijie_buyer_bids_siji_item"), null);
				convertView.setPadding(pad, pad, pad, pad);
				holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.choosethis = (TextView)convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_choosethis"));
				holder.name = (TextView_Login) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_name"));
				holder.priceTitle = (TextView_Login) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_price_title"));
				holder.price = (TextView_Login) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_price"));
				holder.price.setTextColor(ThemeColors.highlightColor);
				holder.choosethis.setTextColor(ThemeColors.highlightColor);
				holder.choosethis.setVisibility(View.VISIBLE);

				holder.name.setTextSize(currentTxtSize - 2);
				holder.priceTitle.setTextSize(currentTxtSize - 2);
				holder.price.setTextSize(currentTxtSize - 2);
				holder.choosethis.setTextSize(currentTxtSize - 2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WuliushijieGoodsBid bid = goodsBids.get(position);
			// The listener is reattached on every bind so a recycled row opens the rating for its
			// current bid's seller.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RateTools.evaluation(context, bid.seller, false);
				}
			});
			holder.priceTitle.setText("报价:");
			// The price is shown with the ShoppingPeople.RMB prefix.
			holder.price.setText(ShoppingPeople.RMB + "" + bid.price);

			String showName = bid.seller.getShowName();
			String carType = bid.seller.getCarType();
			// With showName "driver1" and carType "4.2m" the row reads "driver1-4.2m". With an
			// empty showName it shows only the car type.
			String nameStr = carType;
			if(!showName.equals("")){
				nameStr = showName+"-"+carType;
			}
			holder.name.setText(nameStr);
			holder.choosethis.setText("选该司机");
			bid.seller.showPersonImg(holder.icon);
			return convertView;
		}
	}

	/**
	 * Caches one row's subviews in the convertView's tag so getView avoids repeated lookups.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView choosethis;
		TextView_Login name, priceTitle, price;
	}

}
