/*
 * Shows missions page by page in a pull-to-refresh list, with a slide view as a non-selectable
 * header, and loads only for a logged-in user. The hasSync flag stops resume and login from
 * starting another load once one has begun, and is cleared when a request fails so that the next
 * resume or login retries. On resume, the platform share flags of the mission last opened in
 * M_Mission_Details are copied into the list row with the same scode.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.MissionAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class M_Mission_Hall extends ListViewModule<Mission> {

	/**
	 * Set as soon as a request starts, not when it succeeds; only onFailed resets it.
	 */
	boolean hasSync = false;

	public M_Mission_Hall(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		showSlide(true);

		super.setAndStart(transaction);

		addSilde();

		MissionAdapter adapter = new MissionAdapter(showList);
		// The adapter uses show type 1, and the divider height is one sixtieth of the screen
		// width, for example 18 px on a 1080-pixel screen.
		adapter.setShowType(1);
		setListAdapter(adapter);

		setListViewDividerHeight(SpotliveTabBarRootActivity.getScreenWidth() / 60);

		 if (DalratorLoginAdapter.hasLogin())
		 getData(false, null);
	}

	private void addSilde() {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		layout.addView(slideViewModule, params);

		pullableListView.addHeaderView(layout, null, false);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin() && !hasSync)
			getData(false, null);

		// Only the first row with a matching scode takes the flags. The static reference is
		// cleared only after such a match, so a mission not yet in the list is checked again on
		// later resumes.
		if (M_Mission_Details.mission_modify_local != null) {
			for (Mission m : showList) {
				if (m.scode.equals(M_Mission_Details.mission_modify_local.scode)) {
					m.platforms = M_Mission_Details.mission_modify_local.platforms;
					notifyAdapter();
					M_Mission_Details.mission_modify_local = null;
					break;
				}
			}
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		if (!hasSync)
			getData(false, null);
	}

	@Override
	public void getData(boolean isShowDialog, PullToRefreshLayout pullToRefreshLayout) {
		getMission(isShowDialog, pullToRefreshLayout);
	}

	/**
	 * No filtering happens here, so fetched missions reach the list as returned.
	 */
	@Override
	protected void filterShowList() {
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	private void getMission(boolean isShowDialog, final PullToRefreshLayout pullToRefreshLayout) {
		hasSync = true;
		Task_Body_JsonEntity task_body_jsonEntity = new Task_Body_JsonEntity(context);
		task_body_jsonEntity.hideDialog(isShowDialog);
		// The page from getCurrentPage goes into the query string, and the request has no JSON
		// body.
		task_body_jsonEntity.setRequestUrl(AppConfig.missionListUrl + "?page=" + getCurrentPage(), null);
		task_body_jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {

				List<Mission> missions = Mission.getMissions(response);
				notifySuccessResult(missions, pullToRefreshLayout);
			}

			@Override
			public void onFailed(String errorString) {
				hasSync = false;
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task_body_jsonEntity.execute();
	}
}
