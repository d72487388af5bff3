/*
 * Keeps one shared list of listeners and hands each message from sendBroadCast to every listener
 * registered at that moment, always on the main thread; the list is guarded by the instance lock.
 */
package com.dalrator.sdk.broadcast;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide broadcast: sendBroadCast hands the message to every registered listener (the modules'
 * getBroadCastMessage) on the main thread.
 */
public class ListenerManager {

	public interface BroadCastListener {
		public void getBroadCastMessage(Object message);
	}

	private static ListenerManager instance;

	private final List<BroadCastListener> listeners = new ArrayList<BroadCastListener>();

	public static synchronized ListenerManager getInstance() {
		if (instance == null)
			instance = new ListenerManager();
		return instance;
	}

	public synchronized void registerListener(BroadCastListener listener) {
		// A listener added twice is kept once, so it gets one call per message.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void unRegisterListener(BroadCastListener listener) {
		listeners.remove(listener);
	}

	public void sendBroadCast(final Object message) {
		// Off the main thread, the call reposts itself and returns at once, so delivery happens
		// later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					sendBroadCast(message);
				}
			});
			return;
		}
		// Listeners may register or unregister during delivery without breaking the loop, since it
		// runs over a copy taken under the lock.
		List<BroadCastListener> copy;
		synchronized (this) {
			copy = new ArrayList<BroadCastListener>(listeners);
		}
		for (BroadCastListener listener : copy)
			listener.getBroadCastMessage(message);
	}

}
