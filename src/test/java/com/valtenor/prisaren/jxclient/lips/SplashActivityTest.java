/*
 * Starts the splash screen as the launcher would, with name and pass extras, and checks its
 * start-up work: the logo, two started services, a repeating alarm, the saved login values and the
 * switch to the login screen. The Robolectric main looper is advanced by hand to time that switch.
 * A second launch with other extras shows the saved values are not overwritten.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.valtenor.prisaren.jxclient.lips.activity.LipsTrack;
import com.valtenor.prisaren.jxclient.lips.activity.LoginActivity;
import com.valtenor.prisaren.jxclient.lips.activity.SplashActivity;
import com.valtenor.prisaren.jxclient.lips.receiver.AlarmBroadCastReceiver;
import com.prisaren.xinrunclient.LogisticsSrv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherShowsLogoStartsServicesAndOpensLoginAfterThreeSeconds() {
		// The name and pass extras are expected in preferences under userName and password.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.valtenor.prisaren.jxclient.lips", SplashActivity.class.getName())
				.putExtra("name", "demo").putExtra("pass", "secret");
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
		SplashActivity splash = controller.get();

		ImageView logo = (ImageView) splash.findViewById(R.id.iv_logo);
		assertNotNull(logo.getDrawable());

		// Services are read in start order, the logistics service first and the tracking service
		// second; each intent is resolved to its class.
		Intent srv = shadowOf(splash).getNextStartedService();
		Intent track = shadowOf(splash).getNextStartedService();
		assertEquals(LogisticsSrv.class.getName(),
				splash.getPackageManager().resolveService(srv, 0).serviceInfo.name);
		assertEquals(LipsTrack.class.getName(),
				splash.getPackageManager().resolveService(track, 0).serviceInfo.name);

		AlarmManager am = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The alarm repeats every 30 × 60 × 1000 = 1,800,000 ms and fires AlarmBroadCastReceiver.
		assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
		Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmBroadCastReceiver.class.getName(), alarmIntent.getComponent().getClassName());

		SharedPreferences prefs = splash.getSharedPreferences("loginparam", Context.MODE_PRIVATE);
		assertEquals("demo", prefs.getString("userName", ""));
		assertEquals("secret", prefs.getString("password", ""));

		// At 2.9 s nothing has started; another 0.2 s, 3.1 s in all, passes the 3-second delay, so
		// the login screen starts and the splash finishes.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A new launch with different extras must leave the first saved values in place.
		Robolectric.buildActivity(SplashActivity.class, launch.putExtra("name", "other").putExtra("pass", "x")).setup();
		assertEquals("demo", prefs.getString("userName", ""));
		assertEquals("secret", prefs.getString("password", ""));
	}
}
