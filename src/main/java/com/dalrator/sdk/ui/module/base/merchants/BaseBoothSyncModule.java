/*
 * Loads pages of booths from a server and keeps them in two lists: allBooths collects every loaded
 * page, and showBooths is the copy handed to the adapter. getBooths sends either a
 * distance-and-keyword JSON request or a MerchantsTask request. Both responses go through
 * notifySuccessResult or notifyFailedResult and then afterOperationList, which updates the no-data
 * view and ends the pull gesture. currentState must be set before getBooths, since it picks the
 * page number and decides whether results replace the lists or extend them. Subclasses supply the
 * filter and push showBooths into their adapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public abstract class BaseBoothSyncModule extends SpotliveModule {

    /**
     * Defaults to REFRESH, so a first request without a gesture asks for firstPage.
     */
    public int currentState = REFRESH;
    public static final int REFRESH = 1;
    public static final int LoadMore = 2;
    public int firstPage = 1;
    /**
     * Starts equal to firstPage (1); the first successful refresh sets it to 2.
     */
    public int nextPage = firstPage;
    protected String filter = "Booth";
    /**
     * Sent as text, and only when searchBoothByFilterAndDistance is true.
     */
    protected String distance = "50000";
    protected boolean searchBoothByFilterAndDistance = false;
    public List<Merchants> showBooths = new ArrayList<Merchants>();
    public List<Merchants> allBooths = new ArrayList<Merchants>();

    public BaseBoothSyncModule(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	this.transaction = transaction;
	// The item may be null; getBooths then sends nothing.
	item = MousekeTools.getItemWithTransaction(transaction);
	if (item != null) {
	    setTitle(item.getTitle());
	}
    }

    @Override
    public void updateList() {
	super.updateList();
	hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
    }

    public void getBooths(boolean showDialog, final PullToRefreshLayout pullToRefreshLayout) {
	// Without an item no request is made; afterOperationList gets null here, so only the no-data
	// view is updated.
	if (item == null) {
	    checkForums();
	    afterOperationList(null);
	    return;
	}
	// This local shadows the filter field, so a subclass's updateFilter decides what is sent.
	final String filter = updateFilter();
	if (searchBoothByFilterAndDistance) {
	    Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
	    // The page comes from getCurrentPage: firstPage on refresh, nextPage on load more.
	    JSONObject json = TaskJsonBody.json_GetBoothByDisAndKeywords(distance, filter, getCurrentPage());
	    task_Body_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, json);
	    task_Body_JsonEntity.hideDialog(showDialog);
	    task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
		@Override
		public void onSuccess(String result) {
		    // notifySuccessResult already calls afterOperationList(null); this second call also
		    // finishes the pull gesture.
		    notifySuccessResult(result);
		    afterOperationList(pullToRefreshLayout);
		}

		@Override
		public void onFailed(String message) {
		    notifyFailedResult();
		    afterOperationList(pullToRefreshLayout);
		}
	    });
	    // The return keeps the MerchantsTask path from running as well.
	    task_Body_JsonEntity.executeFirst(taskTag);
	    return;
	}
	MerchantsTask merchantsTask = new MerchantsTask("" + transaction.getTransactionId(), 4,
		filter, getCurrentPage(), context);
	merchantsTask.setTag(taskTag);
	merchantsTask.hideDialog(showDialog);
	merchantsTask.setResponseListener(new BaseTask.ResponseListener() {
	    @Override
	    public void onSuccess(String result) {
		try {
		    JSONObject jsonObject = new JSONObject(result);
		    // Only the "options" field is parsed; if it is missing or the parse throws, the lists
		    // and adapter stay as they were, and the gesture is still finished below.
		    if (jsonObject.has("options")) {
			String options = jsonObject.getString("options");
			notifySuccessResult(options);
		    }
		} catch (Exception e) {
		}
		afterOperationList(pullToRefreshLayout);
	    }

	    @Override
	    public void onFailed(String message) {
		notifyFailedResult();
		afterOperationList(pullToRefreshLayout);
	    }
	});
	merchantsTask.executeFirst(taskTag);
    }

    private void notifySuccessResult(String result) {
	// If the parse throws, the list stays empty, so a refresh empties both lists.
	List<Merchants> merchantsList = new ArrayList<Merchants>();
	try {
	    merchantsList = Merchants.getMerchants(result);
	} catch (Exception e) {
	}

	// Every incoming booth is compared with every shown booth, so one repeated id is enough to
	// make this non-zero.
	int sameCount = 0;
	switch (currentState) {
	case REFRESH: {
	    allBooths.clear();
	    showBooths.clear();
	    for (Merchants booth : merchantsList) {
		showBooths.add(booth);
		allBooths.add(booth);
	    }
	    // Example: a refresh loads page 1 and sets nextPage to 2; a load more then asks for page 2
	    // and, if it brings only new ids, sets nextPage to 3.
	    nextPage = firstPage + 1;
	    break;
	}
	// If any incoming id already appears in showBooths, nextPage is not advanced and showBooths and
	// allBooths are left as is. An empty page changes nothing.
	case LoadMore: {
	    for (Merchants booth : merchantsList) {
		for (Merchants showBooth : showBooths) {
		    // Objects.equals also treats two null ids as the same.
		    if (Objects.equals(booth.getId(), showBooth.getId())) {
			sameCount++;
		    }
		}
	    }
	    if (merchantsList.size() > 0 && sameCount == 0) {
		allBooths.addAll(merchantsList);
		nextPage++;
		// showBooths is rebuilt from allBooths in load order, and the adapter keeps the same list
		// object.
		showBooths.clear();
		for (Merchants allBooth : allBooths) {
		    showBooths.add(allBooth);
		}
	    }
	    break;
	}
	}
	// The adapter is notified even when a load more added nothing.
	notifyAdapter();
	afterOperationList(null);
    }

    private void notifyFailedResult() {
	notifyAdapter();
	afterOperationList(null);
    }

    private int getCurrentPage() {
	// Any state other than REFRESH or LoadMore yields page 0.
	int pageNum = 0;
	switch (currentState) {
	case REFRESH: {
	    pageNum = firstPage;
	    break;
	}
	case LoadMore: {
	    pageNum = nextPage;
	    break;
	}
	}
	return pageNum;
    }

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
	// An empty list shows the no-data view with the text from the "_ui_no_data_" resource.
	if (showBooths != null && showBooths.size() > 0) {
	    hideNodataLayout();
	} else {
	    showNodataLayout();
	    setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
	}
    }

    public abstract void notifyAdapter();

    protected abstract String updateFilter();

}
