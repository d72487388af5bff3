/*
 * Builds the rows of a list of UserInfo entries in one of two display modes chosen by the int
 * type. A row view is inflated only when none is recycled. At that point its children get weights
 * and gravity for the current mode, and a holder kept in the view tag spares later lookups.
 * Binding then sets the name and a formatted time, and shows either a circular icon or an amount
 * while hiding the other. Because layout params are applied only at inflation, setType must be
 * called before rows are first created.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

public class TributeAdapter extends ListAdapter<UserInfo> {

	public static final int type_myTudi = 1;// 我的-我的粉丝
	public static final int type_tudi_jingong = 2;// 我的-我的进贡

	/**
	 * Defaults to type_tudi_jingong, so rows use the amount layout unless setType says otherwise.
	 * Any value other than 1 or 2 leaves the inflated layout untouched and changes no visibility.
	 */
	private int type = 2;

	public TributeAdapter(List<UserInfo> list) {
		super(list);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();

			// Layout and view ids are found by name at runtime through ResourceIndexer, not
			// through compile-time R constants.
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.zizhuan_tribute_item"),
					null);

			viewHolder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.tribute_item_name"));
			// The holder field date is bound to the view whose id ends in phone, and it receives
			// the formatted time below.
			viewHolder.date = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.tribute_item_phone"));
			viewHolder.money = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.tribute_item_money"));
			viewHolder.iconLayout = (LinearLayout) convertView.findViewById(ResourceIndexer.getResourceId("R.id.tribute_item_icon_layout"));
			viewHolder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.tribute_item_icon"));

			LinearLayout.LayoutParams tvNameParams = (LinearLayout.LayoutParams) viewHolder.name.getLayoutParams();
			LinearLayout.LayoutParams tvDateParams = (LinearLayout.LayoutParams) viewHolder.date.getLayoutParams();
			LinearLayout.LayoutParams tvMoneyParams = (LinearLayout.LayoutParams) viewHolder.money.getLayoutParams();
			LinearLayout.LayoutParams llIconParams = (LinearLayout.LayoutParams) viewHolder.iconLayout.getLayoutParams();
			
			// Weights split the row width among the children. In fan mode, icon:name:date is
			// 1:1:2, so the date column takes half the width.
			switch (type) {
			case type_myTudi:// 我的粉丝
				llIconParams.weight = 1;
				tvNameParams.weight = 1;
				tvDateParams.weight = 2;

				llIconParams.gravity = Gravity.LEFT;
				tvNameParams.gravity = Gravity.LEFT;
				tvDateParams.gravity = Gravity.RIGHT;

				viewHolder.iconLayout.setLayoutParams(llIconParams);
				viewHolder.name.setLayoutParams(tvNameParams);
				viewHolder.date.setLayoutParams(tvDateParams);

				break;
			// Here name:date:money is 1:2:1, so on a 400px row the date gets 200px and the name
			// and amount get 100px each.
			case type_tudi_jingong:// 我的进贡
				tvNameParams.weight = 1;
				tvDateParams.weight = 2;
				tvMoneyParams.weight = 1;

				tvNameParams.gravity = Gravity.LEFT;
				tvDateParams.gravity = Gravity.CENTER;
				tvMoneyParams.gravity = Gravity.RIGHT;

				viewHolder.name.setLayoutParams(tvNameParams);
				viewHolder.date.setLayoutParams(tvDateParams);
				viewHolder.money.setLayoutParams(tvMoneyParams);

				break;
			default:
				break;
			}

			// The holder is kept in the tag so that the recycled-view branch can fetch it without
			// calling findViewById again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserInfo info = (UserInfo) getItem(position);
		// A null item skips binding, so a recycled view keeps the text of the row it showed
		// before.
		if (null != info) {
			viewHolder.name.setText(info.getShowName(true));
			viewHolder.date.setText(MousekeTools.getDateFromTime(info.tieDate, "yyyy-MM-dd HH:mm"));

			switch (type) {
			case type_myTudi:// 我的粉丝
				LoadImage.displayCircleImage(info.getOttUserIconImageUrl(), viewHolder.icon, ResourceIndexer.getResourceId("R.drawable.profile"));
				viewHolder.iconLayout.setVisibility(View.VISIBLE);
				viewHolder.money.setVisibility(View.GONE);
				break;
			case type_tudi_jingong:// 我的进贡
				viewHolder.iconLayout.setVisibility(View.GONE);
				viewHolder.money.setVisibility(View.VISIBLE);
				// The amount is prefixed with the ShoppingPeople.RMB constant and formatted by
				// getShowDouble3.
				viewHolder.money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble3(info.total));
				break;
			default:
				break;
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView date;
		TextView money;
		LinearLayout iconLayout;
		SpotliveImageView icon;
	}

}
