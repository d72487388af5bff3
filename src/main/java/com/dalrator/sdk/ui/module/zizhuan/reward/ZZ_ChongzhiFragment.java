/*
 * Shows a list of payment records from paymentDetailsUrl, filtered by an op query parameter.
 * Refresh is enabled and load-more is off, and data is requested as soon as the fragment is
 * created. firstGetData and getData both call getAds, which builds the URL, parses the reply into
 * PayMentDetails items and passes them to the inherited success or failure handlers.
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
import com.dalrator.sdk.ui.module.wallet.adapter.PaymentDetailsAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class ZZ_ChongzhiFragment extends BaseListFragment<PayMentDetails> {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setListAdapter(new PaymentDetailsAdapter(showList));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanRefresh(true);
		// With load-more off, new data comes only from the first load and from pull-to-refresh.
		setCanLoadMore(false);
		setContralVisibleHint(false);
		firstGetData(false, null);
	}

	@Override
	protected void filterShowList() {

	}

	@Override
	public void firstGetData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getAds(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getAds(hideDialog, pullToRefreshLayout);
	}

	/**
	 * 获取入会奖励记录
	 */
	private void getAds(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		// Page and filter go in the query string, and the request body is null. For example, page
		// 1 gives paymentDetailsUrl followed by ?page=1&op=SPONSORSHIP_AWARD.
		String requestUrl = AppConfig.paymentDetailsUrl + "?page="
				+ getCurrentPage() + "&op=SPONSORSHIP_AWARD";
		task.hideDialog(hideDialog);
		task.setRequestUrl(requestUrl, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				List<PayMentDetails> payMentList = PayMentDetails.getPayMentList(result);
				notifySuccessResult(payMentList, pullToRefreshLayout);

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
