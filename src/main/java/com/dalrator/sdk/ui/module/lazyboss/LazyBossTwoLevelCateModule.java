package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossCate_Level_2;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossFragmentPagerAdapter;
import com.dalrator.sdk.ui.module.lazyboss.fragment.TwoLevelFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "All products" of a booth (type 10123): the booth's categories, grouped by their tag into pages
 * (a tab each); a page lists its categories on the left and the chosen category's products on the
 * right (TwoLevelFragment). The booth comes from the page that opens this one (currentBooth). The
 * booth apps edit their products here; the consumer apps fill the cart.
 */
public class LazyBossTwoLevelCateModule extends SpotliveModule {

	/** One-shot hand-off from the opening booth page; read once in setAndStart. */
	public static Merchants currentBooth;
	/** The loaded products per category id, so a page shown again needs no request. */
	public static Map<String, List<MerchantsProduct>> cacheProducts = new HashMap<String, List<MerchantsProduct>>();
	/** The chosen row per page name. */
	public static Map<String, Integer> cateId_position = new HashMap<String, Integer>();

	private Merchants booth;
	private LinearLayout tabsLayout;
	private ViewPager viewPager;
	private ShoppingCatButton cat;
	private List<TextView> tabs = new ArrayList<TextView>();

	public LazyBossTwoLevelCateModule(Context context) {
		super(context);
		cacheProducts.clear();
		cateId_position.clear();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		booth = currentBooth;
		currentBooth = null;
		syncDate(false);
		super.setAndStart(transaction);
		setTitle(booth == null ? "全部商品" : booth.getName());
		initMainLayout();
		if (!canEditProduct())
			initShoppingCat();
		if (booth != null)
			getBoothCates();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		cacheProducts.clear();
		cateId_position.clear();
	}

	/** The booth apps edit the products; the consumer apps buy them. */
	private boolean canEditProduct() {
		return CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsChuchengzhuangyuan_booth();
	}

	private void initMainLayout() {
		HorizontalScrollView tabsScroll = new HorizontalScrollView(context);
		tabsScroll.setHorizontalScrollBarEnabled(false);
		tabsScroll.setBackgroundColor(ThemeColors.toolsBackgroundColor);
		tabsLayout = new LinearLayout(context);
		tabsScroll.addView(tabsLayout);
		currentLayout.addView(tabsScroll, params);
		viewPager = new ViewPager(context);
		viewPager.setId(ResourceIndexer.getResourceId("R.id.lazyboss_two_level_pager"));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		currentLayout.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * The title-bar cart of the consumer apps; the count follows every change the rows make.
	 */
	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(ResourceIndexer.getResourceId("R.id.title_cat"));
		if (cat == null)
			return;
		cat.setVisibility(View.VISIBLE);
		cat.setShoppingCatImage(ResourceIndexer.getResourceId("R.drawable.jdshop_cat_icon"));
		cat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					displayNextLevel(null, null, "10032", "", null);
			}
		});
		cat.updateShoppingCatNum();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (cat != null)
			cat.updateShoppingCatNum();
	}

	/**
	 * The booth's categories ("categories" with "boothIds=[id]", the reply's "option9").
	 */
	private void getBoothCates() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject json = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + booth.getId() + "]", 1);
		task.setRequestUrl(AppConfig.merchantsApiUrl, json);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				List<MerchantsCategory> cates = new ArrayList<MerchantsCategory>();
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("option9"))
						cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(json.getString("option9"), true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showPages(cates);
			}

			@Override
			public void onFailed(String response) {
				showPages(new ArrayList<MerchantsCategory>());
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * One page per tag, in the order the tags first come; a category without a tag goes on the page
	 * named after the booth.
	 */
	private void showPages(List<MerchantsCategory> cates) {
		if (cates.size() == 0) {
			showNodataLayout();
			return;
		}
		Map<String, List<LazyBossCate_Level_2>> pages = new LinkedHashMap<String, List<LazyBossCate_Level_2>>();
		for (MerchantsCategory cate : cates) {
			String tag = TextUtils.isEmpty(cate.getTag()) ? booth.getName() : cate.getTag();
			if (!pages.containsKey(tag))
				pages.put(tag, new ArrayList<LazyBossCate_Level_2>());
			pages.get(tag).add(new LazyBossCate_Level_2(cate.getName(), cate.getId()));
		}
		LazyBossProductFragment.LazyBossShoppingCatListener listener = new LazyBossProductFragment.LazyBossShoppingCatListener() {
			@Override
			public void onUpdateCate() {
				if (cat != null)
					cat.updateShoppingCatNum();
			}
		};
		List<TwoLevelFragment> fragments = new ArrayList<TwoLevelFragment>();
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		for (Map.Entry<String, List<LazyBossCate_Level_2>> page : pages.entrySet()) {
			TwoLevelFragment fragment = new TwoLevelFragment();
			fragment.setName(page.getKey());
			fragment.setCateLevel2List(page.getValue());
			fragment.setShoppingCatListener(listener);
			fragment.canEditProduct(canEditProduct());
			fragments.add(fragment);

			final int position = tabs.size();
			TextView tab = new TextView(context);
			tab.setText(page.getKey());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad / 2, pad, pad / 2);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabsLayout.addView(tab);
			tabs.add(tab);
		}
		((View) tabsLayout.getParent()).setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
		viewPager.setAdapter(new LazyBossFragmentPagerAdapter(getFragmentManager(), fragments));
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++)
			tabs.get(i).setTextColor(i == position ? ThemeColors.selectedTextColor : ThemeColors.unselectedTextColor);
	}
}
