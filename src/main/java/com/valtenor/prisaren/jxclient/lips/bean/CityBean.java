/*
 * Serializable city record holding its sort id, the id of the province it belongs to and its name,
 * read and written only through getters and setters.
 */
package com.valtenor.prisaren.jxclient.lips.bean;

import java.io.Serializable;

public class CityBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps older serialized instances readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 7324569746679077923L;

    /**
     * 地区的自增id
     */
    private int citySort;

    /**
     * 所属省份id 关联省份表
     */
    private int proId;

    /**
     * 城市名称
     */
    private String cityName;

    public int getCitySort() {
        return citySort;
    }

    public void setCitySort(int citySort) {
        this.citySort = citySort;
    }

    public int getProId() {
        return proId;
    }

    public void setProId(int proId) {
        this.proId = proId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
