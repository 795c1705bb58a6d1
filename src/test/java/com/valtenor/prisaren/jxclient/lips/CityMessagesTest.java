/*
 * Checks the live city message list: paging and pull refresh, arrivals pushed by the stub message
 * server, the pause and resume menu that sets Consts.isPlayInfo, choosing another city from the
 * menu, and saved font size. Row counts come from rows(), which leaves out the header and footer.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import org.junit.Test;

import stubhost.MessageServer;

public class CityMessagesTest extends LoggedInTest {

	/**
	 * Adapter position 1 is the first data row, because position 0 is taken by the list header.
	 */
	private String firstMessage() {
		return ((ZhuanXianBean) list().getAdapter().getItem(1)).getMsg();
	}

	@Test
	public void showsTheDefaultCityPageByPageAndRefreshes() throws Exception {
		device.step("click:实时信息");
		assertEquals("青岛信息", text(R.id.tv_title));
		assertEquals(30, rows());
		device.step("click:点击加载更多");
		// The first page holds 30 rows; load-more adds 5 to reach 35, and a pull refresh goes back
		// to one page of 30.
		assertEquals(35, rows());
		device.step("pull");
		assertEquals(30, rows());
	}

	@Test
	public void aNewMessageOfTheCityArrivesAtTheTopUnlessPaused() throws Exception {
		device.step("click:实时信息");
		// A message for the list's own city must land first and raise the count from 30 to 31.
		MessageServer.get().sendAs("busy", 2, "青岛", "北京", "青岛->北京有苹果20吨", "13800000004");
		device.settle(1000);
		assertEquals("青岛->北京有苹果20吨", firstMessage());
		assertEquals(31, rows());

		device.step("click:城市");
		device.step("click:暂停信息");
		assertFalse(Consts.isPlayInfo);
		// While paused, a second message for the same city must not be added, so the count stays
		// at 31.
		MessageServer.get().sendAs("busy", 2, "青岛", "上海", "青岛->上海有梨5吨", "13800000004");
		device.settle(1000);
		assertEquals(31, rows());
		device.step("click:城市");
		device.step("click:滚动信息");
		assertTrue(Consts.isPlayInfo);
	}

	@Test
	public void theMenuPicksOtherCitiesAndKeepsThemAsHistory() throws Exception {
		device.step("click:实时信息");
		device.step("click:城市");
		device.step("click:其它");
		device.step("click:河北");
		device.step("click:石家庄");
		assertEquals("石家庄信息", text(R.id.tv_title));
		assertEquals(2, rows());
		device.step("click:城市");
		// Picking the same city again from the menu's history entry reloads the same 2 rows.
		device.step("click:石家庄");
		assertEquals(2, rows());
	}

	@Test
	public void fontSizeChangesAreSavedAndLimited() throws Exception {
		device.step("click:实时信息");
		device.step("click:城市");
		device.step("click:字体放大");
		assertEquals(22, prefs().getInt("listzoomvalue", 0));
		assertEquals("您的字体已放大到22号", toast());
		// Forcing the size down to 8 makes the shrink action hit its lower limit; the refusal must
		// leave the saved 22 unchanged.
		Consts.G_LISE_Text_Size = 8;
		device.step("click:实时信息");
		device.step("click:城市");
		device.step("click:字体缩小");
		assertEquals("字体不能再小了", toast());
		assertEquals(22, prefs().getInt("listzoomvalue", 0));
	}
}
