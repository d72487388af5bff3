/*
 * Abstract base for recommendation screens that need a logged-in user. setAndStart inflates
 * lable_on_title into currentLayout and shows the login UI when login is required. initMainlayout
 * runs on each resume while logged in and after loginSuccess, and builds subclass content at most
 * once: if user info is ready it calls initGroupList and then initChildView, otherwise it fetches
 * user info and tries again from the callback.
 */
package com.dalrator.sdk.ui.module.yixiang.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecommendModule extends SpotliveModule{
	
	/**
	 * Sponsor role labels that subclasses can use.
	 */
	protected final String FEN_GONG_SI_SPONSOR = "分公司";
	protected final String YUN_YING_ZHONG_XIN_SPONSOR = "运营中心";
	protected final String HE_HUO_REN_SPONSOR = "合伙人";
	protected final String SHANG_JIA_SPONSOR = "商家";
	protected final String VIP_HUI_YUAN_SPONSOR = "VIP会员";
	protected final String NORMAL_USER_SPONSOR = "高级会员";
	protected LinearLayout lableMainLayout;
	/**
	 * Set only after both subclass init steps finish, so later resumes or logins do not build the
	 * content again.
	 */
	boolean hasInitLayout = false;

	protected int mScreenWidth = 0;
	protected int mItemWidth = 0;
	protected List<String> groupList = new ArrayList<String>();

	public BaseRecommendModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction tran) {
		DalratorLoginAdapter.tagEditUserInfo();
		// Sets transaction directly instead of calling super.setAndStart.
		this.transaction = tran;
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Each item takes a quarter of the screen width, for example 1080 px gives 270.
		mItemWidth = mScreenWidth / 4;
		lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndexer
				.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		if (DalratorLoginAdapter.needLogin(tran, null, true)) {
			showLoginUi();
			// The isLogining flag on UserInfoModule is set whenever this screen asks for login at
			// start.
			UserInfoModule.isLogining = true;
		}
	}
	
    private void initMainlayout(){
    	if(!hasInitLayout){
    		// If user info isn't ready, it is fetched and this method runs again from the
    		// callback, fetching again if it is still not ready.
    		boolean isShow = initLoginUserInfo();
    		if(isShow){
    			// The group list is built before the child views that come from it.
    			initGroupList();
    			initChildView();
    			hasInitLayout = true;
    		}else{
     			DalratorLoginAdapter.getUserInfoInfo(context,new GetUserInfoInterface() {
    				@Override
    				public void afterGetUserInfo(String myInfoJson) {
    					initMainlayout();
    				}
     			});
    		}
    	}
    }
	
	protected abstract void initGroupList();
	
	protected abstract void initChildView();
	
	@Override
	public void updateList() {
		super.updateList();
		// After the base list update, the no-data layout is always hidden.
		hideNodataLayout();
	}
	@Override
	public void spotliveOnResume(){
		super.spotliveOnResume();
		// Login is checked on every resume, so logging out elsewhere brings the login UI back
		// here.
		if(!DalratorLoginAdapter.hasLogin()){
			showLoginUi();
		}else{
			hideLoginUi();
			initMainlayout();
		}
	}
	
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		initMainlayout();
	}
}
