/*
 * Holds one posted item: six int ids and counters and nine string fields, each with a plain getter
 * and setter and with no validation. Because the class is Serializable, whole instances can be
 * passed as Intent or Bundle extras. Until a setter runs, every int reads 0 and every string reads
 * null.
 */
package com.valtenor.prisaren.jxclient.lips.bean;

import java.io.Serializable;

/**
 * 一条信息（专线、车源或货源）
 */
public class ZhuanXianBean implements Serializable {

	/**
	 * With the version id fixed, adding fields alone does not stop earlier serialized instances
	 * from being read back. Changing this value does stop them.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int globalID;
	private int userID;
	private int typeID;
	private int cityID;
	private int lineNum;
	private String from;
	private String to;
	private String msg;
	private String phone;
	private String time;
	private String state;
	private String ico;
	private String loc;
	private String ext;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGlobalID() {
		return globalID;
	}

	public void setGlobalID(int globalID) {
		this.globalID = globalID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public int getLineNum() {
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
