/*
 * Shows ratings for one of the user's booths in a pull-to-refresh list, with a head item that
 * opens a popup for picking the booth. setAndStart first requests the booth list; when it arrives,
 * initHeadView builds the picker, selects the first booth and requests its ratings.
 * chooseProductId is the shared state: getData, the picker and the initial load all request
 * ratings for it. Each ratings response goes to notifySuccessResult or notifyFailedResult of the
 * list base class.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeys;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeysL2;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityPopWindow;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.YXRatingsAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 口碑界面;
 */
public class YXKoubeiModule extends ListViewModule<Ratings> {

	public YXKoubeiModule(Context context) {
		super(context);
		cityPopWindow = new LoveCityPopWindow(context);
	}

	/**
	 * chooseName and chooseProductId hold the picked booth's title and its id as a string; both
	 * stay null until a booth list with at least one entry loads.
	 */
	private String  chooseName;
	private String  chooseProductId;
	private AyfoBoothKeys keys = new AyfoBoothKeys();
	private LoveCityPopWindow cityPopWindow;

	@Override
	public void setAndStart(AyTransaction trn) {
		syncDate(false);
		super.setAndStart(trn);

		getMyProducts(false);
		// Adds the header holding headLayout, where initHeadView later places the booth picker
		// item.
		addListHead();
		setListAdapter(new YXRatingsAdapter(null));
	}

	@Override
	public void getData(boolean isLoadMore, PullToRefreshLayout layout) {
		if (chooseProductId == null) {
			notifyFailedResult(layout);
			// The booth list has not loaded: a pull-down asks for it again.
			if (currentState == REFRESH)
				getMyProducts(isLoadMore);
			return;
		}
		// Otherwise the current booth's page is requested, with the refresh layout passed on to
		// notifySuccessResult or notifyFailedResult.
		getRatsOfProduct(chooseProductId,isLoadMore,layout);
	}

	@Override
	protected void filterShowList() {

	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	LinearLayout mainLayout;
	LinearLayout headLayout;

	private void addListHead() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.yx_koubei"), null);
		headLayout = (LinearLayout) findViewById(mainLayout,ResourceIndexer.getResourceId("R.id.yx_koubei_head"));
		// Added as a non-selectable header with no data object, so it sits above the rating rows.
		pullableListView.addHeaderView(mainLayout, null, false);
	}


	private void getMyProducts(boolean showDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		task.hideDialog(showDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String resData) {
				// getBoothList turns the response into Merchants, which initHeadView then uses to
				// build the picker.
				List<Merchants> res = Merchants.getBoothList(resData);
				initHeadView(res);
			}

			@Override
			public void onFailed(String resData) {
				notifyFailedResult(null);
			}
		});
		task.executeFirst(taskTag);
	}

	private void getRatsOfProduct(String pId,boolean showDialog, final PullToRefreshLayout pullToRefreshLayout){
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// Builds a URL such as ratingsUrl?page=2&type=1&pid=15 for page 2 of booth 15; the page
		// number comes from the list base class through getCurrentPage.
		task.setRequestUrl(AppConfig.ratingsUrl+"?page="+getCurrentPage()+"&type=1&pid="+pId, null);
		task.hideDialog(showDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String resData) {
				List<Ratings> res = new ArrayList<Ratings>();
				// The body is parsed as a JSON array of Ratings and copied into a new list before
				// the base class gets it.
				res.addAll(JSON.parseArray(resData, Ratings.class));
				notifySuccessResult(res,pullToRefreshLayout);
			}

			@Override
			public void onFailed(String resData) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task.execute();
	}

	private void initHeadView(List<Merchants> lists){
		// The listener is set before the empty check, so the popup keeps its callbacks even when
		// no booth comes back.
		cityPopWindow.setPopChooseListener(new LoveCityPopWindow.PopChooseListener() {
			// A pick shows the new name in the clicked item, makes that booth current, and loads
			// its ratings with no refresh layout.
			@Override
			public void onChoose(String keyId, String keyName, String parentId, LinearLayout selectView) {
				AyLog.d("POO","chooseKeys => "+keyId);
				TextView name = (TextView) selectView.findViewById(ResourceIndexer.getResourceId("R.id.search_by_key_item_name"));
				chooseName = keyName;
				chooseProductId = keyId;
				name.setText(chooseName);
				getRatsOfProduct(chooseProductId,false,null);
			}

			@Override
			public void onDismiss() {
				resetHeadLayout();
			}
		});


		// With no booths the head stays empty and nothing is chosen, so getData keeps failing.
		if(lists.size() ==0){
			return;
		}

		Merchants firstDefaultKey = lists.get(0);
		chooseName = firstDefaultKey.getName();
		chooseProductId = String.valueOf(firstDefaultKey.getId());

		// Each booth becomes a popup entry, with its name as the title and its id, as a string, as
		// the value.
		List<AyfoBoothKeysL2> l2List = new ArrayList<AyfoBoothKeysL2>();
		AyfoBoothKeysL2 l2;
		for(Merchants key : lists){
			l2 = new AyfoBoothKeysL2();
			l2.showTitle = key.getName();
			l2.actionValue =String.valueOf( key.getId());
			l2List.add(l2);
		}
		keys.l2List = l2List;

		// The head item spans the full screen width, starts in the unselected colours with its
		// divider hidden, and shows the first booth's name.
		int w = SpotliveTabBarRootActivity.getScreenWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout layout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.merchants_search_by_key_head_item"), null);
		final TextView name = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.search_by_key_item_name"));
		final ImageView icon = (ImageView) layout.findViewById(ResourceIndexer.getResourceId("R.id.search_by_key_item_icon"));
		View line = layout.findViewById(ResourceIndexer.getResourceId("R.id.search_by_key_item_line"));
		line.setVisibility(View.GONE);
		name.setTextColor(color_unSelect);
		icon.setImageResource(resId_unSelect);
		name.setText(chooseName);
		headLayout.addView(layout,params);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing all items first leaves only this one marked as selected while the popup
				// is open; onDismiss clears it again.
				resetHeadLayout();
				cityPopWindow.setL2List(keys.l2List);
				cityPopWindow.showAsDropDown(layout,headLayout);
				name.setTextColor(color_select);
				icon.setImageResource(resId_select);
			}
		});

		getRatsOfProduct(chooseProductId,false,null);
	}


	private int resId_select = ResourceIndexer.getResourceId("R.drawable.top_select");
	private int resId_unSelect = ResourceIndexer.getResourceId("R.drawable.top_unselect");
	private int  color_select = ThemeColors.themeColor;
	private int  color_unSelect = ThemeColors.unselectedTextColor;


	private void resetHeadLayout(){
		// Every child of headLayout is cast to LinearLayout and must contain the name and icon
		// views, as the items added in initHeadView do.
		int n = headLayout.getChildCount();
		for(int i = 0; i < n; i ++){
			LinearLayout childView = (LinearLayout) headLayout.getChildAt(i);
			TextView name = (TextView) childView.findViewById(ResourceIndexer.getResourceId("R.id.search_by_key_item_name"));
			ImageView icon = (ImageView) childView.findViewById(ResourceIndexer.getResourceId("R.id.search_by_key_item_icon"));
			name.setTextColor(color_unSelect);
			icon.setImageResource(resId_unSelect);
		}
	}
}
