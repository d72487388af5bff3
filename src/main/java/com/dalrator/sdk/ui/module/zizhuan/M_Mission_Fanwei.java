/*
 * Shows a map inside the module with a circle and a draggable marker around one point. The circle
 * starts at the engine's last known location once the map loads, and it moves to any point the
 * user long-presses. initMain builds the views, so it must run before either map listener can
 * fire. Both listeners draw through updateYuan, which wipes the map each time so only one circle
 * and one marker remain. Pause, resume and recycle are forwarded to the MapView.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class M_Mission_Fanwei extends SpotliveModule{
	
	private MapView mapView;
	/**
	 * Passed as the circle radius on every redraw; nothing shown changes it, so every circle uses
	 * 1000.
	 */
	private int banjin = 1000;
	private AMap aMap;
	CircleOptions circleOptions;
	
	public M_Mission_Fanwei(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction tran) {
		syncDate(false);
		super.setAndStart(tran);
		initMain();
	}
	
	private void initMain() {
		LinearLayout zizhuan_mission_map = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.zizhuan_mission_map"), null);
		currentLayout.addView(zizhuan_mission_map, params);
		FrameLayout mission_map_content = (FrameLayout) findViewById(zizhuan_mission_map, ResourceIndexer.getResourceId("R.id.mission_map_content"));
		
		LinearLayout gaode_2dmap = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.gaode_2dmap"), null);
		mission_map_content.addView(gaode_2dmap);
		mapView = (MapView) gaode_2dmap.findViewById(ResourceIndexer.getResourceId("R.id.gaode2dmap"));
		// The MapView gets its onCreate call, with the module's saved state, before getMap is
		// used; the later pause, resume and destroy calls pair with it.
		mapView.onCreate(getSavedInstanceState());
		
		aMap = mapView.getMap();
		aMap.setMyLocationEnabled(true);
		
		
		aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng arg0) {
				updateYuan(arg0,banjin);
			}
		});
		
		
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				// The location arrives as strings and is parsed here; a value that is not a number
				// makes parseDouble throw inside this callback.
				double weidu = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
				double jingdu = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
				
				LatLng local = new LatLng(weidu,jingdu);
				updateYuan(local,banjin);
				// updateYuan has already centred the camera on the point, and this then sets zoom
				// level 15 around it.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			}
		});
		
	}
	
	private void updateYuan(LatLng local,int banjin){
		// clear removes every overlay, and the loop then removes any marker still reported on
		// screen, so repeated long presses never stack circles or markers.
		aMap.clear();
		for(Marker m : aMap.getMapScreenMarkers()){
			m.remove();
		}
		
		//初始化圆对象
		CircleOptions circleOptions = new CircleOptions();
		//坐标
		circleOptions.center(local)
		//半径
		.radius(banjin)
		//填充颜色，半透明的灰色
		.fillColor(Color.argb(30, 0, 0, 0))
		//边框颜色
		.strokeColor(ThemeColors.themeColor)
		//边框宽度
		.strokeWidth(3);
		//加入地图
		aMap.addCircle(circleOptions);
		
		
		
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(local);
		markerOption.icon(null)
			.draggable(true)
			.period(50);
		// 将设好定位的marker标记添加进地图
		aMap.addMarker(markerOption);
		// Only the centre moves, so the current zoom level is kept.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(local));
		
	}
	
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// mapView is set only in initMain, so these checks cover hooks that are called before
		// setAndStart.
		if(mapView!=null)
			mapView.onDestroy();
	}
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if(mapView!=null)
			mapView.onPause();
	}
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if(mapView!=null)
			mapView.onResume();
	}
	
}
