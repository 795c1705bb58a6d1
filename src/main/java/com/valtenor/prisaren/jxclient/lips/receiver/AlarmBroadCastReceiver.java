/*
 * On each broadcast it asks the LipsTrack singleton to upload and does nothing if no instance
 * exists. The class also holds one process-wide location client, which StartGps creates on first
 * use and then starts.
 */
package com.valtenor.prisaren.jxclient.lips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valtenor.prisaren.jxclient.lips.activity.LipsTrack;

/**
 * 定时（30分钟）上传位置；并持有定位客户端
 */
public class AlarmBroadCastReceiver extends BroadcastReceiver {
	private static LocationClient mLocationClient = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		LipsTrack track = LipsTrack.getInstance();
		if (track != null) {
			track.Upload();
		}
	}

	public static void StartGps(Context context) {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
		}
		mLocationClient.start();
	}

	public static BDLocation getLastKnownLocation() {
		// Returns null until StartGps has run at least once.
		return mLocationClient == null ? null : mLocationClient.getLastKnownLocation();
	}
}
