package com.dalrator.sdk.ui.view.pickview;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.Locale;

/**
 * Bottom panel that picks a day. It returns "yyyy-MM-dd" with RESULT_OK under date_choosed.
 */
public class ChooseDateActivity extends DalratorActivity {

	public static final String date_choosed = "date_choosed";
	DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_choose_date"));
		datePicker = (DatePicker) findViewById(ResourceIndexer.getResourceId("R.id.pick_date_picker"));
		View.OnClickListener cancel = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(ResourceIndexer.getResourceId("R.id.pick_date_mainlayout")).setOnClickListener(cancel);
		findViewById(ResourceIndexer.getResourceId("R.id.pick_date_cancel")).setOnClickListener(cancel);
		findViewById(ResourceIndexer.getResourceId("R.id.pick_date_ok")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth());
				mIntent.putExtra(date_choosed, date);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}
}
