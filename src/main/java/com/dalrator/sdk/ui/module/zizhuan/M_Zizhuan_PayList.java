/*
 * Shows a pull-to-refresh list of member products and routes a tap on each row to a chat, a
 * group-join link or a matching plan screen. setAndStart fills in default transaction ids from
 * ZZT.specialDataDict, configures the list and starts two independent requests. getTaocan stores
 * the plan list in taocanList, while getData/getProducts loads products for the category id in
 * ZZT.specialDataDict. PayListAdapter renders each product as an image row, and its click handler
 * reads taocanList and uiFrom at tap time, so a plan tap only finds a plan once the plan request
 * has finished.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoQQService;
import com.dalrator.sdk.ui.module.zizhuan.entity.Plan;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Zizhuan_PayList extends ListViewModule<MerchantsProduct> {

	/**
	 * Copied from ZZT.specialDataDict on every product request; when the dictionary is null the
	 * previous value is kept.
	 */
	private String assetCategoryId;
	/**
	 * Filled asynchronously by getTaocan and null until that request succeeds, in which case
	 * getTaocanById returns null.
	 */
	private List<Plan> taocanList;
	/**
	 * Origin code written into the chosen Plan before it is passed on; defaults to
	 * chongzhi_from_share_ui (2) unless the object from getObject() carries chongzhi_way_from_tag.
	 */
	private int uiFrom = M_Zizhuan_chongzhi.chongzhi_from_share_ui;

	public M_Zizhuan_PayList(Context context) {
		super(context);
		// Header slide view with its padding cleared; addSilde wraps it in a full-width layout and
		// adds it as a list header.
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		if (null != trans && null != ZZT.specialDataDict
				&& ZZT.specialDataDict.memberServiceList != null) {
			// Ids are replaced by the member service entry only when both still equal
			// AppConfig.defaultItemId, so ids set by the caller are left alone. This happens
			// before super.setAndStart, so the base class receives the final ids.
			if ((trans.getParentId() - AppConfig.defaultItemId == 0)
					&& (trans.getTransactionId() - AppConfig.defaultItemId == 0)) {
				trans.setTransactionId(ZZT.specialDataDict.memberServiceList.itemId);
				trans.setParentId(ZZT.specialDataDict.memberServiceList.parentId);
			}
		}

		syncDate(false);
		setCanLoadMore(false);
		showSlide(true);

		super.setAndStart(trans);

		setTitle("开通会员");
		// The plan list and the product list are requested independently, and their responses can
		// arrive in either order.
		getTaocan();
		getData(false, null);
		addSilde();
		getThisUiFrom();

		setListAdapter(new PayListAdapter(showList));

	}

	/**
	 * Overrides uiFrom only when getObject() returns a non-null object containing the tag; a
	 * non-integer value throws JSONException, which is printed and leaves the default in place.
	 */
	private void getThisUiFrom() {
		JSONObject jsonObject = (JSONObject) getObject();
		if (null != jsonObject && jsonObject.has(M_Zizhuan_chongzhi.chongzhi_way_from_tag)) {
			try {
				uiFrom = jsonObject.getInt(M_Zizhuan_chongzhi.chongzhi_way_from_tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void addSilde() {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(slideViewModule, layoutParams);
		// Added as a non-selectable header (the third argument is false), so taps on the slide
		// area are not treated as item clicks.
		pullableListView.addHeaderView(linearLayout, null, false);
	}

	@Override
	public void getData(boolean showDialog, final PullToRefreshLayout pullFrom) {
		getProducts(showDialog, pullFrom);
	}

	/**
	 * Left empty, so this module applies no filtering of its own.
	 */
	@Override
	protected void filterShowList() {

	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	/**
	 * Requests the plan list without a dialog and stores the "data.plan" array as Plan objects. An
	 * error response, a missing key or a failed request leaves taocanList unchanged.
	 */
	private void getTaocan() {
		Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
		taskBodyJsonEntity.setRequestUrl(AppConfig.planListUrl, null);
		taskBodyJsonEntity.hideDialog(true);
		taskBodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonString) {
				if (AyResponseTool.hasError(jsonString)) {
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject != null) {
						if (jsonObject.has("data")) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							if (null != dataObject && dataObject.has("plan")) {
								String taocan = dataObject.getString("plan");
								List<Plan> plans = JSON.parseArray(taocan, Plan.class);
								taocanList = plans;
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(String errorString) {
			}

		});
		taskBodyJsonEntity.execute();
	}

	/**
	 * Builds a filter request for the asset category with a page size of 25 and the base class's
	 * current page; for example, an id of 7 gives the filter categoryIds=[7]. Without a category
	 * id it returns before sending anything, so neither notifySuccessResult nor notifyFailedResult
	 * runs for that attempt.
	 */
	private void getProducts(boolean showDialog, final PullToRefreshLayout pullFrom) {

		if (null != ZZT.specialDataDict) {
			assetCategoryId = ZZT.specialDataDict.AssetCategoryId;
		}

		if (null == assetCategoryId) {
			return;
		}

		Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter("categoryIds=["
				+ assetCategoryId + "]", null, 25, getCurrentPage());
		taskBodyJsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
		taskBodyJsonEntity.hideDialog(showDialog);
		taskBodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonString) {
				List<MerchantsProduct> merchantsProducts = MerchantsProduct
						.getMerchantsProductsFromOptions(jsonString);
				notifySuccessResult(merchantsProducts, pullFrom);
			}

			@Override
			public void onFailed(String errorString) {
				notifyFailedResult(pullFrom);
			}

		});
		taskBodyJsonEntity.execute();
	}

	private void lianxiQQ(Context context, String number) {
		UserInfoQQService.chat(context, number);
	}

	/**
	 * Builds an intent from a fixed URI prefix followed by the trimmed key and reports whether
	 * startActivity succeeded. Any exception, such as no app handling the URI, yields false
	 * instead of propagating.
	 */
	public boolean joinQQGroupByAndroid(Context context, String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
				+ key.trim()));
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the first plan whose asset ends with the given id at a digit boundary, so a longer
	 * number ending in the same digits does not match. With id 12: asset 12 matches (start 0),
	 * asset P-12 matches (the char before is '-'), and asset 112 does not (the char before is the
	 * digit 1). charAt is reached only after endsWith succeeds, so start is never negative there.
	 * Returns null for a null list or when nothing matches.
	 */
	private Plan getTaocanById(String asset, List<Plan> taocans) {
		if (null != taocans) {
			for (Plan t : taocans) {
				int start = t.asset.length() - asset.length();
				if (t.asset.endsWith(asset)
						&& (start == 0 || !Character.isDigit(t.asset.charAt(start - 1)))) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Reads taocanList and uiFrom from the outer module when a row is tapped, not when it is
	 * bound.
	 */
	class PayListAdapter extends ListAdapter<MerchantsProduct> {

		public PayListAdapter(List<MerchantsProduct> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;

			// Views are inflated and the holder is built only for a fresh row; recycled rows reuse
			// the holder stored in the tag, and their title and divider stay hidden from creation.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(M_Zizhuan_PayList.this.context,
						ResourceIndexer.getResourceId("R.layout.bigtrip_list_item"), null);

				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.bigtrip_item_img"));

				holder.txt_title = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.bigtrip_item_title"));

				convertView.findViewById(ResourceIndexer.getResourceId("R.id.bigtrip_item_line"))
						.setVisibility(View.GONE);
				holder.txt_title.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			final MerchantsProduct product = (MerchantsProduct) this.getItem(position);
			LoadImage.displayImage_Pimg(product.getFirstImg(), holder.spotliveImageView);
			// A new listener is attached on every bind, so a recycled row acts on the product now
			// at this position rather than the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The product's layout code picks the action, and the two special cases read
					// the "android" value from a JSON object held in the short description.
					int type = product.getSpotLayout();
					String jsonStr = product.getShortDescription();
					switch (type) {
					// 联系我们
					case 223:
						// A description that is not JSON is ignored, and a JSON object without
						// "android" also does nothing.
						if (!MousekeTools.isJsonString(jsonStr)) {
							break;
						}
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							if (jsonObject.has("android")) {
								String value = jsonObject.getString("android");
								lianxiQQ(M_Zizhuan_PayList.this.context, value);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// 申请加群
					case 224:
						if (!MousekeTools.isJsonString(jsonStr)) {
							break;
						}
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							if (jsonObject.has("android")) {
								String value = jsonObject.getString("android");
								joinQQGroupByAndroid(M_Zizhuan_PayList.this.context, value);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						// Any other layout code looks up the plan whose asset matches this
						// product's id, stamps it with uiFrom and passes it on as JSON. If no plan
						// matches, including while taocanList is still null, the tap does nothing.
						// The asset and uiFrom fields are what M_Zizhuan_chongzhi.initProductId
						// reads from a Plan.
						try {
							Plan taocan = getTaocanById(String.valueOf(product.getId()),
									taocanList);
							if (null != taocan) {
								taocan.uiFrom = uiFrom;
								// Serialising with fastjson and reparsing turns the Plan into the
								// org.json JSONObject that displayNextUi takes here.
								String dataJson = JSON.toJSONString(taocan);
								JSONObject jsonObject = new JSONObject(dataJson);

								if (jsonObject != null) {
									MousekeTools.displayNextUi(
											10162, M_Zizhuan_PayList.this.context,
											jsonObject);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}

			});
			return convertView;
		}
	}
}
