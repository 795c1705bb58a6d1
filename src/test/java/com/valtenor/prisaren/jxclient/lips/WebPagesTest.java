/*
 * Tests for the screens that show web pages in the wv_browser WebView after login. Each opens a
 * page by clicking its button, then checks the title and the address the WebView loaded, as
 * Robolectric's shadow records it. They also cover the back button walking the page history before
 * leaving the screen, and which links stay in the WebView and which are handed to the system as
 * intents.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valtenor.prisaren.jxclient.lips.fragment.MainFragment;
import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;

import org.junit.Test;

public class WebPagesTest extends LoggedInTest {

	private WebView web() {
		return (WebView) view(R.id.wv_browser);
	}

	private String url() {
		// The address is the last one passed to the WebView, so it changes only when the app loads
		// a new page.
		return shadowOf(web()).getLastLoadedUrl();
	}

	@Test
	public void eachPageOpensWithItsTitleAndTheAccountsAddress() throws Exception {
		// The account part of each portal address carries the password as the MD5 of "demo123",
		// not as plain text.
		String account = "wlaccount/demo/wlpassword/" + NetworkUtils.MD5("demo123") + "/wlfromtype/android/wluserid/1001/";
		String portal = "https://portal.example/index.php?s=/addon/WxGoodInfo/WxGoodInfo/";
		// Each row pairs a button's text with the part its address must contain; contains rather
		// than equals lets the app add more after it.
		String[][] pages = { { "个人中心", portal + "wapuserprofine/" + account }, { "专线", portal + "wapzhuanxian/" + account },
				{ "三证", portal + "idCheck/" + account }, { "帮助", "http://portal.example/jxhelp.php" },
				{ "地图", "http://map.baidu.com" } };
		for (String[] page : pages) {
			device.step("click:" + page[0]);
			assertEquals(page[0], text(R.id.tv_title));
			// The actual address is passed as the message, so a failure shows what was loaded.
			assertTrue(url(), url().contains(page[1]));
			device.step("back");
		}
	}

	@Test
	public void backGoesThroughThePagesHistoryThenToThePreviousScreen() throws Exception {
		device.step("click:个人中心");
		// Two history entries make the WebView able to go back, so the first 返回 goes back one page
		// and keeps the title, and only the second leaves for MainFragment.
		shadowOf(web()).pushEntryToHistory(url());
		shadowOf(web()).pushEntryToHistory("http://portal.example/next.php");
		device.step("click:返回");
		assertEquals("个人中心", text(R.id.tv_title));
		assertEquals(1, shadowOf(web()).getGoBackInvocations());
		device.step("click:返回");
		assertTrue(shown() instanceof MainFragment);
	}

	@Test
	public void aPhoneLinkAsksForTheDiallerAndAnotherSitesLinkForTheBrowser() throws Exception {
		device.step("click:个人中心");
		// A tel link is handled by the app, so true is returned, and it is passed on as
		// ACTION_VIEW with the query "?x=1" dropped from the number.
		assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "tel:053280000001?x=1"));
		device.settle(300);
		Intent view = lastSystemIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("tel:053280000001", view.getDataString());

		// A link on the portal's own site loads in the WebView, while a link to another site
		// leaves the loaded address unchanged and goes to the system instead.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "https://portal.example/next.php");
		assertEquals("https://portal.example/next.php", url());
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://other.example/page.html");
		device.settle(300);
		assertEquals("https://portal.example/next.php", url());
		assertEquals("http://other.example/page.html", lastSystemIntent().getDataString());
	}

	@Test
	public void theServiceCentreOffersTheCitysPhonesAndCallsOne() throws Exception {
		device.step("click:服务中心");
		device.step("click:01000000001");
		Intent call = lastSystemIntent();
		// The service centre calls directly with ACTION_CALL, unlike a tel link in a page, which
		// only opens the dialler with ACTION_VIEW.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01000000001", call.getDataString());
	}
}
