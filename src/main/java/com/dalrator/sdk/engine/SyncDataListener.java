package com.dalrator.sdk.engine;

/**
 * Told on the main looper when a level sync has ended (saved, empty or failed).
 */
public interface SyncDataListener {

	public void syncComplete();

}
