/*
 * Uploads saved crash logs and writes new ones to external storage. sendErrTask reads the first
 * file listed in the crash directory and posts its text to the configured error-log URL on the
 * thread engine. It deletes that file only when the request succeeds, so each call sends at most
 * one file and a failed upload leaves it for a later call. saveString2File writes key=value lines
 * into a new timestamped file in the same directory, which is where getPathFromSD later finds it.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_ErrLog;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class PostErrLog {

	static String imagePath = Environment.getExternalStorageDirectory()
	.getAbsolutePath() + File.separator + "/appvendor/appvendorCrash";

	/**
	 * Nothing is read or sent when the directory is missing or empty.
	 */
	public static void sendErrTask(Context context) {

		List<String> errDirFiles = getPathFromSD();
		String errFilePath = null;
		if (errDirFiles != null && errDirFiles.size() > 0) {
			errFilePath = errDirFiles.get(0);
		}

		if (errFilePath != null) {

			String content =
					FileTools.readFromFile(context, errFilePath);

			HttpPost postdata = new HttpPost(AppConfig.errLogUrl);

			Req_ErrLog logLoad = new Req_ErrLog(content);
			logLoad.processHttpParams(postdata, null);
			AyRunnable task = new AyRunnable(context, postdata);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String content) {

					// Reads the path from the list captured before the request, so the deleted
					// file is the one whose content was posted.
					MousekeTools.deleteFile(new File(errDirFiles.get(0)));
				}

				@Override
				public void onFailed(String content) {

				}
			});
			ThreadEngine.getTe().postRunnable(task);

		}

	}

	/**
	 * Returns null, not an empty list, when listFiles fails (directory absent or unreadable), and
	 * an empty list when the directory exists but is empty, so callers must check both cases.
	 */
	private static List<String> getPathFromSD() {
		List<String> filePaths = new ArrayList<String>();

		File crashFile = new File(imagePath);
		File[] files = crashFile.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				filePaths.add(files[i].getPath());
			}
		} else {
			filePaths = null;
		}

		return filePaths;
	}

	/**
	 * Example: a map holding a=1 writes the text "a=1\r\n". Returns the full path of the written
	 * file, or null when external storage is not mounted or the write throws.
	 */
	public static String saveString2File(Map<String, String> infos) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}
		// 时间戳
		long timestamp = System.currentTimeMillis();
		String saveFileName = "crash-支付异常-" + timestamp + ".log";
		// 判断sd卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {

				File dir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "/appvendor/appvendorCrash");
				Log.i("CrashHandler", dir.toString());
				if (!dir.exists()) {
					// 创建目录
					dir.mkdirs();
				}

				FileOutputStream fos = new FileOutputStream(new File(dir,
						saveFileName));
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
				return dir.toString() + File.separator + saveFileName;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;

	}

}
