/*
 * Shows an edit form for one credit card entry, fills it from a card passed in as Transmit JSON,
 * and keeps live figures for the amount still to repay and the remaining credit as the user types.
 * setAndStart must run first: it resolves the passed-in card, inflates the layout, wires the
 * listeners and only then fills the fields. Typing or picking a bill month copies the form into
 * kyd_card_current and posts an update message, and updateChildUiByHandler then runs logic on the
 * card whose records apply. On confirm, checkOver validates the form and merges the card and this
 * session's single record into cardList. sendCollections then uploads the whole list, saves it
 * locally on success, sends a push request and closes the screen.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;
import com.dalrator.sdk.ui.module.kayidai.entity.OperationRecord;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pickview.ChooseDateActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_KYDCard_Details extends SpotliveModule {
    /**
     * Key in the Transmit JSON whose value is the passed-in card as a fastjson string; initKYDCard
     * reads it.
     */
    public static final String key_KYD_Card = "key_KYD_Card";

    /**
     * Loads the stored card list so checkOver can match the form against it. record is the one
     * operation record this screen adds, and the same object is reused across repeated confirm
     * attempts.
     */
    public M_KYDCard_Details(Context context) {
        super(context);
        operator = new CollectionOperator(context);
        cardList = KYD_Card.getCardListFromLocal(context);
        record = new OperationRecord();
        kyd_card_current = new KYD_Card();
    }

    /**
     * Order matters: initKYDCard makes kyd_card_from_up non-null, and initMain creates the views
     * that setViewClick and updateUiByCard dereference.
     */
    @Override
    public void setAndStart(AyTransaction trans) {
        syncDate(false);
        super.setAndStart(trans);
        initKYDCard();
        initMain();
        setViewClick();
        updateUiByCard(kyd_card_from_up);
    }

    /**
     * Serializes the whole card with fastjson, wraps it under "key_KYD_Card_jilu" in an org.json
     * object and hands it to MousekeTools.displayNextUi to open the records view.
     */
    private void displayJilu(KYD_Card kyd_card) {
        String json = JSON.toJSONString(kyd_card);
        JSONObject j = new JSONObject();
        try {
            j.put("key_KYD_Card_jilu", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MousekeTools.displayNextUi(10184, context, j);
    }

    /**
     * A missing Transmit, a missing key or a JSONException all leave kyd_card_from_up unset, so
     * the fallback below creates an empty card.
     */
    private void initKYDCard() {
        Transmit transmit = (Transmit) getObject();
        if (transmit != null && transmit.jsonString != null) {
            try {
                JSONObject j = new JSONObject(transmit.jsonString);
                if (j.has(key_KYD_Card)) {
                    kyd_card_from_up = JSON.parseObject(j.getString(key_KYD_Card), KYD_Card.class);
                    // The title reads "添加信用卡" (add credit card) for an empty card, otherwise the
                    // bank name.
                    setTitle(kyd_card_from_up.isEmpty ? "添加信用卡" : kyd_card_from_up.bankName);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Guarantees a non-null card, since updateChildUiByHandler and the records click handler
        // dereference it without checks.
        if (kyd_card_from_up == null) {
            kyd_card_from_up = new KYD_Card();
        }
    }

    /**
     * An empty card leaves every field blank. The repaid and spent inputs are never prefilled
     * because they hold only this session's new amounts.
     */
    private void updateUiByCard(KYD_Card kyd_card) {
        if (!kyd_card.isEmpty) {
            kahao.setText(kyd_card.bankCardNumber);
            yinhang.setText(kyd_card.bankName);
            xingming.setText(kyd_card.cardholderName);
            edu_total.setText(String.valueOf(kyd_card.creditLine));
            // A card with no stored balance shows a blank field rather than "null".
            yinghuan.setText(kyd_card.currentBalance == null ? "" : String.valueOf(kyd_card.currentBalance));
            chuzhangDate.setText(kyd_card.settlementDate);
            huankuanDate.setText(kyd_card.repaymentDate);
            choose_yue.setText(kyd_card.billMonth);
        }
    }

    /**
     * Stores opt first so sendInitImageMessage knows which field the picked date belongs to. The
     * cast requires the module's context to be an Activity.
     */
    private void chooseDate(int opt) {
        operation = opt;
        Intent intent = new Intent();
        intent.setClass(context, ChooseDateActivity.class);
        ((Activity) context).startActivityForResult(intent, DazibaoModule.RESULT_Date);
    }

    /**
     * Form views, all null until initMain runs.
     */
    private EditText kahao, yinhang, xingming, edu_total, yinghuan, yihuan, yichu;
    TextView needHuan, sheng_edu, choose_yue;
    private TextView chuzhangDate, huankuanDate;
    private AyButton ok;
    private TextView jilu;

    /**
     * The layout and every view id are resolved from resource-name strings through
     * ResourceIndexer, and the inflated view is added to the module's currentLayout.
     */
    private void initMain() {
        String layoutString = "R.layout.kyd_card_details";
        View myView = View.inflate(context, ResourceIndexer.getResourceId(layoutString), null);
        currentLayout.addView(myView, params);

        String id_kahao = "R.id.kyd_card_num";
        kahao = (EditText) findViewById(myView, ResourceIndexer.getResourceId(id_kahao));
        String id_yinhang = "R.id.kyd_card_yinhang";
        yinhang = (EditText) findViewById(myView, ResourceIndexer.getResourceId(id_yinhang));
        String id_xingming = "R.id.kyd_card_name";
        xingming = (EditText) findViewById(myView, ResourceIndexer.getResourceId(id_xingming));
        String id_edu_total = "R.id.kyd_card_edu";
        edu_total = (EditText) findViewById(myView, ResourceIndexer.getResourceId(id_edu_total));
        String id_yinghuan = "R.id.kyd_card_yinghuan";
        yinghuan = (EditText) findViewById(myView, ResourceIndexer.getResourceId(id_yinghuan));
        String id_yihuan = "R.id.kyd_card_yihuan";
        yihuan = (EditText) findViewById(myView, ResourceIndexer.getResourceId(id_yihuan));
        String id_yichu = "R.id.kyd_card_yichu";
        yichu = (EditText) findViewById(myView, ResourceIndexer.getResourceId(id_yichu));
        String id_needHuan = "R.id.kyd_card_needhuan";
        needHuan = (TextView) findViewById(myView, ResourceIndexer.getResourceId(id_needHuan));

        String id_sheng_edu = "R.id.kyd_card_sheng_edu";
        sheng_edu = (TextView) findViewById(myView, ResourceIndexer.getResourceId(id_sheng_edu));
        String id_choose_yue = "R.id.kyd_card_choose_yue";
        choose_yue = (TextView) findViewById(myView, ResourceIndexer.getResourceId(id_choose_yue));
        String id_jilu = "R.id.kyd_card_jilu";
        jilu = (TextView) findViewById(myView, ResourceIndexer.getResourceId(id_jilu));
        String id_chuZhangDate = "R.id.kyd_card_chuzhang";
        chuzhangDate = (TextView) findViewById(myView, ResourceIndexer.getResourceId(id_chuZhangDate));
        // Not focusable, so a tap opens the day-of-month action sheet instead of a keyboard.
        chuzhangDate.setFocusable(false);
        String id_huanKuanDate = "R.id.kyd_card_huankuan";
        huankuanDate = (TextView) findViewById(myView, ResourceIndexer.getResourceId(id_huanKuanDate));
        String id_ok = "R.id.kyd_card_ok";
        ok = (AyButton) findViewById(myView, ResourceIndexer.getResourceId(id_ok));
        ok.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor,
                ThemeColors.specialBtnTextColor);
        ok.setText("完成");

    }

    /**
     * Returns true only when every field is filled and the overpayment guard passes; as a side
     * effect it copies the form into kyd_card_current and merges it into cardList, which
     * sendCollections then uploads.
     */
    private boolean checkOver() {
        boolean result = false;
        String kahaoStr = kahao.getText().toString().trim();
        // Checked before the emptiness test, so a blank or three-digit number gets the card-number
        // toast rather than the incomplete-info one.
        if (kahaoStr.length() < 4) {
            MousekeTools.showToast("请输入正确的卡号", context);
            return result;
        }
        String yinhangStr = yinhang.getText().toString().trim();
        String xingmingStr = xingming.getText().toString().trim();
        String edu_totalStr = edu_total.getText().toString().trim();
        String yinghuanStr = yinghuan.getText().toString().trim();
        String yihuanStr = yihuan.getText().toString().trim();
        String yichuStr = yichu.getText().toString().trim();
        String choose_yueStr = choose_yue.getText().toString().trim();
        String chuzhangDateStr = chuzhangDate.getText().toString().trim();
        String huankuanDateStr = huankuanDate.getText().toString().trim();
        if (TextUtils.isEmpty(kahaoStr) || TextUtils.isEmpty(yinhangStr) || TextUtils.isEmpty(xingmingStr)
                || TextUtils.isEmpty(edu_totalStr) || TextUtils.isEmpty(yinghuanStr)
                || TextUtils.isEmpty(yihuanStr) || TextUtils.isEmpty(yichuStr)
                || TextUtils.isEmpty(choose_yueStr) || TextUtils.isEmpty(chuzhangDateStr)
                || TextUtils.isEmpty(huankuanDateStr)) {
            MousekeTools.showToast("信息不完整", context);
        } else {
            kyd_card_current.bankName = yinhangStr;
            kyd_card_current.bankCardNumber = kahaoStr;
            kyd_card_current.repaymentDate = huankuanDateStr;
            kyd_card_current.cardholderName = xingmingStr;
            kyd_card_current.billMonth = choose_yueStr;
            kyd_card_current.settlementDate = chuzhangDateStr;

            // Unparseable amounts become 0 rather than failing validation.
            record.repaymentAmount = parseAmount(yihuanStr);
            record.consumeAmount = parseAmount(yichuStr);

            // Overpayment guard based on the passed-in card, for its bill month only. If nothing is owed (0), any save is
            // refused. Otherwise repaying more than is owed is refused and an exact payoff is
            // allowed. Example: with 500 owed, 600 is rejected and 500 is accepted.
            if (kyd_card_from_up != null && kyd_card_from_up.stillNeedPayment != null
                    && kyd_card_current.billMonth.equals(kyd_card_from_up.billMonth)) {
                double stillNeedPayment = kyd_card_from_up.stillNeedPayment;
                if (stillNeedPayment == 0) {
                    MousekeTools.showToast("当月欠款已还完", context);
                    return result;
                } else {
                    if (record.repaymentAmount - stillNeedPayment > 0) {
                        MousekeTools.showToast("您当月只需还款" + String.valueOf(stillNeedPayment), context);
                        return result;
                    }
                }
            }

            // A card not yet in the list gets this record as its first entry and is appended.
            if (kyd_card_current.isNewCardInfo(cardList)) {
                kyd_card_current.operationRecords.add(record);
                cardList.add(kyd_card_current);
            } else {
                // Same bill month: continue the records already stored for this card
                if (kyd_card_from_up != null && kyd_card_current.billMonth.equals(kyd_card_from_up.billMonth)) {
                    // Shares the passed-in card's list object, so adding the record below also
                    // changes kyd_card_from_up.operationRecords.
                    kyd_card_current.operationRecords = kyd_card_from_up.operationRecords;
                }
                // Identity check stops a second confirm, after a failed upload, from adding the
                // same record twice.
                if (!holdsRecord(kyd_card_current.operationRecords)) {
                    kyd_card_current.operationRecords.add(record);
                }
                // Replaces every entry with a matching card number, not just the first, so
                // duplicates all take the new data.
                int size = cardList.size();
                for (int i = 0; i < size; i++) {
                    if (cardList.get(i).bankCardNumber.equals(kyd_card_current.bankCardNumber)) {
                        cardList.set(i, kyd_card_current);
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Copies the form into kyd_card_current without validation, for the live figures; blank
     * amounts become 0 here, unlike checkOver, which refuses them.
     */
    private void initCurrentCard() {
        String kahaoStr = kahao.getText().toString().trim();
        String yinhangStr = yinhang.getText().toString().trim();
        String xingmingStr = xingming.getText().toString().trim();
        edu_total.getText().toString().trim();
        yinghuan.getText().toString().trim();
        String yihuanStr = yihuan.getText().toString().trim();
        String yichuStr = yichu.getText().toString().trim();
        String choose_yueStr = choose_yue.getText().toString().trim();
        String chuzhangDateStr = chuzhangDate.getText().toString().trim();
        String huankuanDateStr = huankuanDate.getText().toString().trim();

        kyd_card_current.bankName = yinhangStr;
        kyd_card_current.bankCardNumber = kahaoStr;
        kyd_card_current.repaymentDate = huankuanDateStr;
        kyd_card_current.cardholderName = xingmingStr;
        kyd_card_current.billMonth = choose_yueStr;
        kyd_card_current.settlementDate = chuzhangDateStr;

        if (!TextUtils.isEmpty(yihuanStr)) {
            record.repaymentAmount = parseAmount(yihuanStr);
        } else {
            record.repaymentAmount = 0d;
        }
        if (!TextUtils.isEmpty(yichuStr)) {
            record.consumeAmount = parseAmount(yichuStr);
        } else {
            record.consumeAmount = 0d;
        }
    }

    /**
     * Only the five typed inputs get the watcher; the date and month fields change through
     * pickers.
     */
    private void setViewClick() {
        kahao.addTextChangedListener(textWatcher);
        edu_total.addTextChangedListener(textWatcher);
        yinghuan.addTextChangedListener(textWatcher);
        yihuan.addTextChangedListener(textWatcher);
        yichu.addTextChangedListener(textWatcher);
        chuzhangDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting operation after show() still works because the sheet's button callback
                // runs only after a later user tap.
                showActionSheet(chuzhangArray);
                operation = op_chuzhang_date;
            }
        });
        huankuanDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(op_huankuan_date);
            }
        });
        choose_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet(yuefenArray);
                operation = op_choose_yuefen;
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick debounces, and sendCollections runs only when checkOver has
                // accepted and merged the form.
                if (AvoidDoubleClick.clickAble()) {
                    if (checkOver()) {
                        sendCollections();
                    }
                }
            }
        });
        jilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Reads the passed-in card, so records added in this session are visible here
                    // only when they went into its shared list.
                    List<OperationRecord> operationRecords = kyd_card_from_up.operationRecords;
                    if (operationRecords != null && operationRecords.size() > 0) {
                        displayJilu(kyd_card_from_up);
                    } else {
                        AyDialog.showSimpleMsgOnlyOk(context, "暂无记录");
                    }

                }
            }
        });
    }

    /**
     * The action sheet reports a button index, which onOtherButtonClick uses directly into these
     * arrays: 12 months and 31 days.
     */
    String[] yuefenArray = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
    String[] chuzhangArray = new String[]{"每月1日", "每月2日", "每月3日", "每月4日", "每月5日", "每月6日", "每月7日", "每月8日", "每月9日", "每月10日", "每月11日", "每月12日", "每月13日", "每月14日", "每月15日", "每月16日", "每月17日", "每月18日", "每月19日", "每月20日", "每月21日", "每月22日", "每月23日", "每月24日", "每月25日", "每月26日", "每月27日", "每月28日", "每月29日", "每月30日", "每月31日"};

    /**
     * Picks which card's records count toward the totals. Example: the passed-in card is for "3月"
     * and the user picks "4月", so logic uses kyd_card_current and March's records are left out. A
     * changed card number does the same. Otherwise the passed-in card's records are used.
     */
    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        if (!TextUtils.isEmpty(kyd_card_current.billMonth) && !TextUtils.isEmpty(kyd_card_from_up.billMonth) && !kyd_card_current.billMonth.equals(kyd_card_from_up.billMonth)) {
            logic(kyd_card_current);
            return;
        }
        if (!TextUtils.isEmpty(kyd_card_current.bankCardNumber) && !TextUtils.isEmpty(kyd_card_from_up.bankCardNumber) && !kyd_card_current.bankCardNumber.equals(kyd_card_from_up.bankCardNumber)) {
            logic(kyd_card_current);
            return;
        }
        logic(kyd_card_from_up);
    }

    /**
     * Sums repaymentAmount over the records with DoubleOperationUtil.add, skipping null amounts; a
     * null or empty list gives 0.
     */
    private double moneyHasPay(List<OperationRecord> records) {
        double moneyHasPay = 0d;
        if (records == null || records.size() == 0) {
            return moneyHasPay;
        }
        for (OperationRecord record : records) {
            if (record.repaymentAmount != null) {
                moneyHasPay = DoubleOperationUtil.add(moneyHasPay, record.repaymentAmount.doubleValue());
            }
        }
        return moneyHasPay;
    }

    /**
     * Same summation as moneyHasPay, over consumeAmount.
     */
    private double moneyHasChu(List<OperationRecord> records) {
        double moneyHasChu = 0d;
        if (records == null || records.size() == 0) {
            return moneyHasChu;
        }
        for (OperationRecord record : records) {
            if (record.consumeAmount != null) {
                moneyHasChu = DoubleOperationUtil.add(moneyHasChu, record.consumeAmount.doubleValue());
            }
        }
        return moneyHasChu;
    }

    /**
     * Callers pass trimmed text that is never null; any NumberFormatException, e.g. for "12a",
     * yields 0.
     */
    private double parseAmount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * Compares by reference, so only this screen's record object counts, never an equal-valued
     * record loaded from storage.
     */
    private boolean holdsRecord(List<OperationRecord> records) {
        for (OperationRecord r : records) {
            if (r == record) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kept between logic calls; a blank input leaves its previous value in place instead of
     * resetting it to 0.
     */
    private double
            money_edu_total = 0d,//总额度
            money_need_pay_total = 0d,//当前应还总额
            money_has_pay = 0d,//当前应还中已还
            money_has_chu = 0d,//当月应还中已出账
            money_will_pay = 0d,//当月需要还
            money_will_chu = 0d,//当月需要出账
            money_need_pay = 0d,//还需还款
            money_sheng_edu = 0d;//剩余额度

    /**
     * Reads the four amount inputs, totals the card's recorded repayments and spending, shows the
     * amount still due and the remaining credit, and writes them onto kyd_card_current for
     * checkOver to store.
     */
    private void logic(KYD_Card kyd_card) {

        String edu_totalStr = this.edu_total.getText().toString();
        if (!TextUtils.isEmpty(edu_totalStr)) {
            money_edu_total = parseAmount(edu_totalStr);
        }

        String yinghuanStr = this.yinghuan.getText().toString();
        if (!TextUtils.isEmpty(yinghuanStr)) {
            money_need_pay_total = parseAmount(yinghuanStr);
        }

        money_has_pay = moneyHasPay(kyd_card.operationRecords);

        money_has_chu = moneyHasChu(kyd_card.operationRecords);

        String yihuanStr = this.yihuan.getText().toString();
        if (!TextUtils.isEmpty(yihuanStr)) {
            money_will_pay = parseAmount(yihuanStr);
        }
        String yichuStr = this.yichu.getText().toString();
        if (!TextUtils.isEmpty(yichuStr)) {
            money_will_chu = parseAmount(yichuStr);
        }

        // Example: 1000 owed, 300 already repaid in records, 200 entered now gives 500 still due;
        // a result below zero shows as 0.
        money_need_pay = money_need_pay_total - money_has_pay - money_will_pay;
        if (money_need_pay < 0) {
            money_need_pay = 0d;
        }
        needHuan.setText(String.valueOf(money_need_pay));

        // Example: 5000 limit, 1000 owed, 200 recorded and 100 new spending, 300 recorded and 200
        // new repayment gives 5000-1000-200-100+300+200 = 4200.
        money_sheng_edu = money_edu_total - money_need_pay_total - money_has_chu - money_will_chu + money_has_pay + money_will_pay;

        if (money_sheng_edu < 0) {
            edu_enough = false;
            money_sheng_edu = 0d;
        } else {
            edu_enough = true;
        }
        sheng_edu.setText(String.valueOf(money_sheng_edu));

        // Stored on the current card, which checkOver puts into cardList, so a saved card carries
        // the figures that the overpayment guard later reads as stillNeedPayment.
        kyd_card_current.currentBalance = money_need_pay_total;
        kyd_card_current.stillNeedPayment = money_need_pay;
        kyd_card_current.remainingAmount = money_sheng_edu;
        kyd_card_current.creditLine = money_edu_total;
    }

    /**
     * Set by logic: false when the remaining credit computed there is below zero.
     */
    boolean edu_enough = true;

    /**
     * Only afterTextChanged acts, refreshing kyd_card_current from the form and posting the UI
     * update message on every edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            initCurrentCard();
            sentUpdateMainUiMessage();
        }
    };

    /**
     * Tag which picker a result belongs to; read by sendInitImageMessage and onOtherButtonClick.
     */
    private final static int op_huankuan_date = 0x1;
    private final static int op_chuzhang_date = 0x2;
    private final static int op_choose_yuefen = 0x3;
    private int operation = op_huankuan_date;
    /**
     * Built from the form by initCurrentCard and checkOver, and given computed figures by logic.
     */
    private KYD_Card kyd_card_current;
    /**
     * The card passed in by the previous screen, non-null once initKYDCard has run.
     */
    private KYD_Card kyd_card_from_up;

    /**
     * Every stored card; checkOver edits it, getSubmitInfo uploads all of it, and getCollections
     * can replace it from the server response.
     */
    private List<KYD_Card> cardList;

    private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
    private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>();

    private ShunfengcheCollection cardCollection;

    private ShunfengcheCollection kydCollection;

    /**
     * Serializes the full list rather than just the current card, so each upload carries every
     * card.
     */
    private String getSubmitInfo() {
        return KYD_Card.creatCardArrayStr(cardList);
    }

    private OperationRecord record;

    /**
     * The same operation string is given both to the collection and to the request.
     */
    private String currentOperation = "write";
    private CollectionOperator operator;

    /**
     * Clears the request list first so a repeated confirm sends a single collection. The list is
     * saved locally only in the success callback.
     */
    private void sendCollections() {
        requestCollections.clear();
        cardCollection = ShunfengcheCollection.creatKYDCardCollection(getSubmitInfo(), currentOperation);
        requestCollections.add(cardCollection);
        String entity = ShunfengcheCollection.getEntity(requestCollections);
        operator.sendRequest(entity, currentOperation, new CollectionOperator.CollectionResultListener() {
            @Override
            public void onSuccess(String detail) {
                KYD_Card.saveCardList2Local(context, cardList);
                Task_Body_JsonEntity enity = new Task_Body_JsonEntity(context);
                // The push result does not affect the saved data. Its failure still closes the screen.
                enity.setRequestUrl(AppConfig.pushUrl, kyd_card_current.makePushJson());
                // The push runs only after the upload succeeded, and either push outcome closes
                // the screen.
                enity.hideDialog(false);
                enity.setResponseListener(new BaseTask.ResponseListener() {
                    @Override
                    public void onSuccess(String content) {
                        AyLog.d("KYD_push", content);
                        AppNavigator.closeCurrentUi();
                    }

                    @Override
                    public void onFailed(String failedReason) {
                        AppNavigator.closeCurrentUi();
                    }
                });
                enity.execute();

            }

            @Override
            public void onFailed(String failedReason) {

            }
        });
    }


    /**
     * Takes the first card collection in the server response, replaces cardList with its content
     * and saves it locally.
     */
    private void getCollections() {
        operator.getResponse(context, new CollectionOperator.CollectionResultListener() {
            @Override
            public void onSuccess(String detail) {
                responseCollections.clear();
                responseCollections = ShunfengcheCollection.getShunfengcheCollections(detail);
                for (ShunfengcheCollection c : responseCollections) {
                    if (c.isKYDCardCollection()) {
                        kydCollection = c;
                        cardList = KYD_Card.getCardList(kydCollection.getValue());
                        KYD_Card.saveCardList2Local(context, cardList);
                        break;
                    }
                }
            }

            @Override
            public void onFailed(String failedReason) {

            }
        });
    }

    /**
     * Only the repayment-date picker is routed here; any other operation value leaves the fields
     * unchanged.
     */
    @Override
    public void sendInitImageMessage(String value) {
        super.sendInitImageMessage(value);
        switch (operation) {
            case op_huankuan_date:
                huankuanDate.setText(value);
                break;
        }

    }

    /**
     * Requires the context to be a FragmentActivity; this module receives the button callbacks.
     */
    private void showActionSheet(String[] items) {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(items).setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * The index comes from the array passed to showActionSheet, so chuzhangArray and yuefenArray
     * must match the sheet that was opened.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (operation) {
            case op_chuzhang_date:
                chuzhangDate.setText(chuzhangArray[index]);
                break;
            case op_choose_yuefen:
                choose_yue.setText(yuefenArray[index]);
                // A new bill month changes which records updateChildUiByHandler counts, so the
                // figures are recomputed here; the settlement day does not feed the numbers.
                initCurrentCard();
                sentUpdateMainUiMessage();
                break;
        }
    }
}
