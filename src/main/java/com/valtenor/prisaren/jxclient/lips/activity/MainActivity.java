/*
 * Shows a MainFragment in the fragment container and handles three bottom bars. The list, publish,
 * search, favourites and order buttons replace the container with a new fragment and add the
 * change to the back stack, and the home buttons pop back to the main fragment. The online and car
 * buttons call handlers on the main fragment. Fields and clicks are wired by xUtils, so
 * ViewUtils.inject must run before any field is used.
 */
package com.valtenor.prisaren.jxclient.lips.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.fragment.MainFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.OrderFaBuFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.ShouCangLieBiaoFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinXiFaBuFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinXiSouSuoFragment;
import com.valtenor.prisaren.jxclient.lips.fragment.XinxiLieBiaoFragment;
import com.valtenor.prisaren.jxclient.lips.update.CheckUpdateAsyncTask;

/**
 * 主界面：显示各个fragment，以及三个底部栏（信息网、订车平台、车队）
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {
	/**
	 * Tag for finding the main fragment again after the activity is recreated.
	 */
	private static final String TAG_MAIN = "main";

	@ViewInject(R.id.layout_bottom)
	private View bottomXinxiwang;
	@ViewInject(R.id.layout_bottom_online)
	private View bottomOnline;
	@ViewInject(R.id.layout_bottom_car)
	private View bottomCar;

	private MainFragment mainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Only a first launch adds the fragment and starts the update check, because after
		// recreation the fragment manager has already restored the fragment.
		if (savedInstanceState == null) {
			mainFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.ll_fragment_container, mainFragment, TAG_MAIN).commit();
			new CheckUpdateAsyncTask(this).execute();
		} else {
			// Look up the restored fragment by tag, so the forwarding handlers below still have a
			// target.
			mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN);
		}
	}

	/**
	 * 显示("show")或隐藏("hidden")底部栏bar："xinxiwang"、"online"或"car"；page为发起的页面
	 */
	public void SetBottom(String bar, String page, String state) {
		// Any bar name other than "xinxiwang" or "online", including null, selects the car bar,
		// and any state other than "show" hides it.
		View bottom = "xinxiwang".equals(bar) ? bottomXinxiwang : "online".equals(bar) ? bottomOnline : bottomCar;
		bottom.setVisibility("show".equals(state) ? View.VISIBLE : View.GONE);
	}

	private void show(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		// Every pushed fragment gets a back-stack entry, so Back returns to the previous page and
		// homeClick can pop them all.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@OnClick({ R.id.btn_home, R.id.btn_online_home, R.id.btn_car_home })
	public void homeClick(View v) {
		// A null name with the inclusive flag pops the whole back stack, which leaves the main
		// fragment because it was added with no back-stack entry.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@OnClick(R.id.btn_info)
	public void infoClick(View v) {
		show(new XinxiLieBiaoFragment());
	}

	@OnClick(R.id.btn_publish)
	public void publishClick(View v) {
		show(new XinXiFaBuFragment());
	}

	@OnClick(R.id.btn_search)
	public void searchClick(View v) {
		show(new XinXiSouSuoFragment());
	}

	@OnClick(R.id.btn_fav)
	public void favClick(View v) {
		show(new ShouCangLieBiaoFragment());
	}

	@OnClick(R.id.btn_online_fabuorder)
	public void fabuOrderClick(View v) {
		show(new OrderFaBuFragment());
	}

	@OnClick(R.id.btn_online_tuoyun)
	public void tuoyunClick(View v) {
		// These buttons do no navigation here and only call the matching handler on the main
		// fragment.
		mainFragment.tuoyunjiluClick(v);
	}

	@OnClick(R.id.btn_online_chenyun)
	public void chenyunClick(View v) {
		mainFragment.chengyunjiluClick(v);
	}

	@OnClick(R.id.btn_online_message)
	public void messageClick(View v) {
		mainFragment.messagecenterClick(v);
	}

	@OnClick(R.id.btn_car_mycarteam)
	public void myCarTeamClick(View v) {
		mainFragment.myCarClick(v);
	}

	@OnClick(R.id.btn_car_networkteam)
	public void networkTeamClick(View v) {
		mainFragment.networkCarClick(v);
	}

	@OnClick(R.id.btn_car_center)
	public void centerClick(View v) {
		mainFragment.geRenClick(v);
	}
}
