/*
 * Lists Merchants items on top of ListViewModule. On start it installs an adapter, loads the first
 * page and handles item taps. The adapter is either one a subclass assigns in the
 * setBoothListAdapter hook or a default BoothItemAdapter. getData sends one of two request forms,
 * chosen by searchByFilterAndDistance, for the page given by getCurrentPage. It then hands the
 * parsed merchants, or a failure, to the inherited two-argument notify methods along with the
 * refresh layout it was given.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BoothListViewModule extends ListViewModule<Merchants> {
 public BoothListViewModule(Context context) {
  super(context);
 }

 BoothItemAdapter boothItemAdapter;
 protected ListAdapter<Merchants> boothListAdapter;

 /**
  * Empty hook: a subclass can assign boothListAdapter here, and setAndStart then uses it instead
  * of the default adapter.
  */
 protected void setBoothListAdapter() {
 }
 
 @Override
 protected void filterShowList() {
 }

 @Override
 public void setAndStart(AyTransaction higherLevelTransaction) {
  // Steps run in this order: sync the date, start the parent module, install the adapter, request
  // the first page, then attach the click listener.
  syncDate(false);
  super.setAndStart(higherLevelTransaction);
  setBoothListAdapter();
  if (null != boothListAdapter) {
   setListAdapter(boothListAdapter);
  } else {
   // Default sizes on a 1080px screen: icon width 270 and padding 13 (integer division of 1080 /
   // 80). The adapter starts with a null list.
   int itemWH = SpotliveTabBarRootActivity.getScreenWidth() / 4;
   int pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
   boothItemAdapter = new BoothItemAdapter(null, itemWH, pad);
   if (CurrentApp.currentAppIsSAPE()) {
    boothItemAdapter.hideLable(true);
   }
   setListAdapter(boothItemAdapter);
  }
  // The first load passes a null layout, so no pull indicator is finished for it.
  getData(false, null);
  pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   @Override
   public void onItemClick(AdapterView<?> parent, View v,
     int selectItem, long id) {
    // The double-click guard ignores rapid repeat taps. The tapped position is passed unchanged to
    // whichever adapter was installed, and the app checks choose which details screen opens.
    if (AvoidDoubleClick.clickAble()) {
     Merchants bo = null;
     if (null != boothListAdapter) {
      bo = (Merchants) boothListAdapter.getItem(selectItem);
     } else {
      bo = (Merchants) boothItemAdapter.getItem(selectItem);
     }
     if (CurrentApp.currentAppIsQuanminmianfei()) {
      Merchants.showQipeiBoothDetails(BoothListViewModule.this.context, bo);
     } else if (CurrentApp.currentAppIsLanzhuanggui()
       || CurrentApp.currentAppIsLanzhuanggui_booth()) {
      // getCategories must not be null; when it is empty, an OK-only message dialog is shown
      // instead of the details screen.
      if (bo.getCategories().size() == 0) {
       AyDialog.showSimpleMsgOnlyOk(
         BoothListViewModule.this.context, "商家未上传商品!");
      } else {
       Merchants.showBoothDetails(BoothListViewModule.this.context, bo);
      }
     } else {
      bo.showBoothDetailsBySpotlayout(BoothListViewModule.this.context);
     }
    }
   }
  });
 }

 @Override
 public View initCustomHeadView() {
  return null;
 }

 @Override
 public void getData(final boolean showDialog, final PullToRefreshLayout refreshLayout) {
  // When item is null, no request is sent; only the no-data check runs.
  if (null == item) {
   checkForums();
   afterOperationList(null);
   return;
  }
  String filter = getFilter(true);
  // Distance search sends the distance, the filter and the current page, parses the whole response
  // as merchants, and runs the task through executeFirst with taskTag.
  if (searchByFilterAndDistance) {
   Task_Body_JsonEntity body_JsonEntity = new Task_Body_JsonEntity(context);
   JSONObject params = TaskJsonBody.json_GetBoothByDisAndKeywords(distance, filter, getCurrentPage());
   body_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, params);
   body_JsonEntity.hideDialog(showDialog);
   body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
    @Override
    public void onSuccess(String result) {
     List<Merchants> getList = Merchants.getMerchants(result);
     notifySuccessResult(getList,refreshLayout);
    }
    @Override
    public void onFailed(String result) {
     notifyFailedResult(refreshLayout);
    }
   });
   body_JsonEntity.executeFirst(taskTag);
  } else {
   Task_Body_JsonEntity mmTaskEntity = new Task_Body_JsonEntity(context);
   // The filter search asks for 10 merchants per page and reads them from the response's "options"
   // field. A missing field gives an empty page, which the base class treats as the end. A parse
   // error is reported as a failure.
   int TotalCount = 10;
   final JSONObject jobj = TaskJsonBody.json_GetBoothByFilter(filter, TotalCount, getCurrentPage());
   mmTaskEntity.hideDialog(showDialog);
   mmTaskEntity.setRequestUrl(AppConfig.merchantsApiUrl, jobj);
   mmTaskEntity.setResponseListener(new BaseTask.ResponseListener() {
    @Override
    public void onSuccess(String result) {
     List<Merchants> getList = new ArrayList<Merchants>();
     try {
      JSONObject resultObj = new JSONObject(result);
      if (resultObj.has("options")) {
       String op = resultObj.getString("options");
       getList = Merchants.getMerchants(op);
      }
     } catch (Exception e) {
      e.printStackTrace();
      notifyFailedResult(refreshLayout);
      return;
     }
     notifySuccessResult(getList,refreshLayout);
    }
    @Override
    public void onFailed(String result) {
     notifyFailedResult(refreshLayout);
    }
   });
   mmTaskEntity.execute();
  }
 }
}
