/*
 * Builds and sends a sync request for one level of cached items, stores the reply in the local
 * database, and notifies the caller on the main thread. syncData derives the request parameters
 * from the transaction, its cached parent Item and the items already stored under it.
 * Req_Read_SyncStatus writes those parameters into an HttpPost, and an AyRunnable is queued on
 * ThreadEngine. Empty replies, failed requests and successful saves all end in syncComplete; an
 * exception while handling the response skips it.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.os.Handler;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SaveDataToDbTask;

import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;

public class DataEngine {

  private static DataEngine de;

  private DataEngine() {

  }

  public static DataEngine getDE() {
    if (de == null)
      de = new DataEngine();
    return de;
  }

  public void syncData(final AyTransaction transaction, final Context context, boolean hideDialog,
      final SyncDataListener syncDataListener) {
    // A null transaction returns at once without any callback, so a caller waiting on
    // syncDataListener is never notified.
    if (transaction == null)
      return;
    HttpPost httpPost = new HttpPost(AppConfig.syncUrl);// 创建post请求
    SyncParametersClass spc = new SyncParametersClass();
    String modifyTime = "0";
    Long transactionId = transaction.getTransactionId();
    Item item = MousekeTools.getItemFromItemId(transactionId, transaction.getParentId());
    if (item == null)
      modifyTime = "0";
    else {
      modifyTime = item.getChildChangedDate();
      // Changes an unbrowsed item's browse value from 0 to 1 and writes it back before the request
      // is sent, only for the types canAddBrowse allows.
      if (item.getBrowse().longValue() == 0 && canAddBrowse(item.getType())) {
        item.setBrowse(1l);
        SpotLiveEngine.itemDao.update(item);
      }
    }
    List<Item> thisLevelList = loadLevelItemList(transaction);
    // An empty local level forces modifyTime back to "0" even when the parent has a change date. A
    // null list leaves modifyTime unchanged.
    if (thisLevelList != null && (thisLevelList.size() == 0))
      modifyTime = "0";
    boolean dumpAll = true;
    int deepness = 0;
    // The root level (transactionId equal to rootParentId) and uncached parents keep dumpAll true
    // and deepness 0.
    if (item != null && transactionId.longValue() - AppConfig.rootParentId.longValue() != 0) {
      // A user type of 10065 overrides the item's own type for the checks below; any other user
      // type is replaced by the item type.
      String type = "" + SpotLiveEngine.userInfo.getInt("type", 0);
      if (!type.equals("10065"))
        type = item.getType();
      long spotLayout = transaction.getSpotLayout();
      if (type.equals("18") || type.equals("6") || type.equals("24") || type.equals("20")) {
        dumpAll = false;
      } else if (type.equals("1")
          && (spotLayout - 16 == 0 || spotLayout - 2 == 0 || spotLayout - 12 == 0
              || spotLayout - 13 == 0 || spotLayout - 11 == 0 || spotLayout - 6 == 0)) {
        dumpAll = false;
      }
      // Example: type "1" with spotLayout 15 gives deepness 3 and leaves dumpAll true. With
      // spotLayout 6, dumpAll becomes false and deepness becomes 2 only when cAisZhainan is true.
      if (type.equals("1")) {
        if (spotLayout - 100000 == 0 || spotLayout - 15 == 0)
          deepness = 3;
        else if (spotLayout - 48 == 0 || (CurrentApp.cAisZhainan() && spotLayout - 6 == 0))
          deepness = 2;
      } else if (type.equals("10065"))
        deepness = 2;
      if (type.equals("18") || type.equals("24"))
        modifyTime = "0";
    }
    // Only "1", "3" and "4" pass through; null or any other value is sent as "0".
    String useAsMacro = "0";
    String temp = transaction.getUseAsMacro();
    if (temp != null) {
      if (temp.equals("1"))
        useAsMacro = "1";
      if (temp.equals("3"))
        useAsMacro = "3";
      if (temp.equals("4"))
        useAsMacro = "4";
    }
    spc.ayforce = transaction.isAyforce();
    spc.deepness = deepness;
    spc.dumpAll = dumpAll;
    spc.modifyTime = modifyTime;
    spc.nextLevelParentId = "" + transactionId;
    spc.offsetId = null;
    spc.operation = 1;
    spc.useAsMacro = useAsMacro;
    spc.embedTapImg = 1;
    new Req_Read_SyncStatus(spc).processHttpParams(httpPost, transactionId);
    AyRunnable hello = new AyRunnable(context, httpPost);
    hello.hideDialog(hideDialog);
    hello.setResponseListener(new BaseTask.ResponseListener() {
      @Override
      public void onSuccess(String result) {
        try {
          boolean append = true;
          boolean mustSave = false;
          boolean hasData = false;
          // For useAsMacro "1" or "3", the result is saved with mustSave and append true without
          // being parsed. A value of "4" takes the JSON branch below.
          if (transaction.getUseAsMacro() != null
              && (transaction.getUseAsMacro().equals("1") || transaction.getUseAsMacro().equals("3"))) {
            mustSave = true;
            hasData = true;
          } else if (new JSONArray(result).length() > 0) {
            hasData = true;
            append = false;
          } else {
            append = false;
          }
          if (hasData) {
            SaveDataToDbTask t = new SaveDataToDbTask(transaction, result, "", append, mustSave,
                new SaveDataToDbTask.SaveDataListener() {

                  @Override
                  public void onSaveSuccess() {
                    // Posting to the context's main looper makes syncComplete run on the UI
                    // thread, whichever thread reported the result.
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(new Runnable() {

                      @Override
                      public void run() {
                        if (syncDataListener != null)
                          syncDataListener.syncComplete();
                      }
                    });
                  }
                });
            t.execute();
          } else {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new Runnable() {

              @Override
              public void run() {
                if (syncDataListener != null)
                  syncDataListener.syncComplete();
              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailed(String result) {
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {

          @Override
          public void run() {
            if (syncDataListener != null)
              syncDataListener.syncComplete();
          }
        });
      }
    });
    ThreadEngine.getTe().postRunnable(hello);
  }

  private boolean canAddBrowse(String type) {
    return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_82") && type != null && !"".equals(type)
        && (type.equals("2") ||
            type.equals("4") ||
            type.equals("5") ||
            type.equals("8") ||
            type.equals("9") ||
            type.equals("12") ||
            type.equals("16") ||
            type.equals("23") ||
            type.equals("27") ||
            type.equals("29") ||
            type.equals("31") ||
            type.equals("28"));
  }

  private List<Item> loadLevelItemList(AyTransaction transaction) {
    return MousekeTools.getAllItems(transaction.getTransactionId());
  }

}
