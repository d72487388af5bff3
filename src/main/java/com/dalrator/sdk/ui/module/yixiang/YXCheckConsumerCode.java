/*
 * Shows a consumer code screen with the name and date of the product in the static
 * responseProduct, a freshly generated 12-digit code as text, and the same digits as a QR image.
 * The caller must assign responseProduct before this screen starts, as YXConsumptionModule does on
 * a row tap. When it is null, the name and date keep their layout defaults but a code is still
 * shown. A new code is made every time the views are set up, and this class does not store it.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.ZXingT;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;

import java.security.SecureRandom;
import java.util.Random;

public class YXCheckConsumerCode extends SpotliveModule {
    public static ResponseProduct responseProduct;

    public YXCheckConsumerCode(Context c) {
        super(c);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        syncDate(false);
        super.setAndStart(t);

        setTitle("");
        initMain();
    }

    private void initMain() {
        LinearLayout layout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.consumer_code"), null);
        currentLayout.addView(layout, params);
        initViews(layout);
    }

    private void initViews(View layout) {
        TextView v_name = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.consumer_code_name"));
        TextView v_date = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.consumer_code_date"));
        TextView v_code = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.consumer_code"));
        ImageView qrCode = (ImageView) layout.findViewById(ResourceIndexer.getResourceId("R.id.consumer_code_qrcode"));
        if (responseProduct != null) {
            MerchantsProduct product = responseProduct.product;
            v_name.setText(product.getName());
            // Without toTime the date view keeps its layout text.
            if (product.toTime != null)
                v_date.setText(MousekeTools.getDateFromTime(product.toTime));
        }

        String number12 = getRandom12Str();
        v_code.setText(number12);
        // The QR content drops the tabs, so the text 1234, tab, 5678, tab, 9012 encodes as
        // 123456789012.
        qrCode.setImageBitmap(ZXingT.generateQRCode(number12.replace("\t", "")));
    }

    // 12 random digits, grouped in blocks of four separated by tabs
    private String getRandom12Str() {
        StringBuilder sb = new StringBuilder();
        // SecureRandom supplies each digit from nextInt(10), so every position is 0 to 9 and
        // leading zeros are kept, giving 14 characters with the two tabs.
        Random r = new SecureRandom();
        for (int i = 0; i < 12; i++) {
            sb.append(String.valueOf(r.nextInt(10)));
            if (i == 3 || i == 7) {
                sb.append("\t");
            }
        }
        return sb.toString();
    }

}
