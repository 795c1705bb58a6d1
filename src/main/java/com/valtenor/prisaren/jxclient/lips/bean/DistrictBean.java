/*
 * Holds one district: its name and the id of the city it belongs to.
 */
package com.valtenor.prisaren.jxclient.lips.bean;

public class DistrictBean {

    /**
     * 所属城市id 关联城市表的CitySort
     */
    private int cityId;

    /**
     * 区县名称
     */
    private String districtName;

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
