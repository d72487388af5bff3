/*
 * Shows an image with a live countdown text laid over it, both configured from the first child
 * item of the hood's item. getView inflates the layout once. initView then reads the "countdown"
 * block of the child's option7 JSON, sizes the image, offsets the text and starts a one-second
 * Timer. Each tick goes through the Handler to updateTime, which redraws the remaining time; once
 * the end is reached it shows the end alert and stops the timer. Timers are kept in the static
 * ThemeTouchSetModule.touchSetTimers list, which the constructor creates if needed.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CountdownHood extends TouchParent implements TouchSetItemInterface {

	private Item currentItem;
	private RelativeLayout mainLayout;
	private SpotliveImageView img;
	private TextView time;
	private TouchSetTimer setTimer;
	
	// options7:{"countdown":{"countdownEnd":"时间","countdownEndAlert": "时间","coordinatePoint":{"x":"float-x","y":"float-y"},"countdownColor":{"r":"color-r","g":"color-g","b":"color-b"}}}
	private long countDownEndTime=0;
	private int countDownColor;
	private String countdownEnd = "1970-01-01 00:00:00";// 秒杀结束时间
	private String countdownEndAlert = "活动结束";// 秒杀结束文字提示
	/**
	 * Fractions of the image width and height, not pixels; initView turns them into padding for
	 * the time text.
	 */
	private double coordinatePoint_x=0;
	private double coordinatePoint_y=0;

	public CountdownHood(Context context) {
		super(context);
		
		countDownColor = ThemeColors.countdownColor;
		
		// The list is static and shared, so it is created only once and later hoods add to the
		// same list.
		if (ThemeTouchSetModule.touchSetTimers == null) {
			ThemeTouchSetModule.touchSetTimers = new ArrayList<TouchSetTimer>();
		}
	}

	private void initCountDownInfo(Item pItem) {
		String options7Str = pItem.getOption7();
		AyLog.d("秒杀专场", "options7Str => " + options7Str);
		try {
			JSONObject options7Obj = new JSONObject(options7Str);
			if(options7Obj.has("countdown")){
				// Nested values are read with getString and parsed again, which accepts them
				// either as JSON objects or as strings holding JSON.
				JSONObject countdownObj = new JSONObject(options7Obj.getString("countdown"));
				
				if (countdownObj.has("countdownEndAlert")) {
					countdownEndAlert = countdownObj.getString("countdownEndAlert");
				}
				
				if (countdownObj.has("coordinatePoint")) {
					JSONObject coordinatePointObj = new JSONObject(countdownObj.getString("coordinatePoint"));
					
					if (coordinatePointObj.has("x")) {
						coordinatePoint_x = coordinatePointObj.getDouble("x");
					}
					
					if (coordinatePointObj.has("y")) {
						coordinatePoint_y = coordinatePointObj.getDouble("y");
					}
				}
				
				if (countdownObj.has("countdownColor")) {
					JSONObject countdownColorObj = new JSONObject(countdownObj.getString("countdownColor"));

					// A missing colour channel counts as 0, so {"r":255} gives pure red.
					int r = 0;
					if (countdownColorObj.has("r")) {
						r = countdownColorObj.getInt("r");
					}

					int g = 0;
					if (countdownColorObj.has("g")) {
						g = countdownColorObj.getInt("g");
					}

					int b = 0;
					if (countdownColorObj.has("b")) {
						b = countdownColorObj.getInt("b");
					}

					countDownColor = Color.rgb(r, g, b);
				}
				
				if (countdownObj.has("countdownEnd")) {
					countdownEnd = countdownObj.getString("countdownEnd");
					countDownEndTime = MousekeTools.getTime_long(countdownEnd);
					AyLog.d("秒杀专场", "countdownEnd => " + countdownEnd);
					AyLog.d("秒杀专场", "countDownEndTime => " + countDownEndTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startTimer(){
		setTimer = new TouchSetTimer();
		// Registered in the shared list before scheduling, so that stopTimer can find and remove
		// it.
		ThemeTouchSetModule.touchSetTimers.add(setTimer);
		setTimer.timer = new Timer();
		setTimer.timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				// The TimerTask runs on the Timer's own thread, so it only posts a message. The
				// Handler then runs updateTime on the thread it was created on, where the TextView
				// may be changed.
				handler.sendMessage(msg);
			}
		};
		// No initial delay and a 1000 ms period, so the text appears at once and then updates each
		// second.
		setTimer.timer.schedule(setTimer.timerTask, 0, 1000);
	}
	
	/**
	 * Clears this hood's timer and removes it from the shared list. It does nothing when the timer
	 * is no longer in the list.
	 */
	private void stopTimer(){
		// remove returns false on a second call, so clear does not run again on later ticks after
		// the end has been reached.
		if(!ThemeTouchSetModule.touchSetTimers.remove(setTimer)){
			return;
		}
		setTimer.clear();
	}

	@Override
	public View getView(Item pItem) {
		item = pItem;
		// The layout and its views are built only on the first call; later calls reuse them.
		if(mainLayout==null){
			mainLayout = (RelativeLayout) View.inflate(mContext, ResourceIndexer.getResourceId("R.layout.hood_countdown"), null);
			mainLayout.setPadding(0, pad_total_layout, 0, pad_total_layout);
			img = (SpotliveImageView) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.countdown_img"));
			time = (TextView)mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.countdown_time"));
		}
		return mainLayout;
	}

	@Override
	public void initView() {
		// Only the first child item drives the image and the countdown. With no children, nothing
		// is set up and no timer starts.
		List<Item> items = MousekeTools.getAllItems(item.getItemId());
		if (items != null && items.size() > 0) {
			currentItem = items.get(0);
		}

		if (currentItem != null) {
			initCountDownInfo(currentItem);
			
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
			int relativeHeight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(screenWidth, currentItem).getHeight();
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, relativeHeight);
			img.setLayoutParams(params);
			
			currentItem.showImg(img, "slide", item);
			
			// Example: with a screen width of 1080 and x of 0.25, the time text is pushed 270
			// pixels from the left.
			int coordinatePoint_ss_x = (int)(screenWidth*coordinatePoint_x);
			int coordinatePoint_ss_y = (int)(relativeHeight*coordinatePoint_y);
			time.setPadding(coordinatePoint_ss_x, coordinatePoint_ss_y, 0, 0);
			startTimer();
			
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pV) {
					currentItem.displayNextModule(mContext);
				}
			});
		}
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}
	
	Handler handler = new Handler(){  
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:  
            	updateTime();
                break;  
            default: break;
            }
        }

		
	};
	
	private void updateTime(){
		
		SpannableStringBuilder timingString = getTimingString(countDownEndTime);
		time.setText(timingString);
	}
	
	
	private SpannableStringBuilder getTimingString(long countDownEndTime) {
		// The current time is taken in seconds, so countDownEndTime must be in seconds too.
		long currentTime = System.currentTimeMillis() / 1000;
		long rTime = countDownEndTime - currentTime;
		if (rTime <= 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder(countdownEndAlert);
			builder.setSpan(new ForegroundColorSpan(countDownColor), 0, countdownEndAlert.length(), 34);
			stopTimer();
			return builder;
		} else {
			// Worked example: an rTime of 90061 gives 1 day, 1 hour, 1 minute and 1 second, shown
			// as 还剩01天01:01:01. Day counts of 100 or more print all their digits.
			int day = (int) (rTime / (60 * 60 * 24));
			String dayStr = "还剩" + (day < 10 ? ("0" + day) : ("" + day));

			int hour = (int) ((rTime % (60 * 60 * 24)) / (60 * 60));
			String hourStr = (hour < 10 ? ("0" + hour) : ("" + hour));

			int minute = (int) ((rTime % (60 * 60)) / 60);
			String minuteStr = (minute < 10 ? ("0" + minute) : ("" + minute));

			int second = (int) (rTime % 60);
			String secondStr = (second < 10 ? ("0" + second) : ("" + second));

			String timingStr = dayStr + "天" + hourStr + ":" + minuteStr + ":" + secondStr;
			SpannableStringBuilder styledText = new SpannableStringBuilder(timingStr);

			// All three spans use the same colour, so the whole text is drawn in countDownColor.
			styledText.setSpan(new ForegroundColorSpan(countDownColor), 0, dayStr.length(), 34);

			styledText.setSpan(new ForegroundColorSpan(countDownColor), dayStr.length(), dayStr.length() + 1, 34);

			styledText.setSpan(new ForegroundColorSpan(countDownColor), dayStr.length() + 1, timingStr.length(), 34);
			return styledText;
		}
	}

}
