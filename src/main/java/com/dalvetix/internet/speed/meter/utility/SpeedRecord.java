/*
 * Mutable holder filled field by field from one usage table row. Every value, the id included, is
 * kept as the text the table stores. Amounts stay in KB, so whoever shows them has to format them.
 */
package com.dalvetix.internet.speed.meter.utility;

/**
 * One row of a usage table, as the list screens show it.
 */
public class SpeedRecord {

    /**
     * Set from the row's id column; it has a setter but no getter.
     */
    private String id;
    private String date;
    private String mobileData;
    private String wifiData;
    private String totalData;

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMobileData() {
        return mobileData;
    }

    public void setMobileData(String mobileData) {
        this.mobileData = mobileData;
    }

    public String getWifiData() {
        return wifiData;
    }

    public void setWifiData(String wifiData) {
        this.wifiData = wifiData;
    }

    public String getTotalData() {
        return totalData;
    }

    public void setTotalData(String totalData) {
        this.totalData = totalData;
    }
}
