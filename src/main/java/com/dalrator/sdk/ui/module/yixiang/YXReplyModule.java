/*
 * Builds the screen for replying to a user review. setAndStart turns off date sync, runs the base
 * start, sets the title and inflates R.layout.yx_reply into currentLayout. initRate then finds the
 * reviewer, rating, content, image strip, reply button and two date labels in that layout, and
 * fills in the dates, the button and the image strip. Both date labels show the current day, and
 * the reply button only shows a toast.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复用户点评页
 */
public class YXReplyModule extends SpotliveModule {
	/**
	 * Root of the inflated yx_reply layout; set in initMainLayout and passed to initRate as the
	 * view to search.
	 */
	LinearLayout main;
	public YXReplyModule(Context content) {
		super(content);
	}
	@Override
	public void setAndStart(AyTransaction tran) {
		// Date sync is switched off before the base start runs, the same order YXTuangoulistModule
		// uses.
		this.syncDate(false);
		super.setAndStart(tran);
		setTitle("回复评价");
		// Runs after super.setAndStart, since it adds the inflated layout to currentLayout with
		// params from the base module.
		initMainLayout();
		
	}
	private void initMainLayout(){
		main = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.yx_reply"), null);
		this.currentLayout.addView(main, params);
		initRate(main);
	}

	/**
	 * 口碑点评
	 * 
	 * @param rootView
	 * 
	 */
	private void initRate(View rootView) {
		// One percent of the screen width, so a 1080 px screen gives 10, and the reply button gets
		// 40 px side padding and 10 px top and bottom padding.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 100;
		SpotliveImageView userIcon = (SpotliveImageView) rootView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_usericon"));
		
		TextView userName = (TextView) rootView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_username"));

		RatingBar rateBar = (RatingBar) rootView
				.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_user_rate"));

		TextView content = (TextView) rootView
				.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_content"));
		HorizontalListView imageList = (HorizontalListView) rootView
				.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_images"));

		AyButton callbackButton = (AyButton) rootView
				.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_callback"));

		TextView dateView = (TextView) rootView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_date"));
		TextView costDateView = (TextView) rootView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_cost_date"));
		// The current time in seconds is formatted as yyyy-MM-dd once, and the same string goes
		// into both the review-date and consumption-date labels.
		String ch = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis()/1000), "yyyy-MM-dd");
		String date = "评价时间\t:\t"+ ch;
		String cdate = "消费时间\t:\t"+ ch;
		// 评价时间
		dateView.setText(date);
		costDateView.setText(cdate);

		callbackButton.setText("回复");
		callbackButton.setSpecialBtnNoYuanjiao(context, ThemeColors.buttonNormalColor,ThemeColors.buttonPressedColor,ThemeColors.buttonTextColor);
		callbackButton.setAyPadding(4 * padding, 1 * padding, 4 * padding, 1
				* padding);
		// The click only shows a "回复" toast and sends nothing.
		callbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MousekeTools.showToast("回复",context);
			}
		});
		// Three MerchantsImage entries with ids 123, 456 and 789 share the current timestamp and a
		// 100x100 size.
		List<MerchantsImage> list=null;
		try {
			list=new ArrayList<MerchantsImage>();
			MerchantsImage image = new MerchantsImage();
			image.id = "123";
			image.ts = String.valueOf(System.currentTimeMillis()/1000);
			image.width = 100;
			image.height = 100;
			list.add(image);
			
			MerchantsImage image1 = new MerchantsImage();
			image1.id = "456";
			image1.ts = String.valueOf(System.currentTimeMillis()/1000);
			image1.width = 100;
			image1.height = 100;
			list.add(image1);
			
			MerchantsImage image2 = new MerchantsImage();
			image2.id = "789";
			image2.ts = String.valueOf(System.currentTimeMillis()/1000);
			image2.width = 100;
			image2.height = 100;
			list.add(image2);
			
			// An empty list hides the strip; otherwise a new HAdapter is bound to the list.
			if (list.size() == 0) {
				imageList.setVisibility(View.GONE);
			} else {
				imageList.setVisibility(View.VISIBLE);
				HAdapter adapter = new HAdapter();
				adapter.setImgList(list);
				imageList.setAdapter(adapter);
			}
		} catch (Exception e) {
			// If building the list or adapter throws, the strip is hidden so no partial image row
			// is shown.
			imageList.setVisibility(View.GONE);
		}

	}

}
