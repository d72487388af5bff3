/*
 * Renders each product as a card made of an image scaled to the card width, the name, the sell
 * price, a struck-through original price and a countdown to the product's end time. The
 * constructor works out the padding, the image width, the shared layout params and the clock
 * drawable once from the given width. getView inflates and styles each row only once and reuses it
 * through a ViewHolder. The adapter holds the caller's list by reference, so the caller changes
 * that list and then calls notifyDataSetChanged.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class AbreastOneItemAdapter extends BaseAdapter {

	private Context context;

	private List<MerchantsProduct> products;

	/**
	 * The screen-width default is overwritten by the constructor argument.
	 */
	private int width = SpotliveTabBarRootActivity.getScreenWidth();
	private int pad = 0;
	private int imgWidth = 0;
	private LinearLayout.LayoutParams mainP;

	public AbreastOneItemAdapter(Context context, int width) {
		super();
		this.context = context;
		this.width = width;
		// pad is width / 40. For a width of 810 that gives pad 20, imgWidth 770, margins of 20
		// left and right and 10 top and bottom, and a clock drawable 54 wide.
		pad = this.width / 40;
		imgWidth = width - 2 * pad;
		mainP = new LinearLayout.LayoutParams(imgWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainP.setMargins(pad, pad / 2, pad, pad / 2);
		int drawableWidth = this.width / 15;
		left = MousekeTools.setDrawableSize(
				context,
				ResourceIndexer
						.getResourceId("R.drawable.shop_simple_time"),
				drawableWidth);
	}

	public void setProducts(List<MerchantsProduct> products) {
		// Only the reference is stored; later changes to the list show up after
		// notifyDataSetChanged.
		this.products = products;
	}

	@Override
	public int getCount() {
		// setProducts must be called before the list asks for the count, otherwise products is
		// null.
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself, not the product.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and one-time styling happen only for new rows. Recycled rows get their holder
		// back from the tag, so every value that varies per row must be set again in the binding
		// code below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(
							context,
							ResourceIndexer.getResourceId("R.layout.abreast_one_item"),
							null);
			holder.main = (LinearLayout) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.abreast_layout"));
			// All rows share the single mainP instance.
			holder.main.setLayoutParams(mainP);
			holder.siv = (SpotliveImageView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.abreast_item_img"));
			holder.name = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.abreast_item_name"));
			holder.price = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.abreast_item_price"));
			holder.oldPrice = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.abreast_item_old_price"));
			holder.timeTitle = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.abreast_item_time_title"));
			holder.time = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.abreast_item_time"));
			holder.price.setTextColor(ThemeColors.highlightColor);
			// The strike-through flag is set on the paint of the old-price view.
			holder.oldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setBackgroundColor(ThemeColors.itemBackgroundColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MerchantsProduct product = products.get(position);
		MerchantsImage firstImg = product.getFirstImg();
		// The height comes from the size returned for the image at imgWidth, so the image keeps
		// the card width with a height derived from that image. Without an image the view is
		// hidden and reset to the default resource, so a recycled row does not keep the previous
		// product's picture.
		if (firstImg != null) {
			int tempImgWidth = imgWidth;
			int height = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(
					tempImgWidth, firstImg).getHeight();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					tempImgWidth, height);
			MerchantsImage.showPimgthumb(firstImg, holder.siv);
			holder.siv.setVisibility(View.VISIBLE);
			holder.siv.setLayoutParams(lp);
		} else {
			holder.siv.setImageResource(AppConfig.defaultImageResId);
			holder.siv.setVisibility(View.GONE);
		}

		String name = product.getName();
		holder.name.setText(name);
		double showPrice = product.getShowPrice();
		// The old price is only shown when showPrice is above 0, but its text is set in either
		// case.
		if (showPrice > 0) {
			holder.oldPrice.setVisibility(View.VISIBLE);
		} else {
			holder.oldPrice.setVisibility(View.GONE);
		}
		String oldPrice = ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(showPrice);
		String sellePrice = ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(product.getSellPrice());
		holder.oldPrice.setText(oldPrice);
		holder.price.setText(sellePrice);
		SpannableStringBuilder timingString = getTimingString(product.getEndOfTime());
		// A null string means the countdown has ended, so both countdown views are hidden.
		if (timingString == null) {
			holder.timeTitle.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
		} else {
			holder.timeTitle.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.timeTitle.setText("还剩:");
			holder.time.setText(timingString);
			holder.timeTitle.setCompoundDrawables(left, null, null, null);
		}
		return convertView;
	}

	// Remaining time until the given end (epoch seconds) as dd天hh:mm:ss, or null once it has passed
	private SpannableStringBuilder getTimingString(String endTimeStr) {
		// An end time that cannot be parsed leaves endTime at 0. timing is then negative, so the
		// method returns null and the row hides its countdown.
		long endTime = 0;
		try {
			endTime = Long.parseLong(endTimeStr);
		} catch (Exception e) {
		}
		long currentSecond = System.currentTimeMillis() / 1000;
		long timing = endTime - currentSecond;
		SpannableStringBuilder showTiming = null;
		if (timing <= 0) {
		} else {
			// Trace for timing 90061 seconds: day 1, hour 1 (3661 / 3600), minute 1, second 1,
			// giving "01天01:01:01". Values of 100 days or more give three day digits.
			int day = (int) (timing / (24 * 3600));
			String dayStr = "";
			if (day < 10) {
				dayStr = "0" + "" + day;
			} else {
				dayStr = "" + day;
			}
			int hour = (int) ((timing % (24 * 3600)) / 3600);
			String hourStr = "";
			if (hour < 10) {
				hourStr = "0" + "" + hour;
			} else {
				hourStr = "" + hour;
			}
			int minute = (int) ((timing % 3600) / 60);
			String minuteStr = "";
			if (minute < 10) {
				minuteStr = "0" + "" + minute;
			} else {
				minuteStr = "" + minute;
			}
			int second = (int) (timing % 60);
			String secondStr = "";
			if (second < 10) {
				secondStr = "0" + "" + second;
			} else {
				secondStr = "" + second;
			}
			String showDate = dayStr + "天" + hourStr + ":" + minuteStr + ":"
					+ secondStr;
			showTiming = new SpannableStringBuilder(showDate);
			// The day digits and the clock part use the highlight colour, and the single character
			// after the days uses the secondary colour. The offsets come from dayStr.length(), so
			// they still fit when there are three day digits.
			showTiming.setSpan(new ForegroundColorSpan(ThemeColors.highlightColor), 0,
					dayStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			showTiming.setSpan(
					new ForegroundColorSpan(ThemeColors.secondaryColor),
					dayStr.length(),
					dayStr.length() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			showTiming.setSpan(
					new ForegroundColorSpan(ThemeColors.highlightColor),
					dayStr.length() + 1,
					showDate.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return showTiming;
	}

	/**
	 * left is the clock drawable that the constructor sizes to width / 15; it is drawn before the
	 * countdown title.
	 */
	Drawable left;

	/**
	 * ViewHolder keeps the views looked up once for each inflated row, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout main;
		SpotliveImageView siv;
		TextView name;
		TextView price;
		TextView oldPrice;
		TextView timeTitle;
		TextView time;
	}
}
