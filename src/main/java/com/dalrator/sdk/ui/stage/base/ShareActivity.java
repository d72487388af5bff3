/*
 * Reads its extras to choose between two modes: a ready share body, or an item's page given by its
 * ids. It then builds the entry list, which always has two Weixin entries, two QQ entries and
 * Sina, plus SMS and email in item mode only. The grid draws each entry's icon and title in list
 * order. A tap routes the share by entry type and mode and then closes the screen.
 */
package com.dalrator.sdk.ui.stage.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.ayshare.Items.AyEmail;
import com.dalrator.sdk.tools.ayshare.Items.AyQQ;
import com.dalrator.sdk.tools.ayshare.Items.AySMS;
import com.dalrator.sdk.tools.ayshare.Items.AySina;
import com.dalrator.sdk.tools.ayshare.Items.AyWeixin;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.ayshare.sina.WeiboActivty;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * The share screen: a grid of the share entries. Started with tag_shareBody (a share body as
 * fastjson text), or with tag_itemId and tag_parentId (longs) to share an item's page. A tap shares
 * through the entry and closes the screen; Weibo goes through WeiboActivty, which signs in first.
 * SMS and email only share item pages, so they are listed only then.
 */
public class ShareActivity extends DalratorActivity {

	/**
	 * Intent extra keys. Callers set tag_shareBody for body mode, or the two id keys for item
	 * mode.
	 */
	public static final String tag_shareBody = "tag_shareBody";
	public static final String tag_itemId = "tag_itemId";
	public static final String tag_parentId = "tag_parentId";

	/** The last tap was WeChat Moments (read by the screens that reward a Moments share). */
	public static boolean clickShare2WeixinTM = false;

	/**
	 * Null means item mode. Only then are itemId and parentId used, and only then are SMS and
	 * email listed.
	 */
	private ShareBody shareBody;
	private long itemId;
	private long parentId;
	private List<AyShareItemFunctionInterface> items = new ArrayList<AyShareItemFunctionInterface>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String body = mIntent.getStringExtra(tag_shareBody);
		if (body != null) {
			shareBody = JSON.parseObject(body, ShareBody.class);
		}
		// Missing ids fall back to AppConfig.defaultItemId. They are read even in body mode, where
		// they go unused.
		itemId = mIntent.getLongExtra(tag_itemId, AppConfig.defaultItemId);
		parentId = mIntent.getLongExtra(tag_parentId, AppConfig.defaultItemId);

		// One Tencent instance is shared by both QQ entries, the friend share and the space share.
		Tencent tencent = Tencent.createInstance("", getApplicationContext());
		// The add order is the grid order. A grid position indexes items directly in the click
		// listener and in the adapter.
		items.add(new AyWeixin(this, AyWeixin.share_haoyou));
		items.add(new AyWeixin(this, AyWeixin.share_pengyouquan));
		items.add(new AyQQ(this, AyQQ.share_haoyou, tencent));
		items.add(new AyQQ(this, AyQQ.share_kongjian, tencent));
		items.add(new AySina(this));
		if (shareBody == null) {
			items.add(new AySMS(this));
			items.add(new AyEmail(this));
		}

		// The layout and adapter are set up only after items is complete, so the grid's first
		// count already sees every entry.
		setContentView(ResourceIndexer.getResourceId("R.layout.share_activity"));
		GridView grid = (GridView) findViewById(ResourceIndexer.getResourceId("R.id.share_grid"));
		grid.setAdapter(new ShareItemAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(items.get(position));
			}
		});
		findViewById(ResourceIndexer.getResourceId("R.id.share_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void share(AyShareItemFunctionInterface item) {
		// Set on every tap from the entry's platform name. A tap on any entry other than
		// "weixintm" resets the flag to false.
		clickShare2WeixinTM = "weixintm".equals(item.getPlatform());
		if (item instanceof AySina) {
			Intent intent = new Intent(this, WeiboActivty.class);
			// All of this screen's extras are copied, so WeiboActivty receives the same share body
			// or item ids and shares after signing in.
			intent.putExtras(mIntent);
			startActivity(intent);
		} else if (shareBody != null) {
			// Body mode hands the parsed body to the entry. Item mode lets the entry build its own
			// send screen from the two ids.
			item.shareTo(this, shareBody);
		} else {
			item.showSendUi(this, itemId, parentId);
		}
		// Runs for every branch, including Weibo right after it is started, so this screen never
		// stays open after a tap.
		finish();
	}

	private class ShareItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since the entries carry no ids of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ShareActivity.this, ResourceIndexer.getResourceId("R.layout.share_grid_item"), null);
			}
			// Icon and name are set on every call, because a recycled cell may still show another
			// entry.
			AyShareItemFunctionInterface item = items.get(position);
			((ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.share_item_icon"))).setImageBitmap(item.getBitmap());
			((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.share_item_name"))).setText(item.getAyTitle());
			return convertView;
		}
	}
}
