/*
 * Binds each Merchants in the list to a recycled row view. A new row's widgets are found once and
 * kept in a ViewHolder stored as the view's tag, and every bind refills them from the booth at
 * that position. Text colours come from ThemeColors only when a row is first inflated, so recycled
 * rows keep them.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

/**
 * Booth rows of the booth list and of the recommended booths on a booth page: image, name, short
 * description, street and distance. A tap opens that booth's page (M_QuanminBoothDetails).
 */
public class QuanminBoothAdapter extends ListAdapter<Merchants> {

	public QuanminBoothAdapter(List<Merchants> data) {
		super(data);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has none to recycle, and its layout and ids are
		// looked up by name through ResourceIndexer.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					ResourceIndexer.getResourceId("R.layout.quanmin_booth_item"), null);
			holder.img = (SpotliveImageView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_item_img"));
			holder.name = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_item_name"));
			holder.desc = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_item_desc"));
			holder.address = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_item_address"));
			holder.distance = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_item_distance"));
			holder.name.setTextColor(ThemeColors.textColor);
			holder.desc.setTextColor(ThemeColors.secondaryTextColor);
			holder.address.setTextColor(ThemeColors.secondaryTextColor);
			holder.distance.setTextColor(ThemeColors.highlightColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tap listener below captures this booth, so it is set again on every bind; without
		// that, a recycled row would open the booth it showed before.
		final Merchants booth = (Merchants) getItem(position);
		MerchantsImage.showPimgthumb(booth.getFirstImg(), holder.img);
		holder.name.setText(booth.getName());
		holder.desc.setText(booth.getShortDesc());
		// A booth without an address gets empty street and distance text instead of keeping the
		// old values of the recycled row.
		MerchantsAddress address = booth.getFirstAddress();
		holder.address.setText(address != null ? address.streetAddress : "");
		holder.distance.setText(address != null ? MerchantsTool.getDistanceToSaleAddress(address) : "");

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The booth page opens only when AvoidDoubleClick.clickAble returns true at the
				// moment of the tap.
				if (AvoidDoubleClick.clickAble())
					Merchants.showQipeiBoothDetails(parent.getContext(), booth);
			}
		});
		return convertView;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView name;
		TextView desc;
		TextView address;
		TextView distance;
	}
}
