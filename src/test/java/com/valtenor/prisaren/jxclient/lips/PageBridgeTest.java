/*
 * Calls the web page bridge directly with a type and a value and checks what the app does for each
 * type. back with a message opens the publish form with it, noticepub and noticepubsingle open the
 * blackboard form, sendcarsms hands the text to the messaging app, and cityselect returns a city
 * by loading a javascript: URL. The driver tests start from the publish form, open the chooser
 * activity and answer with the _sel types.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.valtenor.prisaren.jxclient.lips.activity.BrowerFragmentActivity;
import com.valtenor.prisaren.jxclient.lips.fragment.XinXiFaBuFragment;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PageBridgeTest extends LoggedInTest {

	@Test
	public void backWithAMessageOpensThePublishFormWithIt() throws Exception {
		device.step("click:个人中心");
		bridge("back", "青岛->北京有车，求货");
		assertTrue(shown() instanceof XinXiFaBuFragment);
		assertEquals("青岛->北京有车，求货", text(R.id.et_desp));
	}

	@Test
	public void noticePublishingOpensTheBlackboardFormWithTheChosenCars() throws Exception {
		device.step("click:个人中心");
		bridge("noticepub", "");
		assertEquals("小黑板", text(R.id.tv_title));
		// The blackboard form keeps the send-notice box ticked and locked, hides the top panel and
		// shows the fleet bar.
		assertTrue(((android.widget.CheckBox) view(R.id.cb_sendNotice)).isChecked());
		assertFalse(view(R.id.cb_sendNotice).isEnabled());
		assertEquals(View.GONE, view(R.id.mainTopPanel).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layout_bottom_car).getVisibility());

		device.step("back");
		device.step("click:个人中心");
		// Two cars split by |, each given as plate, id and name; the label shows the first car and
		// the total count in brackets.
		bridge("noticepubsingle", "鲁B12345,11,张师傅|鲁B67890,12,李师傅");
		assertEquals("已选择：(鲁B12345 张师傅)...(2)", text(R.id.tv_yixuanzedriver));
	}

	@Test
	public void aTextMessageToACarGoesToTheMessagingApp() throws Exception {
		device.step("click:个人中心");
		bridge("sendcarsms", "请到青岛港装货");
		Intent sms = lastSystemIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// No recipient is set, so the URI is just smsto: and the text travels in the sms_body
		// extra.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("请到青岛港装货", sms.getStringExtra("sms_body"));
	}

	@Test
	public void citySelectionGivesThePageTheChosenCity() throws Exception {
		device.step("click:个人中心");
		bridge("cityselect", "from");
		device.step("click:山东");
		device.step("click:青岛");
		// The chosen city and the original value from are passed back into the page as a setcity
		// call.
		assertEquals("javascript:setcity(\"青岛\",\"from\")",
				shadowOf((WebView) view(R.id.wv_browser)).getLastLoadedUrl());
	}

	@Test
	public void choosingDriversReturnsThemToThePublishForm() throws Exception {
		device.step("click:信息发布");
		device.step("click:选择车辆");
		assertTrue(device.current() instanceof BrowerFragmentActivity);
		assertEquals("选择车辆", text(R.id.tv_title));
		// The chooser page must be loaded with isselectDirver=1 somewhere in its URL.
		assertTrue(shadowOf((WebView) view(R.id.wv_browser)).getLastLoadedUrl().contains("isselectDirver=1"));
		bridge("noticepubsingle_sel", "鲁B12345,11,张师傅");
		assertEquals("已选择：(鲁B12345 张师傅)", text(R.id.tv_yixuanzedriver));

		device.step("click:选择车辆");
		// An empty noticepub_sel means all cars and replaces the single car chosen before.
		bridge("noticepub_sel", "");
		assertEquals("已选择：全体", text(R.id.tv_yixuanzedriver));

		device.step("click:选择车辆");
		// The chooser is kept before leaving it because device.current() changes after back;
		// cancelling must keep the earlier choice of all cars.
		android.app.Activity chooser = device.current();
		device.step("click:返回");
		assertTrue(chooser.isFinishing());
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertEquals("已选择：全体", text(R.id.tv_yixuanzedriver));
	}

	@Test
	public void aNoticeGoesToTheCarsChosenLast() throws Exception {
		device.step("click:信息发布");
		device.step("click:选择车辆");
		bridge("noticepubsingle_sel", "鲁B12345,11,张师傅|鲁B67890,12,李师傅");
		device.step("click:选择车辆");
		// The second choice replaces the first, so the notice goes to 1 car rather than 2.
		bridge("noticepubsingle_sel", "鲁B67890,12,李师傅");
		device.step("click:13800000001");
		device.step("type:et_desp=明天青岛港停运");
		// Zeroing the last publish time lets this publish through without the wait between
		// messages.
		Consts.lastFabuTime = 0;
		device.step("click:发布");
		assertTrue(ShadowToast.showedToast("[车队通知]已发送给1辆车"));
	}
}
