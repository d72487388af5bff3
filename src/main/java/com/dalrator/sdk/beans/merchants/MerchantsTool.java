/*
 * Computes the straight-line distance from the device's last known location to a merchant address,
 * using the haversine formula on a sphere of radius 6378137 meters. Both public methods parse the
 * four coordinate strings and wrap them in LatLng, then go through calculateLineDistance to
 * DistanceOfTwoPoints. One returns whole meters as an int; the other returns kilometers as text
 * ending in "km".
 */
package com.dalrator.sdk.beans.merchants;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class MerchantsTool {

    /**
     * Radius in meters, so every distance computed here is in meters.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    public static String getDistanceToSaleAddress(MerchantsAddress merchantsAddress) {
        String saleAddressDist = "";
        GpsLocation gpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
        // parseDouble throws on null or non-numeric coordinates, whether they come from the
        // location or from the address, and nothing here catches it.
        double meLongitude = Double.parseDouble(gpsLocation.getLongitude());
        double meLatitude = Double.parseDouble(gpsLocation.getLatitude());
        double saleAddressLongitude = Double.parseDouble(merchantsAddress.longitude);
        double saleAddressLatitude = Double.parseDouble(merchantsAddress.latitude);
        LatLng saleAddressLatLng = new LatLng(saleAddressLatitude, saleAddressLongitude);
        LatLng meAddressLatLng = new LatLng(meLatitude, meLongitude);
        // Meters to kilometers: 111319.4908 m becomes 111.3194908 before checkDouble formats it
        // and "km" is appended.
        saleAddressDist = MousekeTools.checkDouble(calculateLineDistance(meAddressLatLng, saleAddressLatLng) / 1000.0)
                + "km";
        return saleAddressDist;
    }

    public static int getIntDistanceToSaleAddress(MerchantsAddress merchantsAddress) {
        GpsLocation gpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
        double meLongitude = Double.parseDouble(gpsLocation.getLongitude());
        double meLatitude = Double.parseDouble(gpsLocation.getLatitude());
        double saleAddressLongitude = Double.parseDouble(merchantsAddress.longitude);
        double saleAddressLatitude = Double.parseDouble(merchantsAddress.latitude);
        LatLng saleAddressLatLng = new LatLng(saleAddressLatitude, saleAddressLongitude);
        LatLng meAddressLatLng = new LatLng(meLatitude, meLongitude);
        // The int cast drops the fraction, so 111319.4908 m becomes 111319.
        return (int) calculateLineDistance(meAddressLatLng, saleAddressLatLng);
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    private static double calculateLineDistance(LatLng point1, LatLng point2) {
        return DistanceOfTwoPoints(point1.latitude, point1.longitude, point2.latitude, point2.longitude);
    }

    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {

        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine central angle in radians. Two points one degree of latitude apart on the same
        // meridian give b = 0 and s = a = 0.0174533, which scales to about 111319.4908 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s *= EARTH_RADIUS;
        // Keeps four decimal places: the value is scaled by 10000, rounded to a long, then divided
        // back.
        s = Math.round(s * 10000) / 10000.0;
        return s;

    }

}
