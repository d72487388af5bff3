/*
 * Bottom panel with a date picker and a 24-hour time picker that returns the chosen moment as
 * text. OK builds the string from both pickers and finishes with RESULT_OK; tapping the background
 * or cancel finishes without setting a result.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.Locale;

/**
 * Bottom panel that picks a date and a time. It returns "yyyy-MM-dd HH:mm:ss" with RESULT_OK under
 * time_choosed. With show_only_ymd only the date is asked for and the time is 00:00:00.
 */
public class ChoosTimeActivity extends DalratorActivity {

	/**
	 * Boolean extra read in onCreate; true hides the time picker.
	 */
	public static final String show_only_ymd = "show_only_ymd";
	/**
	 * Key of the result extra that holds the formatted time.
	 */
	public static final String time_choosed = "time_choosed";
	DatePicker datePicker;
	TimePicker timePicker;
	boolean onlyYmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_choose_time"));
		onlyYmd = getIntent().getBooleanExtra(show_only_ymd, false);
		datePicker = (DatePicker) findViewById(ResourceIndexer.getResourceId("R.id.pick_time_date"));
		timePicker = (TimePicker) findViewById(ResourceIndexer.getResourceId("R.id.pick_time_time"));
		// 24-hour mode, so getCurrentHour gives 0 to 23 with no AM/PM part.
		timePicker.setIs24HourView(true);
		if (onlyYmd) {
			timePicker.setVisibility(View.GONE);
		}
		// The same listener serves the background and the cancel button, so a tap outside the
		// panel also cancels.
		View.OnClickListener cancel = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(ResourceIndexer.getResourceId("R.id.pick_time_mainlayout")).setOnClickListener(cancel);
		findViewById(ResourceIndexer.getResourceId("R.id.pick_time_cancel")).setOnClickListener(cancel);
		findViewById(ResourceIndexer.getResourceId("R.id.pick_time_ok")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the time hidden, the picker's values are ignored and midnight is used.
				int hour = onlyYmd ? 0 : timePicker.getCurrentHour();
				int minute = onlyYmd ? 0 : timePicker.getCurrentMinute();
				// DatePicker months count from 0, hence the +1; Locale.US keeps the digits ASCII,
				// and with hour 9 and minute 5 the tail reads "09:05:00". Seconds are always 00.
				String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hour, minute);
				mIntent.putExtra(time_choosed, time);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}
}
