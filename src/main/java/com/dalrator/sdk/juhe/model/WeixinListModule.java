/*
 * List module that loads articles page by page from a configured HTTP endpoint. setAndStart reads
 * hostURL and pageKey from the item's option7 JSON, plus the key and an optional ps page size from
 * its bodyDict, then requests the first page. Each getData call builds a URL from those values and
 * the base class's current page, sends it with Task_Body_JsonEntity, and parses result.list into
 * Weixin rows with fastjson. Refresh and load-more are both enabled.
 */
package com.dalrator.sdk.juhe.model;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.juhe.JuheT;
import com.dalrator.sdk.juhe.adapter.WeixinAdapter;
import com.dalrator.sdk.juhe.entity.Weixin;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinListModule extends ListViewModule<Weixin> {

	private String hostUrl;
	private String key;
	private String pageKey;

	// 每页条数
	private int ps = 20;

	public WeixinListModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction tran) {
		syncDate(false);
		super.setAndStart(tran);
		// Load-more works here because every request URL includes getCurrentPage.
		setCanLoadMore(true);
		setCanRefresh(true);
		Item item = MousekeTools.getItemWithTransaction(tran);
		// init must set hostUrl, key, ps and pageKey before getData builds the first URL.
		init(item);
		setListAdapter(new WeixinAdapter(showList));

		// The first load shows the dialog and passes no refresh layout.
		this.getData(false, null);
	}

	@Override
	public void getData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		getToutiaoList(hideDialog, pullToRefreshLayout);
	}

	@Override
	protected void filterShowList() {

	}

	/**
	 * 初始化参数
	 */
	private void init(Item item) {

		if (item != null) {
			// option7 is trimmed and parsed only when MousekeTools accepts it as JSON. A JSON
			// error keeps the fields already assigned and leaves the rest at their defaults.
			String jsonString = item.getOption7().trim();
			if (MousekeTools.isJsonString(jsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.has("bodyDict")) {
						JSONObject bodyDictObject = jsonObject.getJSONObject("bodyDict");

						if (bodyDictObject.has("key")) {
							this.key = bodyDictObject.getString("key");
						}

						if (bodyDictObject.has("ps")) {
							// If getInt cannot convert this value, the exception skips the hostURL
							// and pageKey reads below, and ps stays at 20.
							this.ps = bodyDictObject.getInt("ps");
						}
					}

					if (jsonObject.has("hostURL")) {
						this.hostUrl = jsonObject.getString("hostURL");
					}

					if (jsonObject.has("pageKey")) {
						this.pageKey = jsonObject.getString("pageKey");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	private void getToutiaoList(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity postEntity = new Task_Body_JsonEntity(context);

		// The page size and current page are passed on every call, so each load-more asks JuheT
		// for a URL with the base class's current page.
		String url = JuheT.getWeixinUrl(this.hostUrl, this.key, this.ps, this.pageKey, getCurrentPage());
		postEntity.setRequestUrl(url, null);
		postEntity.hideDialog(hideDialog);

		postEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// 成功接口
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only result.list counts as success. A missing result, a missing list or an
					// org.json parse error each report failure to the refresh layout.
					if (jsonObject.has("result")) {
						JSONObject result_jsonObject = jsonObject.getJSONObject("result");

						if (result_jsonObject.has("list")) {
							List<Weixin> list = JSON.parseArray(result_jsonObject.getString("list"), Weixin.class);

							notifySuccessResult(list, pullToRefreshLayout);
						} else {
							notifyFailedResult(pullToRefreshLayout);
						}
					} else {
						notifyFailedResult(pullToRefreshLayout);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					notifyFailedResult(pullToRefreshLayout);
				}

			}

			@Override
			public void onFailed(String error) {
				// 失败接口
				notifyFailedResult(pullToRefreshLayout);
			}
		});

		postEntity.execute();
	}

}
