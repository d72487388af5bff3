package com.dalrator.sdk.ui.module.touchset;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A hood's ticking timer, kept in ThemeTouchSetModule.touchSetTimers so the page can stop it.
 */
public class TouchSetTimer {

	public Timer timer;
	public TimerTask timerTask;

	public void clear() {
		if (timerTask != null)
			timerTask.cancel();
		if (timer != null)
			timer.cancel();
		timerTask = null;
		timer = null;
	}
}
