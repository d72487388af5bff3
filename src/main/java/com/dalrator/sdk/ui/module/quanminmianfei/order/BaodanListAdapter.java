/*
 * Renders each order of the insurance policy list as one row and sends row taps to the order
 * detail screen. getView reuses a ViewHolder kept in the row's tag. It fills the image and name
 * from the first product, the date range from the comma-separated tuningComment (using the field
 * positions and comma constants of M_QuanminBaodanDetails), and the price and state text from
 * paymentStatus. Status 200 means unpaid and 220 means covered. An unpaid order whose totalDue is
 * not above zero is treated as still being quoted, and its row ignores taps.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;

import java.util.List;

public class BaodanListAdapter extends ListAdapter<OrderResponseItem> {

    public BaodanListAdapter(List<OrderResponseItem> data) {
        super(data);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHollder;
        // Views are looked up once per new row and cached in the tag, so recycled rows skip the
        // lookups. This means every field below must be set on every call, or a recycled row would
        // keep values from another position.
        if (convertView==null){
            viewHollder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.qm_baodan_item"), null);
            viewHollder.img = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.qm_baodan_item_img"));
            viewHollder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.qm_baodan_item_name"));
            viewHollder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.qm_baodan_item_price"));
            viewHollder.date = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.qm_baodan_item_date"));
            viewHollder.state = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.qm_baodan_item_state"));
            convertView.setTag(viewHollder);
        }else{
            viewHollder = (ViewHolder) convertView.getTag();
        }

        final OrderResponseItem item = (OrderResponseItem) getItem(position);
        List<ResponseProduct> products = item.products;
        // Only the first product is shown. With a null or empty product list, the image and name
        // are cleared.
        if (products!=null && products.size() > 0) {
            ResponseProduct responseProduct = products.get(0);
            MerchantsImage.showPimgthumb(responseProduct.product.getProductImg(), viewHollder.img);
            viewHollder.name.setText(responseProduct.product.getName());
        } else {
            viewHollder.img.setImageDrawable(null);
            viewHollder.name.setText("");
        }
        String tuningComment = item.tuningComment;
        // Full-width commas are turned into ASCII commas first so that either separator splits.
        // With seven fields, e.g. "N，G，S，E，M，C，T", the date shows "S~E". Any other count,
        // including an empty tail that String.split drops, falls back to the order date.
        if (tuningComment!=null && !"".equals(tuningComment)){
            tuningComment = tuningComment.replaceAll(M_QuanminBaodanDetails.douhao_C, M_QuanminBaodanDetails.douhao_E);
            String[] split = tuningComment.split(M_QuanminBaodanDetails.douhao_E);
            if (split.length==M_QuanminBaodanDetails.arrayLength){
                String start = split[M_QuanminBaodanDetails.p_start];
                String end = split[M_QuanminBaodanDetails.p_end];
                viewHollder.date.setText(start + "~" + end);
            } else {
                viewHollder.date.setText(MousekeTools.getDateFromTime(item.orderDate));
            }
        }else {
            viewHollder.date.setText(MousekeTools.getDateFromTime(item.orderDate));
        }
        viewHollder.price.setText(getPriceShowStr(item));
        viewHollder.state.setText(getStateName(item));

        // A new listener is attached on each bind so that it captures the item of the current
        // position, not the item the recycled row showed last.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Orders still being quoted have no price yet, so the tap does nothing. Otherwise
				// the item is handed over through the static orderClass field of BaseOrderDetails
				// before the next screen opens, so the assignment must come first.
				boolean baojia_ing = baojia_ing(item);
				if (baojia_ing)return;
				BaseOrderDetails.orderClass = item;
				MousekeTools.displayNextUi(10157, parent.getContext());
			}
		});

        return convertView;
    }

    /**
     * True only for status 200 with a totalDue that is zero, negative or NaN, since !(x > 0) holds
     * for all three.
     */
    private boolean baojia_ing(OrderResponseItem orderClass) {
        int paymentStatus = orderClass.paymentStatus;
        double totalDue = orderClass.totalDue;
        return paymentStatus - 200 == 0 && !(totalDue > 0);
    }
    
    /**
     * The unit is points when traderCode is "0" and yuan otherwise. Status 200 shows the amount,
     * or "报价中" while quoting. Status 220 shows the amount. Any other status gives an empty string;
     * e.g. status 220 with totalDue 15 shows getShowDouble's text followed by 元.
     */
    private String getPriceShowStr(OrderResponseItem orderClass) {
        String priceString = "元";
        if (orderClass.traderCode.equals("0")) {
            priceString = "积分";
        }
        String retStr = "";
        int paymentStatus = orderClass.paymentStatus;
        double totalDue = orderClass.totalDue;
        if (paymentStatus - 200 == 0){
            retStr =  totalDue > 0 ? MousekeTools.getShowDouble(orderClass.totalDue) + priceString : "报价中";
        }else if (paymentStatus - 220 == 0) {
            retStr = MousekeTools.getShowDouble(orderClass.totalDue) + priceString;
        }
        return retStr;
    }

    /**
     * Only statuses 200 and 220 have a label; any other status leaves the state text empty.
     */
    private String getStateName(OrderResponseItem orderClass) {
    	String retString = "";
        int paymentStatus = orderClass.paymentStatus;
        if (paymentStatus - 200 == 0) {
            retString = "未付款";
        } else if (paymentStatus - 220 == 0) {
            retString = "保障中";
        }
        return retString;
    }

    /**
     * Holds the five child views of one row so that recycled rows need no findViewById.
     */
    class  ViewHolder{
        SpotliveImageView img;
        TextView name;
        TextView price;
        TextView date;
        TextView state;
    }
}
