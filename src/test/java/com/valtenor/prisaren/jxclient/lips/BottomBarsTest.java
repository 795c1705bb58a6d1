/*
 * Drives the logged-in app through its three bottom bars and checks which screen each bar button
 * opens. Each bar is reached a different way: the message bar through the live-message list, the
 * booking bar through the page bridge type OrderFabuPub, and the fleet bar through noticepub.
 * Checks use the LoggedInTest helpers for view lookup, the fragment in the main container and the
 * WebView's last loaded URL. Going home hides the message bar, and a fleet page hides the fleet
 * bar until back is pressed.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valtenor.prisaren.jxclient.lips.fragment.BrowserFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.MainFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.OrderFaBuFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.ShouCangLieBiaoFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinXiFaBuFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinXiSouSuoFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinxiLieBiaoFragment;

import org.junit.Test;

public class BottomBarsTest extends LoggedInTest {

	/**
	 * True only for VISIBLE, so both INVISIBLE and GONE count as hidden.
	 */
	private boolean barShown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theMessageBarComesWithTheListAndOpensItsScreens() throws Exception {
		device.step("click:实时信息");
		assertTrue(barShown(R.id.layout_bottom));
		String[] buttons = { "搜索", "收藏", "信息", "发布" };
		Class<?>[] screens = { XinXiSouSuoFragment.class, ShouCangLieBiaoFragment.class, XinxiLieBiaoFragment.class,
				XinXiFaBuFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			// The id array has the same order as buttons and screens, so index i pairs an id, its
			// label and the expected fragment; for example, i = 1 clicks btn_fav and expects
			// ShouCangLieBiaoFragment.
			view(new int[] { R.id.btn_search, R.id.btn_fav, R.id.btn_info, R.id.btn_publish }[i]).performClick();
			// Needed because the click goes straight to the view rather than through device.step.
			device.settle(1000);
			// The button label is the assertion message, so a failure names the button that opened
			// the wrong screen.
			assertEquals(buttons[i], screens[i], shown().getClass());
		}
		device.step("click:首页");
		assertTrue(shown() instanceof MainFragment);
		assertTrue(!barShown(R.id.layout_bottom));
	}

	@Test
	public void theBookingBarComesWithTheWaybillFormAndOpensItsPages() throws Exception {
		device.step("click:个人中心");
		// Acts as the web page asking for the waybill form; the booking bar must come up with it.
		bridge("OrderFabuPub", "");
		assertTrue(barShown(R.id.layout_bottom_online));
		String[] titles = { "托运记录", "承运记录", "消息中心" };
		String[] pages = { "billistbill.html", "billistcars.html", "message.html" };
		for (int i = 0; i < titles.length; i++) {
			device.step("click:" + titles[i]);
			assertEquals(titles[i], text(R.id.tv_title));
			// Only checks that the URL contains the page name, so query strings or the host can
			// change without breaking this.
			assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) view(R.id.wv_browser))
					.getLastLoadedUrl().contains(pages[i]));
			assertTrue(barShown(R.id.layout_bottom_online));
		}
		device.step("click:发布运单");
		assertTrue(shown() instanceof OrderFaBuFragment);
		device.step("click:首页");
		assertTrue(shown() instanceof MainFragment);
	}

	@Test
	public void theFleetBarComesWithTheBlackboardAndOpensItsPages() throws Exception {
		device.step("click:个人中心");
		bridge("noticepub", "");
		assertTrue(barShown(R.id.layout_bottom_car));
		// Each fleet page must open in a BrowserFragment titled after its button with the bar
		// hidden; back must bring the bar back before the next button is tried.
		for (String title : new String[] { "我的车队", "网上车库", "个人中心" }) {
			device.step("click:" + title);
			assertTrue(shown() instanceof BrowserFragment);
			assertEquals(title, text(R.id.tv_title));
			assertTrue(!barShown(R.id.layout_bottom_car));
			device.step("back");
			assertTrue(barShown(R.id.layout_bottom_car));
		}
	}
}
