/*
 * Lets the user set one point on an AMap map and returns it as JSON text to the calling screen.
 * onCreate wires the map and the buttons and, when fromBeforeUi holds a point, shows that point
 * first. Every long press, and that start point, goes through choose, which keeps chosen, the
 * marker and the coordinate text in step. The confirm button reads only chosen.
 */
package com.dalrator.sdk.ui.stage.miaomu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map on which a long press sets the point. The map starts at fromBeforeUi (the form's current
 * point, or null for none); "确定" returns {"lat","lon"} with RESULT_OK under MM_chooseLocation.
 */
public class MMChooseLocationActivity extends DalratorActivity {

	/**
	 * Read only in onCreate, so it must hold the start point before the screen is created.
	 */
	public static LatLng fromBeforeUi;
	public static final String MM_chooseLocation = "MM_chooseLocation";
	MapView mapView;
	AMap aMap;
	LatLng chosen;
	TextView pointText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndexer.getResourceId("R.layout.pick_choose_location"));
		pointText = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.pick_location_point"));
		mapView = (MapView) findViewById(ResourceIndexer.getResourceId("R.id.pick_location_map"));
		// MapView needs the activity's lifecycle forwarded: onCreate here, and onResume, onPause
		// and onDestroy below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setMyLocationEnabled(true);
		aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng latLng) {
				choose(latLng);
			}
		});
		if (fromBeforeUi != null) {
			choose(fromBeforeUi);
			// choose only recentres the map; the zoom follows so that a start point shows close
			// up, at level 15.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		}
		findViewById(ResourceIndexer.getResourceId("R.id.pick_location_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ResourceIndexer.getResourceId("R.id.pick_location_ok")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a long press or a start point there is nothing to return, so the screen
				// stays open.
				if (chosen == null) {
					Toast.makeText(MMChooseLocationActivity.this, "请长按地图选择位置", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject object = new JSONObject();
				try {
					object.put("lat", chosen.latitude);
					object.put("lon", chosen.longitude);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mIntent.putExtra(MM_chooseLocation, object.toString());
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	/**
	 * Keeps one marker, at the chosen point, and centres the map on it.
	 */
	private void choose(LatLng latLng) {
		chosen = latLng;
		// clear removes the earlier marker, so only the latest point is marked.
		aMap.clear();
		aMap.addMarker(new MarkerOptions().position(latLng));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		// Shown as "latitude,longitude".
		pointText.setText(latLng.latitude + "," + latLng.longitude);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
