package com.dalrator.sdk.engine.broker.items;

/**
 * State of the item sync with the server.
 */
public class ServerDataSynchroHandler {

	public static boolean isRequesting = false;

}
