/*
 * Opens live messages from the list and checks the detail screen: a phone fetched for a row
 * without one, the user card dialog, a call intent, the refusal of a card for network messages,
 * and adding and removing a favourite, counted through DBHelper.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MessageDetailTest extends LoggedInTest {

	/**
	 * Reads the latest dialog as an AlertDialog, since the user card appears as one.
	 */
	private String dialogMessage() {
		return org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void fetchesAMissingPhoneShowsTheUserCardAndCallsAPhone() throws Exception {
		device.step("click:实时信息");
		device.step("click:青岛->西安有4.2米厢式车，求粮食");
		// The row has no phone of its own, so this value proves it was fetched.
		assertEquals("电话：13800000003", text(R.id.tv_phone));

		device.step("click:用户名片");
		assertTrue(dialogMessage().contains("姓名:赵亮"));
		assertTrue(dialogMessage().contains("手机  :13800000003"));
		ShadowDialog.getLatestDialog().dismiss();

		device.step("click:拨打电话");
		device.step("click:13800000003");
		// The call is checked as the last intent the app sent to other apps, by its action and
		// tel: URI.
		Intent call = lastSystemIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
	}

	@Test
	public void aNetworkMessageHasNoUserCard() throws Exception {
		device.step("click:实时信息");
		device.step("click:青岛->徐州有17.5米平板车，求家具");
		device.step("click:用户名片");
		assertEquals("此为联网信息没有用户名片", toast());
	}

	@Test
	public void favouriteIsKeptAndRemoved() throws Exception {
		device.step("click:实时信息");
		device.step("click:青岛->临沂有化工44吨，求6.8米冷藏车");
		device.step("click:收藏信息");
		assertEquals("已收藏", text(R.id.btn_favinfo));
		// One favourite fills exactly one page; confirming its removal brings the page count back
		// to 0 and the button label back.
		assertEquals(1, new DBHelper(device.current()).getFavMsgPages());

		device.step("click:已收藏");
		device.step("click:确定");
		assertEquals("收藏信息", text(R.id.btn_favinfo));
		assertEquals(0, new DBHelper(device.current()).getFavMsgPages());
	}
}
