package com.valtenor.prisaren.jxclient.lips;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubhost.Device;
import stubhost.ShadowLogisticsSrv;

/**
 * Starts the app as the start does (stubs/host) and logs in as the seed's demo user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoggedInTest {
	/**
	 * Built anew for each test; every helper below reads the screen through it.
	 */
	protected Device device;

	@Before
	public void login() throws Exception {
		device = new Device().launch();
		device.login(account(), password());
	}

	@After
	public void stop() {
		// Resets the shadowed service after each test so its state does not carry into the next.
		ShadowLogisticsSrv.reset();
	}

	/** Calls the page bridge of the web page on the screen, as its JavaScript would. */
	protected void bridge(String type, String value) throws Exception {
		Object js = org.robolectric.Shadows.shadowOf((android.webkit.WebView) view(R.id.wv_browser))
				.getJavascriptInterface("jswlBean");
		java.lang.reflect.Method f = js.getClass().getMethod("jsFunction", String.class, String.class);
		// Lets the call reach jsFunction even if the bridge class or method is not public.
		f.setAccessible(true);
		f.invoke(js, type, value);
		// Gives the app a second to act on the call before the test looks at the screen.
		device.settle(1000);
	}

	protected String account() {
		return "demo";
	}

	protected String password() {
		return "demo123";
	}

	protected View view(int id) {
		return device.current().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The fragment that the main container shows. */
	protected Fragment shown() {
		return ((FragmentActivity) device.current()).getSupportFragmentManager()
				.findFragmentById(R.id.ll_fragment_container);
	}

	/** The last thing the app asked of other apps. */
	protected Intent lastSystemIntent() {
		// With no intent recorded the index is -1, and get throws.
		return device.systemIntents.get(device.systemIntents.size() - 1);
	}

	protected ListView list() {
		return (ListView) view(R.id.lv_zhuanxian);
	}

	/** The data rows of the list, without its pull-to-refresh header and load-more footer. */
	protected int rows() {
		// Example: 32 adapter items, one header and one footer give 30 rows.
		return list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected SharedPreferences prefs() {
		// The file where the login tests find userName, password and userCity.
		return device.current().getSharedPreferences("loginparam", Context.MODE_PRIVATE);
	}
}
