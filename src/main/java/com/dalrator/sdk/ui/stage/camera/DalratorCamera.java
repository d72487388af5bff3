package com.dalrator.sdk.ui.stage.camera;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes one photo with the device's camera app and returns the path of a JPEG copy in the cache
 * directory with RESULT_OK under camera_image_path. The camera app writes the full photo into a
 * media-store entry when one can be made, otherwise it hands back its small "data" picture.
 */
public class DalratorCamera extends DalratorActivity {

	public static final String camera_image_path = "camera_image_path";
	private static final int request_capture = 1;
	private Uri outputUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			outputUri = savedInstanceState.getParcelable("outputUri");
			return;
		}
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		if (outputUri != null) {
			capture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		}
		try {
			startActivityForResult(capture, request_capture);
		} catch (ActivityNotFoundException e) {
			if (outputUri != null) {
				getContentResolver().delete(outputUri, null, null);
			}
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputUri", outputUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == request_capture && resultCode == RESULT_OK) {
			String path = savePhoto(data);
			if (path != null) {
				mIntent.putExtra(camera_image_path, path);
				setResult(RESULT_OK, mIntent);
			}
		} else if (requestCode == request_capture && outputUri != null) {
			getContentResolver().delete(outputUri, null, null);
		}
		finish();
	}

	/**
	 * Copies the photo into the cache directory: the media-store entry if the camera app wrote it,
	 * else the "data" bitmap it returned. Returns null when neither can be read.
	 */
	private String savePhoto(Intent data) {
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		Bitmap thumbnail = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
		OutputStream out = null;
		InputStream in = null;
		try {
			out = new FileOutputStream(file);
			long total = 0;
			try {
				if (outputUri != null && (in = getContentResolver().openInputStream(outputUri)) != null) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						total += n;
					}
				}
			} catch (Exception e) {
				// The entry cannot be read (none written, or the provider refuses): start the file
				// again and fall back to the "data" bitmap.
				total = 0;
				out.close();
				out = new FileOutputStream(file);
			}
			if (total > 0) {
				// full photo copied from the media-store entry
			} else if (thumbnail != null) {
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
