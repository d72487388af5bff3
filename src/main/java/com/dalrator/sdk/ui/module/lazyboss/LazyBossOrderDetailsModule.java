/*
 * Shows the details of the single order held in the static orderClass, and drives its state
 * changes from the order's action buttons. setAndStart loads the cancel-window configuration,
 * inflates the layout and asks the server for the order's payment, shipping and service statuses;
 * the reply reaches updateMainUi through uiHander, which fills every view. initDoneFunction and
 * controlDoneDisplay derive the main button's label and visibility from the three statuses and
 * from which app variant is running. A click sends a state-update task; on success the callback
 * writes the new status into orderClass, appends any notice to the timeline and redraws through
 * initDoneFunction.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DataUtils;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.tools.IncomeInfoTools;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderByBooth;
import com.dalrator.sdk.ui.module.suyun.order.OrderByProduct;
import com.dalrator.sdk.ui.module.suyun.order.OrderNotice;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.ModifyOrderActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossOrderDetailsModule extends SpotliveModule {

    /**
     * The three time slots are static and are rewritten element by element in initTimeSlot, so
     * every instance sees the latest configured boundaries. For example, a configured pair
     * ["02:00","04:00"] gives 00:00–02:00, 02:00–04:00 and 04:00–23:59.
     */
    public static String[] defaultTimeSlot_0_2 = new String[]{"0:00", "2:00"};
    public static String[] defaultTimeSlot_2_4 = new String[]{"2:00", "4:00"};
    public static String[] defaultTimeSlot_4_24 = new String[]{"4:00", "23:59"};
    /**
     * Square layout shared by orderIcon and storeIcon, sized in initViewPraram before any view
     * exists.
     */
    private LinearLayout.LayoutParams iconParams;
    private TextView orderNumberTitle;
    private TextView orderNumber;
    private TextView orderComment;
    private ImageView orderIcon;
    private ImageView storeIcon;
    private TextView state;
    private TextView stateTitle;
    private TextView money;
    private TextView moneyTitle;
    private TextView time;
    private TextView timeTitle;
    private TextView storeName;
    private TextView storeAddress;
    private TextView storeTel;
    private TextView storeTitle;
    private TextView storeTelTitle;
    private TextView storeAddressTitle;
    private TextView callStore;
    private TextView naviStore;
    private TextView installMoney;
    private TextView installMoneyTitle;
    private TextView totalMoney;
    private TextView totalMoneyTitle;
    private TextView fapiao;
    private TextView payWay;
    private AyListView goodsListView;
    private LinearLayout mainLayout;
    private AyButton done;
    private AyButton refuseTuihuo;
    private AyButton modifyOrder;
    /**
     * Built in setAndStart before the status request is sent, so postOrderStateRequest can always
     * call sendUpdateUiMsg; its listener is the only route into updateMainUi.
     */
    private UpdateUiHander uiHander;
    LinearLayout addressInfoLayout;
    TextView allInfoName;
    TextView allInfoPhone;
    TextView allInfoAddress;
    LinearLayout allInfoLayout;
    LinearLayout processLayout;
    TextView processTitle;
    SpotliveImageView allInfoImg;
    AyListView processListView;

    LinearLayout changeLayout;
    TextView moneyChange;
    TextView tuningComment;

    private LinearLayout orderCommentLayout;
    private LinearLayout installStoreLayout;
    /**
     * Reference instant in milliseconds for the cancel rules. In a release build
     * currentTimeIsBetween overwrites it with the clock on each call; otherwise it keeps whatever
     * debugCancelGuizhe set, so the rules can be replayed against simulated times.
     */
    long currentTime;

    public LazyBossOrderDetailsModule(Context context) {
        super(context);
        initViewPraram();
    }

    /**
     * Icon side is one eleventh of the screen width with a tenth of that as margin on every side;
     * on a 1080-pixel-wide screen that is 98 pixels with 9-pixel margins.
     */
    private void initViewPraram() {
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 11;
        iconParams = new LinearLayout.LayoutParams(width, width);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.setMargins(width / 10, width / 10, width / 10, width / 10);
    }

    /**
     * Static order shared by the whole class and its callbacks; it must be set before setAndStart,
     * which otherwise builds nothing and sends no request. Every status change below is written
     * straight into this object before the screen is redrawn.
     */
    public static OrderResponseItem orderClass;


    /**
     * initTimeSlot runs first so the cancel windows and message are ready before any button can be
     * pressed. When orderClass is null the layout is never inflated, so none of the view fields
     * are set and the screen stays empty.
     */
    @Override
    public void setAndStart(AyTransaction trans) {
        setTitle("订单详情");
        initTimeSlot();
        if (orderClass != null) {
            uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

                @Override
                public void onUpdateUi() {
                    updateMainUi();
                }
            });
            initMainLayout();
            postOrderStateRequest();
        }
    }

    /**
     * Default text shown when canCancelOrder refuses; initTimeSlot replaces it with the configured
     * alert whenever that configuration is present.
     */
    String notCancelOrderMsg = "02:00至04:00之间的订单,04:00后不能取消, 04:00至次日02:00之间的订单,次日02:00后不能取消";

    /**
     * Sends a "shipmentStep" update for the given shipping state together with a notice. byBooth
     * is "yes" for states 11 and 21 and "no" for everything else. Also stores the invoice number
     * in the static LazyBossOrderAdapter.invoiceNumber before the request. A failed request
     * changes nothing locally, so the screen keeps the old state.
     */
    private void modifyOrderState(final int state, String notice) {
        String orderSerial = orderClass.orderSerialNumber;
        LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
        String byBooth = "no";
        switch (state) {
            case 10:
                byBooth = "no";
                break;
            case 11:
                byBooth = "yes";
                break;
            case 21: // 同意退货
                byBooth = "yes";
                break;
            default:
                break;
        }
        SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "shipmentStep", orderSerial, state, "1", byBooth);
        task.setNotice(notice);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                orderClass.shippingStatus = state;
                // Reaching state 14 chains a second request: orderSuccess moves the service status
                // to 30, and only that callback redraws, so the screen does not show 14 with the
                // old service status in between.
                if (orderClass.shippingStatus == 14) {
                    orderSuccess();
                } else {
                    initDoneFunction(orderClass);
                }
            }

            @Override
            public void onFailed(String response) {
            }
        });
        task.execute();
    }

    /**
     * Posts {"who":"any","order":serial} to the cash-notify URL. Only a reply that
     * AyResponseTool.hasError does not flag changes local state; failures and error replies leave
     * the order untouched.
     */
    void cashNotify() {
        final Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject json = new JSONObject();
        try {
            json.put("who", "any");
            json.put("order", orderClass.orderSerialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.setRequestUrl(AppConfig.cashNotifyUrl, json);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String str) {
                if (!AyResponseTool.hasError(str)) {
                    // Setting paymentStatus to 111 takes the order out of the 211 branches: with
                    // service status 30 in the logistics app, initDoneFunction then falls through
                    // to "已完成" and controlDoneDisplay hides the button, because the
                    // cash-on-delivery test no longer matches.
                    orderClass.paymentStatus = 111;
                    initDoneFunction(orderClass);
                    double salary = 0;
                    // Records income for this order with a salary of 0 and the order total, in
                    // that argument order.
                    IncomeInfoTools.saveIncomeInfo(context, orderClass.orderSerialNumber, salary, orderClass.totalDue);
                }
            }

            @Override
            public void onFailed(String str) {
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Two completion paths: true reports the cash collection to the platform through cashNotify;
     * false moves shipping to 14 with a dated thank-you notice. The notice is appended to the
     * local timeline in the same call, whatever the request's outcome.
     */
    private void finishOrder(boolean commmitPlatform) {
        if (commmitPlatform) {
            cashNotify();
        } else {
            // The current time is converted to whole seconds as a string, because getDateFromTime
            // is called the same way with the order's stored second-based timestamps.
            String format_date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
            String today = format_date;
            String message = ";感谢您在悠选购物，欢迎您再次光临";
            String descResult = today + message;
            modifyOrderState(14, descResult);
            updateStaticNotice(descResult);
        }
    }

    /**
     * Sends the "service" update; -1 and the two nulls mean no shipping state or byBooth is sent
     * with it. On success serviceStatus becomes 30, which switches initDoneFunction and
     * controlDoneDisplay to their after-sale branches. In the logistics app the chain continues
     * into cashNotify, so one button press can run shipment 14, then service 30, then cash notify.
     */
    private void orderSuccess() {
        String orderSerial = orderClass.orderSerialNumber;
        SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "service", orderSerial, -1, null, null);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                orderClass.serviceStatus = 30;
                initDoneFunction(orderClass);
                if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                    cashNotify();
                }
            }

            @Override
            public void onFailed(String response) {
            }
        });
        task.execute();
    }

    /**
     * Reads the cancel-window configuration only when both levels of ZZT.specialDataDict are
     * present. The alert text is taken even if the array fails to parse. The slots are rewritten
     * only for an array of exactly two strings; otherwise they keep their current values, which
     * may be values set by an earlier call.
     */
    private void initTimeSlot() {
        if (ZZT.specialDataDict != null
                && ZZT.specialDataDict.statisticsBreakPoint != null) {
            notCancelOrderMsg = ZZT.specialDataDict.statisticsBreakPoint.alert;
            String android = ZZT.specialDataDict.statisticsBreakPoint.android;
            JSONArray jsonArray = null;
            try {

                jsonArray = new JSONArray(android);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The first string ends the first slot and starts the second, and the second string
            // starts the last slot, so the three slots always join end to end with no gap.
            if (jsonArray != null && jsonArray.length() == 2) {
                try {

                    defaultTimeSlot_0_2[0] = "00:00";
                    defaultTimeSlot_0_2[1] = jsonArray.getString(0);
                    defaultTimeSlot_2_4[0] = jsonArray.getString(0);
                    defaultTimeSlot_2_4[1] = jsonArray.getString(1);
                    defaultTimeSlot_4_24[0] = jsonArray.getString(1);
                    defaultTimeSlot_4_24[1] = "23:59";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes a fresh copy of the slot so the static arrays themselves are not handed to isShift.
     * Only a release build reads the clock here; other builds test the simulated currentTime.
     */
    private boolean currentTimeIsBetween(String[] defaultTimeSlot) {
        String[] timeSlot = new String[]{defaultTimeSlot[0], defaultTimeSlot[1]};
        if (AppFlags.isRelease) {
            currentTime = System.currentTimeMillis();
        }
        boolean shift = MerchantsFragment.isShift(currentTime, timeSlot);
        if (shift) {
            AyLog.d("LAZYTESTTIME", "当前时间在" + defaultTimeSlot[0] + "到" + defaultTimeSlot[1] + "之内");
        } else {
            AyLog.d("LAZYTESTTIME", "当前时间不在" + defaultTimeSlot[0] + "到" + defaultTimeSlot[1] + "之内");
        }
        return shift;
    }

    /**
     * orderTime is a timestamp in seconds, multiplied by 1000 to get the milliseconds isShift is
     * given alongside currentTime. A non-numeric orderTime makes Long.parseLong throw
     * NumberFormatException.
     */
    private boolean chooseTimeIsBetween(String[] defaultTimeSlot, String orderTime) {
        String[] timeSlot = new String[]{defaultTimeSlot[0], defaultTimeSlot[1]};
        boolean shift = MerchantsFragment.isShift(Long.parseLong(orderTime) * 1000, timeSlot);
        if (shift) {
            AyLog.d("LAZYTESTTIME", "下单时间在" + defaultTimeSlot[0] + "到" + defaultTimeSlot[1] + "之内");
        } else {
            AyLog.d("LAZYTESTTIME", "下单时间不在" + defaultTimeSlot[0] + "到" + defaultTimeSlot[1] + "之内");
        }
        return shift;
    }

    /**
     * Formats the second-based timestamp as a date string and asks DataUtils whether it is today;
     * a ParseException is logged and treated as not today.
     */
    public static boolean isToday(String time) {
        boolean today = false;
        try {
            today = DataUtils.IsToday(MousekeTools.getDateFromTime(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return today;
    }

    public static boolean isYesterday(String time) {
        boolean yesterday = false;
        try {
            yesterday = DataUtils.IsYesterday(MousekeTools.getDateFromTime(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return yesterday;
    }

    /**
     * Same test as isToday, but measured against the supplied instant rather than the clock, so
     * simulated times give consistent answers.
     */
    private boolean isToday_Debug(String time, long currentTime) {
        boolean today = false;
        try {
            today = DataUtils.IsToday(MousekeTools.getDateFromTime(time), currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return today;
    }

    private boolean isYesterday_Debug(String time, long currentTime) {
        boolean yesterday = false;
        try {
            yesterday = DataUtils.IsYesterday(MousekeTools.getDateFromTime(time), currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return yesterday;
    }

    /**
     * Cancelling is allowed only inside the window the order fell in. An order placed today before
     * the first boundary can be cancelled only while that slot lasts; one placed in the second
     * slot only while the second slot lasts; a later order placed today can be cancelled. An order
     * from yesterday's last slot can be cancelled only during today's first slot, and any other
     * older order never can. Example with the default slots: ordered yesterday at 22:00, it can be
     * cancelled at 01:30 but not at 03:00; ordered today at 03:00, it cannot be cancelled at
     * 05:00.
     */
    private boolean canCancelOrder(String orderDate) {
        boolean canCalcelOrder = true;
        if (AppFlags.isRelease ?
                isToday(orderDate) :
                isToday_Debug(orderDate, currentTime)) {//当天
            if (chooseTimeIsBetween(defaultTimeSlot_0_2, orderDate)) {
                if (!currentTimeIsBetween(defaultTimeSlot_0_2)) {
                    canCalcelOrder = false;
                }
            } else if (chooseTimeIsBetween(defaultTimeSlot_2_4, orderDate)) {
                if (!currentTimeIsBetween(defaultTimeSlot_2_4)) {
                    canCalcelOrder = false;
                }
            }
        } else if (AppFlags.isRelease ?
                isYesterday(orderDate) :
                isYesterday_Debug(orderDate, currentTime)) {//昨天

            if (chooseTimeIsBetween(defaultTimeSlot_4_24, orderDate)) {
                if (!currentTimeIsBetween(defaultTimeSlot_0_2)) {
                    canCalcelOrder = false;
                }
            } else {
                canCalcelOrder = false;
            }
        } else {
            canCalcelOrder = false;
        }
        return canCalcelOrder;
    }

    /**
     * Replays the cancel rules over two consecutive days: 48 order times, one per hour at minute
     * 01. Each order time is paired with itself and every later one as the simulated current time,
     * giving 48+47+…+1 = 1176 logged combinations.
     */
    private void debugCancelGuizhe() {//生成两天的下单时间与当前时间组合，逐一输出能否取消订单
        List<String> orderList = new ArrayList<String>();
        String today = "2016-09-11";
        for (int i = 0; i < 24; i++) {
            // For i = 5 this builds the date, a space and "5:01:00"; the hour is not zero-padded.
            orderList.add(today + " " + String.valueOf(i) + ":0" + 1 + ":00");
        }
        String yestoday = "2016-09-12";
        for (int i = 0; i < 24; i++) {
            orderList.add(yestoday + " " + String.valueOf(i) + ":0" + 1 + ":00");
        }
        int orderSize = orderList.size();
        for (int j = 0; j < orderSize; j++) {
            String orderDate = orderList.get(j);
            List<String> currentTimeList = new ArrayList<String>();
            for (int i = j; i < orderSize; i++) {
                currentTimeList.add(orderList.get(i));
            }
            int currentSize = currentTimeList.size();
            for (int k = 0; k < currentSize; k++) {
                String currentDate = currentTimeList.get(k);
                orderDate = orderList.get(j);
                // The simulated clock is stored in milliseconds while the order time is passed in
                // seconds, matching what currentTimeIsBetween and chooseTimeIsBetween each expect.
                currentTime = MousekeTools.getTime_long(currentDate) * 1000;
                boolean canCancelOrder = canCancelOrder(String.valueOf(MousekeTools.getTime_long(orderDate)));
                AyLog.d("LAZYTESTTIME", "下单时间  = " + orderDate);
                AyLog.d("LAZYTESTTIME", "当前时间  = " + currentDate);
                AyLog.d("LAZYTESTTIME", "是否可以取消订单 = " + (canCancelOrder ? "可以" : "不可以"));
                AyLog.d("LAZYTESTTIME", "************************************************************");
            }
        }
    }

    /**
     * In a non-release build this only runs the rule replay and returns without cancelling
     * anything. In a release build the rules are checked first; only an allowed order gets the
     * confirmation dialog and then the "cancel" request.
     */
    private void cancelOrder() {
        String orderDate = orderClass.orderDate;
        /**
         * 注意：
         * 此处的测试规则是 用来检测规则正确性的，切记！！！！ 发布版本的时候不能打开
         *
         */
        if (!AppFlags.isRelease) {
            debugCancelGuizhe();
            return;
        }
        if (canCancelOrder(orderDate)) {
            AyDialog.showSimpleMsg(context, "您确定申请取消订单吗？", new AyDialog.AyDialogListener() {

                @Override
                public void afterClick() {
                    final SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "cancel", orderClass.orderSerialNumber, -1, null, null);
                    task.setResponseListener(new BaseTask.ResponseListener() {

                        @Override
                        public void onSuccess(String response) {
                            if (!AyResponseTool.hasError(response)) {
                                // orderStatus 4 makes initDoneFunction show "已取消" and stop, and
                                // makes controlDoneDisplay hide the button, so the order cannot be
                                // acted on again from this screen.
                                orderClass.orderStatus = 4;
                                initDoneFunction(orderClass);
                            } else {
                                AyDialog.showSimpleMsgOnlyOk(context, "您的订单已发货，暂不能取消");
                            }
                        }

                        @Override
                        public void onFailed(String response) {
                        }
                    });
                    task.execute();
                }
            });
        } else {
            AyDialog.showSimpleMsgOnlyOk(context, 1, notCancelOrderMsg);
        }
    }

    /**
     * Fetches the live statuses before anything is drawn. Missing fields fall back to payment 200,
     * shipping 10 and service 200.
     */
    private void postOrderStateRequest() {
        SubsidyGetOrderStateTask task = new SubsidyGetOrderStateTask(context, orderClass.orderSerialNumber);
        task.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    int paymentStatus = 200;
                    int shippingStatus = 10;
                    int serviceStatus = 200;
                    JSONObject json = new JSONObject(response);
                    // Payment is always written back, using 200 when the field is missing, but
                    // shipping and service overwrite orderClass only when present and readable as
                    // ints; otherwise the values already in orderClass are kept.
                    if (json.has("paymentStatus"))
                        paymentStatus = json.getInt("paymentStatus");
                    if (json.has("shippingStatus")) {
                        try {
                            shippingStatus = json.getInt("shippingStatus");
                            orderClass.shippingStatus = shippingStatus;
                        } catch (Exception e) {
                        }
                    }
                    if (json.has("serviceStatus")) {
                        try {
                            serviceStatus = json.getInt("serviceStatus");
                            orderClass.serviceStatus = serviceStatus;
                        } catch (Exception e) {
                        }
                    }


                    orderClass.paymentStatus = paymentStatus;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when the reply could not be parsed, so the screen is still drawn from
                // whatever orderClass already holds; paymentStatus is assigned last, so a parse
                // failure leaves it unchanged.
                uiHander.sendUpdateUiMsg();
            }

            @Override
            public void onFailed() {
                // A failed request swaps in the no-data view, and currentLayout, hidden in
                // initMainLayout, stays hidden.
                showNodataLayout();
                setNodataDesc("订单详情获取失败");
            }
        });
        task.execute();
    }


    /**
     * Fills every field of the inflated layout from orderClass, then refreshes the button state,
     * address, timeline and change section. The content is made visible only at the end, so the
     * user never sees the empty template.
     */
    private void updateMainUi() {
        if (orderClass.merchants == null) {
            installStoreLayout.setVisibility(View.GONE);
        } else {
            storeIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.order_details_address"));
            installStoreLayout.setVisibility(View.VISIBLE);
            storeName.setText(orderClass.merchants.getName());
            List<MerchantsAddress> addresses = orderClass.merchants.getAddressesList();
            if (addresses != null && addresses.size() > 0) {
                String address = addresses.get(0).streetAddress;
                String contactTelephone = addresses.get(0).contactTelephone;
                storeAddress.setText(address);
                storeTel.setText(contactTelephone);
            }
            // This "0" is overwritten further down by the shipping amount, which is written
            // whether or not a merchant is present.
            installMoney.setText(ShoppingPeople.RMB + "0");
        }
        orderIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.order_details_icon"));
        stateTitle.setText("订单状态\t:\t");
        moneyTitle.setText("订单金额\t:\t");
        money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));

        timeTitle.setText("下单时间\t:\t");
        time.setText(ShopOrder.getStrTime(orderClass.orderDate));

        storeTitle.setText("安装商家\t:\t");
        storeAddressTitle.setText("商家地址\t:\t");
        storeTelTitle.setText("商家电话\t:\t");
        callStore.setText("联系商家");
        naviStore.setText("地图导航");

        installMoneyTitle.setText("运费\t:\t");
        installMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.shipping));

        totalMoneyTitle.setText("总计\t:\t");
        totalMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));

        // Alipay and WeChat are checked explicitly; any other payment method is shown as cash on
        // delivery.
        String method = "";
        if (orderClass != null) {
            method = "支付方式\t:\t";
            if (orderClass.isAliPay()) {
                method = method + "支付宝";
            } else if (orderClass.isWeixinPay()) {
                method = method + "微信支付";
            } else {
                method = method + "货到付款";
            }
        }
        payWay.setText(method);

        fapiao.setText("发票信息\t:\t不要发票");

        orderNumberTitle.setText("订单编号\t:\t");
        orderNumber.setText(orderClass.invoiceNumber);

        // The remark lives in the options JSON under the key "订单备注"; its section is hidden when
        // the value is empty or the options are not JSON.
        String options = orderClass.options;
        String comment = getOptionsValue(options, "订单备注");
        if (TextUtils.isEmpty(comment)) {
            orderCommentLayout.setVisibility(View.GONE);
        } else {
            orderCommentLayout.setVisibility(View.VISIBLE);
            orderComment.setText("订单备注\t:\t" + comment);
        }

        // A new adapter is built on every redraw, so it always reads the current booth grouping of
        // orderClass.
        boothProductsAdapter = new BoothProductsAdapter(context, orderClass);
        goodsListView.setAdapter(boothProductsAdapter);

        initDoneFunction(orderClass);
        updateAddressInfo();
        updateProcessLayoutValue();
        initChangeLayout();
        currentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns "" when the value is not JSON, the key is missing or parsing fails. Newlines become
     * tabs so the remark stays on one line, e.g. {"订单备注":"a\nb"} gives "a\tb".
     */
    private String getOptionsValue(String value, String key) {
        String result = "";
        boolean jsonString = MousekeTools.isJsonString(value);
        if (jsonString) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has(key)) {
                    result = json.getString(key);
                    result = result.replaceAll("\n", "\t");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Recomputes the totals each time this screen resumes, such as on returning from the
     * ModifyOrderActivity that the modify button starts.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        updateModifyUi();
    }

    /**
     * Sums price times quantity over getCurrentBoothProduct(true) and writes the result back into
     * orderClass.totalDue, so every call overwrites the stored total. Example: 2 × 3.5 plus 1 × 10
     * gives 17.0. The sum goes through its string form and MousekeTools.atod before being stored.
     */
    public double getTotal() {
        double totalDue = 0.0f;
        List<ResponseProduct> currentBoothProduct = orderClass.getCurrentBoothProduct(true);
        for (ResponseProduct responseProduct : currentBoothProduct) {
            float quantity = responseProduct.productOrder.quantity;
            double price = responseProduct.productOrder.price;
            double mul = DoubleOperationUtil.mul(price, quantity);

            totalDue += mul;
        }
        orderClass.totalDue = MousekeTools.atod(String.valueOf(totalDue));

        return orderClass.totalDue;
    }

    /**
     * changeLayout is null until initChangeLayout has run, so a resume that arrives before the
     * first status reply changes nothing.
     */
    private void updateModifyUi() {
        if (changeLayout != null) {
            String totalDue = ShoppingPeople.RMB + MousekeTools.getShowDouble(getTotal());
            totalMoney.setText(totalDue);
            money.setText(totalDue);
            if (boothProductsAdapter != null) {
                boothProductsAdapter.notifyDataSetChanged();
            }

            String tuningComment = orderClass.tuningComment;
            // The change section is shown only when the tuning comment is neither empty nor the
            // literal text "null".
            if (tuningComment.equals("") || tuningComment.equals("null")) {
                changeLayout.setVisibility(View.GONE);
            } else {
                changeLayout.setVisibility(View.VISIBLE);

                String oldMoney = "\t" + getTotal() + "\t";
                String newMoney = "\t" + orderClass.totalDue + "\t";

                moneyChange.setText("订单金额由" + oldMoney + "变更为" + newMoney);
                this.tuningComment.setText(tuningComment);
            }
        }
    }

    BoothProductsAdapter boothProductsAdapter;

    /**
     * The three views are looked up again on every updateMainUi pass before the section is
     * refreshed.
     */
    private void initChangeLayout() {
        changeLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_change_layout"));
        moneyChange = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_money_change_desc"));
        tuningComment = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_tuningcomment_desc"));
        updateModifyUi();
    }

    /**
     * controlDoneDisplay decides what is visible first, and this method then sets the labels. A
     * cancelled order stops at "已取消". Service status 30 means after-sale, and the labels depend on
     * the app variant and the return state (14 done, 20 requested, 21 agreed, 23 returned, 29
     * refused). Otherwise shipping 10 or 11 takes precedence over the payment status. Example:
     * payment 211 with shipping 11 in the booth app shows "送货中" and "确认收款".
     */
    private void initDoneFunction(OrderResponseItem item) {
        controlDoneDisplay(item);
        final int paymentStatus = item.paymentStatus;
        final int serviceStatus = item.serviceStatus;
        final int shippingStatus = item.shippingStatus;
        if (item.orderStatus == 4) {
            state.setText("已取消");
            return;
        }
        if (serviceStatus == 30) {
            if (CurrentApp.currentAppIsLanzhuanggui()) {
                if (shippingStatus == 14) {
                    state.setText("已完成");
                    done.setText("申请退货");
                } else if (shippingStatus == 20) {
                    state.setText("申请退货中");
                    done.setText("");
                } else if (shippingStatus == 21) {
                    state.setText("已同意退货");
                    done.setText("");
                } else if (shippingStatus == 23) {
                    state.setText("退货完成");
                    done.setText("");
                } else if (shippingStatus == 29) {
                    state.setText("拒绝退货");
                    done.setText("");
                }
            } else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                if (shippingStatus == 14) {
                    state.setText("已完成");
                    done.setText("");
                } else if (shippingStatus == 20) {
                    state.setText("申请退货中");
                    done.setText("");
                } else if (shippingStatus == 21) {
                    state.setText("已同意退货");
                    done.setText("确认退货");
                } else if (shippingStatus == 23) {
                    state.setText("退货完成");
                    done.setText("");
                } else if (shippingStatus == 29) {
                    state.setText("拒绝退货");
                    done.setText("");
                }
            } else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                if (shippingStatus == 20) {
                    state.setText("申请退货中");
                    done.setText("同意退货");
                } else if (shippingStatus == 21) {
                    state.setText("已同意退货");
                    done.setText("");
                } else if (shippingStatus == 23) {
                    state.setText("退货完成");
                    done.setText("");
                } else if (shippingStatus == 29) {
                    state.setText("拒绝退货");
                    done.setText("");
                } else if (paymentStatus == 211) {
                    int cashTraded = item.cashTraded;
                    if (cashTraded == 100) {
                        state.setText("未收款");
                        done.setText("确认收款");
                    }
                } else {
                    state.setText("已完成");
                    done.setText("");
                }
            }
            return;
        }
        if (shippingStatus == 10) {
            state.setText("拣货中");
            done.setText("开始运输");
        } else if (shippingStatus == 11) {
            state.setText("送货中");
            if (CurrentApp.currentAppIsLanzhuanggui()) {
                done.setText("确认收货");
            } else if (paymentStatus == 211) {
                done.setText("确认收款");
            } else {
                done.setText("确认送达");
            }
        } else if (paymentStatus == 200) {
            done.setText("去付款");
            state.setText("待付款");
        } else if (paymentStatus == 220) {
            done.setText("开始拣货");
            state.setText("已付款");
        } else if (paymentStatus == 211) {
            state.setText("货到付款");
            if (CurrentApp.currentAppIsLanzhuanggui()) {
                done.setText("取消订单");
            } else {
                done.setText("开始拣货");
            }
        }
    }

    private void showRefuseBtn() {
        refuseTuihuo.setVisibility(View.VISIBLE);
    }

    private void hideRefuseBtn() {
        refuseTuihuo.setVisibility(View.GONE);
    }

    private void showModifyBtn() {
        modifyOrder.setVisibility(View.VISIBLE);
    }

    private void hideModifyBtn() {
        modifyOrder.setVisibility(View.GONE);
    }

    /**
     * Toggles the button together with the divider line above it, so no stray line is left when
     * the button is hidden.
     */
    private void showDone() {
        if (done != null) {
            done.setVisibility(View.VISIBLE);
        }
        View lineDone = mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_order_details_ok_upline"));
        if (lineDone != null) {
            lineDone.setVisibility(View.VISIBLE);
        }
    }

    private void hideDone() {
        if (done != null) {
            done.setVisibility(View.GONE);
        }
        View lineDone = mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.subsidy_order_details_ok_upline"));
        if (lineDone != null) {
            lineDone.setVisibility(View.GONE);
        }
    }

    /**
     * Decides which buttons are visible. Modify and refuse are hidden first so that only the
     * branches that need them turn them back on. With service status 30, the main app shows the
     * button only for shipping 14, the logistics app for collected cash (211 with cashTraded 100)
     * or a pending return (20, which also shows refuse), and the booth app for shipping 21.
     * Otherwise payment 200 is shown only in the main app, and 220 or 211 follow the shipping
     * state.
     */
    private void controlDoneDisplay(OrderResponseItem item) {
        final int paymentStatus = item.paymentStatus;
        final int serviceStatus = item.serviceStatus;
        final int shippingStatus = item.shippingStatus;

        if (item.orderStatus == 4) {
            hideDone();
        } else {
            hideModifyBtn();
            hideRefuseBtn();

            if (serviceStatus == 30) {
                if (CurrentApp.currentAppIsLanzhuanggui()) {
                    if (shippingStatus == 14) {
                        showDone();
                    } else {
                        hideDone();
                    }
                } else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                    if (shippingStatus == 14) {
                        if (paymentStatus == 211 && orderClass.cashTraded == 100) {
                            showDone();
                        } else {
                            hideDone();
                        }
                    } else if (shippingStatus == 20) {
                        showDone();
                        showRefuseBtn();
                    } else {
                        hideDone();
                        hideRefuseBtn();
                    }
                } else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    if (shippingStatus == 21) {
                        showDone();
                    } else {
                        hideDone();
                    }
                }
            } else {
                if (paymentStatus == 200) {

                    if (CurrentApp.currentAppIsLanzhuanggui()) {
                        showDone();
                    } else {
                        hideDone();
                    }

                } else if (paymentStatus == 220 || paymentStatus == 211) {
                    if (shippingStatus == 10) { // 拣货中
                        if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                            showDone();
                        } else {
                            hideDone();
                        }
                    } else if (shippingStatus == 11) { // 送货中
                        if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                            showDone();
                        } else {
                            hideDone();
                        }
                    } else {
                        if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                            showModifyBtn();
                            showDone();
                        } else if (CurrentApp.currentAppIsLanzhuanggui()) {
                            if (paymentStatus == 220) { // 已付款
                                hideDone();
                            } else {
                                showDone();
                            }
                        } else {
                            hideDone();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the first delivery address and hides the section when the order has none. getAddresses
     * is expected to return a list, since its size is read directly.
     */
    private void updateAddressInfo() {
        if (orderClass != null) {
            List<SuyunSingleAddressInfo> listAddr = orderClass.getAddresses();
            int orderAddressSize = listAddr.size();
            if (orderAddressSize > 0) {
                addressInfoLayout.setVisibility(View.VISIBLE);
                final SuyunSingleAddressInfo info = listAddr.get(0);
                allInfoName.setText("联系人: " + info.lastname);
                allInfoPhone.setText(info.phone);
                String street = info.street;
                String street2 = info.street2;
                // An empty or null first street line falls back to the second line.
                if (street == null || street.equals("")) {
                    street = street2;
                }
                allInfoAddress.setText("详细地址: " + street);
                addressInfoLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AyDialog.showCallPhoneDialog(context, info.phone);
                    }
                });
            } else {
                addressInfoLayout.setVisibility(View.GONE);
            }
        } else {
            addressInfoLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The section starts hidden and stays so until updateAddressInfo finds an address; the right
     * arrow is removed and the left icon is sized to a twelfth of the screen width.
     */
    private void initAddressInfo() {
        addressInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.address_info_layout"));
        allInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info"));
        addressInfoLayout.setVisibility(View.GONE);
        View righticon = findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info_righticon"));
        righticon.setVisibility(View.GONE);
        allInfoImg = (SpotliveImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
        allInfoImg.setImageResource(ResourceIndexer.getResourceId("R.drawable.order_edit_address"));
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 12;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        allInfoImg.setLayoutParams(params);
        allInfoName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_name"));
        allInfoPhone = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_phone"));
        allInfoAddress = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_address"));
    }

    private void initProcessLayout() {
        processLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.order_process_layout"));
        processTitle = (TextView) findViewById(processLayout, ResourceIndexer.getResourceId("R.id.order_process_title"));
        processListView = (AyListView) findViewById(processLayout, ResourceIndexer.getResourceId("R.id.order_process_list"));
        processListView.setDividerHeight(0);
        processTitle.setText("订单流程");
        processTitle.setTextColor(ThemeColors.textColor);
    }

    /**
     * The timeline appears only once there is at least one notice; a new adapter is built from
     * orderClass.notices each time. The layout is never hidden here, so an emptied list keeps the
     * previous display.
     */
    private void updateProcessLayoutValue() {
        if (orderClass != null) {
            List<OrderNotice> lists = orderClass.notices;
            if (lists != null && lists.size() > 0) {
                processLayout.setVisibility(View.VISIBLE);
                LazyBossOrderProcessAdapter adapter = new LazyBossOrderProcessAdapter(context);
                adapter.setNoticeList(lists);
                processListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Must run before updateMainUi, because every update method reads the view fields assigned
     * here. The sub-sections are looked up first; currentLayout is hidden until the first status
     * reply has been drawn.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.subsidy_order_details"), null);
        currentLayout.addView(mainLayout, params);
        currentLayout.setVisibility(View.GONE);
        initAddressInfo();
        initProcessLayout();
        orderIcon = (ImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_icon"));
        storeIcon = (ImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_address_icon"));
        orderIcon.setLayoutParams(iconParams);
        storeIcon.setLayoutParams(iconParams);
        installStoreLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_storelayout"));

        stateTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_state_title"));
        stateTitle.setTextColor(ThemeColors.textColor);
        state = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_state"));
        state.setTextColor(ThemeColors.textColor);

        moneyTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_money_title"));
        moneyTitle.setTextColor(ThemeColors.textColor);
        money = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_money"));
        money.setTextColor(ThemeColors.textColor);

        timeTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_time_title"));
        timeTitle.setTextColor(ThemeColors.textColor);
        time = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_time"));
        time.setTextColor(ThemeColors.textColor);

        storeTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_name_title"));
        storeTitle.setTextColor(ThemeColors.textColor);
        storeName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_name"));
        storeName.setTextColor(ThemeColors.textColor);

        storeTelTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_phone_title"));
        storeTelTitle.setTextColor(ThemeColors.textColor);
        storeTel = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_phone"));
        storeTel.setTextColor(ThemeColors.textColor);

        storeAddressTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_address_title"));
        storeAddressTitle.setTextColor(ThemeColors.textColor);
        storeAddress = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_address"));
        storeAddress.setTextColor(ThemeColors.textColor);

        callStore = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_lianxi"));
        callStore.setTextColor(ThemeColors.linkTextColor);
        // AvoidDoubleClick filters repeated taps. Only the first merchant address is dialled, and
        // nothing happens when there is none. The store section is GONE when merchants is null, so
        // this listener is reached only with a merchant present.
        callStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    List<MerchantsAddress> addresses = orderClass.merchants.getAddressesList();
                    if (addresses != null && addresses.size() != 0) {
                        AyDialog.showCallPhoneDialog(context, addresses.get(0).contactTelephone);
                    }
                }
            }
        });

        naviStore = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_map"));
        naviStore.setTextColor(ThemeColors.linkTextColor);
        naviStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    List<MerchantsAddress> addresses = orderClass.merchants.getAddressesList();
                    if (addresses != null && addresses.size() != 0) {
                        // Navigates to the merchant's first address, only when it has one.
                        try {
                            // Empty, missing or non-numeric coordinates make the parsing throw,
                            // and the merchant-has-no-coordinates message is shown instead of
                            // starting navigation.
                            MapNaviTools.startNavi(context, Double.parseDouble(addresses.get(0).latitude),
                                    Double.parseDouble(addresses.get(0).longitude));
                        } catch (Exception e) {
                            AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
                        }
                    }
                }
            }
        });

        installMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_install_money_title"));
        installMoneyTitle.setTextColor(ThemeColors.textColor);
        installMoney = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_install_money"));
        installMoney.setTextColor(ThemeColors.textColor);

        totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_total_money_title"));
        totalMoneyTitle.setTextColor(ThemeColors.textColor);
        totalMoney = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_total_money"));
        totalMoney.setTextColor(ThemeColors.highlightColor);

        payWay = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_pay_way"));
        payWay.setTextColor(ThemeColors.textColor);
        fapiao = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_fapiao"));
        fapiao.setTextColor(ThemeColors.textColor);

        orderNumber = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_ordernumber"));
        orderNumber.setTextColor(ThemeColors.textColor);
        orderNumberTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
        orderNumberTitle.setTextColor(ThemeColors.textColor);
        orderComment = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_comment"));
        orderComment.setTextColor(ThemeColors.textColor);
        orderCommentLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_comment_layout"));

        goodsListView = (AyListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_goodslist"));
        // The divider is ColorDrawable in the theme colour at alpha 50, with a height of a
        // fortieth of the screen width.
        Drawable divide = new ColorDrawable(ThemeColors.dividerColor);
        goodsListView.setDivider(divide);
        divide.setAlpha(50);
        int dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 40;
        goodsListView.setDividerHeight(dividerHeight);
        goodsListView.setFocusable(false);

        refuseTuihuo = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_refuse"));
        refuseTuihuo.setDefaultView(context);
        refuseTuihuo.setText("拒绝退货");
        refuseTuihuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refusing a return sends return state 29 with a dated notice naming the current
                // user's phone. If reading the local user info throws, the notice stays "" and
                // updateStaticNotice ignores it, but the state change is still sent.
                String format_date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
                String today = format_date;
                String message = "";
                String descResult = "";
                try {
                    message = ";您的退货申请已经被配送员(" + DalratorLoginAdapter.getUserInfoFromLocal().getPhone() + ")拒绝";
                    descResult = today + message;
                } catch (Exception e) {
                }

                sendReturnRequest(29, descResult);
            }

        });

        modifyOrder = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_modify"));
        modifyOrder.setDefaultView(context);
        modifyOrder.setText("修改订单");
        // The order is edited in a separate activity; spotliveOnResume picks up the new totals
        // when this screen comes back.
        modifyOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ModifyOrderActivity.class);
                context.startActivity(intent);
            }
        });

        done = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.subsidy_order_details_ok"));
        done.setDefaultView(context);
        // Runs the action that initDoneFunction advertised, from the statuses as they are at click
        // time. It branches the same way: after-sale actions under service status 30, then payment
        // 200, then picking and delivery steps for payment 220 or 211.
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int paymentStatus = orderClass.paymentStatus;
                final int serviceStatus = orderClass.serviceStatus;
                final int shippingStatus = orderClass.shippingStatus;

                if (serviceStatus == 30) {
                    if (CurrentApp.currentAppIsLanzhuanggui()) {
                        // In the main app any shipping state below 20 can request a return (state
                        // 20) with a description. Only an exact empty string is refused; any other
                        // result, including null, is joined after the date.
                        if (shippingStatus < 20) {
                            AyEditDialog.showEditDialogInputText(context, "退货描述", new AyEditDialog.AyEditDialogListener() {

                                @Override
                                public void afterClick(String data) {
                                    if (data != null && data.equals("")) {
                                        AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                    } else {
                                        String format_date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
                                        String today = format_date;
                                        String descResult = today + ";" + data;
                                        sendReturnRequest(20, descResult);
                                    }
                                }
                            });
                        }
                    } else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                        // The logistics app can agree to a pending return (21); in every other
                        // after-sale state its button reports the cash collection through
                        // finishOrder(true).
                        if (shippingStatus == 20) {
                            AyEditDialog.showEditDialogInputText(context, "是否允许退货", new AyEditDialog.AyEditDialogListener() {

                                @Override
                                public void afterClick(String data) {
                                    if (data != null && data.equals("")) {
                                        AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                    } else {
                                        String format_date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
                                        String today = format_date;
                                        String descResult = today + ";" + data;
                                        sendReturnRequest(21, descResult);
                                    }
                                }
                            });
                        } else {
                            finishOrder(true);
                        }
                    } else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {//商家
                        // The booth app confirms that an agreed return (21) is complete, moving it
                        // to 23.
                        if (shippingStatus == 21) {
                            AyEditDialog.showEditDialogInputText(context, "退货完成", new AyEditDialog.AyEditDialogListener() {

                                @Override
                                public void afterClick(String data) {
                                    if (data != null && data.equals("")) {
                                        AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                    } else {
                                        String format_date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000));
                                        String today = format_date;
                                        String descResult = today + ";" + data;
                                        sendReturnRequest(23, descResult);
                                    }
                                }
                            });
                        }
                    }

                } else {
                    if (paymentStatus == 200) {
                        if (orderClass.isAliPay()) {
                            // Product names are joined with a trailing space each to form the
                            // Alipay subject, and totalDue is the amount charged. Only Alipay
                            // success moves the order to 220 locally; failure and cancel leave it
                            // at 200.
                            StringBuffer productName = new StringBuffer();
                            for (ResponseProduct product : orderClass.products) {
                                String pName = product.product.getName();
                                productName.append(pName + " ");
                            }

                            final Fiap fiap = new Fiap((Activity) context, orderClass.orderSerialNumber, productName.toString(), true);
                            fiap.android_pay(orderClass.totalDue);
                            fiap.setAlipayListener(new Fiap.AlipayListener() {

                                @Override
                                public void onSuccess() {
                                    orderClass.paymentStatus = 220;
                                    LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
                                    initDoneFunction(orderClass);
                                }

                                @Override
                                public void onFailed() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else if (orderClass.isWeixinPay()) {
                            // The WeChat path does not change the local status here, so the button
                            // still shows the pay action until the statuses are fetched again.
                            WXPayTools.payByWeiXin(context, orderClass.orderSerialNumber, null);
                        }
                    } else if (paymentStatus == 220 || paymentStatus == 211) {
                        // The date is taken once at click time and shared by every dialog and
                        // notice in this branch.
                        final String format_date = MousekeTools.getDateFromTime("" + System.currentTimeMillis() / 1000);
                        final String today = format_date;
                        if (shippingStatus == 10) {
                            // While picking (shipping 10), the entered logistics fee is bound to
                            // the order with delivery type 11 and a notice naming the courier's
                            // phone. Error code 1110 means the order is already in transit; any
                            // other error or a failed request reports a binding failure.
                            AyEditDialog.showEditDialog(context, "请输入物流费", new AyEditDialog.AyEditDialogListener() {

                                @Override
                                public void afterClick(String data) {
                                    if (data != null && data.equals("")) {
                                        AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                    } else {
                                        String message = "";
                                        String descResult = "";
                                        try {
                                            String phone = DalratorLoginAdapter.getUserInfoFromLocal().getPhone();
                                            message = ";货物已到物流中心,配送员(" + phone + ")即将为您配送,商家承担配送费" + data + "元";
                                            descResult = today + message;
                                        } catch (Exception e) {
                                        }

                                        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
                                        String orderSerialNumber = orderClass.orderSerialNumber;
                                        String shippingVenderFee = data;
                                        String shippingComment = descResult;
                                        int deliveryType = 11;
                                        JSONObject json = TaskJsonBody.json_getShippingBind(orderSerialNumber, shippingVenderFee, shippingComment, deliveryType);
                                        task.setRequestUrl(AppConfig.shippingBindUrl, json);
                                        final String notice = descResult;
                                        task.setResponseListener(new BaseTask.ResponseListener() {

                                            @Override
                                            public void onSuccess(String str) {
                                                if (AyResponseTool.hasError(str)) {
                                                    String msg = "";
                                                    if (AyResponseTool.getErrorCode(str) == 1110) {
                                                        msg = "该订单已经在运送途中了";
                                                    } else {
                                                        msg = "绑定失败";
                                                    }
                                                    AyDialog.showSimpleMsgOnlyOk(context, msg);
                                                } else {
                                                    // After a successful bind, income is recorded with
                                                    // the order total and a salary of 0, the order is
                                                    // handed to
                                                    // LazyBossLogisticsOrderModule.scannerOrder, and
                                                    // shipping moves to 11; the notice is appended only
                                                    // on this success path.
                                                    double total = orderClass.totalDue;
                                                    double salary = 0;
                                                    IncomeInfoTools.saveIncomeInfo(context, orderClass.orderSerialNumber, total, salary);
                                                    LazyBossLogisticsOrderModule.scannerOrder = orderClass;
                                                    orderClass.shippingStatus = 11;
                                                    initDoneFunction(orderClass);
                                                    updateStaticNotice(notice);
                                                }
                                            }

                                            @Override
                                            public void onFailed(String str) {
                                                AyDialog.showSimpleMsgOnlyOk(context, "绑定失败");
                                            }
                                        });
                                        task.executeFirst(taskTag);
                                    }
                                }
                            });
                            return;
                        } else if (shippingStatus == 11) {
                            // The logistics app completes delivery through finishOrder(false);
                            // other variants send the same step 14 inline with their own thank-you
                            // text, which then chains into orderSuccess.
                            if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                                finishOrder(false);
                            } else {
                                String message1 = ";感谢您在悠选购物，欢迎您再次光临！";
                                String descResult1 = today + message1;
                                modifyOrderState(14, descResult1);
                                updateStaticNotice(descResult1);
                            }
                        } else if (shippingStatus == 14) {
                            // Shipping 14 with payment 220 or 211 does something only in the
                            // logistics app, where it reports the cash collection.
                            if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
                                finishOrder(true);
                            }
                        } else if (paymentStatus == 211 && CurrentApp.currentAppIsLanzhuanggui()) {//货到付款时直接取消订单
                            cancelOrder();
                        } else {
                            // Any other shipping state asks how many packages were packed and
                            // sends shipping state 10. The notice names the first product group's
                            // booth phone; if there are no groups or that lookup throws, the
                            // notice stays null, nothing is appended, and the state change is
                            // still sent.
                            AyEditDialog.showEditDialog(context, "打包件数", new AyEditDialog.AyEditDialogListener() {

                                @Override
                                public void afterClick(String data) {
                                    if (data != null && data.equals("")) {
                                        AyDialog.showSimpleMsgOnlyOk(context, "请输入");
                                    } else {
                                        List<OrderByProduct> products = orderClass.getByProducts();
                                        String descResult = null;
                                        if (products != null && products.size() > 0) {
                                            String phone = null;
                                            try {
                                                OrderByProduct orderByProduct = products.get(0);
                                                phone = orderByProduct.cloudBooth.getFirstAddress().contactTelephone;
                                                descResult = today + ";商家(" + phone + ")已经打包完成" + data + "件";
                                                updateStaticNotice(descResult);
                                            } catch (Exception e) {
                                            }
                                        }
                                        modifyOrderState(10, descResult);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * Same request shape as modifyOrderState but with the "return" kind. The switch matches only
     * 10 and 11, so for the return states this class sends (20, 21, 23, 29) byBooth stays "no". On
     * success the new state is stored, the notice is appended and the buttons are redrawn;
     * failures change nothing.
     */
    private void sendReturnRequest(final int state, final String
            notice) {
        String orderSerial = orderClass.orderSerialNumber;
        LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
        String byBooth = "no";
        switch (state) {
            case 10:
                byBooth = "no";
                break;
            case 11:
                byBooth = "yes";
                break;
            default:
                break;
        }
        SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "return", orderSerial, state, "1", byBooth);
        task.setNotice(notice);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                orderClass.shippingStatus = state;
                updateStaticNotice(notice);
                initDoneFunction(orderClass);
            }

            @Override
            public void onFailed(String response) {
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Null or empty notices are ignored. Otherwise the text is split by
     * OrderNotice.getOrderNotices into entries that are appended to orderClass.notices, which is
     * created if absent, and the timeline list is rebuilt.
     */
    private void updateStaticNotice(String notice) {
        if (notice != null && !"".equals(notice)) {
            List<OrderNotice> notices = OrderNotice.getOrderNotices(notice);
            if (orderClass.notices == null)
                orderClass.notices = new ArrayList<OrderNotice>();
            for (OrderNotice orderNotice : notices) {
                orderClass.notices.add(orderNotice);
            }
            updateProcessLayoutValue();
        }
    }

    /**
     * Lists one order's products inside a booth row; every row is disabled so taps do nothing, and
     * getItem returns the position rather than a product.
     */
    class GoodsListAdapter extends BaseAdapter {

        BitmapDisplaySize displaySize;
        List<ResponseProduct> currentGoodsList;

        public GoodsListAdapter(List<ResponseProduct> currentGoodsList) {
            int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            displaySize = new BitmapDisplaySize();
            displaySize.setHeight(width);
            displaySize.setWidth(width);
            this.currentGoodsList = currentGoodsList;
        }

        public void setCurrentGoodsList(List<ResponseProduct> currentGoodsList) {
            this.currentGoodsList = currentGoodsList;
        }

        @Override
        public int getCount() {
            return currentGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view's tag. Quantity is a float,
         * so 2 is shown as "x2.0"; the price goes through getShowDouble.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsListAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.user_order_details_goodlist"), null);
                holder.goodIcon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_icon"));
                holder.goodName = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_goodsname"));
                holder.goodNum = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
                holder.goodPrice = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
                holder.goodName.setTextColor(ThemeColors.textColor);
                holder.goodNum.setTextColor(ThemeColors.textColor);
                holder.goodPrice.setTextColor(ThemeColors.textColor);
                convertView.setTag(holder);
            } else {
                holder = (GoodsListAdapter.ViewHolder) convertView.getTag();
            }
            ResponseProduct product = currentGoodsList.get(position);
            holder.goodName.setText(product.product.getName());
            holder.goodNum.setText("x" + product.productOrder.quantity);
            holder.goodPrice.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(product.productOrder.price));
            MerchantsImage.showPimgthumb(product.product.getProductImg(), holder.goodIcon);
            return convertView;
        }

        class ViewHolder {

            SpotliveImageView goodIcon;
            TextView goodName;
            TextView goodNum;
            TextView goodPrice;
        }
    }

    /**
     * One row per booth group of the order; each row is its own AyListView with a header (booth
     * name, phone, icon) and a footer (item count and total) around a GoodsListAdapter. A null
     * grouping becomes an empty list, so getCount never fails.
     */
    class BoothProductsAdapter extends BaseAdapter {

        Context context;
        LinearLayout.LayoutParams headIconP;
        Drawable phoneD;
        List<OrderByBooth> booths;
        AyListView ayListView;
        OrderResponseItem responseItem;

        public BoothProductsAdapter(Context context, OrderResponseItem responseItem) {
            this.context = context;
            this.responseItem = responseItem;
            booths = responseItem.getByBooths();
            if (booths == null) {
                booths = new ArrayList<OrderByBooth>();
            }
            // Header icon side is a twelfth of the screen width with a sixth of that as margin;
            // the phone's trailing icon is half that width.
            int width = SpotliveTabBarRootActivity.getScreenWidth() / 12;

            int imageWidth = width / 2;

            headIconP = new LinearLayout.LayoutParams(width, width);
            headIconP.setMargins(width / 6, width / 6, width / 6, width / 6);

            phoneD = MousekeTools.setDrawableSize(context, MousekeTools.getRightIconRes(), imageWidth);
        }


        @Override
        public int getCount() {
            return booths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BoothViewHolder holder = null;
            if (convertView == null) {
                holder = new BoothViewHolder();
                // The ayListView field is reassigned for every new row. setAdapter below uses this
                // field, which is correct only because a fresh holder has a null listAdapter, so
                // the field is the list created in this same call.
                ayListView = new AyListView(context);
                holder.headView = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lazy_boss_order_head"), null);
                holder.name = (TextView) holder.headView.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_head_booth_name"));
                holder.phone = (TextView) holder.headView.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_head_booth_phone"));
                holder.headIcon = (SpotliveImageView) holder.headView.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_head_booth_icon"));
                holder.footView = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lazy_boss_order_foot"), null);
                holder.heji = (TextView) holder.footView.findViewById(ResourceIndexer.getResourceId("R.id.lazy_boss_order_foot_heji"));

                holder.headIcon.setLayoutParams(headIconP);

                ayListView.addHeaderView(holder.headView, null, false);
                ayListView.addFooterView(holder.footView);
                holder.phone.setCompoundDrawables(null, null, phoneD, null);
                convertView = ayListView;
                convertView.setTag(holder);
            } else {
                holder = (BoothViewHolder) convertView.getTag();
            }
            String boothId = String.valueOf(booths.get(position).boothId);
            // Booth details come from the order by booth id; a missing booth leaves the header as
            // it was on any recycled row.
            final Merchants merchants = responseItem.getBoothInfoById(boothId);
            if (merchants != null) {
                AyLog.d("悠选商家", "booth" +
                        " name => " + merchants.getName());
                holder.name.setText(merchants.getName());
                holder.name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the main and booth apps open the booth page from the name, and a
                        // booth with no categories gets a message instead.
                        if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
                            if (merchants.getCategories().size() == 0) {
                                AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
                            } else {
                                Merchants.showBoothDetails(context, merchants);
                            }
                        }
                    }
                });
                MerchantsImage.showPimgthumb(merchants.getFirstImg(), holder.headIcon);
                final MerchantsAddress address = merchants.getFirstAddress();
                if (address != null) {
                    holder.phone.setText(address.contactTelephone);
                    holder.phone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (AvoidDoubleClick.clickAble()) {
                                if (address.contactTelephone.isEmpty()) {
                                    AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置联系方式");
                                } else {
                                    AyDialog.showCallPhoneDialog(context, address.contactTelephone);
                                }
                            }
                        }
                    });
                }
            }
            // The footer sums every product of the order. count is an int, so each float quantity
            // is truncated after adding: quantities 2 and 1.5 give (int)(0+2) = 2, then
            // (int)(2+1.5) = 3.
            List<ResponseProduct> currentGoodsList = responseItem.products;
            int count = 0;
            double money = 0;

            for (ResponseProduct responseProduct : currentGoodsList) {
                float quantity = responseProduct.productOrder.quantity;
                count += quantity;
                double price = responseProduct.productOrder.price;
                money += DoubleOperationUtil.mul(price, quantity);
            }

            holder.heji.setText("共" + count + "件商品  合计: " + ShoppingPeople.RMB +
                    MousekeTools.getShowDouble(money));
            // A recycled row keeps its adapter and only swaps the list before notifying it; a new
            // row gets its first adapter here.
            if (holder.listAdapter == null) {
                holder.listAdapter = new GoodsListAdapter(currentGoodsList);
                ayListView.setAdapter(holder.listAdapter);
            } else {
                holder.listAdapter.setCurrentGoodsList(currentGoodsList);
                holder.listAdapter.notifyDataSetChanged();
            }
            return convertView;
        }
    }

    /**
     * Holds one booth row's header and footer views and its product adapter; listAdapter stays
     * null until the row is first bound.
     */
    class BoothViewHolder {

        LinearLayout headView;
        LinearLayout footView;
        SpotliveImageView headIcon;
        TextView name;
        TextView phone;
        TextView heji;
        GoodsListAdapter listAdapter;
    }

}
