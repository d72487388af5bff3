/*
 * Turns each Mission in the list into one row: an icon, a title, the author with the creation
 * time, the share and read counts, and the summed reward. Each row keeps its child views in a
 * ViewHolder stored as the row's tag, so a recycled row skips the view lookups.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;

import java.util.List;

/**
 * The reward of each story the user forwarded: its advertiser, my shares and reads, and what
 * they earned.
 */
public class StoryStatAdapter extends ListAdapter<Mission> {

	public StoryStatAdapter(List<Mission> data) {
		super(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its five child views are looked up once. A recycled row gets
		// its holder back from the tag, and every field below is then set again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					ResourceIndexer.getResourceId("R.layout.zz_story_stat_item"), null);
			holder.icon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.zz_story_stat_icon"));
			holder.title = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.zz_story_stat_title"));
			holder.author = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.zz_story_stat_author"));
			holder.count = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.zz_story_stat_count"));
			holder.income = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.zz_story_stat_income"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Mission story = data.get(position);
		// The icon's URL comes from a MerchantsImage built only from the story's iconId and
		// created time, and asks for the "pimgthumb" size.
		MerchantsImage image = new MerchantsImage();
		image.id = story.iconId;
		image.ts = story.created;
		LoadImage.displayImage(image.getImageUrl("pimgthumb"), holder.icon);
		// A non-empty badgeTitle wins. A null or empty badgeTitle falls back to the plain title.
		holder.title.setText(TextUtils.isEmpty(story.badgeTitle) ? story.title : story.badgeTitle);
		// With no author the line holds only the time. Otherwise it is the display name, two
		// spaces, then the time formatted as yyyy-MM-dd HH:mm.
		holder.author.setText((story.author == null ? "" : story.author.getDisplayName() + "  ")
				+ MousekeTools.getDateFromTime(story.created, "yyyy-MM-dd HH:mm"));
		holder.count.setText("转发" + story.mySharedCounter + "次  阅读" + story.myViewCounter + "次");
		// The reward adds the share income and the CPM income before formatting. For example, 1.5
		// + 0.25 is passed to getShowDouble as 1.75 and shown after the RMB sign.
		holder.income.setText("奖励" + ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(story.sharedIncome + story.cpmIncome));
		return convertView;
	}

	/**
	 * Holds the row's views so getView doesn't call findViewById again for a reused row.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView title, author, count, income;
	}
}
