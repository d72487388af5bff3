/*
 * Shows a list of apps the user has switched to, each with its icon, name, description and how
 * many times it appears in the history. onCreate starts GetUserInfoTask with this fragment as its
 * callback, and the response reaches updateAdapter. updateAdapter parses the JSON array into three
 * parallel collections and refreshes the list adapter. The adapter reads those collections by
 * position to build each row. A row click builds an app-info URL from the row's appKey and starts
 * GetAppInfoTask, and the Context given to newInstance is kept in a static field used by onCreate,
 * onCreateView and the adapter.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.SwitchAppHistory;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchFragment extends Fragment implements UserInfoInterface {
	/**
	 * Static, so one value is shared by every instance and each newInstance call overwrites it.
	 */
	private static Context context;
	private RefreshListView listView;
	/**
	 * Entry i is a one-entry map keyed by appKeyList.get(i); the two lists grow together, one
	 * entry per distinct appKey in response order, and must stay the same length.
	 */
	private List<Map<String, SwitchAppHistory>> switchHistoryItemList;
	/**
	 * Number of history records seen per appKey; getSwitchAppHistoryList increments it for each
	 * repeat.
	 */
	private Map<String, Integer> switchHistoryCountMaps;
	private List<String> appKeyList;
	FragmentSwitchAdapter adapter;

	public static SwitchFragment newInstance(Context c) {
		SwitchFragment fragment = new SwitchFragment();
		context = c;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switchHistoryItemList = new ArrayList<Map<String, SwitchAppHistory>>();
		switchHistoryCountMaps = new HashMap<String, Integer>();
		appKeyList = new ArrayList<String>();
		// Requests the user's switch history, passing this fragment as the UserInfoInterface so
		// the response comes back through updateAdapter.
		Req_UserInfo_all req_UserInfo_all = new Req_UserInfo_all(
				"switch", 0, 1);
		new GetUserInfoTask(req_UserInfo_all, context, this).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceIndexer
				.getResourceId("R.layout.lay1"), container, false);

		// With no context, the list is left without an adapter or click listener.
		if (context != null) {
			listView = (RefreshListView) v.findViewById(ResourceIndexer
					.getResourceId("R.id.fragment_favorite"));
			adapter = new FragmentSwitchAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks that AvoidDoubleClick.clickAble rejects start no task.
					if (AvoidDoubleClick.clickAble()) {
						// position includes the list header
						SwitchAppHistory sah = switchHistoryItemList
								.get(position - 1).get(
										appKeyList.get(position - 1));
						String appKey = sah.getAppKey();
						// The URL is AppConfig.appInfoUrlPrefix followed directly by the appKey,
						// with no separator added here.
						String url = AppConfig.appInfoUrlPrefix + appKey;
						new GetAppInfoTask(url, context, false).execute(url);
					}
				}
			});
		}

		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class FragmentSwitchAdapter extends BaseAdapter {
		Context context;
		int imageSize;
		LinearLayout layout, reLayout;
		BitmapDisplaySize displaySize;

		public FragmentSwitchAdapter(Context c) {
			this.context = c;
			// The icon edge is one eighth of the screen height. For example, an 800 px screen
			// gives 100 px, and the three text rows below take 25, 50 and 25 px, which adds up to
			// the icon height.
			imageSize = SpotliveTabBarRootActivity.getScreenHeight() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(imageSize);
			displaySize.setWidth(imageSize);
		}

		@Override
		public int getCount() {
			// Counts distinct appKeys, not history records.
			return switchHistoryItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder = null;
			// A row is built only when no recycled view is given; the holder stored in the tag
			// lets reused rows skip this layout work.
			if (convertView == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				reLayout = new LinearLayout(context);
				FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				reLayout.setLayoutParams(layoutParams1);
				reLayout.setOrientation(LinearLayout.VERTICAL);

				holder = new SingleItemModuleViewHolder();
				holder.spotliveImageView = new SpotliveImageView(context);
				layout.addView(holder.spotliveImageView,
						new FrameLayout.LayoutParams(imageSize, imageSize));
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				holder.txt_data = new TextView(context);
				holder.txt_title.setTextSize(AppConfig.baseTextSize - 5);
				holder.txt_title.setPadding(3, 3, 3, 1);
				holder.txt_subTitle.setTextSize(AppConfig.baseTextSize - 6);
				holder.txt_subTitle.setPadding(3, 3, 0, 3);
				holder.txt_data.setTextSize(AppConfig.baseTextSize - 6);
				holder.txt_data.setPadding(3, 3, 0, 3);
				reLayout.addView(holder.txt_title,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								imageSize / 4));
				reLayout.addView(holder.txt_subTitle,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								imageSize / 2));
				reLayout.addView(holder.txt_data,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								imageSize / 4));
				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_data.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);
				reLayout.setPadding(8, 0, 0, 0);
				layout.addView(reLayout);
				layout.setPadding(5, 5, 5, 5);
				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceIndexer
						.getResourceId("R.drawable.listview_bg_item"));
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			// Looks up the row's item and repeat count through appKeyList at the same position,
			// which relies on the parallel collections being aligned.
			SwitchAppHistory appHistoryItem = switchHistoryItemList.get(
					position).get(appKeyList.get(position));
			int count = switchHistoryCountMaps.get(appKeyList.get(position));
			// Line limits and ellipsizing are applied on every bind, so long names and
			// descriptions are cut with an ellipsis instead of growing the row.
			holder.txt_title.setLines(1);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_data.setLines(1);
			holder.txt_data.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);

			holder.txt_title.setText(appHistoryItem.getName());
			// Shows the localized label from R.string.login_switch_count with the count appended
			// directly; for example, a count of 3 appends "3".
			holder.txt_data
					.setText(getResources()
							.getString(
									ResourceIndexer
											.getResourceId("R.string.login_switch_count"))
							+ count);
			// The description is rendered from HTML markup.
			holder.txt_subTitle.setText(Html.fromHtml(appHistoryItem
					.getDescription()));
			// The icon address is derived from the appId through MousekeTools, then handed to
			// SpotliveImageView with the square displaySize and AppConfig.defaultImageResId.
			holder.pis = MousekeTools.getImagePis(appHistoryItem.getAppId() + "",
					"0", AppConfig.imageSize, "transitionicon");
			String imgUrl = MousekeTools.makeImageUrl(null, null,
					holder.pis);
			holder.spotliveImageView.setImageUrl("true", imgUrl, holder.pis,
					displaySize, AppConfig.defaultImageResId, true);
			return convertView;
		}
	}

	@Override
	public void updateAdapter(String response) {
		// Adds the parsed response to the existing collections without clearing them first, then
		// redraws. This expects onCreateView to have created the adapter.
		getSwitchAppHistoryList(response);
		adapter.notifyDataSetChanged();
	}

	private void getSwitchAppHistoryList(String response) {
		if (response != null) {
			try {
				JSONArray array = new JSONArray(response);
				for (int i = 0, size = array.length(); i < size; i++) {
					SwitchAppHistory appHistoryItem = new SwitchAppHistory();
					JSONObject itemObject = ((JSONObject) array.opt(i));
					// A record without appKey is parsed but never added to the list.
					if (itemObject.has("appKey")) {
						String appKey = itemObject.getString("appKey");
						// A repeated appKey only increments its count, and its first occurrence
						// stays as the row's data. For example, appKeys a, b, a give appKeyList
						// [a, b] with counts a=2 and b=1.
						if (switchHistoryCountMaps.containsKey(appKey)) {
							int count = switchHistoryCountMaps.get(appKey);
							count++;
							switchHistoryCountMaps.put(appKey, count);
						} else {
							Map<String, SwitchAppHistory> item = new HashMap<String, SwitchAppHistory>();
							item.put(appKey, appHistoryItem);
							appKeyList.add(appKey);
							switchHistoryItemList.add(item);
							switchHistoryCountMaps.put(appKey, 1);
						}
						// Fields are filled after the object is put in the map, which works
						// because the map holds this same object; for a repeated appKey the object
						// is not stored anywhere.
						appHistoryItem.setAppKey(appKey);
					}
					if (itemObject.has("name")) {
						appHistoryItem.setName(itemObject.getString("name"));
					}
					if (itemObject.has("description")) {
						String des = itemObject.getString("description");
						// The literal text "null" is shown as an empty description.
						if (des.equals("null")) {
							des = "";
						}
						appHistoryItem.setDescription(des);
					}
					if (itemObject.has("appId")) {
						appHistoryItem.setAppId(itemObject.getString("appId"));
					}
				}
			} catch (JSONException e) {
				// A malformed record stops parsing, and records already added stay in the list.
				e.printStackTrace();
			}
		}
	}

}
