/*
 * Exercises forms and popups the web pages reach through the page bridge: the waybill form's
 * checks before publishing, notice and binding messages shown in PopInfoFragment, and the update
 * offer when the stub web server announces a release. The waybill form is published with one field
 * missing at a time, so each toast is checked in order before the final success.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.valtenor.prisaren.jxclient.lips.fragment.BrowserFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.PopInfoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.WebServer;

public class WebFormsTest extends LoggedInTest {

	@Test
	public void aWaybillIsCheckedThenPublished() throws Exception {
		device.step("click:个人中心");
		bridge("OrderFabuPub", "");
		// The form opens with a 6-character waybill number, and generate must replace it with a
		// different one.
		assertEquals(6, text(R.id.et_yundanhao).length());
		String number = text(R.id.et_yundanhao);
		device.step("click:生成");
		assertTrue(!number.equals(text(R.id.et_yundanhao)));

		// The first publish with empty text fills in a generated text; each later publish stops at
		// the next missing field: arrival city, loading time, then loading place.
		device.step("click:发布");
		assertEquals("请输入信息内容(系统自动帮您生成信息)", toast());
		assertEquals("青岛有货，求车", text(R.id.et_desp));
		device.step("click:发布");
		assertEquals("请输入信息到达城市", toast());
		device.step("click:到货城市");
		device.step("click:北京");
		device.step("click:北京");
		device.step("click:发布");
		assertEquals("请输入装货时间", toast());
		device.step("click:装货时间");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.settle(300);
		device.step("click:发布");
		assertEquals("请输入装货地方", toast());
		device.step("type:et_zhuanghuodifang=青岛港");
		((Spinner) view(R.id.sp_huowu)).setSelection(2);
		new Instrumentation().callActivityOnPause(device.current());
		new Instrumentation().callActivityOnResume(device.current());
		device.settle(300);
		assertEquals("零担", ((Spinner) view(R.id.sp_huowu)).getSelectedItem());
		// Read again just before publishing, because the success toast names the number.
		number = text(R.id.et_yundanhao);
		device.step("click:发布");
		assertEquals("[订车平台]运单" + number + "发布成功", toast());
		assertTrue(shown() instanceof BrowserFragment);
	}

	/**
	 * A notice payload with message id 7 and two phones separated by a space.
	 */
	private static final String NOTICE = "{\"scene\":\"notice\",\"title\":\"停运通知\",\"message\":\"明天青岛港停运\","
			+ "\"messageid\":7,\"tels\":\"13800000001 13800000002\"}";
	/**
	 * A binding payload with message id 8 and three extra numeric ids.
	 */
	private static final String BINDING = "{\"scene\":\"bangding\",\"title\":\"绑定\",\"message\":\"车队请求绑定\","
			+ "\"messageid\":8,\"jsonBid\":1,\"jsonCid\":2,\"jsonXuid\":3}";

	@Test
	public void aNoticeIsReportedReadAndCallsItsPhones() throws Exception {
		device.step("click:个人中心");
		bridge("message", NOTICE);
		assertTrue(shown() instanceof PopInfoFragment);
		assertEquals("明天青岛港停运", text(R.id.txtContent));
		// The stub web server must have recorded notice 7 as read.
		assertTrue(WebServer.start().readNotices.contains("7"));
		device.step("click:拨打电话");
		device.step("click:13800000002");
		Intent call = lastSystemIntent();
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void aBindingIsAgreedOrRefused() throws Exception {
		device.step("click:个人中心");
		bridge("message", BINDING);
		device.step("click:拒绝");
		assertTrue(ShadowToast.showedToast("已拒绝绑定"));
		assertTrue(shown() instanceof BrowserFragment);
		// After refusing, the same id 8 shows a popup with btn_One hidden; a fresh id 9 is then
		// used to test agreeing.
		bridge("message", BINDING);
		assertEquals(android.view.View.GONE, view(R.id.btn_One).getVisibility());
		device.step("back");
		bridge("message", BINDING.replace("\"messageid\":8", "\"messageid\":9"));
		device.step("click:同意");
		assertTrue(ShadowToast.showedToast("已同意绑定"));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		device.current().getSharedPreferences("setting_updateapkinfo", 0).edit().putString("checkdate", "2026-01-01")
				.putString("updatedate", "2026-01-01").commit();
		// A release 1.0 with code 1 must leave no update dialog showing after MainActivity starts
		// again.
		WebServer.start().release("1.0", 1, "lips-1.1.apk");
		device.current().startActivity(new Intent(device.current(), com.valtenor.prisaren.jxclient.lips.activity.MainActivity.class));
		device.settle(2000);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		// A release 1.1 with code 2 is offered; downloading it must end in an install intent for
		// lips-1.1.apk.
		WebServer.start().release("1.1", 2, "lips-1.1.apk");
		device.current().startActivity(new Intent(device.current(), com.valtenor.prisaren.jxclient.lips.activity.MainActivity.class));
		device.settle(2000);
		device.step("click:下载");
		device.settle(1000);
		Intent install = lastSystemIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent views the downloaded file with the Android package MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("lips-1.1.apk"));
	}
}
