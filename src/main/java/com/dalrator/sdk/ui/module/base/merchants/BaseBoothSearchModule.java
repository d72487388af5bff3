/*
 * Pages through booths returned by a distance-and-keyword search. The transaction item's option7
 * JSON may set distance and keywords. getBooths sends them with a page number that depends on
 * currentState: firstPage on REFRESH and nextPage on LoadMore. Responses rebuild or extend
 * allBooths and showBooths, notifyAdapter lets the subclass redraw, and the no-data layout shows
 * whenever showBooths is empty. Callers set currentState before each getBooths call, and it also
 * decides which pull gesture is finished.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseBoothSearchModule extends SpotliveModule {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	/**
	 * Decides both the page requested and how the response is merged.
	 */
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * Page asked for by the next load-more. A refresh sets it to firstPage + 1, and an accepted
	 * load-more page raises it by one, e.g. 2 after a refresh and 3 after page 2 is accepted.
	 */
	public int nextPage = firstPage;

	private String distance = "5000";
	private String keywords = "";

	/**
	 * showBooths is what adapters display; allBooths gathers every accepted page.
	 */
	public List<Merchants> showBooths = new ArrayList<Merchants>();
	public List<Merchants> allBooths = new ArrayList<Merchants>();

	public BaseBoothSearchModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		this.transaction = ayTransaction;
		// item stays null when the transaction has none; getBooths then only updates the no-data
		// state.
		this.item = MousekeTools.getItemWithTransaction(ayTransaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	public abstract void notifyAdapter();

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	/**
	 * Each value keeps its earlier setting when option7 is not JSON, lacks that key or fails to
	 * parse; e.g. {"distance":"3000"} changes only distance.
	 */
	private void initKeyWordsAndDis(Item item) {
		String option7 = item.getOption7();
		if (MousekeTools.isJsonString(option7)) {
			try {
				JSONObject jsonObject = new JSONObject(option7);
				if (jsonObject.has("distance")) {
					distance = jsonObject.getString("distance");
				}
				if (jsonObject.has("keywords")) {
					keywords = jsonObject.getString("keywords");
				}
			} catch (Exception e) {
			}
		}
	}

	public void getBooths(boolean hasDialog, final PullToRefreshLayout pullToRefreshLayout) {
		if (item == null) {
			checkForums();
			afterOperationList(null);
		} else {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			initKeyWordsAndDis(item);
			JSONObject jsonObject = TaskJsonBody.json_GetBoothByDisAndKeywords(distance, keywords, getCurrentPage());

			task.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
			task.hideDialog(hasDialog);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					// notifySuccessResult already calls afterOperationList(null); this call also
					// finishes the pull gesture on the given layout.
					notifySuccessResult(result);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String errMsg) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			task.executeFirst(taskTag);
		}
	}

	/**
	 * If parsing throws, the list stays empty: a refresh then clears all booths, and a load-more
	 * adds nothing.
	 */
	private void notifySuccessResult(String response) {
		List<Merchants> currentRquestboothList = new ArrayList<Merchants>();
		try {
			currentRquestboothList = Merchants.getMerchants(response);
		} catch (Exception e) {
		}
		switch (currentState) {
		case REFRESH:
			allBooths.clear();
			showBooths.clear();
			for (Merchants b : currentRquestboothList) {
				showBooths.add(b);
				allBooths.add(b);
			}
			int currentPage = firstPage;
			nextPage = currentPage + 1;
			break;
		case LoadMore:
			// allBooths and showBooths take the page only when it is non-empty and none of its
			// ids are already shown.
			int repeatCount = 0;
			for (Merchants b : currentRquestboothList) {
				for (Merchants gb : showBooths) {
					if (b.getId().equals(gb.getId())) {
						repeatCount++;
					}
				}
			}
			// A page with any id already shown is dropped whole, e.g. ten booths with one repeat
			// add nothing. nextPage then stays the same, so the next pull asks for that page
			// again.
			if (currentRquestboothList.size() > 0 && repeatCount == 0) {
				allBooths.addAll(currentRquestboothList);
				nextPage++;
				showBooths.clear();
				for (Merchants b : allBooths) {
					showBooths.add(b);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * The lists stay as they were; only the adapter and the no-data state are refreshed.
	 */
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * Returns 0 for any state other than REFRESH or LoadMore.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	/**
	 * Ends only the gesture matching currentState; a null layout skips that and only rechecks the
	 * no-data state.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkForums() {
		if (showBooths == null || showBooths.size() <= 0) {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		} else {
			hideNodataLayout();
		}
	}

}
