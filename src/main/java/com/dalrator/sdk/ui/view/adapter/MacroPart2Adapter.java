/*
 * Binds a list of Item records to rows of the macro_part2_item layout, each showing a square icon,
 * a title, an optional subtitle and an optional struck-through original price next to the current
 * price. The caller builds the adapter with a parent Item, which is passed to every image load,
 * and must call setPart2Items before the list asks for getCount. Icon size is fixed once in the
 * constructor from the screen width. Rows are recycled through SingleItemModuleViewHolder tags, so
 * the view lookups and paint setup run only when a row is first inflated.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class MacroPart2Adapter extends BaseAdapter {

	Context context;
	List<Item> items;

	int pad = 0;
	int iconSize = 0;
	LinearLayout.LayoutParams iconP;

	Item parentItem;

	public MacroPart2Adapter(Context context, Item parentItem) {
		super();
		this.context = context;
		this.parentItem = parentItem;
		// Both sizes scale with the screen width using integer division: on a 1080 px wide screen
		// pad is 13 and each icon is 270 by 270.
		pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		// One LayoutParams instance is shared by every inflated icon, so changing it here changes
		// the icon size in all rows.
		iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
	}

	/**
	 * Replaces the backing list, first clearing the previously held list in place, so a list the
	 * caller kept from an earlier call becomes empty. This method does not notify observers
	 * itself.
	 */
	public void setPart2Items(List<Item> items) {
		if (null != this.items) {
			this.items.clear();
			this.items = null;
		}
		this.items = items;
	}

	@Override
	public int getCount() {
		// Throws if setPart2Items has not yet supplied a list.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Item at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleItemModuleViewHolder viewHolder = null;
		// On a row's first use it is inflated, each child is looked up once, and the styling that
		// never changes between items is applied; the holder is then kept in the view's tag for
		// reuse.
		if (convertView == null) {
			convertView = View.inflate(context,
					ResourceIndexer.getResourceId("R.layout.macro_part2_item"),
					null);
			viewHolder = new SingleItemModuleViewHolder();

			viewHolder.spotliveImageView = (SpotliveImageView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.macro_part2_item_icon"));
			viewHolder.spotliveImageView.setLayoutParams(iconP);

			viewHolder.txt_price = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.macro_part2_item_oldprice"));

			viewHolder.txt_price_current = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.macro_part2_item_price"));

			viewHolder.txt_title = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.macro_part2_item_title"));

			viewHolder.txt_subTitle = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.macro_part2_item_subtitle"));

			viewHolder.moneylayout = (LinearLayout) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.macro_part2_item_pricelayout"));

			// setFlags replaces every existing paint flag, so anti-aliasing is set again alongside
			// the strike-through line drawn over the original price.
			viewHolder.txt_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			viewHolder.txt_price.setTextColor(ThemeColors.oldPriceTextColor);
			viewHolder.txt_price_current.setTextColor(ThemeColors.highlightColor);

			viewHolder.txt_price.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.txt_price_current.setGravity(Gravity.CENTER_VERTICAL);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
		}

		Item part2Item = items.get(position);

		// Line limits are applied on every bind, for new and recycled rows alike, so titles and
		// subtitles stay on one line and end with an ellipsis.
		viewHolder.txt_title.setSingleLine();
		viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);

		viewHolder.txt_subTitle.setLines(1);
		viewHolder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);

		String price = part2Item.getShowPrice();
		String currentPrice = part2Item.getSellPrice();

		// An empty string means there is no price to show, and the getters are expected to return
		// non-null strings. Example: show price "" and sell price "9.9" hide the struck-through
		// view and show only ShoppingPeople.RMB followed by 9.9.
		if (price.equals("")) {
			viewHolder.txt_price.setVisibility(View.GONE);
		} else {
			viewHolder.txt_price.setText(ShoppingPeople.RMB + price);
			viewHolder.txt_price.setVisibility(View.VISIBLE);
		}

		if (currentPrice.equals("")) {
			viewHolder.txt_price_current.setVisibility(View.GONE);
		} else {
			viewHolder.txt_price_current
					.setText(ShoppingPeople.RMB + currentPrice);
			viewHolder.txt_price_current.setVisibility(View.VISIBLE);
		}

		// The whole price row is hidden only when both prices are empty.
		if (price.equals("") && currentPrice.equals("")) {
			viewHolder.moneylayout.setVisibility(View.GONE);
		} else {
			viewHolder.moneylayout.setVisibility(View.VISIBLE);
		}

		viewHolder.txt_title.setText(part2Item.getTitle());

		String subTitle = part2Item.getSubtitle();
		// Visibility is set in both branches because a recycled row may still carry the state of
		// the item it showed before.
		if (subTitle.equals("")) {
			viewHolder.txt_subTitle.setVisibility(View.GONE);
		} else {
			viewHolder.txt_subTitle.setVisibility(View.VISIBLE);
			viewHolder.txt_subTitle.setText(part2Item.getSubtitle());
		}
		part2Item.showImg(viewHolder.spotliveImageView, "explorer",
				parentItem);

		return convertView;
	}
}
