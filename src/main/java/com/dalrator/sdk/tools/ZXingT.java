/*
 * Encodes a string as a QR code and renders it as a black-and-white Bitmap, at the given size or
 * at 500 by 500 in the one-argument form. A WriterException is printed and null is returned.
 */
package com.dalrator.sdk.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ZXingT {

	public static Bitmap generateQRCode(String content, int widthPix, int heightPix) {

		Bitmap result = null;
		QRCodeWriter writer = new QRCodeWriter();
		try {
			BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix);
			result = bitMatrix2Bitmap(bitMatrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		return result;
		 
	}

	public static Bitmap generateQRCode(String content) {

		Bitmap result = null;
		QRCodeWriter writer = new QRCodeWriter();
		try {
			BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500);
			result = bitMatrix2Bitmap(bitMatrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Fills the pixel array row by row, so column i of row j goes to index i + j * w; with w =
	 * 500, the cell at column 3, row 2 goes to index 1003. RGB_565 stores no alpha, which is
	 * enough for two opaque colours.
	 */
	private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j))
					color = Color.BLACK;
				rawData[i + (j * w)] = color;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

}
