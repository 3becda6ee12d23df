package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * A page of leave, out-of-office or overtime entries as the attendance server answers it.
 */
public abstract class BaseStatisticsDataParams {

    public abstract List<? extends BaseStatisticsBean> getEntries();
}
