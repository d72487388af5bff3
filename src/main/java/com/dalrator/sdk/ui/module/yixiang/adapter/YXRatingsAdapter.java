/*
 * Binds each Ratings entry to a yx_reply card that shows the user's name, a star bar set to the
 * rating, and the message. A new card gets its one-time setup when it is first inflated: the
 * product image area is hidden, and the callback button is relabelled 回复, styled with the theme
 * colors and wired to open the reply page. A recycled card keeps that setup and only has its three
 * fields rebound.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

/**
 * The review cards of the reviews page (the card of yx_reply, one a rating: the user, the stars, the
 * text); the card's reply button opens the reply page (YXReplyModule).
 */
public class YXRatingsAdapter extends ListAdapter<Ratings> {

	/** The type code the reply button opens the reply page with. */
	public static final int TYPE_REPLY = 10333;

	public YXRatingsAdapter(List<Ratings> data) {
		super(data);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Setup done here runs once per inflated card, so anything that must differ by row has to
		// be set after this branch.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.yx_reply"), null);
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_images")).setVisibility(
					View.GONE);
			AyButton reply = (AyButton) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.yx_koubei_product_callback"));
			reply.setText("回复");
			reply.setSpecialBtnNoYuanjiao(parent.getContext(), ThemeColors.buttonNormalColor,
					ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener uses no row data, so attaching it once at inflation stays
					// correct after the card is recycled for another rating.
					if (AvoidDoubleClick.clickAble())
						MousekeTools.displayNextUi(TYPE_REPLY, parent.getContext());
				}
			});
		}
		// Rebinding runs for new and recycled cards alike, and the rating number is cast to float
		// for the star bar.
		Ratings rating = data.get(position);
		((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_username")))
				.setText(rating.userName);
		((RatingBar) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_user_rate")))
				.setRating((float) rating.rating);
		((TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_koubei_product_content")))
				.setText(rating.message);
		return convertView;
	}
}
