/*
 * The camera opens when the preview surface exists, from surfaceCreated or from onResume if the
 * surface outlived a pause, and is released on pause or when the surface goes away. Each preview
 * frame is passed to a single QRCodeReader. The first frame that decodes releases the camera
 * before the activity finishes, so no later frame is handled.
 */
package com.dalrator.sdk.tools.qrcode.Zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and reads QR codes from its frames with zxing. The first code read is
 * returned as text with RESULT_OK under qrcode_result, on the launching intent (so its
 * qrcode_action_key goes back too).
 */
public class QrCodeScannerActivity extends DalratorActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String qrcode_action_key = "qrcode_action_key";
	public static final String qrcode_result = "qrcode_result";
	/**
	 * Null whenever the camera is not open; onResume and onPreviewFrame use this to decide whether
	 * to act.
	 */
	private Camera camera;
	/**
	 * Reused for every frame and reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_qrcode_scanner"));
		SurfaceView preview = (SurfaceView) findViewById(ResourceIndexer.getResourceId("R.id.pick_qrcode_preview"));
		preview.getHolder().addCallback(this);
		findViewById(ResourceIndexer.getResourceId("R.id.pick_qrcode_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview for portrait use; the frame bytes still arrive in
			// the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// If the camera cannot be opened or set up, the user is told and the screen closes
			// instead of showing a blank preview.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing on pause frees the camera for other apps; onResume opens it again.
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(ResourceIndexer.getResourceId("R.id.pick_qrcode_preview"))).getHolder();
		// surfaceCreated is not called again when the surface survived the pause, so the camera is
		// reopened here; the null check stops a second open.
		if (camera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Preview frames are NV21: their first width x height bytes are the luminance zxing reads.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames that arrive after the camera was released are ignored.
		if (data == null || camera == null) {
			return;
		}
		// The luminance source covers the whole frame from the top-left corner, without mirroring.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Released before finishing so that no further frame is decoded and no second result
			// is set.
			releaseCamera();
			mIntent.putExtra(qrcode_result, result.getText());
			setResult(RESULT_OK, mIntent);
			finish();
		} catch (ReaderException e) {
			// No code in this frame; the next frame is tried.
		} finally {
			// Clears any state the reader keeps, whether or not this frame decoded.
			reader.reset();
		}
	}
}
