/*
 * Binds a list of ProductRate entries to list rows, each with a product thumbnail, three image
 * slots, a text field and a rating bar. Rows are recycled through a ViewHolder kept as the view
 * tag. Text and rating edits are written straight back into the ProductRate at that position, so
 * the list object is state shared with whoever passed it in. A tap on an image slot is reported
 * through ChooseImgListener with the row position and a slot number from 1 to 3. The owner stores
 * the chosen path and then calls setList and notifyDataSetChanged so the slot is drawn again.
 */
package com.dalrator.sdk.ui.module.rate.products;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

public class RateProductAdapter extends BaseAdapter {

	/**
	 * Child views are looked up once, when a row is inflated, so binding a recycled row needs no
	 * findViewById calls.
	 */
	class ViewHolder {

		/** Title shown as a button */
		AyButton ratTitle;
		
		SpotliveImageView productIcon;
		
		SpotliveImageView upload_1;
		SpotliveImageView upload_2;
		SpotliveImageView upload_3;
		
		EditText content;
		
		RatingBar ratingBar;
		
		/**
		 * The watcher currently attached to content, kept so it can be removed before the row is
		 * bound to another position.
		 */
		TextWatcher contentWatcher;
		
	}
	
	/**
	 * Base padding unit for the title button: pad * 3 gives 30 horizontally and pad * 2 gives 20
	 * vertically.
	 */
	private int pad = 10;

	/**
	 * Never null after construction or setList, because initList replaces null with an empty list,
	 * so getCount then returns 0.
	 */
	private List<ProductRate> list;
	
	private ChooseImgListener chooseImgListener;

	public RateProductAdapter() {
		super();
		initList();
	}
	
	public void setChooseImgListener(ChooseImgListener chooseImgListener) {
		this.chooseImgListener = chooseImgListener;
	}

	/**
	 * Keeps the given list itself rather than a copy, so edits made in the rows change the
	 * caller's objects; passing null leaves an empty list.
	 */
	public void setList(List<ProductRate> list) {
		this.list = list;
		initList();
	}
	
	private void initList() {
		if (list == null) {
			list = new ArrayList<ProductRate>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a different item once the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		final ProductRate rate = list.get(position);
		final MerchantsProduct product = rate.product;

		// Title style, text and padding do not depend on position, so they are set only when a new
		// row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.rate_product_item"), null);
			holder.ratTitle = (AyButton) convertView.findViewById(ResourceIndexer.getResourceId("R.id.rate_product_item_title"));
			holder.ratTitle.setSpecialBtnNoYuanjiao(parent.getContext(), ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
			holder.ratTitle.setText("评价");
			holder.ratTitle.setAyPadding(pad * 3, pad * 2, pad * 3, pad * 2);
			
			holder.productIcon = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.rate_product_item_icon"));
			holder.upload_1 = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.rate_product_item_upload_1"));
			holder.upload_2 = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.rate_product_item_upload_2"));
			holder.upload_3 = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.rate_product_item_upload_3"));
			
			holder.content = (EditText) convertView.findViewById(ResourceIndexer.getResourceId("R.id.rate_product_item_content"));
			holder.ratingBar = (RatingBar) convertView.findViewById(ResourceIndexer.getResourceId("R.id.rate_product_item_bar"));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MerchantsImage.showPimgthumb(product.getProductImg(), holder.productIcon);
		
		// A slot gets a bitmap when its path is set, else the add-photo image of the layout.
		if (rate.imgUrl_1 != null) {
			holder.upload_1.setImageBitmap(WebImageCache.readBitMap(rate.imgUrl_1));
		} else {
			holder.upload_1.setImageResource(ResourceIndexer.getResourceId("R.drawable.merchants_rate_add_photo"));
		}
		
		if (rate.imgUrl_2 != null) {
			holder.upload_2.setImageBitmap(WebImageCache.readBitMap(rate.imgUrl_2));
		} else {
			holder.upload_2.setImageResource(ResourceIndexer.getResourceId("R.drawable.merchants_rate_add_photo"));
		}
		
		if (rate.imgUrl_3 != null) {
			holder.upload_3.setImageBitmap(WebImageCache.readBitMap(rate.imgUrl_3));
		} else {
			holder.upload_3.setImageResource(ResourceIndexer.getResourceId("R.drawable.merchants_rate_add_photo"));
		}
		
		// Listeners are set again on every bind because each one captures this call's position; a
		// recycled view would otherwise report the row it showed before.
		holder.upload_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseImgListener != null) {
					chooseImgListener.choose(position, 1);
				}
			}
		});
		holder.upload_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseImgListener != null) {
					chooseImgListener.choose(position, 2);
				}
			}
		});
		holder.upload_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseImgListener != null) {
					chooseImgListener.choose(position, 3);
				}
			}
		});

		
		// The old watcher must go before setText, otherwise setText would fire it and write this
		// row's text into the ProductRate of the row the view showed last, and watchers would pile
		// up on the field.
		if (holder.contentWatcher != null) {
			holder.content.removeTextChangedListener(holder.contentWatcher);
		}
		holder.content.setText(rate.rateContent);
		holder.contentWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Stores the whole text after every edit, so clearing the field leaves an empty
				// string rather than null.
				if (s != null) {
					String val = s.toString();
					rate.rateContent = val;
				}
			}
		};
		holder.content.addTextChangedListener(holder.contentWatcher);
		
		// Cleared before setRating for the same reason as the text watcher: setting the value must
		// not write into the previous row's rate.
		holder.ratingBar.setOnRatingBarChangeListener(null);
		holder.ratingBar.setRating(rate.rateSocre);
		holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Every change is stored, not only ones made by the user.
				rate.rateSocre = rating;
			}
		});
		
		return convertView;
	}
	
	/**
	 * itemPosition is the adapter position, which is also the index in the list given to setList;
	 * imgPosition is 1, 2 or 3.
	 */
	public interface ChooseImgListener {
		void choose(int itemPosition, int imgPosition);
	}

}
