/*
 * Holds one province: its 1-based list position, its sort number, its name and a remark. The sort
 * number is the key that city rows refer to, and ProvinceListActivity passes it to the city
 * lookup.
 */
package com.valtenor.prisaren.jxclient.lips.bean;

public class ProvinceBean {

    /**
     * 在省份列表中的序号，从1开始
     */
    private int id;

    /**
     * 省份的排序号，城市表的ProID与它对应
     */
    private int proSort;

    /**
     * 省份名称
     */
    private String proName;

    /**
     * 备注
     */
    private String proRemark;

    public void setId(int id) {
        this.id = id;
    }

    public int getProSort() {
        return proSort;
    }

    public void setProSort(int proSort) {
        this.proSort = proSort;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setProRemark(String proRemark) {
        this.proRemark = proRemark;
    }
}
