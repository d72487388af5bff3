/*
 * Shows a list of PayEntity rows, each with its icon, its name and a select or unselect marker,
 * and reports the payWay of the selected entry. Rows are built from the ruide_pay_item layout. A
 * VH holder is cached in each row's tag, so a recycled row skips the view lookups.
 */
package com.dalrator.sdk.ui.module.ruide.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.ruide.entity.PayEntity;

import java.util.List;

public class PayWayAdapter extends ListAdapter<PayEntity> {
    public PayWayAdapter(List<PayEntity> datas) {
	super(datas);
    }

    /**
     * Scans data in order and returns the payWay of the first entry whose isSelect is set. Returns
     * null when the list is empty or no entry is selected.
     */
    public String getPayWay() {
	for (PayEntity payEntity : data) {
	    if (payEntity.isSelect) {
		return payEntity.payWay;
	    }
	}
	return null;
    }

    public List<PayEntity> getData() {
	return data;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
	VH vh;
	// A null contentView means there is no recycled row, so the layout is inflated and its holder
	// is cached. Otherwise the holder stored in the tag here is reused.
	if (contentView == null) {
	    contentView = View
		    .inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.ruide_pay_item"), null);
	    vh = new VH();
	    vh.payIcon = (ImageView) contentView.findViewById(ResourceIndexer.getResourceId("R.id.ruide_payway_icon"));
	    vh.payName = (TextView) contentView.findViewById(ResourceIndexer.getResourceId("R.id.ruide_payway_name"));
	    vh.chooseIcon = (ImageView) contentView.findViewById(ResourceIndexer.getResourceId("R.id.ruide_payway_choose"));
	    contentView.setTag(vh);
	} else {
	    vh = (VH) contentView.getTag();
	}
	PayEntity payEntity = (PayEntity) getItem(position);
	vh.payIcon.setImageResource(payEntity.resId);
	vh.payName.setText(payEntity.payName);
	if (payEntity.isSelect) {
	    vh.chooseIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.lazy_icon_select"));
	} else {
	    vh.chooseIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.lazy_icon_unselect"));
	}

	return contentView;
    }

    class VH {
	ImageView payIcon;
	TextView payName;
	ImageView chooseIcon;
    }
}
