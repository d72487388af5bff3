/*
 * Binds Weixin articles into the news row layout and holds openPage, the helper both news adapters
 * use to open a link. openPage packs the url and title into a JSON object under two fixed keys and
 * hands it to MousekeTools.displayNextUi with a fixed screen code.
 */
package com.dalrator.sdk.juhe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.juhe.entity.Weixin;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article rows: picture, title and source. A tap opens the article's page.
 */
public class WeixinAdapter extends ListAdapter<Weixin> {

	public WeixinAdapter(List<Weixin> list) {
		super(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated only when no recycled row is given; title, source, image and listener are all
		// reset on each bind.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.juhe_news_item"), null);
		}
		final Weixin weixin = (Weixin) getItem(position);
		((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.juhe_news_title"))).setText(weixin.title);
		((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.juhe_news_info"))).setText(weixin.source);
		LoadImage.displayImage(weixin.firstImg, (ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.juhe_news_img")));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this position's article, so a recycled row opens the right
				// page.
				openPage(v.getContext(), weixin.url, weixin.title);
			}
		});
		return convertView;
	}

	/**
	 * Opens a web page in the page screen (10174, keys tag_linkUrl and tag_ScreenTitle).
	 */
	static void openPage(Context context, String url, String title) {
		JSONObject jo = new JSONObject();
		// A JSONException is only printed; the screen is still opened with whatever keys were put
		// before it.
		try {
			jo.put("tag_linkUrl", url);
			jo.put("tag_ScreenTitle", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The context is the tapped view's. The method is static and package-private, so
		// ToutiaoAdapter calls it too.
		MousekeTools.displayNextUi(10174, context, jo);
	}
}
