/*
 * Binds Mission entries to zz_mission_item rows whose look and tap action depend on showType,
 * which is set through setShowType before binding. The holder is built once per new row. With a
 * right click listener, the content is wrapped in a swipe row with a delete part; otherwise the
 * content itself is the row. Each bind resets the slide, fills the common fields, hides the state
 * and buttons, and then shows only what the showType case needs. Taps write fields onto the list's
 * own Mission and open a page through MousekeTools.displayNextUi with its JSON, or with a
 * ShareBody for ads and shares.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;

import java.util.List;

/**
 * Mission rows. showType: 1 the mission hall, 2 / 3 / 4 my promotions under review / running /
 * finished, 5 my ads, 6 my shares. A tap opens the mission's details (1 to 4) or the ad's page
 * (5, 6); the row buttons of my promotions open the paid promotion to change the prices (3) or
 * to top up (3, 4). Built with a right click listener, each row is followed by a "删除" part
 * rightViewWidth wide that a left swipe shows.
 */
public class MissionAdapter extends ListAdapter<Mission> {

	/** The mission details (M_Mission_Details) and the ad's page (M_Zizhuan_AdDetails). */
	public static final int type_mission_details = 10164;
	public static final int type_ad_details = 10165;
	/**
	 * Type code of the paid promotion page that the modify and top-up buttons open.
	 */
	private static final int type_tuiguang_pay = 10169;

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	/**
	 * Defaults to 1, so an adapter whose showType is never set shows mission hall rows.
	 */
	private int showType = 1;
	private int rightViewWidth;
	private IOnItemRightClickListener listener;

	/**
	 * An adapter built this way has no listener, so its rows have no delete part and the content
	 * view is the whole row.
	 */
	public MissionAdapter(List<Mission> data) {
		super(data);
	}

	public MissionAdapter(List<Mission> data, int rightViewWidth, IOnItemRightClickListener listener) {
		super(data);
		this.rightViewWidth = rightViewWidth;
		this.listener = listener;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Context context = parent.getContext();
		if (convertView == null) {
			holder = new ViewHolder();
			View content = View.inflate(context, ResourceIndexer.getResourceId("R.layout.zz_mission_item"), null);
			holder.icon = (SpotliveImageView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_icon"));
			holder.title = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_title"));
			holder.author = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_author"));
			holder.date = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_date"));
			holder.price = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_price"));
			holder.budget = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_budget"));
			holder.count = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_count"));
			holder.state = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_state"));
			holder.btns = content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_btns"));
			holder.modify = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_modify"));
			holder.xufei = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_item_xufei"));
			holder.modify.setTextColor(ThemeColors.themeColor);
			holder.xufei.setTextColor(ThemeColors.themeColor);
			if (listener != null) {
				holder.delete = addSwipeDelete(content, LinearLayout.LayoutParams.MATCH_PARENT, rightViewWidth);
				convertView = (View) holder.delete.getParent();
			} else {
				convertView = content;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still be slid open.
		convertView.scrollTo(0, 0);

		final Mission mission = data.get(position);
		MerchantsImage image = new MerchantsImage();
		image.id = mission.iconId;
		image.ts = mission.created;
		// The icon URL is built from the icon id and creation time as a MerchantsImage thumbnail;
		// showDetails builds the ad's image URL the same way.
		LoadImage.displayImage(image.getImageUrl("pimgthumb"), holder.icon);
		// The badge title is used when present; otherwise the plain title is shown.
		holder.title.setText(TextUtils.isEmpty(mission.badgeTitle) ? mission.title : mission.badgeTitle);
		UserInfo author = mission.author;
		holder.author.setText(author == null ? "" : author.getDisplayName());
		holder.date.setText(MousekeTools.getDateFromTime(mission.created, "yyyy-MM-dd HH:mm"));
		// Two prices share one line: ShoppingPeople.RMB, the price per share and /次, then two
		// spaces, then RMB, the price per thousand and /千次.
		holder.price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.sharedPrice) + "/次  "
				+ ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.cpmPrice) + "/千次");

		// Every optional view is hidden first, so a recycled row shows no state or buttons left
		// over from another showType.
		holder.state.setVisibility(View.GONE);
		holder.btns.setVisibility(View.GONE);
		holder.modify.setVisibility(View.GONE);
		holder.xufei.setVisibility(View.GONE);
		switch (showType) {
		case 1:
			// Hall rows show the total prize pool and the share count.
			holder.budget.setText("奖池" + ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.budgetTotal));
			holder.count.setText("已分享" + mission.monetizeSharedCounter + "次");
			break;
		case 2:
		case 3:
		case 4:
			// My promotions show the remaining budget and both monetized counters; for example,
			// showType 4 shows 已完成 with only the top-up button, while 3 shows 推广中 with both
			// buttons.
			holder.budget.setText("剩余预算" + ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.budgetAmount));
			holder.count.setText("分享" + mission.monetizeSharedCounter + "次  阅读" + mission.monetizeViewCounter + "次");
			holder.state.setVisibility(View.VISIBLE);
			if (showType == 2) {
				// While a promotion is under review, the reviewer's message replaces 审核中 when
				// there is one.
				holder.state.setText(TextUtils.isEmpty(mission.reviewMessage) ? "审核中" : mission.reviewMessage);
			} else {
				holder.state.setText(showType == 3 ? "推广中" : "已完成");
				holder.btns.setVisibility(View.VISIBLE);
				holder.xufei.setVisibility(View.VISIBLE);
				holder.modify.setVisibility(showType == 3 ? View.VISIBLE : View.GONE);
			}
			break;
		default:
			holder.budget.setText("");
			// Any other showType, including 5 and 6, leaves the budget empty and uses the plain
			// share and view counters.
			holder.count.setText("分享" + mission.sharedCounter + "次  阅读" + mission.viewCounter + "次");
			break;
		}

		holder.modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					showTuiguangPay(context, mission, Mission.operation_modify);
			}
		});
		holder.xufei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					showTuiguangPay(context, mission, Mission.operation_xufei);
			}
		});
		// With a swipe row, the detail tap goes to the wrapper's first child instead of the
		// wrapper itself.
		View clickView = listener != null ? ((ViewGroup) convertView).getChildAt(0) : convertView;
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					showDetails(context, mission);
			}
		});
		// holder.delete exists only in rows made with a listener, so listener is non-null here;
		// the click is rebound on each bind to capture the current position.
		if (holder.delete != null) {
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRightClick(v, position);
				}
			});
		}
		return convertView;
	}

	private void showTuiguangPay(Context context, Mission mission, int operation) {
		// The operation is written onto the list's own Mission just before it is turned into JSON,
		// so the pay page receives modify or top-up.
		mission.operation = operation;
		MousekeTools.displayNextUi(type_tuiguang_pay, context, mission.toJsonObject());
	}

	/**
	 * Types 5 and 6 open the ad page with a ShareBody, and 1 opens the details for paying; any
	 * other type opens the details read-only in the user's own style.
	 */
	private void showDetails(Context context, Mission mission) {
		switch (showType) {
		case 5:
		case 6:
			ShareBody shareBody = new ShareBody();
			shareBody.showType = showType;
			shareBody.mission = mission;
			shareBody.sid = mission.sid;
			shareBody.scode = mission.scode;
			shareBody.title = mission.title;
			shareBody.badgeTitle = mission.badgeTitle;
			shareBody.badgeDescription = mission.badgeDescription;
			// The share URL is the fixed host prefix followed by the mission's url path.
			shareBody.shareUrl = "http://my.share.example" + mission.url;
			MerchantsImage image = new MerchantsImage();
			image.id = mission.iconId;
			image.ts = mission.created;
			shareBody.imageUrl = image.getImageUrl("pimgthumb");
			MousekeTools.displayNextUi(type_ad_details, context, shareBody.toJsonObject());
			break;
		case 1:
			mission.detials_Style = Mission.details_style_dating;
			mission.operation = Mission.operation_pay;
			MousekeTools.displayNextUi(type_mission_details, context, mission.toJsonObject());
			break;
		default:
			mission.detials_Style = Mission.details_style_myself;
			mission.operation = Mission.operation_readOnly;
			MousekeTools.displayNextUi(type_mission_details, context, mission.toJsonObject());
			break;
		}
	}

	class ViewHolder {
		SpotliveImageView icon;
		TextView title, author, date, price, budget, count, state, modify, xufei, delete;
		View btns;
	}
}
