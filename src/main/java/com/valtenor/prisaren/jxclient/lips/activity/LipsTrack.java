/*
 * A background service that reports the device's position to a server and mirrors that position
 * into the shared Consts GPS fields. onCreate stores the running instance in a static field,
 * starts a holder thread that loops while that field still points at this instance, and starts GPS
 * through AlarmBroadCastReceiver. Callers reach the service through getInstance() and call Upload,
 * which sends one report on a new thread.
 */
package com.valtenor.prisaren.jxclient.lips.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.valtenor.prisaren.jxclient.lips.receiver.AlarmBroadCastReceiver;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

@SuppressLint("HandlerLeak")
public class LipsTrack extends Service implements Runnable {
	/**
	 * volatile so the holder thread in run() sees onDestroy clearing the field and exits its loop.
	 */
	private static volatile LipsTrack mTrack = null;
	private static AlarmBroadCastReceiver receiver = new AlarmBroadCastReceiver();
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
				String DeviceID = tm.getDeviceId();
				String SimID = tm.getSimSerialNumber();
				SharedPreferences spuser = getSharedPreferences("loginparam", Context.MODE_PRIVATE);
				String username = spuser.getString("userName", "");

				// With no known location, nothing is sent and Consts keeps its previous values.
				BDLocation location = AlarmBroadCastReceiver.getLastKnownLocation();
				if (location != null) {
					
					// The Alt parameter carries the location's radius, not an altitude, e.g.
					// "Lon=120.38&Lat=36.07&Alt=30.0".
					String UpdateString = "Lon=" + location.getLongitude() + "&Lat=" + location.getLatitude() + "&Alt=" + location.getRadius();
					if (DeviceID != null)
						UpdateString += "&DeviceID=" + DeviceID;
					if (SimID != null)
						UpdateString += "&SimID=" + SimID;
					// Only the user name is URL-encoded. Device and SIM ids are appended as raw
					// text and skipped when null.
					if (username != null)
						UpdateString += "&UserName=" + URLEncoder.encode(username, "utf-8");
					// Strips 市 so a city reported as 青岛市 becomes 青岛, the form LoginActivity
					// compares against.
					if(location.getCity()!=null)
						Consts.CurrentGpsCity = location.getCity().replace("市","");
					UpdateString +="&Ver=phone1.1";

					Consts.CurrentGpsLat = String.valueOf(location.getLatitude());
					Consts.CurrentGpsLon = String.valueOf(location.getLongitude());
					try {
						URL url = new URL("https://www26.logistics.example:8888/updateLocation.aspx?" + UpdateString);
						URLConnection ucon = url.openConnection();
						// Opening and closing the response stream is what sends the GET. The body
						// is discarded, and any network error is swallowed.
						ucon.getInputStream().close();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
	};

	public void onCreate() {
		super.onCreate();
		mTrack = this;
		Thread t = new Thread(this);
		t.start();
		AlarmBroadCastReceiver.StartGps(getApplicationContext());
	}

	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		mTrack = null;
	}

	public static LipsTrack getInstance() {
		return mTrack;
	}

	public void Upload() {

		Thread acceptthread = new Thread(runnable);
		acceptthread.start();

	}

	@Override
	public void run() {
		// Sleeps in 100 ms steps until onDestroy or a newer instance replaces mTrack.
		while (mTrack == this) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
