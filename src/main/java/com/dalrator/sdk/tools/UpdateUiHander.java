package com.dalrator.sdk.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the listener on the main thread, for results that arrive on a worker thread.
 */
public class UpdateUiHander extends Handler {

	public interface UpdateUiListener {
		void onUpdateUi();
	}

	private static final int MSG_UPDATE_UI = 1;

	private UpdateUiListener listener;

	public UpdateUiHander(UpdateUiListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	public void sendUpdateUiMsg() {
		sendEmptyMessage(MSG_UPDATE_UI);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_UPDATE_UI && listener != null) {
			listener.onUpdateUi();
		}
	}

	/** Drops waiting updates and the listener, when the screen goes. */
	public void recycle() {
		removeMessages(MSG_UPDATE_UI);
		listener = null;
	}
}
