package com.dalrator.myapp.system.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives local broadcasts whose "event_serliazation" extra holds an EventMessage as JSON, and
 * hands the parsed message to processEvent.
 */
public abstract class DalratorEventListener extends BroadcastReceiver{

	public static final String _EVENT_BACKGROUND_IMAGE_ = "img_update_event";
	public static final String _EVENT_NEW_DATA_RECEIVED_ = "data_save_to_db_over";
	public static final String _EVENT_NEXT_REQUEST_ = "next_request_event";
	public static final String _EVENT_START_DOWNLOAD_BACKGROUND_ = "start_download_background";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String eventSerliazation = intent.getStringExtra("event_serliazation");
		// fromJson returns null for a payload it cannot parse, so processEvent may receive null.
		EventMessage message = EventMessage.fromJson(eventSerliazation);
		processEvent(message);
	}
	
	public abstract void processEvent(EventMessage message);

	public void setupListener(Context context) {
		setupListener(context, null);
	}
	
	/**
	 * Static, so unsetAllListener can unregister receivers added through setupListener on any
	 * instance.
	 */
	private static List<ListenerEntry> listenerClassContainer = new ArrayList<DalratorEventListener.ListenerEntry>();
	public void setupListener(Context context, String intentFilterName) {
		if (null == intentFilterName) 
			intentFilterName = _EVENT_BACKGROUND_IMAGE_;
		
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(intentFilterName));
		ListenerEntry listenerEntry = new ListenerEntry(context, intentFilterName, this);
		listenerClassContainer.add(listenerEntry);
	}
	
	public void unSetupListener(Context context){
		// LocalBroadcastManager drops this receiver for every filter it was registered with.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		Iterator<ListenerEntry> it = listenerClassContainer.iterator();
		while (it.hasNext()) {
			if (it.next().receiver == this)
				it.remove();
		}
	}
	
	public static void unsetAllListener() {
		for (ListenerEntry entry : listenerClassContainer) {
			LocalBroadcastManager.getInstance(entry.context).unregisterReceiver(entry.receiver);
		}
		
		// Cleared only after every entry has been unregistered.
		listenerClassContainer.clear();
	}
	
	class ListenerEntry {
		Context context;
		String eventName;
		BroadcastReceiver receiver;
		
		public ListenerEntry(Context context, String eventName, BroadcastReceiver receiver){
			this.context = context;
			this.eventName = eventName;
			this.receiver = receiver;
		}
	}
	
}
