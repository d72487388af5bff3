/*
 * Binds Toutiao entries into the shared news row layout, reusing recycled rows, and sends a tap to
 * WeixinAdapter.openPage with the entry's url and title.
 */
package com.dalrator.sdk.juhe.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.juhe.entity.Toutiao;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

/**
 * Headline rows: picture, title, source and date. A tap opens the headline's page.
 */
public class ToutiaoAdapter extends ListAdapter<Toutiao> {

	public ToutiaoAdapter(List<Toutiao> list) {
		super(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; every field below is rewritten on each
		// bind, so a recycled row keeps no old headline.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.juhe_news_item"), null);
		}
		// The info line below joins author and date with two spaces and drops a null part: author
		// "A" with no date shows "A  ", and no author shows the date alone.
		final Toutiao toutiao = (Toutiao) getItem(position);
		((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.juhe_news_title"))).setText(toutiao.title);
		((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.juhe_news_info"))).setText(
				(toutiao.author_name == null ? "" : toutiao.author_name + "  ") + (toutiao.date == null ? "" : toutiao.date));
		LoadImage.displayImage(toutiao.thumbnail_pic_s, (ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.juhe_news_img")));
		// A new listener per bind captures this position's entry, so a recycled row opens the
		// current headline.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeixinAdapter.openPage(v.getContext(), toutiao.url, toutiao.title);
			}
		});
		return convertView;
	}
}
