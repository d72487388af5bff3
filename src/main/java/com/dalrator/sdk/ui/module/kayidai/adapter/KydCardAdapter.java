/*
 * Builds card rows for a swipe-to-delete list. addSwipeDelete from the ListAdapter base wraps the
 * inflated card with a delete view, and the delete view's parent becomes the row that is recycled
 * and holds the ViewHolder. Each bind slides the row closed and fills the fields, showing missing
 * values as blank or 0.0. The delete tap then reports the row's position to the listener given at
 * construction.
 */
package com.dalrator.sdk.ui.module.kayidai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

/**
 * Card rows for a swipe list: each row is the card (as wide as the screen) followed by a "删除"
 * part rightViewWidth wide that a left swipe shows; tapping it tells the listener the row.
 */
public class KydCardAdapter extends ListAdapter<KYD_Card> {

    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    private int rightViewWidth;
    private IOnItemRightClickListener listener;

    public KydCardAdapter(List<KYD_Card> data, int rightViewWidth, IOnItemRightClickListener listener) {
        super(data);
        this.rightViewWidth = rightViewWidth;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            View content = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.kyd_card_item"), null);
            // The card part is given the full screen width and the delete part rightViewWidth, so
            // the delete part sits off screen until the row is slid.
            holder.delete = addSwipeDelete(content, SpotliveTabBarRootActivity.getScreenWidth(), rightViewWidth);
            holder.bank = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.kyd_card_item_bank"));
            holder.number = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.kyd_card_item_num"));
            holder.needPay = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.kyd_card_item_needpay"));
            holder.remaining = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.kyd_card_item_sheng"));
            holder.date = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.kyd_card_item_date"));
            // The tag goes on this container, not on the card, because the container is what
            // getView returns and later gets back as convertView.
            convertView = (View) holder.delete.getParent();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still be slid open.
        convertView.scrollTo(0, 0);
        KYD_Card card = data.get(position);
        // A missing cardholder name leaves only the bank name and the two spaces.
        holder.bank.setText(card.bankName + "  " + (card.cardholderName == null ? "" : card.cardholderName));
        String num = card.bankCardNumber == null ? "" : card.bankCardNumber;
        // Only the last four digits show, so "6222001234" gives "尾号 1234"; a number of four digits
        // or fewer shows whole.
        holder.number.setText("尾号 " + (num.length() > 4 ? num.substring(num.length() - 4) : num));
        // Missing amounts print as "0.0", because 0d is joined as a double.
        holder.needPay.setText("还需还款: " + (card.stillNeedPayment == null ? 0d : card.stillNeedPayment));
        holder.remaining.setText("剩余额度: " + (card.remainingAmount == null ? 0d : card.remainingAmount));
        holder.date.setText("最后还款日: " + (card.repaymentDate == null ? "" : card.repaymentDate));
        // The listener is set again on each bind so that it reports this row's position; a
        // recycled row's old listener would report the position it was first built for.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRightClick(v, position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView bank, number, needPay, remaining, date, delete;
    }
}
