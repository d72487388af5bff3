package com.dalrator.sdk.ui.module.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list or grid module set up by its item's option7 JSON:
 * {"keywords": the filter ("categoryIds=[3]", "boothIds=[5]" or words, terms joined by "|"),
 * "distance": metres (searches booths by distance), "sortWith": a sort or [{"name","value"}] to
 * choose from, "showSearch": a keyword box, "showHistorySoon": the box first and no load until a
 * keyword, "needAddCityKeyword": the last city joins the filter, "showCat": the title-bar cart,
 * "toTop": a back-to-top button}. Above the body (initMySelfView) come the subclass's head
 * (initCustomHeadView), the keyword box and the sort choices; a new keyword or sort reloads
 * through getDataByFilterAndSortWith(…, true, …).
 */
public abstract class ControlByOption7Module extends SpotliveModule {

	/** Metres around the user of a booth search; default as the other booth lists. */
	protected String distance = "50000";
	/** Filter, sort and distance of the last forced load (getDataByFilterAndSortWith). */
	protected String lastKeywords;
	protected String lastSortWith;
	protected String lastDistance;
	/** Set by a subclass: stands for the option7 keywords. */
	protected String defaultKey;
	protected boolean hasSyncSearchData = false;
	/** The last load came from a new filter, so the list goes back to its top. */
	protected boolean move2topWithChangeKeyword = false;
	protected boolean needAddCityKeyword = false;
	protected boolean searchByFilterAndDistance = false;
	protected boolean showHistorySoon = false;
	public ShoppingCatButton cat;

	private String keywords = "";
	private String searchKeywords = "";
	private String sortWith = "";
	private JSONArray sortChoices;
	private boolean showSearch = false;
	private boolean showCat = false;
	private boolean showToTop = false;
	private boolean canAddBg = false;

	public ControlByOption7Module(Context context) {
		super(context);
	}

	/** The body of the module: the list or grid. */
	public abstract View initMySelfView();

	/** A view over the body, or null. */
	public abstract View initCustomHeadView();

	/** Shows the back-to-top control of the body (addMove2TopBtn). */
	public abstract void toTop();

	/**
	 * Loads; with forceRequest only when filter, sort or distance changed since the last forced
	 * load, and then from the first page.
	 */
	public abstract void getDataByFilterAndSortWith(boolean showDialog, boolean forceRequest,
			PullToRefreshLayout pullToRefreshLayout);

	/**
	 * Builds the views from option7 before the base starts the item's sync.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		initOption7(MousekeTools.getItemWithTransaction(transaction));
		View head = initCustomHeadView();
		if (head != null)
			currentLayout.addView(head, params);
		if (showSearch || showHistorySoon)
			currentLayout.addView(initSearchView(), params);
		if (sortChoices != null)
			currentLayout.addView(initSortView(), params);
		View body = initMySelfView();
		if (canAddBg)
			body.setBackgroundColor(ThemeColors.backgroundColor);
		currentLayout.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (showCat)
			initShoppingCat();
		if (showToTop)
			toTop();
		super.setAndStart(transaction);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (cat != null)
			cat.updateShoppingCatNum();
	}

	private void initOption7(Item item) {
		if (item == null || !MousekeTools.isJsonString(item.getOption7()))
			return;
		try {
			JSONObject json = new JSONObject(item.getOption7());
			keywords = json.optString("keywords", keywords);
			if (json.has("distance")) {
				distance = json.getString("distance");
				searchByFilterAndDistance = true;
			}
			Object sort = json.opt("sortWith");
			if (sort instanceof JSONArray) {
				sortChoices = (JSONArray) sort;
				sortWith = sortChoices.length() > 0 ? sortChoices.getJSONObject(0).optString("value") : "";
			} else if (sort != null) {
				sortWith = sort.toString();
			}
			needAddCityKeyword = json.optBoolean("needAddCityKeyword", false);
			showSearch = json.optBoolean("showSearch", false);
			showHistorySoon = json.optBoolean("showHistorySoon", false);
			showCat = json.optBoolean("showCat", false);
			showToTop = json.optBoolean("toTop", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The subclass's default keywords (else option7's), the typed keywords and, when asked and
	 * set up, the last city, joined by "|".
	 */
	public String getFilter(boolean addCity) {
		StringBuilder filter = new StringBuilder(defaultKey != null ? defaultKey : keywords);
		addTerm(filter, searchKeywords);
		if (addCity && needAddCityKeyword)
			addTerm(filter, getLazyBossLastCity());
		return filter.toString();
	}

	private void addTerm(StringBuilder filter, String term) {
		if (TextUtils.isEmpty(term))
			return;
		if (filter.length() > 0)
			filter.append("|");
		filter.append(term);
	}

	/** The chosen sort, "" for none. */
	public String getSortWith() {
		return sortWith;
	}

	/** The body gets the page background. Call before setAndStart. */
	public void canAddBg(boolean canAddBg) {
		this.canAddBg = canAddBg;
	}

	/**
	 * A round button at the lower right over the module.
	 */
	protected void addMove2TopBtn(View.OnClickListener listener) {
		ImageView move2top = new ImageView(context);
		move2top.setId(ResourceIndexer.getResourceId("R.id.list_move_to_top"));
		move2top.setImageResource(ResourceIndexer.getResourceId("R.drawable.list_move_to_top"));
		move2top.setOnClickListener(listener);
		int size = AppConfig.titleBarHeight;
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
		p.setMargins(size / 3, size / 3, size / 3, size / 3);
		view_layout.addView(move2top, p);
	}

	private View initSearchView() {
		LinearLayout searchLayout = new LinearLayout(context);
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		searchLayout.setPadding(pad, pad, pad, pad);
		searchLayout.setGravity(Gravity.CENTER_VERTICAL);
		final EditText searchEdit = new EditText(context);
		searchEdit.setId(ResourceIndexer.getResourceId("R.id.list_search_edit"));
		searchEdit.setSingleLine();
		searchEdit.setHint("请输入关键字");
		searchLayout.addView(searchEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button searchBtn = new Button(context);
		searchBtn.setId(ResourceIndexer.getResourceId("R.id.list_search_btn"));
		searchBtn.setText("搜索");
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MousekeTools.hideSoftInputWindow(context);
				searchKeywords = searchEdit.getText().toString().trim();
				getDataByFilterAndSortWith(false, true, null);
			}
		});
		searchLayout.addView(searchBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return searchLayout;
	}

	private View initSortView() {
		final LinearLayout sortLayout = new LinearLayout(context);
		sortLayout.setBackgroundColor(ThemeColors.toolsBackgroundColor);
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		for (int i = 0; i < sortChoices.length(); i++) {
			final JSONObject choice = sortChoices.optJSONObject(i);
			if (choice == null)
				continue;
			final TextView sortView = new TextView(context);
			sortView.setText(choice.optString("name"));
			sortView.setGravity(Gravity.CENTER);
			sortView.setPadding(pad, pad, pad, pad);
			sortView.setTag(choice.optString("value"));
			sortView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble())
						return;
					sortWith = (String) v.getTag();
					showSort(sortLayout);
					getDataByFilterAndSortWith(false, true, null);
				}
			});
			sortLayout.addView(sortView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		showSort(sortLayout);
		return sortLayout;
	}

	private void showSort(LinearLayout sortLayout) {
		for (int i = 0; i < sortLayout.getChildCount(); i++) {
			TextView sortView = (TextView) sortLayout.getChildAt(i);
			sortView.setTextColor(sortWith.equals(sortView.getTag()) ? ThemeColors.selectedTextColor
					: ThemeColors.unselectedTextColor);
		}
	}

	/**
	 * The cart button of the title bar opens the cart (10032).
	 */
	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(ResourceIndexer.getResourceId("R.id.title_cat"));
		if (cat == null)
			return;
		cat.setVisibility(View.VISIBLE);
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int width = AppConfig.titleBarHeight * 7 / 10;
		RelativeLayout.LayoutParams catParams = new RelativeLayout.LayoutParams(width, width);
		catParams.setMargins(margin, margin, margin, margin);
		catParams.addRule(RelativeLayout.CENTER_VERTICAL);
		catParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cat.setLayoutParams(catParams);
		cat.setShoppingCatImage(ResourceIndexer.getResourceId(AppConfig.titleTheme == ThemeColors.SOLID_TITLE
				? "R.drawable.jdshop_cat_icon" : "R.drawable.jdshop_cat_icon_tran"));
		cat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					displayNextLevel(null, null, "10032", "", null);
			}
		});
		cat.updateShoppingCatNum();
	}
}
