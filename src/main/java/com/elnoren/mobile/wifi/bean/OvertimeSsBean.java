package com.elnoren.mobile.wifi.bean;

/**
 * An overtime entry.
 */
public class OvertimeSsBean extends BaseStatisticsBean {
}
