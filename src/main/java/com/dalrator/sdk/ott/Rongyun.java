/*
 * Links the logged-in user to the RongIM chat service. getToken fetches a token from
 * AppConfig.rongyunTokenUrl and, on a usable reply, passes it to connect. connect signs in only
 * from the main process and then publishes the local user's display name and icon to RongIM. chat
 * and disconnect act on the RongIM instance and do nothing while it is null.
 */
package com.dalrator.sdk.ott;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.ott.rongyun.RongyunToken;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class Rongyun {
	public static void getToken(final Context context){
		if (!AppFlags.useRongyun) {
			return;
		}
		
		// No request is sent without a logged-in user, so connect is reached from here only after
		// login.
		if (!DalratorLoginAdapter.hasLogin()) {
			return;
		}
		
		Task_Body_JsonEntity t = new Task_Body_JsonEntity(context);
		t.setRequestUrl(AppConfig.rongyunTokenUrl, null);
		t.hideDialog(true);
		t.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				RongyunToken parseJsonStr = RongyunToken.parseJsonStr(response);
				// A missing parsed object, a missing handler or an empty token each end the chain
				// silently, and connect is not called.
				if (parseJsonStr!=null) {
					if (parseJsonStr.hanlder!=null) {
						String  rongyunToken= parseJsonStr.hanlder.token;
						if (!TextUtils.isEmpty(rongyunToken)) {
							connect(context, rongyunToken);
						}
					}
				}
			}
			
			@Override
			public void onFailed(String response) {
				
			}
		});
		t.execute();
	}
	
	
	/**
	 * 融云接入，仅在主进程中连接
	 */
	public static void connect(final Context context, String token) {
		// Android names the main process after the package, so any other process of the app skips
		// connecting.
		if (CrashApplication.getInstance().getApplicationInfo().packageName.equals(CrashApplication.getCurrentProcessName(context))) {
			
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				
				@Override
				public void onTokenIncorrect() {
					
				}
				
				@Override
				public void onSuccess(final String userid) {
					if (RongIM.getInstance() == null) {
						return;
					}

					
					
					UserInfo userInfoFromLocal = DalratorLoginAdapter.getUserInfoFromLocal();
					
					// Without a stored local user the current user info stays unset, but the
					// provider below is still registered.
					if (userInfoFromLocal!=null) {
						String displayName = userInfoFromLocal.getDisplayName();
						Uri parse = Uri.parse(userInfoFromLocal.getOttUserIconImageUrl());
						
						RongIM.getInstance().setCurrentUserInfo(
								new io.rong.imlib.model.UserInfo(userid, displayName, parse));
					}
					
					
					// 消息体内是否有用户信息
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					
					// 设置昵称和头像 用于聊天框和会话列表
					RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
						@Override
						public io.rong.imlib.model.UserInfo getUserInfo(String accid) {
							io.rong.imlib.model.UserInfo rongyunInfo = null;
							
							UserInfo userInfoFromLocal = DalratorLoginAdapter.getUserInfoFromLocal();
							
							// The provider answers only for the id this connection signed in as,
							// reading the local user afresh on each lookup; any other id gets
							// null.
							if (userInfoFromLocal!=null && userid.equals(accid)) {
								String displayName = userInfoFromLocal.getDisplayName();
								Uri parse = Uri.parse(userInfoFromLocal.getOttUserIconImageUrl());
								
								rongyunInfo = new io.rong.imlib.model.UserInfo(userid, displayName, parse);
							}
							
							return rongyunInfo;
						}
					}, true);
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}
	
	
	public static void chat(Context context, String targetId, String title){
		if (RongIM.getInstance()==null) {
			return;
		}
		
		RongIM.getInstance().startPrivateChat(context, targetId, title);
	}
	
	public static void disconnect(){
		if (RongIM.getInstance()==null) {
			return;
		}
		// The instance check runs before the flag check, so a null instance returns even when the
		// feature is on.
		if (!AppFlags.useRongyun) {
			return;
		}
		
		RongIM.getInstance().disconnect();
	}

}
