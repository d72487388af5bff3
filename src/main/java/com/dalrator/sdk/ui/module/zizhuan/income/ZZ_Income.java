/*
 * Binds an income response to its sponsoring and affiliattion parts with fastjson, and round-trips
 * the object through a JSON string via toJsonStr and parseZZ_Income.
 */
package com.dalrator.sdk.ui.module.zizhuan.income;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZ_Income {

    public Sponsoring sponsoring;
    public Affiliattion affiliattion;

    public static ZZ_Income getZZIncome(String respBody) {
        BaseNetBean zzIncomeNetBean = JSON.parseObject(respBody, BaseNetBean.class);
        // A body that yields no envelope, or whose data is null or empty, gives null rather than
        // an empty object.
        if (zzIncomeNetBean == null || TextUtils.isEmpty(zzIncomeNetBean.data)) return null;
        String data = zzIncomeNetBean.data;
        try {
            JSONObject object = new JSONObject(data);
            // an array-valued "sponsoring" cannot map onto the Sponsoring object
            if (object.has("sponsoring") && MousekeTools.isJsonArrayString(object.getString("sponsoring")))
                object.remove("sponsoring");
            return JSON.parseObject(object.toString(), ZZ_Income.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toJsonStr() {
        return JSON.toJSONString(this);
    }

    /**
     * Returns null when MousekeTools does not accept the input as a JSON string, so callers must
     * check the result.
     */
    public static ZZ_Income parseZZ_Income(String jsonString) {
        if (MousekeTools.isJsonString(jsonString)) {
            return JSON.parseObject(jsonString, ZZ_Income.class);
        }
        return null;
    }
}
