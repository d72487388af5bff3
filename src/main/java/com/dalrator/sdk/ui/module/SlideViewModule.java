/*
 * Shows a full-width image carousel: a ViewPager in a FrameLayout with a row of dots laid over its
 * bottom edge, then a one-pixel grey line. Callers set the images, and optionally the watermark,
 * then call setAndStart. setAndStart sizes the pager from the first image, builds one dot per
 * image and shows the view. Page changes recolour the dots. The inner adapter builds each page on
 * demand, and a tap on a page opens all the images full screen at that position. The view stays
 * GONE until setAndStart finds images.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The image carousel on top of a page (booth, product, list header): the images set with
 * setMerchantsImages swipe across the full width, dots under them mark the one shown, and a tap
 * opens them full screen. Without images it takes no room.
 */
public class SlideViewModule extends LinearLayout {

	/**
	 * The context is kept for the adapter, which builds pages after the constructor has returned.
	 */
	private Context context;
	/**
	 * This list is never null, because setMerchantsImages swaps null for an empty list;
	 * setAndStart and getCount read its size without a check.
	 */
	private List<MerchantsImage> merchantsImages = new ArrayList<MerchantsImage>();
	private FrameLayout pagerLayout;
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	private View bottomLine;
	private boolean showShuiyinLayout = false;

	public SlideViewModule(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		pagerLayout = new FrameLayout(context);
		// The height stays 0 until setAndStart knows the first image's height.
		addView(pagerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		viewPager = new ViewPager(context);
		pagerLayout.addView(viewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		dotsLayout = new LinearLayout(context);
		dotsLayout.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		pagerLayout.addView(dotsLayout, dotsParams);
		bottomLine = new View(context);
		bottomLine.setBackgroundColor(Color.LTGRAY);
		// The line is one pixel high; hideBottomLine removes it.
		addView(bottomLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The view is hidden until setAndStart finds at least one image.
		setVisibility(View.GONE);
	}

	public void setMerchantsImages(List<MerchantsImage> merchantsImages) {
		// The adapter reads this list directly, so the change shows at the next setAndStart.
		this.merchantsImages = merchantsImages == null ? new ArrayList<MerchantsImage>() : merchantsImages;
	}

	public void hideBottomLine() {
		bottomLine.setVisibility(View.GONE);
	}

	/**
	 * Lays the watermark over every image.
	 */
	public void setShowShuiyinLayout(boolean showShuiyinLayout) {
		// This is read as each page is built, so it must be set before setAndStart to cover every
		// page.
		this.showShuiyinLayout = showShuiyinLayout;
	}

	/**
	 * Shows the images set before; the height follows the first image's ratio at full width.
	 */
	public void setAndStart(AyTransaction transaction, Context context) {
		// With no images the carousel takes no room.
		if (merchantsImages.size() == 0) {
			setVisibility(View.GONE);
			return;
		}
		int width = SpotliveTabBarRootActivity.getScreenWidth();
		// Every page shares the height the helper derives for the first image at screen width.
		int height = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(width, merchantsImages.get(0))
				.getHeight();
		pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		viewPager.setAdapter(new SlideAdapter());
		dotsLayout.removeAllViews();
		// For example, a width of 720 gives 720/60+1 = 13 px dots with 6 px side margins and 13 px
		// top and bottom margins. The +1 keeps dots at least one pixel on screens narrower than
		// 60.
		int dotSize = width / 60 + 1;
		for (int i = 0; i < merchantsImages.size(); i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
			dotParams.setMargins(dotSize / 2, dotSize, dotSize / 2, dotSize);
			dotsLayout.addView(dot, dotParams);
		}
		// A single image gets no dots.
		dotsLayout.setVisibility(merchantsImages.size() > 1 ? View.VISIBLE : View.GONE);
		// The first dot is marked here; the page listener only recolours on later page changes.
		showDot(0);
		setVisibility(View.VISIBLE);
	}

	/**
	 * The dot at position turns white and the rest grey; a position past the dot count leaves all
	 * of them grey.
	 */
	private void showDot(int position) {
		for (int i = 0; i < dotsLayout.getChildCount(); i++)
			dotsLayout.getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return merchantsImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			FrameLayout page = new FrameLayout(context);
			SpotliveImageView imageView = new SpotliveImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			MerchantsImage.showPimg(merchantsImages.get(position), imageView);
			// The watermark is centred over the cropped image.
			if (showShuiyinLayout) {
				ImageView shuiyin = new ImageView(context);
				shuiyin.setImageResource(ResourceIndexer.getResourceId("R.drawable.list_slide_shuiyin"));
				page.addView(shuiyin, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured position makes the full-screen viewer open on the tapped image,
					// with the whole list available.
					MousekeTools.showBigPicture(context, merchantsImages, position);
				}
			});
			// The page is added to the container before it is returned, as PagerAdapter requires.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is removed outright; instantiateItem builds it anew if it comes back into
			// range.
			container.removeView((View) object);
		}
	}
}
