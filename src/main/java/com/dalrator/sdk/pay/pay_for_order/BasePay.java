/*
 * Builds a shop order from a list of goods, asks the server for an order number, and then
 * completes payment through Alipay, WeChat, UnionPay, wallet or another way. A caller creates
 * BasePay, configures the shared OrderSubmitItem through the chainable set* methods, and then
 * calls pay. The payWay chosen in pay selects both the request URL and the branch run on the
 * response. Alipay and WeChat charge either the order total or the server's remaining settlement.
 * UnionPay results arrive separately through onYinlianResult. Each finished payment closes the
 * current screen and opens the ShoppingPeople result page.
 */
package com.dalrator.sdk.pay.pay_for_order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.entity.OrderResponse;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.tools.aes.AES256Cipher;
import com.dalrator.sdk.ui.module.kayidai.BuyProductListener;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCart;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Zizhuan;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BasePay {

    /**
     * Goods of this order; after construction only their names are read again, to build the Alipay
     * subject.
     */
    private List<Goods> allBuyGoods;
    private Context context;
    /**
     * Request body built from the goods in the constructor; the set* methods change it and
     * getOrderNumber posts it as JSON.
     */
    protected OrderSubmitItem orderSubmitItem;
    /**
     * Filled from the server response; the Alipay, WeChat and UnionPay result handlers read it
     * afterwards.
     */
    protected String orderNumber;
    private String payWay;

    /**
     * The null check always passes here because the field starts null, so every instance builds
     * its own OrderSubmitItem.
     */
    public BasePay(Context context, List<Goods> goodsList) {
        this.context = context;
        allBuyGoods = goodsList;
        if (orderSubmitItem == null)
            orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(allBuyGoods, null);
    }

    /**
     * Turns the product into one Goods with quantity 1, adds a clone to the shared ShoppingPeople
     * singleton, and returns that singleton's buy list rather than a new list.
     */
    public static List<Goods> getSingleProductGoods(MerchantsProduct product) {
        Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
        goods.setGoodsNum(1);
        ShoppingPeople product_people = ShoppingPeople.shoppingPeople;
        product_people.addSingleShopToBuyShops(goods.clone());
        return product_people.getBuyShops();
    }

    public static List<Goods> getShoppingCatGoodsOfBuy() {
        return ShoppingPeople.shoppingPeople.getBuyShops();
    }

    /**
     * An empty payWay falls back to "8601". A non-numeric value is still used as a string to pick
     * the URL and branch, but it is sent as payment mode -1.
     */
    public void pay(String payWay, boolean hideDialog, BuyProductListener listener) {
        if (TextUtils.isEmpty(payWay))
            payWay = "8601";
        this.payWay = payWay;
        int paymentMode = -1;
        try {
            paymentMode = Integer.parseInt(payWay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderSubmitItem.setPaymentMode(paymentMode);
        getOrderNumber(hideDialog, listener);
    }

    private void getOrderNumber(boolean hideDialog, final BuyProductListener listener) {
        // Read once when the request is made, so coupons and other cart changes must be applied
        // before pay; callbacks report this figure even when a smaller amount is charged.
        final double orderTotal = orderSubmitItem.getCart().total;
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // A null response or an empty order number skips all payment branches but still
                // reaches put2HasBuyShopsList below.
                OrderResponse orderResponse = OrderResponse.getOrderResponse(result);
                if (orderResponse != null) {
                    orderNumber = orderResponse.orderNumber;
                    if (!TextUtils.isEmpty(orderNumber)) {
                        boolean onlinePay = false;
                        if (PayModuleItem.payWay_alipay(payWay)) {// 没用钱包抵扣，或者钱包抵扣了
                            // Example: a total of 100 with wallet debit and settlement 30 charges
                            // 30 through Alipay; with settlement 0 the wallet covers everything
                            // and the result page opens at once.
                            double payMoney = orderTotal;
                            if (orderSubmitItem.hasDebitWallet()) {// 有使用钱包抵扣
                                if (orderResponse.settlement > 0) { // 抵扣之后，还有需要支付的金额
                                    onlinePay = true;
                                    payMoney = orderResponse.settlement;
                                } else { // 全部由钱包抵扣，不需要在线支付
                                    onlinePay = false;
                                    payMoney = 0;
                                }
                            } else {
                                onlinePay = true;
                                payMoney = orderTotal;
                            }

                            if (onlinePay && payMoney > 0) {
                                StringBuffer sb = new StringBuffer();
                                for (Goods good : allBuyGoods) {
                                    sb.append(good.getGoodsName() + " ");
                                }
                                // The goods names, each followed by a space, form the subject. The
                                // boolean constructor selects the new-product notify URL. context
                                // must be an Activity or this cast throws.
                                Fiap mFiap = new Fiap((Activity) context, orderNumber, sb.toString(), true);
                                final double total_amount = payMoney;
                                mFiap.setAlipayListener(new Fiap.AlipayListener() {
                                    @Override
                                    public void onSuccess() {
                                        if(listener!=null)
                                            listener.onSuccess(orderTotal,orderNumber);
                                        AppNavigator.closeCurrentUi();
                                        ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
                                    }

                                    @Override
                                    public void onFailed() {
                                        MousekeTools.showToast(MousekeTools.getTextFromResId(context, "pay_failed"), context);
                                        if(listener!=null)
                                            listener.onPayFailed();
                                    }

                                    @Override
                                    public void onCancel() {
                                        MousekeTools.showToast(MousekeTools.getTextFromResId(context, "pay_cancel"), context);
                                        if(listener!=null)
                                            listener.onPayFailed();
                                    }
                                });
                                mFiap.android_pay(total_amount);
                            } else {
                                AppNavigator.closeCurrentUi();
                                ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
                            }
                        } else if (PayModuleItem.payWay_wallet(payWay)) {
                            // Wallet orders finish without an external payment step. An upfront
                            // above 0 asks the caller to refresh its view, and then income and
                            // user info are reloaded in the background.
                            if (orderResponse.upfront > 0 && listener != null) {
                                listener.onUpdateUiView();
                            }
                            AppNavigator.closeCurrentUi();
                            ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
                            if (yueOfIncome())
                                getMyIncomeAndSave2Local();
                            DalratorLoginAdapter.getUserInfoInfo(context, null);
                        } else if (PayModuleItem.payWay_weixin(payWay)) {
                            double payMoney = orderTotal;
                            if (orderSubmitItem.hasDebitWallet()) {// 有使用钱包抵扣
                                if (orderResponse.settlement > 0) { // 抵扣之后，还有需要支付的金额
                                    payMoney = orderResponse.settlement;
                                } else {
                                    payMoney = 0.0;
                                }
                            } else {
                                payMoney = orderTotal;
                            }
                            if (payMoney > 0) {
                                // The broadcast listener is registered before WeChat starts, so
                                // the result cannot arrive unobserved; the raw server response is
                                // passed on to WXPayTools.
                                listenWeixinResult(orderTotal, listener);
                                WXPayTools.payByWeiXin(context, orderNumber, result);
                            } else {
                                AppNavigator.closeCurrentUi();
                                ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
                            }
                        } else if (PayModuleItem.payWay_Yinlian(payWay)) {
                            // No listener callback fires on this path; the outcome is handled only
                            // through onYinlianResult.
                            payByYinlian(context, orderResponse.traderNumber);
                        } else {
                            AppNavigator.closeCurrentUi();
                            // Any other pay way, cash for example, opens the result page with code
                            // 1 instead of the 2 used by the other branches.
                            ShoppingPeople.shoppingPeople.showPayCallBackModule(1, orderTotal, orderNumber);
                        }
                    }
                }
                // Runs for every successful HTTP response, including those without an order
                // number.
                ShoppingPeople.shoppingPeople.put2HasBuyShopsList();
            }

            @Override
            public void onFailed(String result) {
                if (listener != null)
                    listener.onGetOrderNumberFailed(result);
            }
        });
        // The URL comes from payWay, and the body is whatever state orderSubmitItem holds at this
        // moment.
        task.setRequestUrl(getOrderNumberURL(payWay), orderSubmitItem.toJson());
        task.execute();
    }

    /**
     * WeChat answers through the app-wide broadcast {"weixinCodeTag": code}; 1 is paid, any other
     * code leaves the order unpaid.
     */
    private void listenWeixinResult(final double orderTotal, final BuyProductListener listener) {
        ListenerManager.getInstance().registerListener(new ListenerManager.BroadCastListener() {
            @Override
            public void getBroadCastMessage(Object message) {
                // Messages without the key belong to other broadcasts and leave the listener
                // registered; the first message with the key unregisters it, so each registration
                // handles one result.
                if (!(message instanceof JSONObject) || !((JSONObject) message).has("weixinCodeTag"))
                    return;
                ListenerManager.getInstance().unRegisterListener(this);
                // optInt gives 0 for a missing or non-numeric value, which takes the failure
                // branch.
                if (((JSONObject) message).optInt("weixinCodeTag") == 1) {
                    WXPayTools.deleteWXPayInfo(context, orderNumber);
                    if (listener != null)
                        listener.onSuccess(orderTotal, orderNumber);
                    AppNavigator.closeCurrentUi();
                    ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderTotal, orderNumber);
                } else {
                    MousekeTools.showToast(MousekeTools.getTextFromResId(context, "pay_failed"), context);
                    if (listener != null)
                        listener.onPayFailed();
                }
            }
        });
    }

    /**
     * The UnionPay plugin's answer for this order: "success", "fail" or "cancel".
     */
    public void onYinlianResult(String result) {
        // Any value other than success or fail, null included, shows the cancel text; on success
        // the cart total is read at call time.
        if ("success".equalsIgnoreCase(result)) {
            AppNavigator.closeCurrentUi();
            ShoppingPeople.shoppingPeople.showPayCallBackModule(2, orderSubmitItem.getCart().total, orderNumber);
        } else {
            MousekeTools.showToast(MousekeTools.getTextFromResId(context,
                    "fail".equalsIgnoreCase(result) ? "pay_failed" : "pay_cancel"), context);
        }
    }

    /**
     * Decides whether a wallet payment also refreshes the stored income.
     */
    public static boolean yueOfIncome() {
        return CurrentApp.cAisZizhuan();
    }

    /**
     * Uses the application context, hides the dialog and ignores failures, so the stored income
     * stays unchanged when the request fails.
     */
    public static void getMyIncomeAndSave2Local() {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(CrashApplication.getInstance());
        task.setRequestUrl(AppConfig.zzIncomeUrl, null);
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                ZZ_Income income = ZZ_Income.getZZIncome(result);
                UserInfo_Zizhuan.saveIncome(income);
            }

            @Override
            public void onFailed(String result) {
            }
        });
        task.execute();
    }

    /**
     * An empty payWay throws here, though pay() substitutes a default first. The checks run in the
     * order Alipay, WeChat, UnionPay, cash, wallet; an unmatched value uses the Alipay order URL.
     */
    private String getOrderNumberURL(String payWay) {
        if (TextUtils.isEmpty(payWay))
            throw new NullPointerException();
        return PayModuleItem.payWay_alipay(payWay) ? AppConfig.payOrderUrl
                : PayModuleItem.payWay_weixin(payWay) ? AppConfig.payOrderWeixinUrl
                : PayModuleItem.payWay_Yinlian(payWay) ? AppConfig.yinlianOrderUrl
                : PayModuleItem.payWay_Cash(payWay) ? AppConfig.cashOrderUrl
                : PayModuleItem.payWay_wallet(payWay) ? AppConfig.walletOrderUrl : AppConfig.payOrderUrl;
    }

    /**
     * A null list keeps any addresses set earlier.
     */
    public BasePay setShippingAddress(List<SuyunSingleAddressInfo> cartList) {
        if (cartList != null)
            orderSubmitItem.setAddresses(cartList);
        return this;
    }

    /**
     * Without a saved address the order still gets an empty address list, which replaces any list
     * set earlier.
     */
    public BasePay setDefaultShippingAddress() {
        List<SuyunSingleAddressInfo> infos = new ArrayList<SuyunSingleAddressInfo>();
        AddressInfo info = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
        if (info != null) {
            SuyunSingleAddressInfo addressInfo = new SuyunSingleAddressInfo();
            addressInfo.lastname = info.username;
            addressInfo.street = info.address;
            addressInfo.phone = info.phone;
            infos.add(addressInfo);
        }
        orderSubmitItem.setAddresses(infos);
        return this;
    }

    public BasePay setSysconfig(JSONObject object) {
        orderSubmitItem.setSysconfig(object);
        return this;
    }

    /**
     * Passing false never clears a flag set earlier; setPartDebitWallet has exactly the same
     * effect.
     */
    public BasePay setDebitWallet(boolean debitWallet) {
        if (debitWallet)
            orderSubmitItem.setDebitWallet("yes");
        return this;
    }

    /**
     * Passing false leaves an earlier "yes" in place.
     */
    public BasePay setUseOnlyWallet(boolean use) {
        if (use)
            orderSubmitItem.useOnlyWallet = "yes";
        return this;
    }

    public BasePay setPartDebitWallet(boolean debitWallet) {
        if (debitWallet)
            orderSubmitItem.setDebitWallet("yes");
        return this;
    }

    public BasePay setComment(String comment) {
        orderSubmitItem.setComment(comment);
        return this;
    }

    public BasePay setOptions(JSONObject object) {
        orderSubmitItem.setOptions(object);
        return this;
    }

    // 使用优惠券，从购物车金额中扣除优惠额
    public BasePay setYouhuiquan(CouponItem coupon) {
        // Example: total 50, subTotal 50 and a coupon worth 10 give 40 for both. A second call
        // subtracts again, while the coupon list keeps only the latest coupon.
        SuyunOrderCart cart = orderSubmitItem.getCart();
        if (coupon != null) {
            List<CouponItem> coupons = new ArrayList<CouponItem>();
            coupons.add(coupon);
            cart.coupons = coupons;
            cart.subTotal = cart.subTotal - coupon.value;
            cart.total = cart.total - coupon.value;
        }
        return this;
    }

    public BasePay setPassWordOfPay(String password) {
        // A millisecond timestamp is added after '#' before encryption, so the same password gives
        // a different pin on each call. Newlines are removed from the encrypted text before it is
        // stored in the order.
        String pin = password + "#" + System.currentTimeMillis();
        String password_aes = AES256Cipher.AES_Jiami(pin, null);
        password_aes = password_aes.replaceAll("\n", "");
        orderSubmitItem.setWalletPin(password_aes);
        return this;
    }

    /**
     * An empty trade number starts nothing and gives the user no feedback.
     */
    public static void payByYinlian(Context context, String yinlianOrder) {
        if (!TextUtils.isEmpty(yinlianOrder)) {
            String tn = yinlianOrder;
            UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, tn, "00");
        }
    }

}
