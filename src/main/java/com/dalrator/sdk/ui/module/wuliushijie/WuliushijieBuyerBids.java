/*
 * Lists the drivers' bids on currentProduct and lets the shipper pick one. setAndStart builds the
 * header and the list first and only then calls getBids, because the reply handlers touch
 * sijiAdapter and nobidding. Loaded bids replace goodsBids, which SijiAdapter reads on every call,
 * so notifyDataSetChanged is enough to redraw. A row tap asks for confirmation and then runs
 * acceptBid. acceptBid refuses an already accepted bid locally and otherwise calls the server;
 * success raises the static refresh flags and closes the screen after the dialog.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The shipper's view of the drivers' bids on one goods post (static currentProduct, set by the
 * caller): the bids from productBidsUrl?pid=; choosing a driver accepts the bid
 * (acceptBidUrl?pid=&sid=), which makes the order, and the tabs then show the awarded orders.
 */
public class WuliushijieBuyerBids extends SpotliveModule {

	/**
	 * Set by the caller before setAndStart; the header and the pid parameter of both requests read
	 * it.
	 */
	public static MerchantsProduct currentProduct;
	private TextView nobidding;
	private AyListView sijiList;
	private SijiAdapter sijiAdapter;
	/**
	 * Starts empty, so the list has no rows before the reply; it is replaced as a whole, never
	 * added to.
	 */
	private List<WuliushijieGoodsBid> goodsBids = new ArrayList<WuliushijieGoodsBid>();

	public WuliushijieBuyerBids(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		setTitle("查看竞价");
		initMainlayout();
		getBids();
	}

	private void initMainlayout() {
		View mainLayout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_buyer_bids"), null);
		currentLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView goods = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_buyer_bids_goods"));
		goods.setTextColor(ThemeColors.infoTextColor);
		goods.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "CARTYPE") + "  "
				+ WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "USETIME") + "  "
				+ currentProduct.getName());
		nobidding = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_buyer_bids_no_bidding"));
		nobidding.setText("暂无司机竞价!");
		nobidding.setTextColor(ThemeColors.hintTextColor);
		sijiList = (AyListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_buyer_bids_siji_list"));
		sijiAdapter = new SijiAdapter();
		sijiList.setAdapter(sijiAdapter);
		sijiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// The list position counts header views, so they are subtracted; with one
					// header, tapping the first bid gives position 1 and index 0. The bid is taken
					// now, before the dialog, so the accept applies to the row that was tapped.
					final WuliushijieGoodsBid goodsBid = goodsBids.get(position - sijiList.getHeaderViewsCount());
					AyDialog.showSimpleMsg(context, "你确定选择该司机？", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							acceptBid(goodsBid);
						}
					});
				}
			}
		});
	}

	private void checkHasBids() {
		// The label shows only for an empty list. After a failed load goodsBids keeps what it
		// held, so the label follows the last good load or the initial empty list.
		nobidding.setVisibility(goodsBids.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void getBids() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// No body; the post is named only by the pid query parameter.
		task.setRequestUrl(AppConfig.productBidsUrl + "?pid=" + currentProduct.getId(), null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// getWuliushijieGoodsBids never returns null, so checkHasBids can read its size
				// even after a bad reply, which gives an empty list.
				goodsBids = WuliushijieGoodsBid.getWuliushijieGoodsBids(response);
				sijiAdapter.notifyDataSetChanged();
				checkHasBids();
			}

			@Override
			public void onFailed(String response) {
				checkHasBids();
			}
		});
		task.executeFirst(taskTag);
	}

	private void acceptBid(WuliushijieGoodsBid goodsBid) {
		// The check uses the deal flag as loaded; an accepted bid gets a toast and no request.
		if (goodsBid.hasDeal()) {
			MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The driver is named by the seller's id as sid, next to the post's pid.
		task.setRequestUrl(AppConfig.acceptBidUrl + "?pid=" + currentProduct.getId() + "&sid=" + goodsBid.seller.getId(), null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				if (AyResponseTool.hasError(response)) {
					AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					return;
				}
				// Static flags of WLSJ_UserAssetFragment and WLSJ_LableOnTitleModule; this module
				// only sets them to true, and only after a reply without error.
				WLSJ_UserAssetFragment.refreshBids = true;
				WLSJ_LableOnTitleModule.hasNewOrder = true;
				AyDialog.showSimpleMsgOnlyOk(context, "已选择该司机,请在已中标中查看订单", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						AppNavigator.closeCurrentUi();
					}
				});
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * One row per bid: the driver's picture (tap: the driver's ratings), name and car type, price.
	 */
	class SijiAdapter extends BaseAdapter {
		/**
		 * The icon edge is a fifth of the screen width and the row padding an eightieth, in
		 * integer division: a 1080 px wide screen gives a 216 px square icon and 13 px padding.
		 */
		LinearLayout.LayoutParams iconP;
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

		SijiAdapter() {
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(width, width);
		}

		@Override
		public int getCount() {
			// Reads the outer goodsBids field on each call, so the list swapped in by getBids is
			// picked up.
			return goodsBids.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsBids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflating, padding, sizing and colours happen only for a new row. A recycled row
			// takes its holder from the tag, so everything that depends on the bid is set below on
			// every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wuliushijie_buyer_bids_siji_item"), null);
				convertView.setPadding(pad, pad, pad, pad);
				holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.choosethis = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_choosethis"));
				holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_name"));
				holder.priceTitle = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_price_title"));
				holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.buyer_bids_siji_item_price"));
				holder.price.setTextColor(ThemeColors.highlightColor);
				holder.choosethis.setTextColor(ThemeColors.highlightColor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WuliushijieGoodsBid bid = goodsBids.get(position);
			// A new listener is set on every bind, so a recycled row opens the ratings of the
			// driver it now shows.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RateTools.evaluation(context, bid.seller, false);
				}
			});
			holder.priceTitle.setText("报价:");
			holder.price.setText(ShoppingPeople.RMB + bid.price);
			// A null car type becomes "". The name line is the car type alone when the show name
			// is empty, else "name-car type"; show name "X" with no car type gives "X-".
			String carType = bid.seller.getCarType() == null ? "" : bid.seller.getCarType();
			String showName = bid.seller.getShowName();
			holder.name.setText(showName.equals("") ? carType : showName + "-" + carType);
			// Rows of an accepted bid read "已选择", the others "选该司机".
			holder.choosethis.setText(bid.hasDeal() ? "已选择" : "选该司机");
			bid.seller.showPersonImg(holder.icon);
			return convertView;
		}
	}

	/**
	 * Views of one row, kept in the row's tag.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView choosethis, name, priceTitle, price;
	}
}
