package com.elnoren.mobile.wifi.bean;

/**
 * An out-of-office entry.
 */
public class OutSsBean extends BaseStatisticsBean {
}
