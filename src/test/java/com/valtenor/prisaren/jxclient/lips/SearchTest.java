/*
 * Tests the search screen: both a city and a keyword are needed, matches are listed with the
 * keyword coloured, the last search can be restored from history, and a long result pages in as 30
 * then 35 rows. Cities come from the province list activity through pickFromCity.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.valtenor.prisaren.jxclient.lips.select.ProvinceListActivity;

import org.junit.Test;

public class SearchTest extends LoggedInTest {

	/**
	 * Walks the picker: province, then city, back out of the city list, and confirm, leaving the
	 * search screen with the city set.
	 */
	private void pickFromCity(String province, String city) throws Exception {
		device.step("click:点击选择出发城市");
		assertTrue(device.current() instanceof ProvinceListActivity);
		device.step("click:" + province);
		device.step("click:" + city);
		device.step("click:返回");
		device.step("click:完成");
	}

	@Test
	public void needsACityAndAKeyword() throws Exception {
		device.step("click:信息搜索");
		device.step("type:et_guanjianzi=济南");
		device.step("click:搜索");
		assertEquals("请选择要搜索的城市", toast());
		pickFromCity("山东", "青岛");
		device.step("type:et_guanjianzi=");
		device.step("click:搜索");
		assertEquals("请输入搜索关键字", toast());
	}

	@Test
	public void listsTheMatchesWithTheKeyMarkedAndKeepsTheSearchAsHistory() throws Exception {
		device.step("click:信息搜索");
		pickFromCity("山东", "青岛");
		assertEquals("青岛", text(R.id.tv_sousuo_from_city));
		device.step("type:et_guanjianzi=济南");
		device.step("click:搜索");
		assertEquals(3, rows());
		TextView desp = (TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.tv_item_desp);
		String shown = desp.getText().toString();
		// Finds colour spans over the first occurrence of the two-character keyword; the last one
		// found must be red.
		ForegroundColorSpan[] spans = ((Spanned) desp.getText()).getSpans(shown.indexOf("济南"),
				shown.indexOf("济南") + 2, ForegroundColorSpan.class);
		assertEquals(Color.RED, spans[spans.length - 1].getForegroundColor());

		device.step("back");
		device.step("click:清除");
		assertEquals("", text(R.id.et_guanjianzi));
		// The history entry shows the city in brackets and the keyword with spaces around it;
		// clicking it fills both fields back in.
		device.step("click:在[青岛]中搜索  济南 ");
		assertEquals("青岛", text(R.id.tv_sousuo_from_city));
		assertEquals("济南", text(R.id.et_guanjianzi));
	}

	@Test
	public void loadsTheSecondPageOfALongResult() throws Exception {
		device.step("click:信息搜索");
		pickFromCity("山东", "青岛");
		device.step("type:et_guanjianzi=青岛");
		device.step("click:搜索");
		assertEquals(30, rows());
		device.step("click:点击加载更多");
		assertEquals(35, rows());
	}
}
