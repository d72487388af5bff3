/*
 * Fills each row of a payment list with an entry's name and time, colored by the theme. The layout
 * is inflated only for new rows; recycled rows reuse the views kept in their tag.
 */
package com.dalrator.sdk.ui.module.wallet.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;

import java.util.List;

/**
 * Rows of the payment details and of the withdrawal history: what, and when.
 */
public class PaymentDetailsAdapter extends ListAdapter<PayMentDetails> {

	public PaymentDetailsAdapter(List<PayMentDetails> data) {
		super(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder saves the findViewById lookups on every recycled row.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.sjx_payment_details_item"), null);
			holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_payment_details_name"));
			holder.time = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.sjx_payment_details_time"));
			holder.name.setTextColor(ThemeColors.textColor);
			holder.time.setTextColor(ThemeColors.subTextColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns a plain object, so it is cast back to the entry type this adapter holds.
		PayMentDetails details = (PayMentDetails) getItem(position);
		holder.name.setText(details.name);
		holder.time.setText(details.time);
		return convertView;
	}

	static class ViewHolder {
		TextView name, time;
	}
}
