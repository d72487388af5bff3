/*
 * Lists the user's missions page by page in one of two modes, type 1 or type 2, chosen by a
 * Transmit JSON. setAndStart reads the mode and the title, then builds a MissionAdapter whose
 * right-side click deletes an item after confirmation, then asks for the first page. getData and
 * getAds send the mode-specific request body to myAdsUrl and hand the parsed list to the base list
 * module. initTitle, getRequestJson and the showType switch all read currentType, so
 * initCurrentType must run before any of them.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.MissionAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ZizhuanShares extends  ListViewModule<Mission>{

	/**
	 * JSON keys read from the transmitted object: the int mode and the title text.
	 */
	public static final String type_Show = "type_Show";
	public static final String zzShareTitle_key = "zzShareTitle_key";
	// 1,我的分享
	public static final int key_MyShares = 1;
	// 2,我的投放
	public static final int key_MyAds = 2;
	// 1,我的分享
	// 2,我的投放

	private int currentType = 1;
	private String currentTitle = "";

	private int hasSlideShow = 0;// 1,展示,0,不展示
	
	public M_ZizhuanShares(Context context) {
		super(context);
	}

	private void initTitle() {
		switch (currentType) {
			case 1:
				hasSlideShow = 0;
				break;
			case 2:
				hasSlideShow = 1;
				break;
		}
		if(currentTitle!=null)
			setTitle(currentTitle);
	}
	/**
	 * If the JSON is invalid, the exception is only printed and the defaults stay (type 1, empty
	 * title). A non-int mode throws before the title key is read, so the title also stays empty.
	 */
	private void initCurrentType() {
		Transmit obj = (Transmit)getObject();
		if(obj!=null){
			String jsonStr = obj.jsonString;
			if(jsonStr!=null&&!"".equals(jsonStr)){
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if(jsonObject.has(type_Show))
						currentType = jsonObject.getInt(type_Show);
					if(jsonObject.has(zzShareTitle_key))
						currentTitle = jsonObject.getString(zzShareTitle_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}



	@Override
	public void setAndStart(AyTransaction tran) {
		syncDate(false);
		super.setAndStart(tran);
		initCurrentType();
		initTitle();
		MissionAdapter shareAdapter = new MissionAdapter(showList, pullableListView.getRightViewWidth(), new MissionAdapter.IOnItemRightClickListener() {
			
			@Override
			public void onRightClick(View v, final int position) {
				AyDialog.showSimpleMsg(context, "删除后该广告链接将永久无法访问,确认删除吗?", new AyDialog.AyDialogListener() {
					
					@Override
					public void afterClick() {
						// The item is looked up only when the dialog is confirmed, using the
						// position captured at click time.
						final Mission mission = showList.get(position);
						Task_Body_JsonEntity DelAdTask = new Task_Body_JsonEntity(context);
						// The mission's sid is appended as a path segment; for example, sid 42
						// gives deleteAdUrl + "/42".
						String url = AppConfig.deleteAdUrl + "/" + mission.sid;
						boolean hideDialog = false;
						DelAdTask.hideDialog(hideDialog);
						DelAdTask.setRequestUrl(url, null);
						DelAdTask.setResponseListener(new BaseTask.ResponseListener() {
							
							@Override
							public void onSuccess(String result) {
								// 删除成功
								if (!AyResponseTool.hasError(result)) {
									// Removal goes by object rather than by index, and it happens
									// only when AyResponseTool finds no error; a failed request
									// leaves the list as it is.
									showList.remove(mission);
									pullableListView.hideParItem();
									notifyAdapter();
								}
							}
							
							@Override
							public void onFailed(String result) {
								
							}
						});
						DelAdTask.execute();
					}
				});
				
			}
		});
		
		// Maps the mode to the adapter's showType: type 1 gives 6, type 2 gives 5, and any other
		// value keeps the default 6.
		int showType = 6;
		switch(currentType){
			case 1:
				showType = 6;
				break;
			case 2:
				showType = 5;
				break;
		}
		shareAdapter.setShowType(showType);
		setCanDeleteByPull(true);
		setListAdapter(shareAdapter);
		// The first load passes a null PullToRefreshLayout, which getAds forwards to the notify
		// calls.
		getData(false,null);
	}

	@Override
	protected void filterShowList() {
		
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}
	
	@Override
	public void getData(boolean refresh,final PullToRefreshLayout pullToRefreshLayout) {
		getAds(refresh,pullToRefreshLayout);
	}
	
	/**
	 * Builds the request body from the mode and the current page. For example, page 2 in type 2
	 * gives {"page":2,"hasSlideshow":1,"hasSocialAd":0}, while an unknown type yields an empty
	 * object.
	 */
	private JSONObject getRequestJson(){
		JSONObject requestJson = new JSONObject();
		switch(currentType){
			case 1:
				try {
					requestJson.put("page", getCurrentPage());
					requestJson.put("hasSlideshow", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					requestJson.put("page", getCurrentPage());
					requestJson.put("hasSlideshow", 1);
					requestJson.put("hasSocialAd", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		return requestJson;
		
	}

	private void getAds(boolean refresh,final PullToRefreshLayout pullToRefreshLayout){
		Task_Body_JsonEntity getMyAdsTask = new Task_Body_JsonEntity(context);
		JSONObject requestJson = getRequestJson();
		getMyAdsTask.setRequestUrl(AppConfig.myAdsUrl, requestJson);
		// The refresh flag is passed through as the hideDialog value.
		getMyAdsTask.hideDialog(refresh);
		getMyAdsTask.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// Both outcomes hand the same pullToRefreshLayout to the base module, and it is
				// null on the first load.
				List<Mission> sendList = Mission.getMyAds(result);
				notifySuccessResult(sendList,pullToRefreshLayout);
			}
			
			@Override
			public void onFailed(String result) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		getMyAdsTask.execute();
	}

		
}
