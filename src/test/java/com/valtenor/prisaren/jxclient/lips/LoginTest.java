/*
 * Tests the login screen itself, so login() is overridden to launch the app without signing in.
 * The cases cover empty fields refused before any request, a wrong password and an expired account
 * each showing their reason, and a successful login that keeps the password and sets the user's
 * city in preferences and in Consts.CreateCity.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtenor.prisaren.jxclient.lips.activity.LoginActivity;
import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import org.junit.Test;

public class LoginTest extends LoggedInTest {

	/**
	 * Launches only; skipping the inherited login leaves each test on the login screen.
	 */
	@Override
	public void login() throws Exception {
		device = new stubhost.Device().launch();
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedBeforeAsking() throws Exception {
		device.step("click:登录");
		assertEquals("亲，输入一下你的帐号吧", toast());
		// With the account typed but no password, the second click must show a different toast and
		// stay on LoginActivity.
		device.step("type:et_uname=demo");
		device.step("click:登录");
		assertEquals("亲，你好像忘输密码了哦", toast());
		assertTrue(device.current() instanceof LoginActivity);
	}

	@Test
	public void wrongPasswordAndExpiredAccountShowTheReasonAndEnableLoginAgain() throws Exception {
		device.login("demo", "wrong");
		assertEquals("用户名或密码错误！", toast());
		assertEquals("登录", text(R.id.btn_login));
		assertTrue(view(R.id.btn_login).isEnabled());
		// After a failed login the user name stays saved while the password is stored as an empty
		// string.
		assertEquals("demo", prefs().getString("userName", null));
		assertEquals("", prefs().getString("password", null));

		device.login("old", "old123");
		assertEquals("您登录的帐户已经到期，请联系您的开户公司续费。", toast());
		assertTrue(device.current() instanceof LoginActivity);
	}

	@Test
	public void rightPasswordOpensMainRemembersItAndSetsTheUsersCity() throws Exception {
		// The remember-password box is ticked first, which is why the password is found in
		// preferences afterwards.
		device.step("click:记住密码");
		device.login("demo", "demo123");
		assertTrue(device.current() instanceof MainActivity);
		assertEquals("登录成功", toast());
		assertEquals("demo123", prefs().getString("password", null));
		assertEquals("青岛", prefs().getString("userCity", null));
		assertEquals("青岛", Consts.CreateCity);
	}
}
