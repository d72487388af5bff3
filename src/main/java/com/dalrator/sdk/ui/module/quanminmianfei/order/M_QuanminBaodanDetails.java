/*
 * Shows the details of one insurance order and lets the user pay for it. The order comes from the
 * inherited orderClass. setAndStart builds the layout, binds the views, then sets the pay button
 * and state visibility from paymentStatus. updateChildUiByHandler fills the fields, most of them
 * from tuningComment split into seven comma-separated fields at the p_ positions, which the list
 * adapter reads as well. The pay button starts Alipay or WeChat payment; an Alipay success marks
 * the order as status 220 locally and flags the list for reload.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.weixin.WXPayTools;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class M_QuanminBaodanDetails extends BaseOrderDetails {
	
	private ScrollView main;
	private TextView baoxian_name;
	private TextView baoxian_gongsi;
	private TextView baodanhao;

	private TextView baodan_state;

	private TextView check;
	private TextView start;
	private TextView end;
	private TextView phone;
	private TextView count;
	private TextView max;
	private TextView total;
	private AyButton pay;

	/**
	 * Fields parsed from tuningComment, split again on every UI update.
	 */
	private String[] baoxianArray;
	/**
	 * Number of fields a well-formed tuningComment holds. With any other count, all parsed fields
	 * are shown blank here, and the list row falls back to the order date.
	 */
	public static final int arrayLength = 7;
	
	/**
	 * Positions within the split array: policy number, company, start, end, maximum, count and
	 * phone, in that order.
	 */
	public static int p_baodanNo = 0;
	public static int p_gongsi = 1;
	public static int p_start = 2;
	public static int p_end = 3;
	public static int p_max = 4;
	public static int p_count = 5;
	public static int p_tel = 6;
	
	/**
	 * Full-width and ASCII comma. The full-width one is replaced before splitting, so either
	 * separator works.
	 */
	public static String douhao_C = "，";
	public static String douhao_E = ",";
	
	
	public M_QuanminBaodanDetails(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		setTitle("保单详情");
		// Must run before initDoneFunction, because findViews assigns the views that
		// initDoneFunction changes; otherwise those fields would still be null.
		initMainLayout();
		sentUpdateMainUiMessage();
		initDoneFunction();
	}

	private void initMainLayout() {
		main = (ScrollView) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.quanmin_baodan_details"), null);
		currentLayout.addView(main, params);
		findViews(main);
	}

	private boolean notPay() { 
		return orderClass.paymentStatus == 200;
	}

	private boolean hasPay() {
		return orderClass.paymentStatus == 220;
	}
	
	/**
	 * Quoting means status 200 with no positive totalDue, so every quoting order also satisfies
	 * notPay.
	 */
	private boolean baojia_ing() {
		int paymentStatus = orderClass.paymentStatus;
		double totalDue = orderClass.totalDue;
		return paymentStatus - 200 == 0 && !(totalDue > 0);
	}

	/**
	 * 控制支付按钮是否显示方法
	 */
	void controlDoneDisplay() {
		// The quoting test comes first because it is a special case of status 200; if it were
		// checked after notPay, a quoting order would show the pay button. Statuses other than 200
		// and 220 leave visibility unchanged.
		if (baojia_ing()) {
			baodan_state.setVisibility(View.VISIBLE);
			baodanhao.setVisibility(View.GONE);
			pay.setVisibility(View.GONE);
		} else if (notPay()) {
			baodan_state.setVisibility(View.VISIBLE);
			baodanhao.setVisibility(View.GONE);
			pay.setVisibility(View.VISIBLE);
		} else if (hasPay()) {
			baodan_state.setVisibility(View.GONE);
			baodanhao.setVisibility(View.VISIBLE);
			pay.setVisibility(View.GONE);
		}
	}

	private void initDoneFunction() {
		controlDoneDisplay();
		// A paid order (220) gets no text here, since its state view is hidden.
		if (baojia_ing() ){
			baodan_state.setText("报价中");
		}else if (notPay()) {
			baodan_state.setText("未付款");
		} 
	}

	@Override
	protected void updateChildUiByHandler() {
		if (null != (orderClass)) {
			List<ResponseProduct> products = orderClass.products;
			if (products!=null && products.size() > 0) {
				ResponseProduct responseProduct = orderClass.products.get(0);
				baoxian_name.setText(responseProduct.product.getName());
			}
			String priceString = "元";
			if (orderClass.traderCode.equals("0")) {
				priceString = "积分";
			}
			total.setText(MousekeTools.getShowDouble(orderClass.totalDue) + priceString);
			baodanhao.setText(orderClass.invoiceNumber);
			
			initBaoxianArray();
			// With any count other than seven, every parsed field is cleared, so a partial comment
			// shows nothing rather than values in the wrong places.
			if (baoxianArray.length == arrayLength){
				baodanhao.setText(baoxianArray[p_baodanNo]);
				baoxian_gongsi.setText(baoxianArray[p_gongsi]);
				start.setText(baoxianArray[p_start]);
				end.setText(baoxianArray[p_end]);
				max.setText(baoxianArray[p_max]);
				count.setText(baoxianArray[p_count]);
				phone.setText(baoxianArray[p_tel]);
			}else {
				baodanhao.setText("");
				baoxian_gongsi.setText("");
				start.setText("");
				end.setText("");
				max.setText("");
				count.setText("");
				phone.setText("");
			}
		}
	}
	
	private void initBaoxianArray(){
		// A null comment becomes empty. Splitting "" yields one empty element, so the length test
		// fails and the fields are cleared.
		String tuningComment = orderClass.tuningComment;
		if (tuningComment == null) {
			tuningComment = "";
		}
		tuningComment = tuningComment.replaceAll(douhao_C, douhao_E);
		baoxianArray = tuningComment.split(douhao_E);
	}

	private void findViews(View v) {
		pay = (AyButton) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_pay"));
		pay.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
		pay.setText("立即支付");
		baoxian_name = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_name"));
		baodanhao = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_num"));
		baodan_state = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_state"));
		baoxian_gongsi = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_gongsi"));
		start = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_start"));
		end = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_end"));
		check = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_check"));
		max = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_max"));
		count = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_count"));
		total = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_paymoney"));
		phone = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.qm_baodan_details_phone"));
		
		// Only the first product's page is opened, and only when its UID is not empty and not the
		// text "null". HtmlDescModule.uid is assigned before that test, so it keeps the new value
		// even when no page opens.
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				List<ResponseProduct> products = orderClass.products;
				if (products!=null && products.size() > 0) {
					ResponseProduct responseProduct = products.get(0);
					HtmlDescModule.uid = responseProduct.product.getHtmlPageUID();
					if (HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("")
							&& !HtmlDescModule.uid.equals("null")) {
						MousekeTools.displayNextUi(10072, context);
					}
				}
			}
		});

		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For Alipay, the description passed to Fiap is every product name followed by a
				// space, e.g. "A B ". The context must be an Activity for the cast to succeed.
				// WeChat pay gets only the serial number, and an order with neither method does
				// nothing.
				if (orderClass.isAliPay()) {
					StringBuffer sb = new StringBuffer();
					for (ResponseProduct product : orderClass.products) {
						sb.append(product.product.getName() + " ");
					}
					Fiap fiap = new Fiap((Activity) context, orderClass.orderSerialNumber,
							sb.toString(), true);
					final double price = orderClass.totalDue;
					fiap.android_pay(price);
					
					fiap.setAlipayListener(new Fiap.AlipayListener() {

						@Override
						public void onSuccess() {
							// Success updates the local status and has the policy list load again.
							// Re-running initDoneFunction hides the pay button and shows the policy
							// number. Failure and cancel leave the screen as it is.
							orderClass.paymentStatus = 220;
							QuanminOrderListFragment.baodan_change = true;
							initDoneFunction();
						}
						@Override
						public void onFailed() {
						
						}
						@Override
						public void onCancel() {

						}
					});
				} else if (orderClass.isWeixinPay()) {
					WXPayTools.payByWeiXin(context, orderClass.orderSerialNumber, null);
				}
			}
		});
	}
}
