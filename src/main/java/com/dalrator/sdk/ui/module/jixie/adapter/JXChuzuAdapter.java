/*
 * Fills list rows from products with a thumbnail, name, price, region and date; in edit mode the
 * date is hidden and edit and delete buttons appear. Rows are inflated and styled only once, with
 * their child views cached in a ViewHolder kept as the view's tag, and each bind refills them from
 * data at the position. Outside edit mode a row tap stores the product in
 * BaseProductDetailsModule.currentProduct and opens a detail screen picked by its layout. The edit
 * button stores it in JXBaseReleaseModule.editProduct and opens the edit module, and the delete
 * button hands it to the delete listener.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class JXChuzuAdapter extends JXBaseProductAdapter {

  public JXChuzuAdapter(final List<MerchantsProduct> data) {
    super(data);
  }

  /**
   * Null data returns early without refreshing, so rows already shown stay on screen. The
   * view is hidden during the refresh and always ends up visible, even if it was hidden before.
   */
  public void notifyDatas(View view) {
    if (data == null) {
      return;
    }
    if (view != null) view.setVisibility(View.GONE);
    notifyDataSetChanged();
    if (view != null) view.setVisibility(View.VISIBLE);
  }

  /**
   * False for every position disables the list's built-in item selection, so only the per-row
   * click listeners react to taps.
   */
  @Override
  public boolean isEnabled(int position) {
    return false;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    final ViewHolder holder;
    // Inflation and button styling happen only here. Recycled rows take the cached holder, so
    // every binding below has to be redone for each position.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = View.inflate(parent.getContext(),
          ResourceIndexer.getResourceId("R.layout.jx_chuzu_item"), null);
      holder.img = (SpotliveImageView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_chuzu_item_img"));
      holder.name = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_chuzu_item_name"));
      holder.address = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_chuzu_item_address"));
      holder.price = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_chuzu_item_price"));
      holder.time = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_chuzu_item_time"));

      holder.editMain = (LinearLayout) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_edit_child_main"));
      holder.modify = (AyButton) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_edit_child_modify"));
      holder.delete = (AyButton) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_edit_child_delete"));

      holder.modify.setSpecialBtn(parent.getContext(), Color.BLACK, ThemeColors.specialBtnTextColor,
          ThemeColors.specialBtnBorderColor);
      holder.modify.setText("编辑");
      // With aybtnPad at 10, the button gets 30 of padding on each side and 10 on top and bottom.
      holder.modify.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
      holder.modify.setTextSize(13);

      holder.delete.setSpecialBtn(parent.getContext(), ThemeColors.deleteBtnColor,
          ThemeColors.specialBtnTextColor, ThemeColors.specialBtnBorderColor);
      holder.delete.setText("删除");
      holder.delete.setAyPadding(aybtnPad * 3, aybtnPad, aybtnPad * 3, aybtnPad);
      holder.delete.setTextSize(13);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // The bindings from here on run every time and replace what a recycled row last displayed.
    final MerchantsProduct product = data.get(position);
    holder.name.setText(product.getName());

    holder.price.setText(product.getValueOtherAttr("P_JIA_GE"));

    // The region value comes after a fixed label and a tab-colon-tab separator.
    String fuwuqu = "所在地\t:\t" + product.getValueOtherAttr("P_REGION");
    holder.address.setText(fuwuqu);
    holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));

    MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);
    // The listener is replaced on every bind, so a recycled row opens its current product rather
    // than an earlier one.
    convertView.setOnClickListener(new OnClickListener() {

      public void onClick(final View v) {
        // The edit-mode flag is checked at tap time, so toggling it applies before the row is
        // rebound.
        if (!showEditView) {
          // The detail screen picks the product up from this static field. For layouts other than
          // 177 and 178 the field is set but no screen opens.
          BaseProductDetailsModule.currentProduct = product;
          // Open the detail screen that matches the product's layout
          switch (product.getSpotLayout()) {
            case 177:
              MousekeTools.displayNextUi(10146, parent.getContext());
              break;
            case 178:
              MousekeTools.displayNextUi(10148, parent.getContext());
              break;
          }
        }
      }
    });
    // Both views are set in each branch, since a recycled row may keep the visibility from the
    // other mode.
    if (showEditView) {
      holder.editMain.setVisibility(View.VISIBLE);
      holder.time.setVisibility(View.GONE);
    } else {
      holder.editMain.setVisibility(View.GONE);
      holder.time.setVisibility(View.VISIBLE);
    }
    holder.modify.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        // The edit module reads the product from this static field. The Item names the navigation
        // target, with 170 used as both option1 and spotLayout.
        JXBaseReleaseModule.editProduct = product;
        Item item = new Item();
        item.setItemId(AppConfig.editProductTransactionId);
        item.setParentId(AppConfig.editProductTransactionId);
        item.setType(String.valueOf(1));
        item.setOption1(String.valueOf(170));
        item.setSpotLayout(Long.parseLong(String.valueOf(170)));
        item.displayNextModule(parent.getContext());
      }
    });

    holder.delete.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        // With no listener set, the delete tap is ignored.
        if (deleteProductListener != null) deleteProductListener.delete(product);
      }
    });
    return convertView;
  }

  /**
   * Caches the row's child views so the lookups and button styling run only once per inflated row.
   */
  class ViewHolder {
    AyButton modify, delete;
    LinearLayout editMain;
    SpotliveImageView img;
    TextView name;
    TextView address;
    TextView price;
    TextView time;
  }

}
