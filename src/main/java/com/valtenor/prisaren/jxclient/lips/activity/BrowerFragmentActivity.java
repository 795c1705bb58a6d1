/*
 * Opens a single BrowserFragment on a bundled HTML page titled 选择车辆 (choose vehicle). The page URL
 * carries the logged-in user's id, the MD5 of the stored password, and the current GPS city and
 * coordinates as query parameters.
 */
package com.valtenor.prisaren.jxclient.lips.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.fragment.BrowserFragment;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;
import com.prisaren.xinrunclient.LogisticsSrv;

import java.util.Locale;

@ContentView(R.layout.activity_main)
@SuppressLint("HandlerLeak")
public class BrowerFragmentActivity extends FragmentActivity {
	String account, password;
	Bundle userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		{
			BrowserFragment fragment = new BrowserFragment();
			Bundle args = new Bundle();

			// Reads UserID from the bundle LogisticsSrv holds after login. The password is the
			// static one kept by LogisticsSrv, hashed with NetworkUtils.MD5 before it goes into
			// the URL.
			int userid = LogisticsSrv.getInstance().GetMyUserInfo().getInt("UserID");
			String pwd = LogisticsSrv.password;
			// Only the city is escaped. Latitude and longitude are the strings LipsTrack and
			// LoginActivity copy into Consts from the last known location. Locale.CHINESE fixes
			// how %d formats the user id.
			args.putString(
					"URL",
					String.format(Locale.CHINESE, "file:///android_asset/tms/cheku_search.html?uid=%d&pwd=%s&SelectType=2&City=%s&GPSX=%s&GPSY=%s&isselectDirver=1", userid,
							NetworkUtils.MD5(pwd), Consts.escape(Consts.CurrentGpsCity), Consts.CurrentGpsLat, Consts.CurrentGpsLon));
			args.putString("TITLE", "选择车辆");
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.ll_fragment_container, fragment);
			// With the transaction on the back stack, the first Back pops the fragment and leaves
			// the container empty before the activity itself closes.
			transaction.addToBackStack(null);
			transaction.commit();
		}

	}
}
