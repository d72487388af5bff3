/*
 * Keeps a per-order income log in shared preferences as one JSON array under "incomeInfo" and
 * derives daily totals from it. saveIncomeInfo reads the whole list, adds the amounts to the entry
 * with today's date and the same order string or appends a new entry, and then writes the whole
 * list back. getShowIncomeInfos sums dueFrom and realIncome per date, and getIncomeInfosToday
 * picks today's total from that result. Dates are yyyy-MM-dd strings built from the current time
 * in seconds.
 */
package com.dalrator.sdk.ui.module.lazyboss.tools;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.lazyboss.bean.IncomeInfo;

import java.util.ArrayList;
import java.util.List;

public class IncomeInfoTools {

    /** 保存销售收益信息 */
    public static void saveIncomeInfo(Context context, String orders, double dueFrom,
            double realIncome) {
        // Current time in seconds, formatted as yyyy-MM-dd; together with the order string it
        // forms the key of an entry.
        String date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000L), "yyyy-MM-dd");// 时间
        IncomeInfo incomeInfo = null;
        List<IncomeInfo> list = getIncomeInfos(context);

        boolean isExist = false;
        if (list.size() > 0) {
            for (IncomeInfo item : list) {
                // Both date and order must match, so the same order string on another day starts a
                // separate entry.
                if (item.getDate().equals(date) && item.getOrderNumber().equals(orders)) {
                    isExist = true;
                    incomeInfo = item;
                    break;
                }
            }
        }
        if (isExist) {
            // Adds to the stored totals: an existing dueFrom of 10.5 plus 2.3 becomes 12.8.
            incomeInfo.setDueFrom(DoubleOperationUtil.add(incomeInfo.getDueFrom(), dueFrom));
            incomeInfo.setRealIncome(DoubleOperationUtil.add(incomeInfo.getRealIncome(),
                    realIncome));

            // Puts the updated object back into every slot with the same date and order before the
            // list is saved.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                IncomeInfo item = list.get(i);
                if (item.getDate().equals(incomeInfo.getDate())
                        && item.getOrderNumber().equals(incomeInfo.getOrderNumber())) {
                    list.set(i, incomeInfo);
                }

            }

        } else {
            incomeInfo = new IncomeInfo();
            incomeInfo.setDate(date);
            incomeInfo.setDueFrom(dueFrom);
            incomeInfo.setRealIncome(realIncome);
            incomeInfo.setOrderNumber(orders);
            list.add(incomeInfo);
        }
        // The whole list is serialised and rewritten on every save.
        saveIncomeInfos(list,context);
    }

    /** 保存日利润 */
    private static void saveIncomeInfos(List<IncomeInfo> list, Context context) {
        String incomeinforString = JSON.toJSONString(list);
        // PreferenceUtil is initialised with the context before every read or write.
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("incomeInfo", incomeinforString);
    }

    /** 获取所有日利润（长度为订单个数大小） */
    public static List<IncomeInfo> getIncomeInfos(Context context) {
        PreferenceUtil.init(context);
        String incomeinforString = PreferenceUtil.getString("incomeInfo", "");
        // With nothing stored, an empty mutable list is returned so saveIncomeInfo can append to
        // it.
        if (incomeinforString.equals("")) {
            return new ArrayList<IncomeInfo>();
        }
        return JSON.parseArray(incomeinforString, IncomeInfo.class);
    }

    /** 获得和每天利润的list（长度为天数的大小） */
    public static List<IncomeInfo> getShowIncomeInfos(Context context) {
        List<IncomeInfo> incomeInfos = new ArrayList<IncomeInfo>();
        List<IncomeInfo> list = getIncomeInfos(context);
        int size = list.size();
        if (size == 0) {
            return incomeInfos;
        }
        // Collects each distinct date once, in the order it first appears, which sets the order of
        // the result.
        List<String> dateList = new ArrayList<String>();
        for (IncomeInfo item : list) {
            String date = item.getDate();
            if (!dateList.contains(date)) {
                dateList.add(date);
            }
        }

        for (String dateString : dateList) {
            IncomeInfo incomeInfo = new IncomeInfo();
            double dueFrom = 0;
            double realIncome = 0;
            incomeInfo.setDate(dateString);
            // Example: entries (day A, 10, 8), (day A, 5, 4), (day B, 3, 3) give day A 15 and 12,
            // and day B 3 and 3.
            for (int i = 0; i < size; i++) {
                IncomeInfo item = list.get(i);
                if (item.getDate().equals(dateString)) {
                    dueFrom = DoubleOperationUtil.add(dueFrom, item.getDueFrom());
                    realIncome = DoubleOperationUtil.add(realIncome, item.getRealIncome());
                }
            }
            incomeInfo.setDueFrom(dueFrom);
            incomeInfo.setRealIncome(realIncome);
            incomeInfos.add(incomeInfo);
        }
        return incomeInfos;
    }

    /** 获取当天利润 */
    public static IncomeInfo getIncomeInfosToday(Context context) {
        List<IncomeInfo> list = getShowIncomeInfos(context);
        // Returns null both when nothing is stored and when no total exists for today's date.
        if (list.size() == 0)
            return null;
        String date = MousekeTools.getDateFromTime(String.valueOf(System.currentTimeMillis() / 1000L), "yyyy-MM-dd");// 时间
        for (IncomeInfo item : list) {
            if (item.getDate().equals(date)) {
                return item;
            }
        }
        return null;
    }

}
