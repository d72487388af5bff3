/*
 * Binds rows of posts that carry an edit strip, switching each row on the base class's
 * showEditView flag. In edit mode the strip shows, the date hides and a tap on the row does
 * nothing; otherwise the date shows and a tap opens the details. "编辑" puts the product in the
 * static JXBaseReleaseModule.editProduct and opens the form named by editSpotLayout, and "删除"
 * hands the product to deleteProductListener. Subclasses set layoutName and editSpotLayout in
 * their constructors after super(data). That order works because getView reads both fields only
 * when it inflates or clicks.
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
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

/**
 * Rows of the 求租 posts (the rent row layout) with the edit strip; "编辑" opens the 求租 form
 * (spotLayout 169) on the product. JXQiushouAdapter and JXQiuzhiAdapter differ only in the row
 * layout and the form they open.
 */
public class JXQiuzuAdapter extends JXBaseProductAdapter {

  /** Name of the row layout; its views are named after it (name + "_img", ...). */
  protected String layoutName = "jx_chuzu_item";
  /** spotLayout of the form that edits these posts. */
  protected int editSpotLayout = 169;

  public JXQiuzuAdapter(final List<MerchantsProduct> data) {
    super(data);
  }

  @Override
  public void notifyDatas(View view) {
    // The view argument is ignored. Rebinding every row makes each row re-read showEditView and
    // switch its strip.
    notifyDataSetChanged();
  }

  @Override
  public boolean isEnabled(int position) {
    // False for every position, so the list does not treat rows as selectable items. Taps still
    // reach the OnClickListener each row gets in getView.
    return false;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = View.inflate(parent.getContext(),
          ResourceIndexer.getResourceId("R.layout." + layoutName), null);
      holder.img = (SpotliveImageView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id." + layoutName + "_img"));
      holder.name = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id." + layoutName + "_name"));
      holder.address = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id." + layoutName + "_address"));
      holder.price = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id." + layoutName + "_price"));
      holder.time = (TextView) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id." + layoutName + "_time"));
      holder.editMain = (LinearLayout) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_edit_child_main"));
      holder.modify = (AyButton) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_edit_child_modify"));
      holder.delete = (AyButton) convertView
          .findViewById(ResourceIndexer.getResourceId("R.id.jx_edit_child_delete"));

      // Both buttons are styled once, at inflation; a recycled row keeps its styling and only its
      // listeners are reset. The horizontal padding is three times aybtnPad, so an aybtnPad of 4
      // gives 12 on the left and right and 4 on the top and bottom.
      holder.modify.setSpecialBtn(parent.getContext(), Color.BLACK, ThemeColors.specialBtnTextColor,
          ThemeColors.specialBtnBorderColor);
      holder.modify.setText("编辑");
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
    final MerchantsProduct product = data.get(position);
    holder.name.setText(product.getName());
    holder.price.setText(product.getValueOtherAttr("P_JIA_GE"));
    holder.address.setText("所在地\t:\t" + product.getValueOtherAttr("P_REGION"));
    holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));
    MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);
    convertView.setOnClickListener(new OnClickListener() {

      public void onClick(final View v) {
        // In edit mode a tap does nothing.
        if (!showEditView) {
          product.showProductDetailsBySpotlayout(parent.getContext());
        }
      }
    });

    // Both branches set both views, because a recycled row may still carry the other mode's
    // visibility.
    if (showEditView) {
      holder.editMain.setVisibility(View.VISIBLE);
      holder.time.setVisibility(View.GONE);
    } else {
      holder.editMain.setVisibility(View.GONE);
      holder.time.setVisibility(View.VISIBLE);
    }
    holder.modify.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        // The form reads this static field while it builds its layout, so it must be set before
        // displayNextModule opens the form.
        JXBaseReleaseModule.editProduct = product;
        Item item = new Item();
        // The edit ids tell the form to keep editProduct.
        item.setItemId(AppConfig.editProductTransactionId);
        item.setParentId(AppConfig.editProductTransactionId);
        item.setType(String.valueOf(1));
        // The spotLayout names the form's kind, for example 171 for JXQiushouAdapter.
        // JXReleaseModule.getCateName uses it only when the edited product has no stored
        // P_LEI_BIE.
        item.setOption1(String.valueOf(editSpotLayout));
        item.setSpotLayout((long) editSpotLayout);
        item.displayNextModule(parent.getContext());
      }
    });

    holder.delete.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        // With no listener set, a tap on "删除" does nothing.
        if (deleteProductListener != null) deleteProductListener.delete(product);
      }
    });
    return convertView;
  }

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
