/*
 * Shows a list of users for the user named in who: either those the user follows or those
 * following the user, chosen by currentFollowState when setAndStart runs. setAndStart sets the
 * title, adds the list and asks ForumTools for the users; the reply replaces the contents of the
 * users list, which the adapter draws and the row clicks read. Tapping a row opens that user's
 * personal space and passes the whole list along with it.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a user follows (currentFollowState 1, code 10115) or who follow the user (2, code
 * 10116). The opener sets both statics; a row opens that user's space.
 */
public class FollowersModule extends SpotliveModule {

	/** 1 = the users who follows; 2 = the users following who. */
	public static int currentFollowState = 1;
	/** The user whose list is shown. */
	public static String who;

	private final List<UserInfo> users = new ArrayList<UserInfo>();
	private UserAdapter adapter;

	public FollowersModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// Read once, so the title and the choice of request below use the same value; any value
		// other than 2 is handled like 1.
		final int state = currentFollowState;
		setTitle(state == 2 ? "关注者" : "关注");
		ListView list = new ListView(context);
		adapter = new UserAdapter();
		list.setAdapter(adapter);
		// Height 0 with weight 1 lets the list fill whatever height currentLayout has left.
		currentLayout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap is ignored when AvoidDoubleClick.clickAble() returns false, so a quick
				// double tap opens one space.
				if (AvoidDoubleClick.clickAble())
					PersonalSpaceModule.show(context, users.get(position), users, PersonalSpaceModule.forumId);
			}
		});
		BaseTask.ResponseListener listener = new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// The list is replaced rather than appended to, so a second reply does not
				// duplicate rows; notifyDataSetChanged must follow so the ListView reads the new
				// size.
				users.clear();
				users.addAll(ForumMessage.getForumUsers(response));
				adapter.notifyDataSetChanged();
				if (users.isEmpty()) {
					// An empty reply shows the no-data layout with its text; a failed request
					// shows the layout without setting the text.
					showNodataLayout();
					setNodataDesc("暂无用户");
				} else {
					hideNodataLayout();
				}
			}

			@Override
			public void onFailed(String response) {
				showNodataLayout();
			}
		};
		if (state == 2)
			ForumTools.whoFollowMe(context, who, listener);
		else
			ForumTools.iFollowWho(context, who, listener);
	}

	private class UserAdapter extends BaseAdapter {

		/**
		 * Worked out once per adapter as one seventh of the screen width: a 700 px screen gives
		 * 100 px icons and 100 / 8 = 12 px padding.
		 */
		private final int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call and convertView is never reused.
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = iconSize / 8;
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(ThemeColors.backgroundColor);
			SpotliveImageView icon = new SpotliveImageView(context);
			row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			TextView name = new TextView(context);
			name.setPadding(pad, 0, 0, 0);
			name.setTextColor(ThemeColors.textColor);
			row.addView(name);
			UserInfo user = users.get(position);
			user.showPersonImg(icon, true, false);
			name.setText(user.getShowName(true));
			return row;
		}
	}
}
