/*
 * Lists up to four products from the merchants API under the item's optional title. getView
 * creates the list view once. initView adds the header, attaches an empty JXChushouAdapter and
 * sends a Task_Body_JsonEntity request. The reply's "options" field is parsed into
 * MerchantsProduct objects and handed to the adapter, which refreshes the list.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.jixie.adapter.JXChushouAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXNewReleaseHood extends TouchParent implements
		TouchSetItemInterface {

	private AyListView listView;
	private JXChushouAdapter forumAdapter;
	/**
	 * Page size for the request; with page 1 it limits the list to the first four products.
	 */
	private static final int newsCount=4;
	

	
	public JXNewReleaseHood(Context context) {
		super(context);
	}

	@Override
	public View getView(Item pItem) {
		item = pItem;
		if (listView == null) {
			listView = new AyListView(mContext);
			listView.setFocusable(false);
		}
		return listView;
	}

	@Override
	public void initView() {
		initListHead();
		forumAdapter = new JXChushouAdapter(null);
		listView.setAdapter(forumAdapter);
		getMessages(true);
	}

	private void initListHead() {
		if (!MousekeTools.hideTitle(item)) {
			TextView head = new TextView(mContext);
			head.setPadding(pad_total_layout, top_pad, pad_total_layout,
					bottom_pad);
			listView.addHeaderView(head);
			head.setText(item.getTitle());
			head.setTextColor(ThemeColors.titleTextColor);
			// Fixed at 14 sp rather than the shared titleSize.
			head.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		}
	}

	@Override
	public int getChildHeight() {
		return 0;
	}

	private int getCurrentPage() {
		return 1;
	}

	private void getMessages(boolean hide) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(mContext);
		// Filters products by the "租售" value with no second filter, asking for newsCount items on
		// page 1.
		JSONObject param = TaskJsonBody.json_GetProductsByFilter("租售", null, newsCount, getCurrentPage());
		task.setRequestUrl(AppConfig.merchantsApiUrl, param);
		task.hideDialog(hide);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String pSuccess) {
				notifySuccessResult(pSuccess);
			}
			@Override
			public void onFailed(String pFailed) {
			}
		});
		task.executeFirst();
	}

	private void notifySuccessResult(String successString){
		try {
			JSONObject object = new JSONObject(successString);
			// A reply without "options" leaves the adapter as it was; malformed JSON is only
			// logged.
			if(object.has("options")){
				List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(object.getString("options"), false);
				forumAdapter.setProducts(products);
				forumAdapter.notifyDatas(listView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
