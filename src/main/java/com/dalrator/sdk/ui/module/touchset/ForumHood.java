/*
 * Shows the first page of forum messages for the hood's item as a list, optionally headed by the
 * item's title. getView creates the list view once. initView adds the header, attaches a
 * ForumMessageLoveCityAdapter and asks ForumTools.toViewForums for messages. The reply is parsed,
 * filtered and given to the adapter.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.ForumMessageLoveCityAdapter;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class ForumHood extends TouchParent implements TouchSetItemInterface {

	private AyListView listView;
	private ForumMessageLoveCityAdapter forumAdapter;

	public ForumHood(Context context) {
		super(context);
	}

	@Override
	public View getView(Item pItem) {
		item = pItem;
		if (listView == null) {
			listView = new AyListView(mContext);
			listView.setFocusable(false);
		}
		return listView;
	}

	@Override
	public void initView() {
		initListHead();
		forumAdapter = new ForumMessageLoveCityAdapter(mContext);
		forumAdapter.setShowAllSame(true);
		listView.setAdapter(forumAdapter);
		getMessages(true);
	}

	/**
	 * The header is added before initView sets the adapter, which older ListView versions require.
	 */
	private void initListHead() {
		if (!MousekeTools.hideTitle(item)) {
			TextView head = new TextView(mContext);
			head.setPadding(pad_total_layout, top_pad, pad_total_layout,
					bottom_pad);
			listView.addHeaderView(head);
			head.setText(item.getTitle());
			head.setTextColor(ThemeColors.titleTextColor);
			head.setTextSize(titleSize);
		}
	}

	@Override
	public int getChildHeight() {
		return 0;
	}

	private int getCurrentPage() {
		return 1;
	}

	private String getTopicStr() {
		return ForumTools.getFormTopic(item);
	}

	private long getForumId() {
		// Without an item, the app-wide forum id is used; otherwise the id comes from the item's
		// option7.
		return (item == null ? ForumTools.appForumId : item.getForumIdFromOption7());
	}

	private void getMessages(boolean hide) {
		// Always requests page 1; hide is passed through to toViewForums.
		ForumTools.toViewForums(mContext, getForumId(), getTopicStr(),
				getCurrentPage(), hide, new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String successString) {
						notifySuccessResult(successString);
					}

					@Override
					public void onFailed(String failedString) {
					}
				});
	}

	private void notifySuccessResult(String successString) {
		List<ForumMessage> messages = ForumMessage.getForumMessages(successString);
		List<ForumMessage> response = new ArrayList<ForumMessage>();
		for (ForumMessage fm : messages) {
			// When CurrentApp.currentAppIsLoveTheCity() is true, only messages with getTagged()
			// above 0 are kept; otherwise every message is kept.
			if( fm.getTagged() > 0 || !CurrentApp.currentAppIsLoveTheCity() )
				response.add(fm);
		}
		forumAdapter.setMessages(response);
		forumAdapter.notifyDatas();
	}

}
