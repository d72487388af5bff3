package com.dalrator.myapp.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrackedTimer extends Timer {

	/**
	 * Static, so the list is shared by every TrackedTimer and cancelAll reaches tasks scheduled on
	 * any of them.
	 */
	private static List<TimerEntry> entries = new ArrayList<TimerEntry>();
	
	public void scheduleTracked(TimerTask task, int delay, int period) {
		// Timer.schedule throws if the task was already scheduled or cancelled, so an entry is
		// only recorded once scheduling succeeded.
		super.schedule(task, delay, period);
		
		TimerEntry entry = new TimerEntry(task, this);
		entries.add(entry);
	}
	
	public static void cancelTask(Timer timer, TimerTask task) {
		// A null timer makes this a no-op.
		if (null != timer) {
			
			if (null != task) {
				timer.cancel();
				task.cancel();
				timer = null;
				task = null;
			}
			
			for (TimerEntry entry : entries) {
				if (timer == entry.timer || task == entry.task) {
					
					entry.timer = null;
					entry.task = null;
					break;
				}
			}
		}
	}
	
	public static void cancelAll() {
		for (TimerEntry entry : entries) {
			// Cleared entries stay in the list and are skipped here.
			if (null != entry.timer && null != entry.task) {
				entry.timer.cancel();
				entry.task.cancel();
				
				entry.timer = null;
				entry.task = null;
			}
		}
	}
	
	class TimerEntry {
		TimerTask task;
		Timer timer;
		
		public TimerEntry(TimerTask task, Timer timer) {
			this.task = task;
			this.timer	 = timer;
		}
		
	}
}
