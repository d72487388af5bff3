/*
 * Shows a paged list of users loaded from AppConfig.tributeOfTudiUrl for one level, under a header
 * row of column titles. onCreate starts the first load, builds the header and adds it to the
 * inherited list view. onCreateView binds showList to a TributeAdapter. Each load goes from
 * firstGetData or getData to getTributes. Its success callback takes the user list out of an
 * IncomeStatus, passes it to the base class and then recomputes whether the header is visible.
 */
package com.dalrator.sdk.ui.module.zizhuan.jingong;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.TributeAdapter;
import com.dalrator.sdk.ui.module.zizhuan.jingong.entity.IncomeStatus;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TributeFragment extends BaseListFragment<UserInfo> {

	
	/**
	 * Sent as the level request parameter; defaults to level_1 and changes only through setLevel.
	 */
	private int level = 1;

	public static final int level_1 = 1;// 一级
	public static final int level_2 = 2;// 二级
	public static final int level_3 = 3;// 三级

	public static final int userStatOnly_jingong = 0;
	public static final int userStatOnly_userinfo = 1;
	/**
	 * Sent with every request as well; subclasses can switch it to userStatOnly_userinfo.
	 */
	protected int userStatOnly = userStatOnly_jingong;

	protected void setLevel(int levelImp) {
		level = levelImp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContralVisibleHint(false);
		firstGetData(false, null);
		
		head = initListHeadView();
		// The false flag makes the header row unselectable; contralHead then hides it at once if
		// no rows are loaded yet.
		pullableListView.addHeaderView(head,null,false);
		contralHead();
	}

	private void contralHead() {
		// The header shows only while showList holds at least one row, so a null or empty list
		// hides the column titles.
		if(showList!= null && showList.size()>0)
			head.setVisibility(View.VISIBLE);
		else 
			head.setVisibility(View.GONE);
	}
	
	View head;
	private View initListHeadView() {
		View  headView = LinearLayout.inflate(getActivity(), ResourceIndexer.getResourceId("R.layout.zz_tudi_head"), null);
		
		TextView t1 = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.zz_tudi_head_1"));
		TextView t2 = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.zz_tudi_head_2"));
		TextView t3 = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.zz_tudi_head_3"));
		t1.setText("昵称");
		t2.setText("绑定时间");
		t3.setText("进贡金额");
		
		LinearLayout.LayoutParams p1, p2, p3;
		p1 = (LinearLayout.LayoutParams) t1.getLayoutParams();
		// Weights 1, 2 and 1 give the middle column twice the share of spare row width given to
		// each outer column, aligned left, centered and right.
		p1.weight = 1;
		p1.gravity = Gravity.LEFT;
		p2 = (LinearLayout.LayoutParams) t2.getLayoutParams();
		p2.weight = 2;
		p2.gravity = Gravity.CENTER;
		p3 = (LinearLayout.LayoutParams) t3.getLayoutParams();
		p3.weight = 1;
		p3.gravity = Gravity.RIGHT;
		t1.setLayoutParams(p1);
		t2.setLayoutParams(p2);
		t3.setLayoutParams(p3);
		
		return headView;
	};
	
	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		TributeAdapter adapter = new TributeAdapter(showList);
		setListAdapter(adapter);
		return super.onCreateView(arg0, arg1, arg2);
	}

	@Override
	public void firstGetData(boolean shouldHidenDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getData(shouldHidenDialog, pullToRefreshLayout);
	}

	@Override
	public void getData(boolean shouldHidenDialog,
			PullToRefreshLayout pullToRefreshLayout) {
		getTributes(shouldHidenDialog, pullToRefreshLayout);
	}

	@Override
	protected void filterShowList() {
	}

	private void getTributes(final boolean hidden, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(getActivity());
		JSONObject params = TaskJsonBody.json_getTributeOfTudi(getCurrentPage(), level, userStatOnly);
		entity.hideDialog(hidden);
		entity.setRequestUrl(AppConfig.tributeOfTudiUrl, params);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(final String  tribute) {
				IncomeStatus incomeStatus = IncomeStatus.getIncomeStatus(tribute);
				List<UserInfo> users = new ArrayList<UserInfo>();
				// getIncomeStatus never returns null, but farm stays null when the response lacks
				// it; users is then left as an empty list, so the base class still receives a
				// result.
				if (incomeStatus != null && incomeStatus.farm != null) {
					users = incomeStatus.farm.userList;
				}
				notifySuccessResult(users, pullToRefreshLayout);
				
				// Runs after notifySuccessResult so the header reflects the list once this page
				// has been applied; a failed load leaves visibility unchanged.
				contralHead();
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		entity.execute();
	}

}
