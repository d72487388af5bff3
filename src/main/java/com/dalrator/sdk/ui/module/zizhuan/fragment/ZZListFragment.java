/*
 * Lists missions of one category chosen by setTag, loading them from AppConfig.myAdsUrl and
 * showing them through a MissionAdapter. The category in tag_current sets the adapter's show type
 * in onCreateView and the request body built by getRequestJson. Because onCreate already starts
 * the first load, setTag has to run before onCreate. Both getData and firstGetData go through
 * getAds. Its callback parses the response into missions and hands them, or the failure, to the
 * base class together with the pull-to-refresh layout it was given.
 */
package com.dalrator.sdk.ui.module.zizhuan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.MissionAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZListFragment extends BaseListFragment<Mission> {
	/**
	 * Starts at -1, which matches no tag constant, so the adapter keeps its default show type and
	 * getRequestJson returns an empty object until setTag picks a category.
	 */
	private int tag_current = -1;
	public static final int tag_shenhe = 1;
	public static final int tag_jinxing = 2;
	public static final int tag_wancheng = 3;

	public void setTag(int current) {
		this.tag_current = current;
	}

	public void notifyFragment() {
		if (listViewAdapter != null) {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContralVisibleHint(false);
		// The first load runs here, before any view exists, so it uses whatever tag_current setTag
		// left; false keeps the request dialog shown, and null means no pull-to-refresh layout is
		// passed on.
		firstGetData(false, null);
	}

	@Override
	protected void filterShowList() {
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		ZZListFragment allList = this;
		MissionAdapter adapter = new MissionAdapter(allList.showList);
		// Each tag maps to a show type one higher than its own value, e.g. tag_jinxing (2) gives 3
		// and tag_wancheng (3) gives 4.
		switch (tag_current) {
		case tag_shenhe: {
			adapter.setShowType(2);
			break;
		}
		case tag_jinxing: {
			adapter.setShowType(3);
			break;
		}
		case tag_wancheng: {
			adapter.setShowType(4);
			break;
		}
		default: {
			break;
		}
		}
		allList.setListAdapter(adapter);
		return super.onCreateView(arg0, arg1, arg2);
	}

	private JSONObject getRequestJson() {
		JSONObject json = new JSONObject();
		// All three known tags send page and hasSocialAd=1. tag_shenhe asks for isReleased=0 and
		// sends no isPaused. tag_jinxing and tag_wancheng both ask for isReleased=1, with isPaused
		// 0 and 1 respectively.
		switch (tag_current) {
		case tag_jinxing: {
			try {
				json.put("isPaused", 0);
				json.put("page", getCurrentPage());
				json.put("hasSocialAd", 1);
				json.put("isReleased", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case tag_wancheng: {
			try {
				json.put("isPaused", 1);
				json.put("page", getCurrentPage());
				json.put("hasSocialAd", 1);
				json.put("isReleased", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case tag_shenhe: {
			try {
				json.put("page", getCurrentPage());
				json.put("hasSocialAd", 1);
				json.put("isReleased", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		default: {
			break;
		}
		}
		return json;
	}

	private void getAds(boolean shouldHidenDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity httpTaskEntity = new Task_Body_JsonEntity(getActivity());
		JSONObject json = getRequestJson();
		httpTaskEntity.setRequestUrl(AppConfig.myAdsUrl,
				json);
		httpTaskEntity.hideDialog(shouldHidenDialog);
		httpTaskEntity.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String jsonString) {
				List<Mission> results = Mission.getMyAds(jsonString);
				notifySuccessResult(results, pullToRefreshLayout);
			}

			public void onFailed(final String errorCode) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		httpTaskEntity.execute();
	}

	@Override
	public void getData(boolean shouldHidenDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getAds(shouldHidenDialog, pullToRefreshLayout);
	}

	@Override
	public void firstGetData(boolean shouldHidenDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getAds(shouldHidenDialog, pullToRefreshLayout);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hasSync = false;
	}

}
