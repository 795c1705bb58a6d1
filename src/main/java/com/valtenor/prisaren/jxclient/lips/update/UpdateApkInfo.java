/*
 * Value sent as the "apkinfo" extra to UpdateReceiver. The receiver uses the name as the saved
 * file name and the URL as the download source, and getAplVerCode returns the version code.
 */
package com.valtenor.prisaren.jxclient.lips.update;

import java.io.Serializable;

/**
 * 服务器上最新的安装包
 */
public class UpdateApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String apkVersion;
	private String apkName;
	private String apkDownloadUrl;
	private int apkVerCode;

	public UpdateApkInfo(String apkVersion, String apkName, String apkDownloadUrl, int apkVerCode) {
		this.apkVersion = apkVersion;
		this.apkName = apkName;
		this.apkDownloadUrl = apkDownloadUrl;
		this.apkVerCode = apkVerCode;
	}

	public String getApkName() {
		return apkName;
	}

	public String getApkDownloadUrl() {
		return apkDownloadUrl;
	}

	public int getAplVerCode() {
		return apkVerCode;
	}
}
