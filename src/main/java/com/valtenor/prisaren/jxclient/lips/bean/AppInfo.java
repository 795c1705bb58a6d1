/*
 * Holds an app's name, package name, version name and version code, with a text dump of them.
 */
package com.valtenor.prisaren.jxclient.lips.bean;

/**
 * 手机应用
 */
public class AppInfo {

	public String appName = ""; // 应用名称
	public String packageName = ""; // 应用包名
	public String versionName = ""; // 版本名称
	public int versionCode = 0; // 版本ID

	public void print() {
	}

	public String toStringMy() {
		String resultStr = "\n" + appName + "\n" + packageName;
		resultStr += "\n" + versionName;
		resultStr += "\n" + versionCode;

		resultStr += "#";
		// Removes every '=' from the whole result, so field values that contain '=' lose it too.
		resultStr = resultStr.replace("=", "");

		return resultStr;
	}
}
