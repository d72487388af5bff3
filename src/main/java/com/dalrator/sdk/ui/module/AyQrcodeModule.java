/*
 * Two buttons start one of two activities for a result: the camera scanner or the system picture
 * picker. The readingImage flag records which was started, and sendInitImageMessage uses it to
 * treat the returned message either as scanned text or as the path of a picture to decode. The
 * text found, or a not-found message, is shown in a selectable text view below the buttons.
 */
package com.dalrator.sdk.ui.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The QR-code screen: scans a code with the camera or reads it from a picture, and shows its
 * text.
 */
public class AyQrcodeModule extends SpotliveModule {

	private TextView resultText;
	/** The result that comes back next is a picture to read (else the scanned text). */
	private boolean readingImage;

	public AyQrcodeModule(Context context) {
		super(context);
	}

	/**
	 * The text of the QR code in the picture; null when there is none (or no picture).
	 */
	public static String readQRImage(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, with a row stride of width; a 400 x 300 picture needs 120000
		// ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// A new reader each call keeps this static method free of shared state.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			// No code found, or one that fails its checks, gives null, which the caller shows as
			// the not-found message.
			return null;
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// The scan title is set only when no item came with the transaction.
		if (item == null)
			setTitle("扫描二维码");
		AyButton scan = new AyButton(context);
		scan.setText("扫描二维码");
		AyButton picture = new AyButton(context);
		picture.setText("从相册选择");
		// Both buttons get the same theme colours and are added in order, scan first, then
		// picture.
		for (AyButton button : new AyButton[] { scan, picture }) {
			button.setSpecialBtn(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
					ThemeColors.buttonTextColor);
			currentLayout.addView(button, params);
		}
		resultText = new TextView(context);
		resultText.setTextColor(ThemeColors.textColor);
		// Selectable so the decoded text can be copied.
		resultText.setTextIsSelectable(true);
		currentLayout.addView(resultText, params);
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before starting the activity, so the result that comes back is
				// read as scanned text.
				readingImage = false;
				((Activity) context).startActivityForResult(new Intent(context, QrCodeScannerActivity.class),
						DazibaoModule.RESULT_YX_CODE_tuijian);
			}
		});
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag marks the next result as a picture path to decode.
				readingImage = true;
				((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
			}
		});
	}

	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// An unreadable picture makes decodeFile return null, and readQRImage then returns null,
		// so it ends in the not-found message too.
		String text = readingImage ? readQRImage(BitmapFactory.decodeFile(message)) : message;
		resultText.setText(text == null ? "未发现二维码" : text);
	}
}
