/*
 * Lists ads of mixed kinds and picks one of two row layouts for each from the product's
 * spotLayout. getView inflates that layout only when it has no view to recycle, and caches the
 * row's child views in a ViewHolder whose ids are built from the layout name. It then binds the
 * title, price, region, date and thumbnail, and sets a tap that opens the product's details,
 * guarded against double clicks.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.jixie.release.JXReleaseModule;

import java.util.List;

/**
 * Ads of every kind in one list: rent-family ads (spotLayout 177) in the rent row, sale-family
 * ads (178) in the sale row, each titled with its kind; a tap opens the ad's details.
 */
public class JXMixProductAdapter extends ListAdapter<MerchantsProduct> {

	public JXMixProductAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types give the list two recycling pools, so a convertView handed to getView
		// always has the layout of that position's type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any spotLayout other than 178, not only 177, falls to type 0, the rent row.
		return data.get(position).getSpotLayout() == 178 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Every id lookup below is built from this name; for example "jx_chushou_item" gives
			// "R.id.jx_chushou_item_price".
			String name = getItemViewType(position) == 1 ? "jx_chushou_item" : "jx_chuzu_item";
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout." + name), null);
			holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id." + name + "_img"));
			holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id." + name + "_name"));
			holder.address = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id." + name + "_address"));
			holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id." + name + "_price"));
			holder.time = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id." + name + "_time"));
			// The edit strip is hidden once, at inflation, and nothing here shows it again, so
			// recycled rows never show it.
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.jx_edit_child_main")).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MerchantsProduct product = data.get(position);
		String kind = product.getValueOtherAttr(JXReleaseModule.KEY_LEI_BIE);
		// An empty kind leaves the bare name; kind "出租" with name "X" gives "[出租] X".
		holder.name.setText(kind.equals("") ? product.getName() : "[" + kind + "] " + product.getName());
		holder.price.setText(product.getValueOtherAttr("P_JIA_GE"));
		holder.address.setText("所在地\t:\t" + product.getValueOtherAttr("P_REGION"));
		holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));
		MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);
		// The listener is set again on each bind so that it holds this position's product, not the
		// product the view was first built for.
		convertView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					product.showProductDetailsBySpotlayout(parent.getContext());
			}
		});
		return convertView;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView name;
		TextView address;
		TextView price;
		TextView time;
	}
}
