/*
 * Turns each OperationRecord of the list into one padded, theme-coloured TextView row, reusing the
 * recycled view when it already is a TextView.
 */
package com.dalrator.sdk.ui.module.kayidai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.OperationRecord;

import java.util.List;

/**
 * One row per record: its number, the amount repaid and the amount spent.
 */
public class KydJiluAdapter extends ListAdapter<OperationRecord> {

    public KydJiluAdapter(List<OperationRecord> data) {
        super(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        row.setPadding(30, 24, 30, 24);
        row.setTextColor(ThemeColors.textColor);
        OperationRecord record = data.get(position);
        // The count is one-based: position 0 with amounts 120.5 and null reads 第1次 已还款: 120.5 已出账:
        // 0.0.
        row.setText("第" + (position + 1) + "次    已还款: " + show(record.repaymentAmount) + "    已出账: "
                + show(record.consumeAmount));
        return row;
    }

    private String show(Double amount) {
        // A null amount prints as 0.0, so a record missing either field still renders.
        return String.valueOf(amount == null ? 0d : amount);
    }
}
