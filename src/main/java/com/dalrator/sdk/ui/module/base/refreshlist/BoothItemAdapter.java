/*
 * Turns Merchants items into list rows inflated from a layout, using a view holder stored as each
 * row's tag. The three-argument constructor sizes the icon, the right icon and the row padding,
 * and getView applies them. Styling happens only when a row is first inflated. Image, name, label
 * and address are rebound on every call. The hide flags are plain fields read inside getView, so
 * they should be set before rows are drawn.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class BoothItemAdapter extends ListAdapter<Merchants> {

 int iconWidth;
 int layoutPad;

 public BoothItemAdapter(List<Merchants> list) {
  super(list);
 }

 private boolean hideAddress = false;

 public BoothItemAdapter(List<Merchants> list, int iconWidth, int layoutPad) {
  super(list);
  // The icon keeps a 5:4 aspect ratio: with iconWidth 270 (a quarter of a 1080px screen), the
  // height is 216.
  minHeight = iconWidth * 4 / 5;
  minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
  minIconP.gravity = Gravity.CENTER;
  // The right icon is square, with a side of about a twentieth of the screen width (54 on a 1080px
  // screen), passed through getRightSize.
  int miniStars = (int) MousekeTools.getRightSize(
    SpotliveTabBarRootActivity.getScreenWidth() / 20, 0, 0);
  rightIconP = new LinearLayout.LayoutParams(miniStars, miniStars);
  rightIconP.gravity = Gravity.CENTER;
  this.iconWidth = iconWidth;
  this.layoutPad = layoutPad;
  if ("74a8e7f8a24c8ad0f554019630ed3bff".equals("")) {
   hideAddress = true;
  } else {
   hideAddress = false;
  }
 }

 public void hideAddress(boolean hideAddress) {
  this.hideAddress = hideAddress;
  if ("74a8e7f8a24c8ad0f554019630ed3bff".equals("")) {
   this.hideAddress = true;
  } else {
   this.hideAddress = false;
  }
 }

 private boolean hideLable = false;

 public void hideLable(boolean hideLable) {
  this.hideLable = hideLable;
 }

 private boolean hideRightIcon = false;

 public void hideRightIcon(boolean hideRightIcon) {
  this.hideRightIcon = hideRightIcon;
 }

 int minHeight;
 LinearLayout.LayoutParams minIconP;
 LinearLayout.LayoutParams rightIconP;

 @Override
 public View getView(final int position, View v, final ViewGroup parent) {
  MyViewHolder myViewHolder;
  // Everything in this branch runs only for a freshly inflated row; recycled rows reuse the holder
  // from the tag. The right-icon visibility and the scale type are therefore fixed when the row is
  // created, so changing hideRightIcon later affects only new rows.
  if (v == null) {
   myViewHolder = new MyViewHolder();
   v = View.inflate(parent.getContext(),
     ResourceIndexer.getResourceId("R.layout.mm_merchant_item"),
     null);
   v.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
   myViewHolder.siv = (SpotliveImageView) v.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchant_item_icon"));
   myViewHolder.name = (TextView) v.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchant_item_name"));
   myViewHolder.lable = (TextView) v.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchant_item_lable"));
   myViewHolder.address = (TextView) v.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchant_item_address"));
   myViewHolder.rightIcon = (ImageView) v.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchant_item_right"));
   myViewHolder.rightIcon.setLayoutParams(rightIconP);
   if (hideRightIcon) {
    myViewHolder.rightIcon.setVisibility(View.GONE);
   } else {
    myViewHolder.rightIcon.setVisibility(View.VISIBLE);
   }
   myViewHolder.distance = (TextView) v.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchant_item_dis"));
   // Two app checks select center-inside, which shows the whole image inside the icon box; every
   // other app crops the image to fill the box.
   if (CurrentApp.currentAppIsSAPE()
     || CurrentApp.currentAppIsSAPE_booth()) {
    myViewHolder.siv
      .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
   } else {
    myViewHolder.siv.setScaleType(ImageView.ScaleType.CENTER_CROP);
   }
   myViewHolder.siv.setLayoutParams(minIconP);
   myViewHolder.name.setLines(1);
   myViewHolder.name.setEllipsize(TextUtils.TruncateAt.END);
   myViewHolder.lable.setLines(1);
   myViewHolder.lable.setEllipsize(TextUtils.TruncateAt.END);
   myViewHolder.lable.setGravity(Gravity.CENTER_VERTICAL);

   myViewHolder.name.setTextColor(ThemeColors.textColor);
   myViewHolder.lable.setTextColor(ThemeColors.secondaryTextColor);
   myViewHolder.address.setTextColor(ThemeColors.secondaryTextColor);
   int disC = ThemeColors.highlightColor;
   myViewHolder.distance.setTextColor(disC);
   v.setTag(myViewHolder);
  } else {
   myViewHolder = (MyViewHolder) v.getTag();
  }
  // Casts the item to Merchants and shows the thumbnail of its first image in the icon view.
  Merchants bo = (Merchants) getItem(position);
  MerchantsImage.showPimgthumb(bo.getFirstImg(), myViewHolder.siv);
  myViewHolder.name.setText(bo.getName());

  // The text source depends on the app: the merchant's label for one app, its description for the
  // others. The result must not be null, because equals is called on it.
  String desCri = null;
  if (CurrentApp.currentAppIsMiaomu()) {
   desCri = bo.getLable();
  } else {
   desCri = bo.getDescription();
  }
  // Visibility is set on every path, so a recycled row never keeps a label from an earlier item.
  // An empty value or the literal text "null" hides the label, as does hideLable.
  if (desCri.equals("") || "null".equals(desCri)) {
   myViewHolder.lable.setVisibility(View.GONE);
  } else {
   if (hideLable) {
    myViewHolder.lable.setVisibility(View.GONE);
   } else {
    myViewHolder.lable.setVisibility(View.VISIBLE);
    myViewHolder.lable.setText(desCri);
   }
  }
  // Only the first address is shown, as the province followed directly by the city with no
  // separator, next to its distance. The whole address block is hidden when there is no address or
  // hideAddress is set.
  if (!hideAddress) {
   List<MerchantsAddress> addresses = bo.getAddressesList();
   if (addresses != null && addresses.size() > 0) {
    MerchantsAddress address = addresses.get(0);
    String add = address.province + address.city;
    myViewHolder.address.setText(add);
    myViewHolder.distance
      .setText(MerchantsTool.getDistanceToSaleAddress(address));
    v.findViewById(
      ResourceIndexer
        .getResourceId("R.id.mm_merchant_item_address_layout"))
      .setVisibility(View.VISIBLE);
   } else {
    v.findViewById(
      ResourceIndexer
        .getResourceId("R.id.mm_merchant_item_address_layout"))
      .setVisibility(View.GONE);
   }
  } else {
   v.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchant_item_address_layout")).setVisibility(View.GONE);
  }
  return v;
 }

 /**
  * Caches the row's child views so getView does not look them up again for recycled rows.
  */
 class MyViewHolder {
  SpotliveImageView siv;
  TextView name;
  TextView lable;
  TextView address;
  TextView distance;
  ImageView rightIcon;
 }
}
