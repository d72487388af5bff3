/*
 * Shows the screen that follows a submitted order: a success icon, a heading, a hint paragraph and
 * a confirm button that returns home. The constructor picks the sizes and the texts for the
 * current app, and setAndStart then sets the title and builds the layout from them, so the
 * constructor must run first. For some apps a title-bar button can cancel the order held in the
 * static lastOrderNumber through an update task, then goes home once the response has no error.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

public class OrderAllocationModule extends SpotliveModule {
    ImageView icon;
    AyButton confirm;
    LinearLayout notifyLayout;
    TextView notify, tishi;
    LinearLayout mainLayout;
    AyButton cancel;

    /**
     * Heading and hint texts; the constructor may replace them by app, and initMainLayout puts
     * them into the text views.
     */
    String notifyStr = "订单提交成功";
    String tishiStr = "顺风车将为您安排最近的车辆,并以短信的形式提醒您.您也可以在订单管理界面查看订单状态.";

    /**
     * Static, so it is shared by every instance; cancelOrder reads it and does nothing while it is
     * null.
     */
    static public String lastOrderNumber;
    LinearLayout.LayoutParams iconParams, notifyParams;

    public OrderAllocationModule(Context context) {
        super(context);
        // Height of the notify block is a third of the screen height, e.g. 1920 px gives 640 px.
        int cWidth = SpotliveTabBarRootActivity.getScreenHeight() / 3;

        // Square icon side is a seventh of the screen width with integer division, e.g. 1080 px
        // gives 154 px, or 308 px once doubled for Wuliushijie.
        int max = SpotliveTabBarRootActivity.getScreenWidth() / 7;
        if (CurrentApp.currentAppIsWuliushijie())
            max *= 2;
        iconParams = new LinearLayout.LayoutParams(max, max);
        notifyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, cWidth);

        // The same 8 sp value, converted to pixels, is used as the margin on all four sides.
        int marginTop = DensityUtil.sp2px(context, 8);
        notifyParams.setMargins(marginTop, marginTop, marginTop, marginTop);

        // Checked in order, so the first matching app wins; only the Zizhuan branch also changes
        // the heading, and any other app keeps both defaults.
        if (CurrentApp.currentAppIsWuliushijie())
            tishiStr = "您的订单提交成功, 请在订单管理中查看竞价信息";
        else if (CurrentApp.cAisLvkuangcz() || CurrentApp.cAisLvkuang())
            tishiStr = "示例货运将为您安排最近的车辆，您可以在订单管理界面查看订单状态。";
        else if (CurrentApp.cAisZizhuan()) {
            notifyStr = "订单支付成功";
            tishiStr = "1. 您发布的付费广告已提交到任务大厅，我们将尽快审核您的内容！\n" +
                    "2. 您可以在“我的”->“付费广告”查看该广告的进行状态。";
        }
    }

    @Override
    public void setAndStart(AyTransaction tran) {
        // The title is set before the layout is built; initMainLayout depends on the strings and
        // layout params prepared in the constructor.
        if (CurrentApp.cAisZizhuan())
            setTitle("订单提示");
        else
            setTitle("正在派单");
        initMainLayout();
    }

    private void editRightBtn2Cancel() {
        // Zizhuan is excluded here as well, so the cancel button only appears for the apps that
        // initMainLayout lets through.
        if (!CurrentApp.cAisZizhuan()) {
            // Looks in this module's own view for the title's right button, not in mainLayout.
            cancel = (AyButton) findViewById(this,
                    ResourceIndexer.getResourceId("R.id.title_right"));
            cancel.setVisibility(View.VISIBLE);
            cancel.setText("取消订单");
            cancel.setDefaultView(context);
            cancel.setTranBgBtn(context, ThemeColors.buttonNormalColor,
                    ThemeColors.highlightColor);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicks pass the double-click guard before the confirmation dialog opens;
                    // cancelOrder runs only from the dialog's afterClick.
                    if (AvoidDoubleClick.clickAble()) {
                        AyDialog.showSimpleMsg(context, "确定取消订单?",
                                new AyDialog.AyDialogListener() {
                                    @Override
                                    public void afterClick() {
                                        cancelOrder();
                                    }
                                });
                    }
                }
            });
        }
    }

    private void cancelOrder() {
        if (lastOrderNumber != null) {
            // Sends the "cancel" action for the stored order number; the -1 and the two nulls are
            // passed as they stand.
            SubsidyUpdateOrderStateTask subsidyUpdate = new SubsidyUpdateOrderStateTask(
                    context, "cancel", lastOrderNumber, -1, null, null);
            subsidyUpdate.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    // Goes home only when the response carries no error; a failed call leaves the
                    // user on this screen with no message.
                    if (!AyResponseTool.hasError(response))
                        AppNavigator.goHome();
                }

                @Override
                public void onFailed(String failedMsg) {
                }
            });
            subsidyUpdate.execute();
        }
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer
                .getResourceId("R.layout.suyun_order_allocation"), null);
        // Added to the inherited currentLayout using the inherited params.
        currentLayout.addView(mainLayout, params);

        // Only Shunfengche and Lvkuang get the cancel button; Lvkuangcz does not, although it
        // shares Lvkuang's hint text.
        if (CurrentApp.currentAppIsShunfengche() || CurrentApp.cAisLvkuang())
            editRightBtn2Cancel();

        notifyLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.suyun_order_allocation_notify_layout"));
        notifyLayout.setLayoutParams(notifyParams);

        icon = (ImageView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.suyun_order_allocation_notify_icon"));
        // For Wuliushijie no image is set, so the icon keeps whatever the inflated layout gives
        // it, though it still takes the doubled size.
        if (!CurrentApp.currentAppIsWuliushijie()) {
            if (CurrentApp.cAisZizhuan())
                icon.setImageResource(ResourceIndexer
                        .getResourceId("R.drawable.zz_order_success"));
            else
                icon.setImageResource(ResourceIndexer
                        .getResourceId("R.drawable.suyun_order_success"));
        }
        icon.setLayoutParams(iconParams);

        confirm = (AyButton) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.suyun_order_allocation_servicephone"));
        confirm.setText("确认");
        confirm.setSpecialBtnByTitleLayoutColor(context,
                ThemeColors.buttonTextColor, ThemeColors.buttonNormalColor,
                ThemeColors.buttonBorderColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Wuliushijie calls goHome a second time after the first.
                    AppNavigator.goHome();
                    if (CurrentApp.currentAppIsWuliushijie())
                        AppNavigator.goHome();
                }
            }
        });

        notify = (TextView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.suyun_order_allocation_notify"));
        tishi = (TextView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.suyun_order_allocation_tishi"));

        // Sizes are in sp, so they follow the user's font scale.
        notify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tishi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        // Only Zizhuan shows the heading in the highlight colour; the hint always uses the normal
        // text colour.
        if (CurrentApp.cAisZizhuan())
            notify.setTextColor(ThemeColors.highlightColor);
        else
            notify.setTextColor(ThemeColors.textColor);
        tishi.setTextColor(ThemeColors.textColor);

        notify.setText(notifyStr);
        tishi.setText(tishiStr);
    }

}
