/*
 * Covers the publish form: the generated text and offered phones, publishing with the row kept in
 * the sent list, resending and deleting from that list, the favourites list, and the wait between
 * two messages. Before each publish Consts.lastFabuTime is zeroed so the wait check lets it
 * through, while waitsBetweenTwoMessages sets it to now to see the wait. Stored rows are counted
 * through DBHelper page counts.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.fragment.XinXiFaBuFragment;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PublishTest extends LoggedInTest {

	/**
	 * Zeroes the last publish time, then types over the text field before clicking publish.
	 */
	private void publish(String text) throws Exception {
		Consts.lastFabuTime = 0;
		device.step("type:et_desp=" + text);
		device.step("click:发布");
	}

	@Test
	public void generatesTheTextFromTheFormAndOffersTheUsersPhones() throws Exception {
		device.step("click:信息发布");
		assertEquals("青岛", text(R.id.tv_add_from));
		assertEquals("053280000001", text(R.id.cb_phone1));
		assertEquals("88880001", text(R.id.cb_phone4));
		device.step("click:出发区县");
		// The first district in the dialog's list must be the none entry, which is later chosen
		// for the arrival district.
		assertEquals("无", ((ListAdapter) ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
				.getAdapter()).getItem(0));
		device.step("click:黄岛区");
		device.step("click:到达城市");
		device.step("click:山东");
		device.step("click:济南");
		device.step("click:到达区县");
		device.step("click:无");
		device.step("type:et_shuliang=10");
		device.step("click:自动生成信息");
		// The text joins the from city and its district, the arrival city and the quantity; the
		// none district adds nothing after the arrival city.
		assertEquals("青岛黄岛区->济南有车，求货10吨", text(R.id.et_desp));
	}

	@Test
	public void publishesKeepsTheRowAndListsItAmongTheSent() throws Exception {
		device.step("click:信息发布");
		device.step("click:13800000001");
		device.step("click:货源");
		publish("青岛->北京有货，求车");
		assertEquals("[信息网]信息发布成功", toast());
		assertEquals(1, new DBHelper(device.current()).getSendMsgPages());

		device.step("click:功能");
		device.step("click:已发信息");
		assertEquals(1, rows());
		// Position 1 is the first row after the header; clicking it reopens the form with the text
		// and the goods box restored.
		assertEquals("青岛->北京有货，求车", ((ZhuanXianBean) list().getAdapter().getItem(1)).getMsg());
		device.step("click:青岛->北京有货，求车");
		assertEquals("青岛->北京有货，求车", text(R.id.et_desp));
		assertTrue(shown() instanceof XinXiFaBuFragment);
		assertTrue(((CheckBox) view(R.id.cb_huoyuan)).isChecked());
		assertFalse(((CheckBox) view(R.id.cb_cheyuan)).isChecked());
	}

	@Test
	public void theSentListResendsAndDeletes() throws Exception {
		device.step("click:信息发布");
		device.step("click:13800000001");
		publish("青岛->天津有车，求货");
		device.step("click:功能");
		device.step("click:已发信息");
		// Builds the row view for position 1 from the adapter to reach its resend button, then
		// confirms in the dialog.
		list().getAdapter().getView(1, null, list()).findViewById(R.id.ib_re_publish).performClick();
		device.step("click:重发");
		list().getAdapter().getView(1, null, list()).findViewById(R.id.ib_delete).performClick();
		device.step("click:删除");
		assertEquals("删除信息成功", toast());
		assertEquals(0, new DBHelper(device.current()).getSendMsgPages());

		device.step("back");
		device.step("back");
		device.step("click:实时信息");
		// After the resend the city list holds the text twice, at positions 1 and 2.
		assertEquals("青岛->天津有车，求货", ((ZhuanXianBean) list().getAdapter().getItem(1)).getMsg());
		assertEquals("青岛->天津有车，求货", ((ZhuanXianBean) list().getAdapter().getItem(2)).getMsg());
	}

	@Test
	public void theFavouritesListOpensAndDeletesAFavourite() throws Exception {
		device.step("click:实时信息");
		device.step("click:青岛->临沂有化工44吨，求6.8米冷藏车");
		device.step("click:收藏信息");
		device.step("back");
		device.step("back");
		device.step("click:信息发布");
		device.step("click:功能");
		device.step("click:我的收藏");
		assertEquals(1, rows());
		device.step("click:青岛->临沂有化工44吨，求6.8米冷藏车");
		assertEquals("信息详情", text(R.id.tv_title));
		// A favourite opens the detail screen, where taking the order is refused.
		device.step("click:接单");
		assertEquals("此信息不能接单", toast());
		device.step("back");
		// Deleting the favourite from its row empties both the list and the stored favourites.
		list().getAdapter().getView(1, null, list()).findViewById(R.id.ib_delete).performClick();
		device.step("click:删除");
		assertEquals(0, rows());
		assertEquals(0, new DBHelper(device.current()).getFavMsgPages());
	}

	@Test
	public void waitsBetweenTwoMessages() throws Exception {
		device.step("click:信息发布");
		device.step("click:13800000001");
		// Setting the last publish time to now makes the click report the remaining wait instead
		// of publishing.
		Consts.lastFabuTime = System.currentTimeMillis();
		device.step("click:发布");
		assertTrue(toast().startsWith("您还有"));
	}
}
