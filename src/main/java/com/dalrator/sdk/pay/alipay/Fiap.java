/*
 * Builds a signed Alipay order string and runs the Alipay payment for one order, then reports the
 * outcome to an optional listener. The constructor fixes the order number, the cleaned goods name
 * and a payment type, and getOrderInfo uses the type to write the shared AppConfig.notifyUrl.
 * android_pay signs the order info, adds the signature and the sign type, and runs the blocking
 * PayTask call on a new thread. The result comes back through mHandler, which turns the result
 * status into a toast and into onSuccess, onFailed or onCancel.
 */
package com.dalrator.sdk.pay.alipay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Fiap {
    /**
     * Payment types passed to the four-argument constructor; getOrderInfo picks the notify URL
     * from the current one, and -1 or any unknown value leaves the shared URL as it was.
     */
    public static final int type_default = -1;// 默认类型
    public static final int type_chongzhi_zizhuan = 1;// 充值到自转
    public static final int type_old_product = 2;// 旧商品购买
    public static final int type_new_product = 3;// 新商品购买
    public static final int type_zizhuan_ad_pay = 4;// 购买自转广告

    /**
     * Each constructor sets this: the three-argument one uses type_old_product and the boolean one
     * uses type_new_product.
     */
    private int type_current = type_default;
    /**
     * Message codes for mHandler; the pay thread sends SDK_PAY_FLAG with the raw result string as
     * obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private Activity mActivity = null;
    private String orderSN = null;// 订单号
    private String goodsName = null;// 商品名称

    /**
     * goodsName_input must not be null. The name is trimmed and every percent sign is replaced
     * with text, because the name later goes unescaped into the quoted subject and body fields.
     */
    public Fiap(Activity activity, String order_number, String goodsName_input) {
        newProduct = false;
        type_current = type_old_product;
        mActivity = activity;
        orderSN = order_number;
        goodsName = goodsName_input.trim();
        goodsName = goodsName.replaceAll("%", "百分");
    }

    // 指定支付类型
    public Fiap(Activity activity, String order_number, String goodsName_input, int type) {
        type_current = type;
        mActivity = activity;
        orderSN = order_number;
        goodsName = goodsName_input.trim();
        goodsName = goodsName.replaceAll("%", "百分");
    }

    /**
     * Field initializers run before any constructor body despite this position, so the
     * four-argument constructor leaves it false.
     */
    private boolean newProduct = false;

    public Fiap(Activity activity, String order_number, String goodsName_input, boolean newproduct) {
        newProduct = newproduct;
        type_current = type_new_product;
        mActivity = activity;
        orderSN = order_number;
        goodsName = goodsName_input.trim();
        goodsName = goodsName.replaceAll("%", "百分");
    }

    /**
     * Optional; when it is null, payment results only produce the toasts in mHandler.
     */
    AlipayListener alipayListener;

    public void setAlipayListener(AlipayListener listener) {
        alipayListener = listener;
    }

    public interface AlipayListener {
        public void onSuccess();

        public void onFailed();

        public void onCancel();
    }


    /**
     * The amount becomes 0.01 only on a debuggable build and only when the locally stored user's
     * phone matches one of the two listed numbers; otherwise money is returned unchanged.
     */
    private double getDeBugPayMoney(double money){
        UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
        if(info!=null){
            String phone = info.getPhone();
            if(phone!=null && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                if(phone.equals("13800000001") || phone.equals("13800000002"))
                    money = 0.01;
            }
        }
        return money;
    }

    /**
     * Returns early with a dialog when any Keys value is empty. Otherwise it builds and signs the
     * order, and hands the result of the blocking PayTask call to mHandler.
     */
    public void android_pay(double num) {
        num = getDeBugPayMoney(num);
        String orderInfo = null;
        if (TextUtils.isEmpty(Keys.DEFAULT_PARTNER) ||
                TextUtils.isEmpty(Keys.PRIVATE) ||
                TextUtils.isEmpty(Keys.DEFAULT_SELLER)) {
            AyDialog.showSimpleMsgOnlyOk(mActivity, "需要配置PARTNER | RSA_PRIVATE| SELLER");
            return;
        }
        // Example: num 25.5 gives total_fee "25.5", with the cleaned goods name as subject and as
        // the tail of body.
        orderInfo = getOrderInfo(goodsName, "购买" + goodsName, "" + num);
        String sign = sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                // The result goes through mHandler so that toasts and listener callbacks run on
                // the thread that created this Fiap, not on the pay thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Builds a throwaway PayTask only to show the SDK version string in a toast.
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(mActivity);
        String version = payTask.getVersion();
        Toast.makeText(mActivity, version, Toast.LENGTH_SHORT).show();
    }

    public String get_order_id() {
        return orderSN;
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String price) {
        // Writes the app-wide static AppConfig.notifyUrl, so the most recent order build decides
        // its value; types 1 and 4 share one URL.
        switch (type_current) {
            case type_chongzhi_zizhuan:
                AppConfig.notifyUrl = "http://shop.example/cart/order/zhifubao/wayback";
                break;
            case type_old_product:
                AppConfig.notifyUrl = "http://shop.example/c/pn";
                break;
            case type_new_product:
                AppConfig.notifyUrl = "http://shop.example/cart/order/zhifubao/notify";
                break;
            case type_zizhuan_ad_pay:
                AppConfig.notifyUrl = "http://shop.example/cart/order/zhifubao/wayback";
                break;
            default:
                break;
        }

        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + Keys.DEFAULT_PARTNER + "\"";
        // 卖家账号
        orderInfo += "&seller_id=" + "\"" + Keys.DEFAULT_SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + AppConfig.notifyUrl + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间，30分钟
        orderInfo += "&it_b_pay=\"30m\"";
        // Values are wrapped in double quotes but not URL-encoded, and this exact string is what
        // sign() signs.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 获取外部订单号
     */
    public String getOutTradeNo() {
        // The external trade number is simply the order number given to the constructor.
        return get_order_id();
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // Signs with the Keys private key; android_pay returns before this call when that key is
        // empty.
        return SignUtils.sign(content, Keys.PRIVATE);
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this Fiap, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if(alipayListener != null){
                            alipayListener.onSuccess();
                        }
                    } else {
                        // Status 4000 shows a toast and reports onFailed. Status 8000 only shows a
                        // toast and calls no listener method. Every other status, including a null
                        // one, goes to onCancel.
                        if (TextUtils.equals(resultStatus, "4000")) {
                            MousekeTools.showToast("订单支付失败", mActivity);
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            MousekeTools.showToast("正在处理中", mActivity);
                        }
                        if(alipayListener != null){
                            if (TextUtils.equals(resultStatus, "4000"))
                                alipayListener.onFailed();
                            else if (!TextUtils.equals(resultStatus, "8000"))
                                alipayListener.onCancel();
                        }
                    }
                    break;
                }
                // Shows whatever obj holds in a short toast.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(mActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }


    };

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature, so it lies outside the signed orderInfo.
        return "sign_type=\"RSA\"";
    }


}
