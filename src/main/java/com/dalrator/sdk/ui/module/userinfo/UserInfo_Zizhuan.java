/*
 * Builds a user profile screen: it inflates a scrolling layout into the inherited container, binds
 * the header, money and function-list views, and loads income and membership data from two network
 * endpoints. initUserInfo fixes the order: the function list is built first, then the layout is
 * inflated, then the list view is given its adapter, and finally a UI update is posted so the user
 * header gets filled. Income and balance requests are throttled by their own timestamps. Each
 * income response is kept in zz_income, stored as JSON in preferences, and drawn into the money
 * views. Static helpers let other code read the stored income and sum its balances without this
 * screen being open.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionPassWord;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionRewardDetails;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionTuiguang;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionYaoqing;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionCoupon;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMyAds;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMyShares;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoSetting;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_MyClient;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_shoppers;
import com.dalrator.sdk.ui.module.wallet.WuliushijieWalletModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.MyPlan;
import com.dalrator.sdk.ui.module.zizhuan.entity.RMB;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members such as context, currentLayout, params, userInfoFuctions,
 * phoneArray, findViewById, logoutQuren and sentUpdateMainUiMessage, none of which are declared
 * here.
 */
public class UserInfo_Zizhuan extends UserInfo_Base {
    AyListView ayListView;
    TextView displayName, huiyuanName, shouru_today, total, hasTixian, yue;
    SpotliveImageView icon;
    AyButton login_out, tixian;
    UserInfoFunctionListViewAdapter listViewAdapter;
    UserInfoFuctionMain contactService;
    /**
     * Most recent parsed income response; stays null until the first successful income request,
     * and the withdrawal button passes it on as JSON.
     */
    ZZ_Income zz_income;
    LinearLayout tixianLayout;

    public UserInfo_Zizhuan(Context context) {
        super(context);
    }

    @Override
    public void initUserInfo(AyTransaction ayTransaction) {
        // The base setup runs first so that inherited state exists before the list and layout are
        // built.
        super.initUserInfo(ayTransaction);
        // Must run before initList, because initList hands userInfoFuctions to the adapter.
        initListValue();
        initMainLayout();
        // Must run after initMainLayout, because ayListView is only assigned there.
        initList();

        // Header text and icon are filled later by updateChildUiByHandler, not by this method.
        sentUpdateMainUiMessage();
    }
    
    private void initMainLayout() {
        // Layout and view ids are looked up by resource name at runtime, and the layout's root
        // must be a ScrollView or this cast fails.
        ScrollView scrollView = (ScrollView) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.userinfo_zizhuan"), null);
        currentLayout.addView(scrollView, params);
        
        ayListView = (AyListView) findViewById(scrollView,
                ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_list"));
        // Keeps the nested list from taking focus away from the surrounding scroll view.
        ayListView.setFocusable(false);
        ayListView.setDividerHeight(0);
        
        login_out = (AyButton) findViewById(scrollView,
                ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_exit"));
        login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler in this class goes through AvoidDoubleClick, so a second tap
                // inside its window is ignored.
                if (AvoidDoubleClick.clickAble()) {
                    logoutQuren();
                }
            }
        });
        login_out.setText(MousekeTools.getTextFromResId(context, "_zz_login_out_"));
        login_out.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.lightTextColor, ThemeColors.accentColor);
        
        initHead(scrollView);
        initMoneyLayout(scrollView);
    }
    
    private void initHead(View scrollView) {
        icon = (SpotliveImageView) findViewById(scrollView,
                ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_icon"));
        displayName = (TextView) findViewById(scrollView,
                ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_display"));
        huiyuanName = (TextView) findViewById(scrollView,
                ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_huiyuan"));
        
        tixian = (AyButton) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_tixian"));
        tixian.setText(MousekeTools.getTextFromResId(context, "_zz_tixian_"));
        tixian.setSpecialBtnWithStroke(context, ThemeColors.accentColor, 0, ThemeColors.lightTextColor, ThemeColors.accentColor);
        // The padding scales with screen width by integer division. For example, a width of 1080
        // gives 10, so the button gets 30 horizontally and 10 vertically.
        int padding = SpotliveTabBarRootActivity.getScreenWidth() / 100;
        tixian.setPadding(padding * 3, padding, padding * 3, padding);
        tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    JSONObject object;
                    // If no income has loaded yet or the JSON cannot be rebuilt, object stays null
                    // and the next screen still opens, with null data.
                    try {
                        object = null;
                        if (zz_income != null) {
                            object = new JSONObject(zz_income.toJsonStr());
                        }
                    } catch (JSONException e) {
                        object = null;
                        e.printStackTrace();
                    }
                    MousekeTools.displayNextUi(10176, context, object);
                }
            }
        });
        
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    showEditUserInfo();
                }
            }
        });
    }
    
    private void initMoneyLayout(View scrollView) {
        total = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_total"));
        yue = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_yue"));
        
        hasTixian = (TextView) findViewById(scrollView,
                ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_has_tixian"));
        shouru_today = (TextView) findViewById(scrollView,
                ResourceIndexer.getResourceId("R.id.userinfo_zizhuan_shouyi_today"));
        
        tixianLayout = (LinearLayout) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.zz_today_tixian_layout"));
        // The withdrawal row is hidden for the same app variant that loads income in
        // spotliveOnResume and afterGetUserInfo.
        if (CurrentApp.cAisZizhuan()) {
            hideTixianLayout();
        }
    }
    
    private void hideTixianLayout() {
        // Guards against the layout having no view with this id.
        if (tixianLayout != null) {
            tixianLayout.setVisibility(View.GONE);
        }   
    }
    
    private void showEditUserInfo() {
        // The app variant decides which profile-editing screen opens.
        if (CurrentApp.cAisLvkuangcz()) {
            MousekeTools.displayNextUi(10074, context);
        } else {
            MousekeTools.displayNextUi(10029, context);
        }
    }

    @Override
    public void updateUserInfoUi() {
        super.updateUserInfoUi();
        // Re-posts the update so that updateChildUiByHandler refills the header.
        sentUpdateMainUiMessage();
    }

    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        // With no stored user string, or one that does not parse, the header keeps whatever it
        // showed before.
        String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
        if (userInfoStr == null) {
            return;
        }
        UserInfo userInfo = UserInfo.getUserInfo(userInfoStr);
        if (userInfo == null) {
            return;
        }
        displayName.setText(userInfo.getShowName(true));
        // The profile drawable is passed as the fallback image while the avatar URL loads or
        // fails.
        LoadImage.displayCircleImage(userInfo.getOttUserIconImageUrl(), icon, ResourceIndexer
                .getResourceId("R.drawable.profile"));
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Both requests are throttled, so repeated resumes within the reload window send nothing.
        if (DalratorLoginAdapter.hasLogin() && CurrentApp.cAisZizhuan()) {
            getMyIncome();
            getMyBalance();
        }
    }

    @Override
    public void afterGetUserInfo(String userStr) {
        // Unlike spotliveOnResume, this does not check hasLogin before requesting.
        sentUpdateMainUiMessage();
        if (CurrentApp.cAisZizhuan()) {
            getMyIncome();
            getMyBalance();
        }
    }

    private void initList() {
        listViewAdapter = new UserInfoFunctionListViewAdapter(context);
        listViewAdapter.setFunctions(userInfoFuctions);
        ayListView.setAdapter(listViewAdapter);
        ayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Subtracts the list headers to get an index into userInfoFuctions. For example,
                // with one header, tapped position 3 maps to index 2, so the rows must stay in the
                // same order as that list.
                int realPosition = position - ayListView.getHeaderViewsCount();
                userInfoFuctions.get(realPosition).displayNextUi();
            }
        });
    }

    /**
     * Shows the plan text when a membership plan exists, and the fixed default label otherwise.
     */
    private void updateZizhuanHuiyuan(boolean active, String activeIntro) {
        if (active) {
            huiyuanName.setText(activeIntro);
        } else {
            huiyuanName.setText("普通会员");
        }
    }

    // Minimum interval between two requests of the same kind, in milliseconds
    int reloadTime = 1000 * 20;
    /**
     * Both timestamps start at 0, so the first call always passes the interval check.
     */
    private long lastUpdateIncomeTime = 0;
    private long lastUpdateBalanceTime = 0;

    private void getMyIncome() {
        long now = System.currentTimeMillis();
        // With the last request at 100000 ms, a call at 115000 returns because 15000 is not more
        // than 20000, while a call at 121000 goes ahead. AppConfig.reloadAlways skips the check.
        // The timestamp is set before the request is sent, so a failed request still blocks
        // retries for the whole window.
        if (now - lastUpdateIncomeTime > reloadTime || AppConfig.reloadAlways) {
            lastUpdateIncomeTime = now;
        } else {
            return;
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(AppConfig.zzIncomeUrl, null);
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String responseString) {
                // The parsed result replaces the field, is stored in preferences, and is then
                // drawn, in that order.
                zz_income = ZZ_Income.getZZIncome(responseString);
            	saveIncome(zz_income);
            	updateIncomeLayout(zz_income);
            }

            @Override
            public void onFailed(String responseString) {

            }
        });
        task.execute();
    }
    
    /**
     * Static so that other modules can save income. A null income is stored as an empty string,
     * not removed. PreferenceUtil is initialised with the application context before each access.
     */
    public static void saveIncome(ZZ_Income income) {
        PreferenceUtil.init(CrashApplication.getAppContext());
        if (income == null) {
            PreferenceUtil.commitString("zz_income", "");
        } else {
            String jsonStr = JSON.toJSONString(income);
            PreferenceUtil.commitString("zz_income", jsonStr);
        }
	}
    
    /**
     * Any exception while parsing the stored JSON is swallowed, and null is returned.
     */
    public static ZZ_Income getLocalIncome() {
        PreferenceUtil.init(CrashApplication.getAppContext());
        String jsonStr = PreferenceUtil.getString("zz_income", "");
        ZZ_Income income = null;
        try {
            income = JSON.parseObject(jsonStr, ZZ_Income.class);
        } catch (Exception e) {}
        return income;
    }
    
    /**
     * Adds three stored balances, treating a missing section as 0. For example, 1.5 + 2.0 + 0.25
     * gives 3.75. Returns 0 when no income is stored.
     */
    public static double getYueOfIncome() {
    	double yue = 0;
    	ZZ_Income income = getLocalIncome();
        if (income == null) {
            return yue;
        }
        double yue1 = income.affiliattion == null ? 0 : income.affiliattion.overall.balance;
        double yue2 = income.sponsoring == null ? 0 : income.sponsoring.overall.balance;
        double yue3 = income.sponsoring == null ? 0 : income.sponsoring.overall.userProfileBalance;
        return yue1 + yue2 + yue3;
    }
    
    /**
     * The total is the sum of the three income fields and the balance is the sum of the three
     * matching balance fields. The amount already withdrawn is their difference: a total of 120.5
     * with a balance of 80.25 shows 40.25. Today's figure adds five per-day fields from both
     * sections.
     */
    private void updateIncomeLayout(ZZ_Income income) {
        double total1 = 0;
        total1 += income.affiliattion == null ? 0 : income.affiliattion.overall.income;
        total1 += income.sponsoring == null ? 0 : income.sponsoring.overall.income;
        total1 += income.sponsoring == null ? 0 : income.sponsoring.overall.userProfileIncome;
        double yue1 = 0;
        yue1 += income.affiliattion == null ? 0 : income.affiliattion.overall.balance;
        yue1 += income.sponsoring == null ? 0 : income.sponsoring.overall.balance;
        yue1 += income.sponsoring == null ? 0 : income.sponsoring.overall.userProfileBalance;
        double alreadyTixian = DoubleOperationUtil.sub(total1, yue1);
        
        double shouyi_today = 0;
        shouyi_today += income.affiliattion == null ? 0 : income.affiliattion.today.todayCPM;
        shouyi_today += income.affiliattion == null ? 0 : income.affiliattion.today.todayShare;
        shouyi_today += income.sponsoring == null ? 0 : income.sponsoring.today.todayShare;
        shouyi_today += income.sponsoring == null ? 0 : income.sponsoring.today.todayFeePlan;
        shouyi_today += income.sponsoring == null ? 0 : income.sponsoring.today.todayCPM;
        
        total.setText(MousekeTools.getShowDouble(total1));
        yue.setText(MousekeTools.getShowDouble(yue1));
        shouru_today.setText(MousekeTools.getShowDouble(shouyi_today));
        hasTixian.setText(MousekeTools.getShowDouble(alreadyTixian));
        // Shares the computed balance with the wallet module through its static field.
        WuliushijieWalletModule.canTixinMoney = yue1;
    }

    private void getMyBalance() {
        long now = System.currentTimeMillis();
        if (now - lastUpdateBalanceTime > reloadTime || AppConfig.reloadAlways) {
            lastUpdateBalanceTime = now;
        } else {
            return;
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(AppConfig.zzBalanceUrl, null);
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String responseString) {
                // When the response reports an error, nothing is parsed and the membership label
                // is left unchanged.
                boolean hasErr = AyResponseTool.hasError(responseString);
                try {
                    if (!hasErr) {
                        JSONObject responseObj = new JSONObject(responseString);
                        if (responseObj.has("data")) {
                            // The data value is read as a string and parsed again, so it must hold
                            // a JSON object.
                            JSONObject userBalanceString = new JSONObject(responseObj.getString("data"));

                            if (userBalanceString.has("balance")) {
                                String mobilePurchase = userBalanceString.getString("balance");
                                // The balance entry is parsed only when it is itself a JSON
                                // string.
                                if (MousekeTools.isJsonString(mobilePurchase)) {
                                    JSONObject mobilePurObj = new JSONObject(mobilePurchase);
                                    if (mobilePurObj.has("RMB")) {
                                        RMB rmb = JSON.parseObject(mobilePurObj.getString("RMB"), RMB.class);
                                        double balanceRmb = rmb.credit;
                                    }
                                }
                            }
                            // Only the first plan with the membership type is used. Whether it is
                            // still valid or has expired, hasActive becomes true, so the default
                            // label appears only when no such plan exists.
                            if (userBalanceString.has("myPlan")) {
                                boolean hasActive = false;
                                String activeIntro = "";
                                List<MyPlan> myPlans = JSON
                                        .parseArray(userBalanceString.getString("myPlan"), MyPlan.class);
                                MyPlan huiyuan = null;
                                // Plan type 100 is the membership plan
                                for (MyPlan plan : myPlans) {
                                    if (plan.planType == 100) {
                                        huiyuan = plan;
                                        break;
                                    }
                                }
                                if (huiyuan != null) {
                                    if (huiyuan.canUse()) {
                                        activeIntro = "会员剩余\t:\t" + huiyuan.expiryDate() + "\t\u5929";
                                    } else {
                                        activeIntro = "会员服务到期";
                                    }
                                    hasActive = true;
                                }
                                // Runs only when the response contains myPlan; without that key
                                // the label is not touched.
                                updateZizhuanHuiyuan(hasActive, activeIntro);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String responseString) {
                // A failed request resets the label to the default text.
                updateZizhuanHuiyuan(false, "");
            }
        });
        task.execute();
    }
    
    private void initListValue() {
        // Clears and reuses the existing list object instead of creating a new one when the list
        // already exists.
        if (userInfoFuctions != null) {
            userInfoFuctions.clear();
        } else {
            userInfoFuctions = new ArrayList<>();
        }
        
        contactService = new UserInfoFuctionContactService(context);
        
        // Entries are added in the order the rows should appear. Other app variants get no entries
        // here, only the optional contact row below.
        if (CurrentApp.cAisZizhuan()) {
            UserInfoMyShares userInfoMyShares = new UserInfoMyShares(context);
            UserInfoMyAds userInfoMyAds = new UserInfoMyAds(context);
            UserInfoFuctionAbout userInfoFuctionAbout = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage userInfoFuctionMessage = new UserInfoFuctionMessage(context);
            YueMei_MyClient yueMei_MyClient = new YueMei_MyClient(context);
            YueMei_shoppers yueMei_shoppers = new YueMei_shoppers(context);

            UIFuctionRewardDetails rewardDetails = new UIFuctionRewardDetails(context);
            userInfoFuctions.add(rewardDetails);
            userInfoFuctions.add(yueMei_MyClient);
            UserInfoFuctionMain yaoqing = new UIFuctionYaoqing(context);
            // The invite entry is added even without special data, but then it has no link URL.
            if (ZZT.specialDataDict != null) {
                yaoqing.setLinkUrl(ZZT.specialDataDict.userRecommendURL);
            }
            userInfoFuctions.add(yaoqing);
            userInfoFuctions.add(yueMei_shoppers);
            userInfoFuctions.add(userInfoMyShares);
            userInfoFuctions.add(userInfoMyAds);
            
            UIFuctionTuiguang tuiguang = new UIFuctionTuiguang(context);
            userInfoFuctions.add(tuiguang);
            
            UserInfoFuctionCoupon localCoupon = new UserInfoFuctionCoupon(context);
            // A second invite-type entry is turned into the agreements row; it gets its own name,
            // its own icon and setClickYaoqing(false), and it is only added when special data
            // exists.
            UserInfoFuctionMain xieyi = new UIFuctionYaoqing(context);
            if (ZZT.specialDataDict != null) {
                xieyi.setLinkUrl(ZZT.specialDataDict.registrationAgreementURL);
                xieyi.setFunctionName("相关协议");
                xieyi.setIconRes(ResourceIndexer.getResourceId("R.drawable.zizhuan_xieyi"));
                xieyi.setClickYaoqing(false);
                userInfoFuctions.add(xieyi);
            }
            userInfoFuctions.add(localCoupon);
            
            UIFuctionPassWord pass = new UIFuctionPassWord(context);
            userInfoFuctions.add(pass);
            UserInfoOrderFuction userInfoOrderFuction = new UserInfoOrderFuction(context);
            userInfoFuctions.add(userInfoOrderFuction);
            UserInfoSetting userInfoSetting = new UserInfoSetting(context);
            userInfoFuctions.add(userInfoSetting);
        }
        
        // The contact row is always last, and it is added only when at least one phone number is
        // configured.
        if (phoneArray != null && phoneArray.length > 0) {
            contactService.setPhoneNumbers(phoneArray);
            userInfoFuctions.add(contactService);
        }
    }
}
