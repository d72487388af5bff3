/*
 * Shows a paged list of records fetched from storyStatsUrl, using the inherited list-fragment
 * machinery. Loading starts as soon as the fragment is created. Both the first load and later
 * loads go through getAds, which posts the current page number and hands parsed Mission items to
 * notifySuccessResult, or reports a failure with notifyFailedResult.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.StoryStatAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自转模块-->转发奖励
 * 
 */

public class ZZReward_Share_ListFragment
		extends BaseListFragment<Mission> {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter wraps the inherited showList, and it must be set before the base class
		// builds the list view.
		setListAdapter(new StoryStatAdapter(showList));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContralVisibleHint(false);
		// Starts the request at creation. A false argument keeps the loading dialog shown, and
		// there is no refresh layout yet.
		firstGetData(false, null);

	}

	@Override
	protected void filterShowList() {

	}

	@Override
	public void firstGetData(boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getAds(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void getData(boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getAds(hideDialog, pullToRefreshLayout);
	}

	/**
	 * 获取转发列表数据
	 */
	private void getAds(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		JSONObject json = new JSONObject();
		try {
			// The page number is sent in the JSON body, unlike ZZ_ChongzhiFragment, which puts it
			// in the query string.
			json.put("page", getCurrentPage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(AppConfig.storyStatsUrl, json);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				List<Mission> ads = Mission.getStoryStats(result);
				notifySuccessResult(ads, pullToRefreshLayout);

			}

			@Override
			public void onFailed(String result) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hasSync = false;
	}
}
