/*
 * Logs in as users the stub server limits and checks the refusal toast after publishing: one
 * without the right to publish, and one whose second message of the day hits the cap.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;

import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import org.junit.Test;

public class PublishRefusedTest extends LoggedInTest {
	/**
	 * Left empty so each test logs in as its own user inside loginAndPublish.
	 */
	@Override
	public void login() {
	}

	private void loginAndPublish(String user, String phone) throws Exception {
		device = new stubhost.Device().launch();
		// Each account's password is its name followed by 123.
		device.login(user, user + "123");
		device.step("click:信息发布");
		device.step("click:" + phone);
		// Zeroed so the wait between two messages can't block this publish.
		Consts.lastFabuTime = 0;
		device.step("type:et_desp=青岛->北京有车，求货");
		device.step("click:发布");
	}

	@Test
	public void aUserWithoutTheRightIsRefused() throws Exception {
		loginAndPublish("viewer", "13800000003");
		assertEquals("[信息网]您没有发布信息的权限。", toast());
	}

	@Test
	public void theDailyCapStopsTheNextMessage() throws Exception {
		loginAndPublish("busy", "13800000004");
		assertEquals("[信息网]信息发布成功", toast());
		Consts.lastFabuTime = 0;
		device.step("click:发布");
		assertEquals("[信息网]您今天发布信息条数已达上限.", toast());
	}
}
