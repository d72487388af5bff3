/*
 * List module that loads news entries from a configured HTTP endpoint. setAndStart reads hostURL,
 * the bodyDict key and the bodyDict type from the item's option7 JSON, then requests the URL JuheT
 * builds from them. The request is sent through Task_Body_JsonEntity, and result.data is parsed
 * with fastjson into Toutiao rows for the adapter. Paging is off, so each request fetches the same
 * URL.
 */
package com.dalrator.sdk.juhe.model;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.juhe.JuheT;
import com.dalrator.sdk.juhe.adapter.ToutiaoAdapter;
import com.dalrator.sdk.juhe.entity.Toutiao;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoListModule extends ListViewModule<Toutiao> {

	/**
	 * These fields stay null when option7 lacks them and are passed to JuheT as they are.
	 */
	private String hostUrl;
	private String key;
	private String pageKey;
	
	private String type;

	public ToutiaoListModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction tran) {
		syncDate(false);
		super.setAndStart(tran);
		// Load-more is disabled because the request URL carries no page number; refresh is the
		// only reload path.
		setCanLoadMore(false);
		setCanRefresh(true);
		Item item = MousekeTools.getItemWithTransaction(tran);
		// init has to run before getData, because the request URL is built from the fields it
		// sets.
		init(item);
		setListAdapter(new ToutiaoAdapter(showList));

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
			// option7 is trimmed and parsed only if MousekeTools accepts it as JSON. key and type
			// come from the nested bodyDict; hostURL and pageKey come from the top level. A JSON
			// error keeps whatever was already assigned.
			String jsonString = item.getOption7().trim();
			if (MousekeTools.isJsonString(jsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.has("bodyDict")) {
						JSONObject bodyDictObject = jsonObject.getJSONObject("bodyDict");

						if (bodyDictObject.has("key")) {
							this.key = bodyDictObject.getString("key");
						}
						
						if (bodyDictObject.has("type")) {
							this.type = bodyDictObject.getString("type");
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

		// Built fresh on every call, so a refresh always hits the same URL.
		String url = JuheT.getToutiaoUrl(this.hostUrl, this.type, this.key);
		postEntity.setRequestUrl(url, null);
		postEntity.hideDialog(hideDialog);

		postEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// 成功接口
				try {
					// Success needs both result and result.data. A missing key or an org.json
					// parse error reports failure to the refresh layout instead.
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("result")) {
						JSONObject result_jsonObject = jsonObject.getJSONObject("result");

						if (result_jsonObject.has("data")) {

							List<Toutiao> list = JSON.parseArray(result_jsonObject.getString("data"), Toutiao.class);

							notifySuccessResult(list, pullToRefreshLayout);
							// Returning here prevents the failure notice below from following a
							// successful load.
							return;
						}
					}
					notifyFailedResult(pullToRefreshLayout);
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
