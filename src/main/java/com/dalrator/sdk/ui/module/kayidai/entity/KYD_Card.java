/*
 * Holds one bank card's billing data and its operation records. Lists of cards go to and from a
 * JSON array string through fastjson. They are stored in shared preferences under "kyd_card_info"
 * and read back through the same parser. isNewCardInfo compares this card with a remote list by
 * card number, and makePushJson builds a scheduled repayment reminder for the card.
 */
package com.dalrator.sdk.ui.module.kayidai.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KYD_Card {
    public String bankCardNumber;
    public Double remainingAmount; //贷款余额
    public String bankName;
    public String cardholderName;
    public Double currentBalance;  //当前余额
    public Double stillNeedPayment;//还需还款
    public String repaymentDate; //最后还款日
    public double creditLine;    //信用额
    public String billMonth; //账单月
    public String settlementDate; //出账日期
    public List<OperationRecord> operationRecords = new ArrayList<OperationRecord>();
    public boolean isEmpty = false;

    public static List<KYD_Card> getCardList(String jsonArrayStr) {
        List<KYD_Card> cardList = new ArrayList<KYD_Card>();
        if (!TextUtils.isEmpty(jsonArrayStr)) {
            try {
                // A null or empty string, or any parse failure, gives an empty list instead of an
                // exception.
                cardList = JSON.parseArray(jsonArrayStr, KYD_Card.class);
            } catch (Exception e) {

            }
        }
        return cardList;
    }

    public static String creatCardArrayStr(List<KYD_Card> cardList_remote) {
        return JSON.toJSONString(cardList_remote);
    }

    public static void saveCardList2Local(Context context, List<KYD_Card> cardList) {
        String cardListStr = JSON.toJSONString(cardList);
        PreferenceUtil.init(context);
        // Each save overwrites the whole stored list under the same key.
        PreferenceUtil.commitString("kyd_card_info", cardListStr);
    }

    public static List<KYD_Card> getCardListFromLocal(Context context) {
        PreferenceUtil.init(context);
        String cardListStr = PreferenceUtil.getString("kyd_card_info", "");
        return getCardList(cardListStr);
    }

    /**
     * Returns true when the remote list is null or empty, when this card has no number (every
     * entry is skipped), or when no remote card has the same number. Example: this card is "1234"
     * and the remote numbers are "9999" and "1234", so the result is false.
     */
    public boolean isNewCardInfo(List<KYD_Card> cardList_remote) {
        if (cardList_remote == null || cardList_remote.size() == 0)
            return true;
        for (KYD_Card kyd_card : cardList_remote) {
            if (TextUtils.isEmpty(bankCardNumber)) {
                continue;
            }
            if (bankCardNumber.equals(kyd_card.bankCardNumber)) {
                return false;
            }
        }
        return true;
    }
    
    public JSONObject makePushJson(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("toUser", "self");
            // The schedule time is the start of the repayment day minus 60*60*60 = 216000, in
            // whatever unit getTime_long returns.
            double dayStart = MousekeTools.getTime_long(repaymentDate+" 00:00:00");
            jo.put("scheduleTs", (long) (dayStart - 60*60*60));
            jo.put("messageId", "MSG_528321");
            JSONObject tokens = new JSONObject();
            tokens.put("BANK", bankName);
            String cardNo = bankCardNumber;
            int len = cardNo.length();
            // Only the last four characters are sent: "6222021234" gives "1234". A number of four
            // characters or fewer is sent whole.
            tokens.put("CARDNUM", (len>4)?cardNo.substring(len-4, len):cardNo);
            jo.put("tokens", tokens);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
