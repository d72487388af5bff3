/*
 * Backs a two-column grid of merchant products, where each cell shows an image, the product name,
 * an original and a current price, and an optional add-to-cart icon. setShow looks only at the
 * first product to choose which text and price views appear, and getView applies those choices
 * only when it inflates a new cell, so setShow must run before the first views are built. For each
 * cell, getView calls getLayoutPByPosition to size the image, fills in the name and the prices in
 * the unit set by payModel, and then binds the click handlers. The cart icon adds the product to
 * the shared ShoppingPeople cart and notifies the listener, and clicking the cell opens the
 * product details when canShowNextUi is true.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;

import java.util.List;

public class MMDJBluetwinsAdapter extends ListAdapter<MerchantsProduct> {

	/**
	 * Image layout params shared by the whole adapter; setImgWidth, setShow and
	 * getLayoutPByPosition each replace them before getView applies them to a cell.
	 */
	LinearLayout.LayoutParams layoutParams;
	/**
	 * These visibility flags are set by setShow and read only when getView inflates a new cell.
	 */
	boolean showTitle = false;
	boolean showSubTitle = false;
	boolean showPrice = false;
	boolean showCurrentPrice = false;
	private boolean showAddImg = false;

	boolean hidePriceLayout = false;
	boolean canShowNextUi = true;
	// 增加单元格间隔
	int space = 0;
	// 支付模式：1 积分，2 元，其他为人民币符号
	int payModel = 3;

	public MMDJBluetwinsAdapter(List<MerchantsProduct> list) {
		super(list);
	}

	public void setPayModel(int payModel) {
		this.payModel = payModel;
	}

	public void setHidePriceLayout(boolean hidePriceLayout) {
		this.hidePriceLayout = hidePriceLayout;
	}

	public void setCanShowNextUi(boolean canShowNextUi) {
		this.canShowNextUi = canShowNextUi;
	}

	public void setHSpace(int space) {
		this.space = space;
	}

	@Override
	public void setImgWidth(int imgWidth) {
		super.setImgWidth(imgWidth);
		// Square image area until setShow or getLayoutPByPosition replaces it with a height taken
		// from the product image.
		layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		layoutParams.gravity = Gravity.CENTER;
	}

	LazyBossProductFragment.LazyBossShoppingCatListener catListener;

	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}

	public void showCat(boolean showAddImg) {
		this.showAddImg = showAddImg;
	}

	/**
	 * Odd positions use the product before them, so each even/odd pair gets the same image height.
	 * For example, position 3 is sized from the image of item 2. If that item is null, the params
	 * from the previous call are kept.
	 */
	protected void getLayoutPByPosition(int position) {
		if (data.size() == 0)
			return;
		MerchantsProduct note;
		if (position % 2 == 0)
			note = data.get(position);
		else
			note = data.get(position - 1);
		if (note != null) {
			MerchantsImage firstImg = note.getFirstImg();
			if (firstImg != null) {
				int imgHeight = MousekeTools
						.getBitmapDisplaySizeFromMerchantsImageAndWidth(
								imgWidth, firstImg).getHeight();
				layoutParams = new LinearLayout.LayoutParams(imgWidth,
						imgHeight);
			} else {
				layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
			}
			// Half the spacing goes on every side, so two neighbouring cells end up space apart.
			// Integer division means a space of 5 gives margins of 2.
			layoutParams.setMargins(space / 2, space / 2, space / 2, space / 2);
			// Even cells lean right and odd cells lean left, which pulls each pair toward the
			// middle of its row.
			if (position % 2 == 0)
				layoutParams.gravity = Gravity.RIGHT;
			else
				layoutParams.gravity = Gravity.LEFT;
		}
	}

	int count;

	@Override
	public int getCount() {
		count = data.size();
		return count;
	}

	/**
	 * Only item 0 is checked, and its result applies to every cell. A name that is empty or the
	 * literal text "null" hides the subtitle, and a price of 0 hides that price view.
	 */
	@Override
	public void setShow() {
		if (data.size() == 0)
			return;
		MerchantsProduct note = data.get(0);
		if (note != null) {
			if (note.getFirstImg() != null) {
				int imgHeight = MousekeTools
						.getBitmapDisplaySizeFromMerchantsImageAndWidth(
								imgWidth, note.getFirstImg()).getHeight();
				layoutParams = new LinearLayout.LayoutParams(imgWidth,
						imgHeight);
			}
			String name = note.getName();
			double priceOriginal = note.getShowPrice();
			double priceDiscount = note.getSellPrice();
			showTitle = false;
			if (!name.equals("") && !name.equals("null"))
				showSubTitle = true;
			else
				showSubTitle = false;
			// hidePriceLayout wins over the price values. With both price flags false, getView
			// also hides the whole price layout.
			if (hidePriceLayout) {
				showPrice = false;
				showCurrentPrice = false;
			} else {
				if (priceOriginal == 0)
					showPrice = false;
				else
					showPrice = true;
				if (priceDiscount == 0)
					showCurrentPrice = false;
				else
					showCurrentPrice = true;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the product.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The visibility flags are applied only here, so a recycled view keeps whatever visibility
		// it was given when it was first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer
					.getResourceId("R.layout.bluetwins_gridview_item"), null);
			viewHolder.spotliveImageView = (SpotliveImageView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.bluetwins_img"));
			viewHolder.spotliveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.catImg = (SpotliveImageView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.bluetwins_image_add"));
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.bluetwins_price_layout"));
			viewHolder.txt_title = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.bluetwins_title"));

			viewHolder.txt_subTitle = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.bluetwins_subtitle"));

			viewHolder.txt_price = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.bluetwins_price_original"));
			viewHolder.txt_price_current = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.bluetwins_price_discount"));
			// Draws the original price with a strike-through so it reads as the price before the
			// discount.
			viewHolder.txt_price.getPaint().setFlags(
					Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.txt_subTitle.setLines(1);
			viewHolder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_subTitle.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.txt_price_current.setTextColor(ThemeColors.themeColor);
			if (showTitle)
				viewHolder.txt_title.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_title.setVisibility(View.GONE);
			if (showSubTitle)
				viewHolder.txt_subTitle.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_subTitle.setVisibility(View.GONE);
			if (showPrice)
				viewHolder.txt_price.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_price.setVisibility(View.GONE);
			if (showCurrentPrice)
				viewHolder.txt_price_current.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_price_current.setVisibility(View.GONE);
			if (!showPrice && !showCurrentPrice) {
				viewHolder.layout.setVisibility(View.GONE);
			} else {
				viewHolder.layout.setVisibility(View.VISIBLE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind because the image height depends on the pair this position belongs
		// to.
		getLayoutPByPosition(position);
		viewHolder.spotliveImageView.setLayoutParams(layoutParams);
		final MerchantsProduct note = data.get(position);
		MerchantsImage.showPimgthumb(note.getFirstImg(),
				viewHolder.spotliveImageView);
		String name = note.getName();
		viewHolder.txt_subTitle.setText(name);

		String sb = MousekeTools.getShowDouble(note.getShowPrice());
		String dc = MousekeTools.getShowDouble(note.getSellPrice());
		String priceSign = ShoppingPeople.RMB;
		// Example: with payModel 1 both prices get the points prefix, with 2 they get the yuan
		// suffix, and any other value gets the RMB sign. Case 3 and the default give the same
		// result.
		switch (payModel) {
		case 1:
			viewHolder.txt_price.setText("积分：" + sb);
			viewHolder.txt_price_current.setText("积分：" + dc);
			break;
		case 2:
			viewHolder.txt_price.setText(sb + " 元");
			viewHolder.txt_price_current.setText(dc + " 元");
			break;
		case 3:
			viewHolder.txt_price.setText(priceSign + sb);
			viewHolder.txt_price_current.setText(priceSign + dc);
			break;
		default:
			viewHolder.txt_price.setText(priceSign + sb);
			viewHolder.txt_price_current.setText(priceSign + dc);
			break;
		}
		if (showAddImg) {
			viewHolder.catImg.setVisibility(View.VISIBLE);
			viewHolder.catImg.setImageResource(ResourceIndexer
					.getResourceId("R.drawable.jdshop_add"));

			// A new listener is set on each bind so that a recycled icon adds the product it now
			// shows.
			viewHolder.catImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Goods g = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(note, null);
					// Adds one unit, unless qtyIsEnough reports false for the product. In that
					// case the quantity becomes the product's qtyAbove value.
					int qtyfornow = 1;
					boolean qtyIsEnough = ShoppingPeople.shoppingPeople.qtyIsEnough(g);
					if (!qtyIsEnough) {
						qtyfornow = g.qtyAbove;
					}
					g.setGoodsNum(qtyfornow);
					ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(g);
					// The listener is told only after the cart has been updated.
					if (catListener != null)
						catListener.onUpdateCate();
				}
			});

			viewHolder.catImg.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true uses up the long press, so it does nothing and does not fall
					// through to other long-press handling.
					return true;
				}
			});
		} else {
			viewHolder.catImg.setVisibility(View.GONE);
		}
		// Set again on each bind so the click opens the product currently in this cell.
		// canShowNextUi is read at click time, not at bind time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canShowNextUi) {
					note.showProductDetailsBySpotlayout(parent.getContext());
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the cell's child views in the view tag so that recycled cells skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		public TextView txt_title;
		public TextView txt_subTitle;
		public SpotliveImageView spotliveImageView;
		public TextView txt_price;
		public TextView txt_price_current;
		public RelativeLayout layout;
		public SpotliveImageView catImg;
	}
}
