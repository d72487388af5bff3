/*
 * Adapter for a product grid whose cells are paired by position, two to a row. Each cell is a
 * vertical LinearLayout holding the product's first image, its name and its price. setGridView_w
 * sets the column width and a default square image size. getLayoutPByPosition then replaces the
 * shared layoutParams for each position, so both cells of a pair get the height of the
 * even-indexed product's image. Because layoutParams is a single field, it has to be computed just
 * before it is used in getView.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.ArrayList;
import java.util.List;

public class BaseProductSyncByFilterGridAdapter extends BaseAdapter{

	protected Context context;
	protected List<MerchantsProduct> productList;
	protected LinearLayout.LayoutParams layoutParams;
	protected int gridView_w;
	protected int textSize;
	
	public BaseProductSyncByFilterGridAdapter(Context context) {
		this.context = context;
		productList = new ArrayList<MerchantsProduct>();
		// Text is drawn three units smaller than the app's base size.
		textSize = AppConfig.baseTextSize - 3;
	}
	
	public void setProductList(List<MerchantsProduct> list) {
		// Keeps the caller's list itself, so the caller must call notifyDataSetChanged after
		// changing it.
		this.productList = list;
	}

	public void setGridView_w(int gridView_w) {
		this.gridView_w = gridView_w;
		// Square image area of gridView_w by gridView_w, centered, with a margin of 1 on every
		// side.
		layoutParams = new LinearLayout.LayoutParams(
				gridView_w,
				gridView_w);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(1, 1, 1, 1);
	}
	
	protected void getLayoutPByPosition(
			int position){
		// With an empty list, the previous layoutParams is left unchanged.
		if (productList.size() == 0) return;
		MerchantsProduct product = null;
		// Odd positions borrow the product just before them. For example, positions 2 and 3 both
		// take product 2, so the two cells line up at the same height.
		if (position%2 == 0){
			product = productList.get(position);
		}else{
			product = productList.get(position - 1);
		}
		if (product != null){
			MerchantsImage firstImg = product.getFirstImg();
			if (firstImg != null){
				// The image height is that of the first image scaled to gridView_w; a product
				// without images falls back to a square.
				int newHeight = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(
						gridView_w, firstImg).getHeight();
				layoutParams = new LinearLayout.LayoutParams(
						gridView_w, 
						newHeight);
	        }else{
	        	layoutParams = new LinearLayout.LayoutParams(
						gridView_w, 
						gridView_w);
	        }
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);
		}
	}


	/**
	 * A plain cell: the product's first image sized by getLayoutPByPosition, its name and its
	 * price; subclasses draw their own.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call, and convertView is not reused.
		MerchantsProduct product = productList.get(position);
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setBackgroundColor(ThemeColors.backgroundColor);
		// Must come before the image is added, because it replaces the layoutParams field that the
		// image uses.
		getLayoutPByPosition(position);
		SpotliveImageView image = new SpotliveImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		MerchantsImage.showPimgthumb(product.getFirstImg(), image);
		cell.addView(image, layoutParams);
		TextView name = new TextView(context);
		name.setTextSize(textSize);
		name.setTextColor(ThemeColors.textColor);
		name.setText(product.getName());
		cell.addView(name);
		TextView price = new TextView(context);
		price.setTextSize(textSize);
		price.setTextColor(ThemeColors.highlightColor);
		price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()));
		cell.addView(price);
		return cell;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids change whenever the list is reordered.
		return position;
	}

}
