package com.dalrator.sdk.adapter;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.ormdb.entities.CoreData.Following;
import com.dalrator.sdk.ormdb.entities.CoreData.FollowingDao;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;

import java.util.List;

public class DalratorFollowAdapter {
	public static final String following_status_yes = "followed";
	public static final String following_status_no = "unfollowed";
	
	public static final int action_cancel_follow = 0;
	public static final int action_follow = 1;
	
	public static void getFollowingList(Context context,
			UserInfoInterface userInfoInterface) {
		Req_UserInfo_all req_UserInfo_all = new Req_UserInfo_all("following", 0, 1);
		new GetUserInfoTask(req_UserInfo_all, context, userInfoInterface).execute();
	}
	
	public static Following getFollowingFromItemId(Long itemId) {
		// Returns the first stored Following with this itemId, or null if there is none.
		List<Following> list = SpotLiveEngine.followingDao.queryBuilder()
				.where(FollowingDao.Properties.ItemId.eq(itemId), FollowingDao.Properties.ItemId.eq(itemId))
				.build().list();
		
		if (list.size() > 0) return list.get(0);
		else return null;
	}
	
	public static void deleteFollowingFromItemId(Long itemId) {
		Following following = getFollowingFromItemId(itemId);
		// Only that first match is deleted.
		if (null != following) {
			SpotLiveEngine.followingDao.delete(following);
			
		}
	}
	
	public static void saveFollowingToDb(List<Long> follow_id, boolean canClean){
		// A null or empty list returns before anything is deleted, so canClean never empties the
		// table on empty input.
		if (null == follow_id) return;
		
		int size = follow_id.size();
		if (size == 0) return;
		if(canClean)
			SpotLiveEngine.followingDao.deleteAll();
		Following newFollow = null;
		// Each id gets its own insert with status "followed"; repeated ids give repeated rows.
		for (int i = 0; i < size; i++) {
			newFollow = new Following();
			newFollow.setItemId(follow_id.get(i));
			newFollow.setStatus(following_status_yes);
			
			SpotLiveEngine.followingDao.insert(newFollow);
		}
	}
}
