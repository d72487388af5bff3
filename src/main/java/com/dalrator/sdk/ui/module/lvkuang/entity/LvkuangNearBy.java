package com.dalrator.sdk.ui.module.lvkuang.entity;

import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;

import java.util.ArrayList;
import java.util.List;

/**
 * The drivers a driversNearbyUrl reply lists (the same reply the freight board reads).
 */
public class LvkuangNearBy {

    public List<WLSJ_DriverNearBy> driverNearBies = new ArrayList<WLSJ_DriverNearBy>();

    /**
     * Never null; a reply without drivers gives an empty list.
     */
    public static LvkuangNearBy getLvkuangNearBy(String response) {
        LvkuangNearBy nearBy = new LvkuangNearBy();
        List<WLSJ_DriverNearBy> drivers = WLSJ_DriverNearBy.getWLSJ_DriversNearBy(response);
        if (drivers != null)
            nearBy.driverNearBies = drivers;
        return nearBy;
    }
}
