/*
 * Checks the logged-in main screen: each function button's title and icon, two views that start
 * GONE, and which fragment the live-message, publish and search buttons open. Back is pressed
 * between clicks so each button is reached from the main screen.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenor.prisaren.jxclient.lips.fragment.XinXiFaBuFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinXiSouSuoFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinxiLieBiaoFragment;

import org.junit.Test;

public class MainScreenTest extends LoggedInTest {

	@Test
	public void functionButtonsShowTheirIconsAndTitles() {
		int[] ids = { R.id.btn_func_shishi, R.id.btn_func_sousuo, R.id.btn_func_fabu, R.id.btn_func_ditu,
				R.id.btn_func_zhuanxian, R.id.btn_func_sanzheng, R.id.btn_func_geren, R.id.btn_func_bangzhu,
				R.id.btn_func_fuwu };
		// Titles line up with ids by index, so btn_func_ditu at index 3 must show the fourth
		// title.
		String[] titles = { "实时信息", "信息搜索", "信息发布", "地图", "专线", "三证", "个人中心", "帮助", "服务中心" };
		for (int i = 0; i < ids.length; i++) {
			View button = view(ids[i]);
			assertEquals(titles[i], ((TextView) button.findViewById(R.id.tv_func_text)).getText().toString());
			assertNotNull(((ImageView) button.findViewById(R.id.iv_func_icon)).getDrawable());
		}
		// btn_func_mycar and the message bar layout_bottom must both be GONE on the main screen.
		assertEquals(View.GONE, view(R.id.btn_func_mycar).getVisibility());
		assertEquals(View.GONE, view(R.id.layout_bottom).getVisibility());
	}

	@Test
	public void buttonsOpenLiveMessagesSearchAndPublish() throws Exception {
		device.step("click:实时信息");
		assertTrue(shown() instanceof XinxiLieBiaoFragment);
		device.step("back");
		device.step("click:信息发布");
		assertTrue(shown() instanceof XinXiFaBuFragment);
		device.step("back");
		device.step("click:信息搜索");
		assertTrue(shown() instanceof XinXiSouSuoFragment);
		device.step("back");
		// This bottom button is clicked directly rather than by its text, then settled, and must
		// also open the search fragment.
		view(R.id.main_news_bottombtn).performClick();
		device.settle(500);
		assertTrue(shown() instanceof XinXiSouSuoFragment);
	}
}
