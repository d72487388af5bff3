/*
 * Shows a map with the user's position and nearby drivers, plus a count of those drivers.
 * setAndStart builds the layout and map, reads the last known location and requests the drivers. A
 * successful reply is parsed into nearBy and a UI refresh is requested; updateChildUiByHandler
 * then redraws every marker and the count. A location-update broadcast clears lat and lon, so the
 * next fetch reads the stored location again. The map is set up once, when the fragment exists and
 * ayMap is still null, and it follows the module's resume and pause.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lvkuang.entity.LvkuangNearBy;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Drivers_nearby extends SpotliveModule {

    public M_Drivers_nearby(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayT) {
        syncDate(false);
        super.setAndStart(ayT);
        initMain();
        initLocation();
        getDriversNearBy(true);
    }

    @Override
    public void getBroadCastMessage(Object notify) {
        super.getBroadCastMessage(notify);
        JSONObject notifyJson = (JSONObject) notify;
        // Clearing both coordinates makes getDriversNearBy read the stored location again instead
        // of reusing the old one.
        if (notifyJson.has("notifyKey_updateLocation")) {
            lat = 0d;
            lon = 0d;
            getDriversNearBy(true);
        }
    }

    private void initMain() {
        LinearLayout main = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lvkuang_nearby"), null);

        currentLayout.addView(main, params);

        // Must exist before initMap runs, because initMap takes the map from it.
        fragmentInterface = new AyGaodeMapView(ResourceIndexer.getResourceId("R.id.lvkuang_nearby_ayMap"), ((FragmentActivity) context), this);

        nbRowsText = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_nearby_count"));

        initMap();

    }

    LvkuangNearBy nearBy;
    TextView nbRowsText;

    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        // Nothing is drawn until a response has been parsed. Each refresh replaces all markers, so
        // the map shows only the latest fetch.
        if (null != nearBy) {
            ayMap.clearMarkers();
            ayMap.addAyMarker(initAyMapPoints(nearBy.driverNearBies));
            // Counts drivers only. The own-position marker that initAyMapPoints adds is not
            // included.
            nbRowsText.setText(String.valueOf(nearBy.driverNearBies.size()));
        }
    }

    MapFunctionsInterface ayMap;
    SupportMapFragmentInterface fragmentInterface;

    /**
     * Zero in both means no location yet. Both initLocation and getDriversNearBy load the location
     * only in that case, so a set position is kept until a broadcast clears it.
     */
    double lat = 0d;
    double lon = 0d;

    private void initLocation() {
        if (lat == 0d && lon == 0d) {
            // Any failure while reading or parsing the stored location is swallowed, and both
            // values stay at zero.
            try {
                this.lat = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
                this.lon = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Once the map has loaded, draws only the own-position marker, so the map shows the user
     * before any driver data arrives. A later refresh clears it and draws it again with the
     * drivers.
     */
    private void dingwei() {
        initLocation();
        List<AyMapPoint> ayps = new ArrayList<AyMapPoint>();
        AyMapPoint point = new AyMapPoint();
        point.mySelfPoint = true;
        point.setShowDetails("1");
        point.setLat(lat);
        point.setLon(lon);
        point.setTitle("当前位置");
        point.setBd(null);
        ayps.add(point);
        ayMap.clearMarkers();
        ayMap.addAyMarker(ayps);
    }

    /**
     * The first point is the user's own position, flagged mySelfPoint. Then comes one point per
     * driver, in list order, titled with that driver's display name.
     */
    private List<AyMapPoint> initAyMapPoints(List<WLSJ_DriverNearBy> nearBies) {
        initLocation();
        List<AyMapPoint> ayps = new ArrayList<AyMapPoint>();
        AyMapPoint point = new AyMapPoint();
        point.mySelfPoint = true;
        point.setShowDetails("1");
        point.setLat(lat);
        point.setLon(lon);
        point.setTitle("当前位置");
        point.setBd(null);
        ayps.add(point);

        for (int i = 0; i < nearBies.size(); i++) {
            AyMapPoint onePoint = new AyMapPoint();
            WLSJ_DriverNearBy tempBy = nearBies.get(i);
            onePoint.setShowDetails("1");
            onePoint.setLat(tempBy.lat);
            onePoint.setLon(tempBy.lon);
            onePoint.setTitle(tempBy.user.getShowName(false));
            onePoint.setBd(null);
            ayps.add(onePoint);
        }
        return ayps;

    }

    private void getDriversNearBy(boolean showDialog) {
        // Tries the same location load as initLocation. If both coordinates are still zero, it
        // returns without sending a request.
        if (lat == 0d && lon == 0d) {
            try {
                this.lat = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
                this.lon = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
            } catch (Exception e) {
            }
        }

        if (lat == 0d && lon == 0d) {
            return;
        }

        Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
        entity.hideDialog(showDialog);
        JSONObject requestDataObj = new JSONObject();
        try {
            requestDataObj.put("latitude", lat);
            requestDataObj.put("longitude", lon);
            // Uses a fixed search radius and asks only for the first page of results.
            requestDataObj.put("radius", 50000);
            requestDataObj.put("page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        entity.setRequestUrl(AppConfig.driversNearbyUrl, requestDataObj);
        entity.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Stores the parsed result and lets updateChildUiByHandler draw it through the
                // module's refresh message. A failed request leaves the previous result on screen.
                nearBy = LvkuangNearBy.getLvkuangNearBy(response);
                sentUpdateMainUiMessage();
            }

            @Override
            public void onFailed(String response) {
            }
        });
        entity.executeFirst(taskTag);
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        if (ayMap != null) {
            ayMap.clearAyMap();
        }
        System.gc();
    }

    private void initMap() {
        // Does nothing once ayMap is set. If the fragment was missing when setAndStart ran,
        // spotliveOnResume retries this setup.
        if (fragmentInterface != null && ayMap == null) {
            ayMap = fragmentInterface.getAyMap();
            ayMap.initAyMap();
            ayMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

                @Override
                public void onMapLoaded() {
                    dingwei();
                }
            });
        }
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (ayMap != null) {
            ayMap.onResume();
        } else {
            initMap();
        }
    }

    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (ayMap != null) {
            ayMap.onPause();
        }
    }
}
