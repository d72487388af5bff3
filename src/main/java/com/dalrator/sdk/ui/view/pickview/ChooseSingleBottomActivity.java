package com.dalrator.sdk.ui.view.pickview;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bottom panel listing the strings of the JSON array in date_from_parent. Tapping one returns it
 * with RESULT_OK under single_choosed.
 */
public class ChooseSingleBottomActivity extends DalratorActivity {

	public static final String date_from_parent = "date_from_parent";
	public static final String single_choosed = "single_choosed";
	List<String> values = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_choose_single_bottom"));
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra(date_from_parent));
			for (int i = 0; i < array.length(); i++) {
				values.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(ResourceIndexer.getResourceId("R.id.pick_single_bottom_list"));
		listView.setAdapter(new ArrayAdapter<String>(this, ResourceIndexer.getResourceId("R.layout.pick_single_bottom_item"), values));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mIntent.putExtra(single_choosed, values.get(position));
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		View.OnClickListener cancel = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(ResourceIndexer.getResourceId("R.id.pick_single_bottom_mainlayout")).setOnClickListener(cancel);
		findViewById(ResourceIndexer.getResourceId("R.id.pick_single_bottom_cancel")).setOnClickListener(cancel);
	}
}
