package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.prisaren.xinrunclient.LogisticsSrv;
import com.valtenor.prisaren.jxclient.lips.fragment.MainFragment;
import com.valtenor.prisaren.jxclient.lips.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubhost.WebServer;

public class WebJobsTest extends LoggedInTest {

	@Test
	public void theCitysAdsShowAndTurnEveryFiveSeconds() throws Exception {
		ViewPager ads = (ViewPager) view(R.id.vp_ad);
		assertEquals(2, ads.getAdapter().getCount());
		assertEquals(0, ads.getCurrentItem());
		// FileUtils must report the first ad's image address through IsExistMd5URL, so the image
		// is expected to be stored by the time the ads show.
		assertTrue(new FileUtils(device.current()).IsExistMd5URL("http://ads.example:8888/ads/qingdao1.png"));
		// 5200 ms is just past one five-second turn, so the pager has moved once, from item 0 to
		// item 1; a second turn would need about 10000 ms.
		device.settle(5200);
		assertEquals(1, ads.getCurrentItem());

		FrameLayout pages = new FrameLayout(device.current());
		Object first = ads.getAdapter().instantiateItem(pages, 0);
		ads.getAdapter().instantiateItem(pages, 1);
		// Asking for page 0 again after page 1 must give the very same object, so the adapter
		// keeps its pages rather than building a new one on each call.
		assertSame(first, ads.getAdapter().instantiateItem(pages, 0));

		device.step("click:实时信息");
		device.step("back");
		// After leaving for another screen and coming back, the count must still be 2, not 4, so
		// returning does not add the city's ads a second time.
		assertEquals(2, ((ViewPager) view(R.id.vp_ad)).getAdapter().getCount());
	}

	@Test
	public void publishingToTheBlackboardShowsTheAnswerAndGoesBack() throws Exception {
		device.step("click:个人中心");
		bridge("noticepub", "");
		device.step("click:13800000001");
		String password = LogisticsSrv.password;
		// The real password is kept so it can be restored; with the wrong one the first publish
		// fails and the screen must not return to MainFragment.
		LogisticsSrv.password = "wrong";
		device.step("type:et_desp=明天青岛港停运");
		device.step("click:发布");
		assertTrue(ShadowToast.showedToast("[车队通知]用户名或密码错误"));
		assertFalse(shown() instanceof MainFragment);

		// With the password restored, the same publish succeeds and the app goes back to
		// MainFragment.
		LogisticsSrv.password = password;
		device.step("click:发布");
		assertTrue(ShadowToast.showedToast("[车队通知]已发送给全体车辆"));
		assertTrue(shown() instanceof MainFragment);
	}

	@Test
	public void theUpdateCheckFirstOnlyRecordsTheDay() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, device.current().getSharedPreferences("setting_updateapkinfo", 0).getString("checkdate", ""));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog may never have been made or may already be closed; either way no update
		// prompt is on screen after the first check.
		assertTrue(dialog == null || !dialog.isShowing());
	}

	@Test
	public void theAlarmReportsTheLocationWithTheUserName() throws Exception {
		System.setProperty("location.latitude", "36.07");
		System.setProperty("location.longitude", "120.38");
		System.setProperty("location.city", "青岛市");
		try {
			AlarmManager am = (AlarmManager) device.current().getSystemService(Context.ALARM_SERVICE);
			// The next scheduled alarm is fired at once by sending its PendingIntent, rather than
			// waiting for its time.
			shadowOf(am).getNextScheduledAlarm().operation.send();
			device.settle(1000);
			Map<String, String> fix = WebServer.start().fixes.get(WebServer.start().fixes.size() - 1);
			assertEquals("36.07", fix.get("Lat"));
			assertEquals("120.38", fix.get("Lon"));
			assertEquals("demo", fix.get("UserName"));
		} finally {
			// The latitude property and Consts.CurrentGpsCity are reset so later tests in the same
			// run do not start from this position.
			System.clearProperty("location.latitude");
			com.valtenor.prisaren.jxclient.lips.utils.Consts.CurrentGpsCity = "";
		}
	}
}
