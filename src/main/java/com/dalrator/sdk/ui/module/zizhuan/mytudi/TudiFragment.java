/*
 * Shows one level of a user list. On creation it requests a page from the tribute endpoint with
 * its level and userStatOnly, then fills the base list through notifySuccessResult or
 * notifyFailedResult. The title bar comes from initCustomHeadView and shows the level label from
 * M_ZZ_MyTudi.texts, extended with the level's user count when the response has one. A column
 * header row above the list is shown only while showList has entries, and this is checked again
 * after each successful load. Subclasses choose the level through setLevel.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.TributeAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TudiFragment extends BaseListFragment<UserInfo>{
	
	/**
	 * Used as level - 1 to index M_ZZ_MyTudi.texts, so it must stay between 1 and 3; it is also
	 * sent with each request.
	 */
	private int level = 1;
	protected int allLevelUsers;
	protected int levelUsers;

	protected void setLevel(int level) {
		this.level = level;
	}

	RelativeLayout window_title;
	ImageView login_back;
	RelativeLayout.LayoutParams params_title_icon_left;
	TextView login_title;
	RelativeLayout login_title_layout;
	
	MyTudi tudi;
	View head;
	
	/**
	 * Sent unchanged as the third argument of json_getTributeOfTudi.
	 */
	protected int userStatOnly = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContralVisibleHint(false);
		this.firstGetData(false, null);
		// login_title is only assigned in initTitleLayout, reached from initCustomHeadView, so
		// that must have run before this line or it fails with a null reference.
		login_title.setText(M_ZZ_MyTudi.texts[level - 1]);
		head = initListHeadView();
		// Passing false makes the header row not selectable, and it carries no data object.
		pullableListView.addHeaderView(head,null,false);
		pullableListView.canPullLeft(false);
		
		// This check uses whatever showList holds now; onSuccess repeats it once data arrives.
		controlHead();
	}
	
	private void controlHead() {
		if (showList != null && showList.size() > 0) {
			head.setVisibility(View.VISIBLE);
		} else {
			head.setVisibility(View.GONE);
		}
	}

	@Override
	public View initCustomHeadView() {
		window_title = (RelativeLayout) View.inflate(getActivity(), ResourceIndexer.getResourceId("R.layout.window_title"), null);
		initTitleLayout(window_title);
		return window_title;
	}
	
	private View initListHeadView() {
		LinearLayout head = (LinearLayout) View.inflate(getActivity(), 
				ResourceIndexer.getResourceId("R.layout.zz_tudi_head"), null);
		TextView zz_tudi_head_1 = (TextView) head.findViewById(ResourceIndexer.getResourceId("R.id.zz_tudi_head_1"));
		TextView zz_tudi_head_2 = (TextView) head.findViewById(ResourceIndexer.getResourceId("R.id.zz_tudi_head_2"));
		TextView zz_tudi_head_3 = (TextView) head.findViewById(ResourceIndexer.getResourceId("R.id.zz_tudi_head_3"));
		zz_tudi_head_1.setText("头像");
		zz_tudi_head_2.setText("昵称");
		zz_tudi_head_3.setText("绑定时间");
		
		LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) zz_tudi_head_1.getLayoutParams();
		params_1.gravity = Gravity.LEFT;
		params_1.weight = 1;
		
		LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) zz_tudi_head_2.getLayoutParams();
		params_2.gravity = Gravity.LEFT;
		params_2.weight = 1;
		
		// The row's spare width is split by weight 1:1:2, so with 400 spare pixels the avatar,
		// nickname and bind-time columns get 100, 100 and 200, the last aligned right.
		LinearLayout.LayoutParams params_3 = (LinearLayout.LayoutParams) zz_tudi_head_3.getLayoutParams();
		params_3.gravity = Gravity.RIGHT;
		params_3.weight = 2;
		
		zz_tudi_head_1.setLayoutParams(params_1);
		zz_tudi_head_2.setLayoutParams(params_2);
		zz_tudi_head_3.setLayoutParams(params_3);
		
		return head;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is built over showList with type 1 and set before super.onCreateView builds
		// the list view.
		TributeAdapter adapter = new TributeAdapter(showList);
		adapter.setType(1);
		setListAdapter(adapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void firstGetData(boolean hideDiolog, PullToRefreshLayout pulltoRefreshLayout) {
		getData(hideDiolog, pulltoRefreshLayout);
	}
	
	@Override
	public void getData(boolean hideDiolog, PullToRefreshLayout pulltoRefreshLayout) {
		this.getTributes(hideDiolog, pulltoRefreshLayout);
	}
	
	private void getTributes(boolean hideDiolog, final PullToRefreshLayout pulltoRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		// The request body carries the base class's current page, this fragment's level and
		// userStatOnly.
		JSONObject json = TaskJsonBody.json_getTributeOfTudi(getCurrentPage(),level,userStatOnly);
		task.hideDialog(hideDiolog);
		task.setRequestUrl(AppConfig.tributeOfTudiUrl, json);
		task.setResponseListener(new ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// A null result from getMytudi leaves the title untouched and is reported as a
				// success with an empty list.
				tudi = MyTudi.getMytudi(result);
				// The count suffix is added only when levelUsers > 0, for example level 2 with 5
				// users gives texts[1] + "(5人)". Otherwise a parsed result sets the plain label again.
				if(tudi != null && tudi.levelUsers > 0){
					login_title.setText(M_ZZ_MyTudi.texts[level - 1] + "(" + tudi.levelUsers + "人)");
				} else if (tudi != null) {
					login_title.setText(M_ZZ_MyTudi.texts[level - 1]);
				}
				List<UserInfo> datas = new ArrayList<UserInfo>();
				if (tudi != null) {
					// allLevelUsers and levelUsers keep the counts from the last parsed response
					// for subclasses to read.
					allLevelUsers = tudi.allLevelUsers;
					levelUsers = tudi.levelUsers;
					try {
						datas = tudi.userList;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				notifySuccessResult(datas, pulltoRefreshLayout);
				
				controlHead();
				
			}
			
			@Override
			public void onFailed(String result) {
				// Failure passes only the refresh layout on; the title and header keep their
				// current state.
				notifyFailedResult(pulltoRefreshLayout);
			}
		});
		task.execute();
	}
	
	@Override
	protected void filterShowList() {}
	
	private void initTitleLayout(View view) {

		// The back icon is a square 70% of the title bar height, for example 100 gives 70, centred
		// vertically at the left edge.
		int title_icon_width_height = AppConfig.titleBarHeight * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(title_icon_width_height, title_icon_width_height);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		
		login_title = (TextView) view.findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) view.findViewById(ResourceIndexer.getResourceId("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(ThemeColors.titleBackgroundColor);
		login_title.setTextColor(ThemeColors.titleTextColor);
		// The title layout takes the full width and exactly the configured bar height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.titleBarHeight);
		login_back = (ImageView) login_title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_share"));

		editLeftIcon(login_back);

		login_back.setLayoutParams(params_title_icon_left);

		login_title_layout.setLayoutParams(params);
		
		login_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		
		login_title.setSingleLine();

	}

	private void editLeftIcon(ImageView imageView) {
		imageView.setEnabled(true);
		imageView.setClickable(true);

		// When hideBackIcon is set the icon is removed from layout and its click handler does
		// nothing; otherwise a click finishes the host activity.
		if (AppConfig.hideBackIcon) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(AppConfig.backIconResource);
		}

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!AppConfig.hideBackIcon) {
					getActivity().finish();
				}
			}
		});

	}

}
