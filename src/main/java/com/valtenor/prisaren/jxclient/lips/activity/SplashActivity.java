/*
 * The launch screen. It starts the LogisticsSrvJxClient and LipsTrack services, schedules a
 * repeating 30-minute wake-up broadcast to AlarmBroadCastReceiver, fills in saved login data from
 * launch extras, and adds a home-screen shortcut on first run. After three seconds the handler
 * opens LoginActivity, relaxes the thread policy, and finishes.
 */
package com.valtenor.prisaren.jxclient.lips.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.receiver.AlarmBroadCastReceiver;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends Activity {

	@ViewInject(R.id.iv_logo)
	private ImageView logoIv;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);

			SplashActivity.this.startActivity(intent);

			// Allows network and disk work on the main thread for code that runs after this point.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			SplashActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 启动LogisticsSrvJxClient服务
		Intent servSrv = new Intent(
				"com.prisaren.xinrunclient.LogisticsSrvJxClient");
		// Restricting the implicit action intent to this app's package keeps another app from
		// receiving it.
		servSrv.setPackage(getPackageName());
		startService(servSrv);
		Intent track = new Intent(
				"com.valtenor.prisaren.jxclient.lips.activity.LipsTrack");
		// Activity flags have no effect on a startService intent.
		track.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		track.setPackage(getPackageName());
		startService(track);

		@SuppressWarnings("static-access")

		AlarmManager am = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires immediately; after that it repeats every 30*60*1000 = 1,800,000
		// ms.
		final long nowDate = System.currentTimeMillis();
		int time = 30 * 60 * 1000; //设置30min定时

		// FLAG_CANCEL_CURRENT replaces the previous PendingIntent on each launch, so an alarm set
		// with the old one no longer fires.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, new Intent(
						getApplicationContext(), AlarmBroadCastReceiver.class),
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Inexact, so the system may shift firings to batch them. RTC_WAKEUP wakes the device for
		// each one.
		am.setInexactRepeating(am.RTC_WAKEUP, nowDate, time, pendingIntent);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String name = bundle.getString("name");
			String pass = bundle.getString("pass");
			SharedPreferences spuserID = getSharedPreferences(
					"loginparam", Context.MODE_PRIVATE);
			// a launch with an account fills in the login only where none is saved
			if (name != null && pass != null && spuserID.getString("userName", "").isEmpty()) {
				spuserID.edit().putString("userName", name)
						.putString("password", pass).commit();
			}
		}
		// The flag is set even if addShortcut fails, because addShortcut swallows its own errors.
		// The shortcut broadcast is therefore sent at most once.
		if (!getSharedPreferences("loginparam", Context.MODE_PRIVATE)
				.getBoolean("Main_ShortCut", false)) {
			addShortcut();
			getSharedPreferences("loginparam", Context.MODE_PRIVATE).edit()
					.putBoolean("Main_ShortCut", true).commit();
		}

		// Message code 0 matches removeMessages(0) in onDestroy, so leaving the splash screen
		// early cancels the jump to login.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
	}

	@Override
	public void onBackPressed() {

		return;
	}

	/**
	 * 添加快捷方式
	 */
	private void addShortcut() {
		try{
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式的名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			shortcut.putExtra("duplicate", false); // 不允许重复创建
	
			String action = "com.valtenor.prisaren.jxclient.lips.activity.SplashActivity";
			// The shortcut relaunches this same activity, using its class name as the action.
			Intent respondIntent = new Intent(this, this.getClass());
			respondIntent.setAction(action);
	
			// 意图的组件名称就是快捷方式的激活组件入口。
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,respondIntent);
	
			// 快捷方式的图标
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
					this, R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			sendBroadcast(shortcut);
		}catch (Exception e){
			//创建快捷图标失败
		}

	}

}
