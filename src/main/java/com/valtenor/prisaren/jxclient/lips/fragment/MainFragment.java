/*
 * Builds the app's home screen: a grid of function buttons and a rotating banner of advertisement
 * images. onCreateView injects the views, labels the visible buttons and hides the rest. Each
 * onResume schedules a one-shot timer that, after 500 ms on a background thread, fills imageUrls
 * from a JSON array fetched for the user's creation city and posts MSG_SHOW_LOAD_AD to the
 * main-thread handler. That handler builds the bitmap loader and adapter and, when there are at
 * least two images, starts a self-repeating MSG_SHOW_NEXT_AD loop that onPause stops. Each click
 * handler replaces the shared fragment container with a list, publish, search or browser fragment
 * and adds the change to the back stack, so Back returns here.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.adapter.AdAdapter;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;
import com.valtenor.prisaren.jxclient.lips.view.FuncButton;
import com.prisaren.xinrunclient.LogisticsSrv;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment {
	@ViewInject(R.id.btn_func_fabu)
	private FuncButton faBuBtn;
	@ViewInject(R.id.btn_func_sousuo)
	private FuncButton souSuoBtn;
	@ViewInject(R.id.btn_func_shishi)
	private FuncButton shiShiBtn;
	@ViewInject(R.id.btn_func_geren)
	private FuncButton geRenBtn;
	@ViewInject(R.id.btn_func_ditu)
	private FuncButton diTuBtn;
	@ViewInject(R.id.btn_func_zhuanxian)
	private FuncButton zhuanXianBtn;
	@ViewInject(R.id.btn_func_sanzheng)
	private FuncButton sanZhengBtn;
	@ViewInject(R.id.btn_func_bangzhu)
	private FuncButton bangZhuBtn;
	@ViewInject(R.id.btn_func_networkcar)
	private FuncButton networkcarBtn;
	
	@ViewInject(R.id.btn_func_mycar)
	private FuncButton mycarBtn;
	@ViewInject(R.id.btn_func_fuwu)
	private FuncButton fuwuBtn;
	@ViewInject(R.id.btn_func_messagecenter)
	private FuncButton messageCenterBtn;
	@ViewInject(R.id.btn_func_chengyunjilu)
	private FuncButton chengyunjiluBtn;
	@ViewInject(R.id.btn_func_tuoyunjilu)
	private FuncButton tuoyunjiluBtn;
	
	/**
	 * Filled in onCreateView with seven of the labelled buttons, in the order publish, search,
	 * real-time, line, map, verification, personal.
	 */
	private ArrayList<FuncButton> funcBtns = new ArrayList<FuncButton>();

	
	@ViewInject(R.id.vp_ad)
	private ViewPager adVp;
	@ViewInject(R.id.ll_dots)
	private ViewGroup dotsCointer;

	/**
	 * Snapshot taken in onCreateView. The personal, line, verification and service handlers read
	 * UserID and CreateCity from it, while the other handlers fetch user info again from
	 * LogisticsSrv at click time.
	 */
	Bundle userInfo;

	/**
	 * Message codes for the handler: 1000 advances the banner one page, 1001 builds the adapter
	 * from the freshly loaded URLs.
	 */
	private final static int MSG_SHOW_NEXT_AD = 1000;
	private final static int MSG_SHOW_LOAD_AD = 1001;
	/**
	 * Milliseconds between banner page changes, so each page shows for five seconds.
	 */
	private final static long MSG_AUTO_DELAY = 5000;

	private AdAdapter adapter;
	private ArrayList<String> imageUrls = new ArrayList<String>();

	/**
	 * The Handler binds to the thread that constructs the fragment, so both messages run on the UI
	 * thread; that is why the timer thread posts MSG_SHOW_LOAD_AD here instead of touching views
	 * itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_NEXT_AD) {
				try {
					// Advances one page and wraps. With 3 pages, position 2 becomes (2 + 1) % 3 =
					// 0, so the banner returns to the first image.
					int currentPosition = adVp.getCurrentItem();
					int count = adapter.getCount();
					if (count > 1) {
						currentPosition = (currentPosition + 1) % count;
						adVp.setCurrentItem(currentPosition, true);
					}
					// Reposting itself keeps the carousel going until onPause removes pending
					// MSG_SHOW_NEXT_AD messages. This happens even when there is only one page and
					// nothing moves.
					handler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_AD,
							MSG_AUTO_DELAY);

				} catch (Exception e) {
				}
			} else if (msg.what == MSG_SHOW_LOAD_AD) {
				try {
					// A new BitmapUtils is created for every load and stored in the static
					// Consts.bitmapUtils, replacing any earlier instance.
					BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
					Consts.bitmapUtils = bitmapUtils;

					BitmapDisplayConfig config = new BitmapDisplayConfig();
					// Shows the default banner drawable while an image loads and the app icon if
					// loading fails. Images are decoded no larger than 300 by 100.
					config.setLoadingDrawable(getResources().getDrawable(
							R.drawable.defaule_adv));
					config.setLoadFailedDrawable(getResources().getDrawable(
							R.drawable.icon));
					config.setShowOriginal(false);

					BitmapSize bitSize = new BitmapSize(300, 100);
					config.setBitmapMaxSize(bitSize);
					bitmapUtils.configDefaultDisplayConfig(config);

					// Clearing the cache before the adapter is built means the images are fetched
					// again on each load.
					bitmapUtils.clearCache();

					// The adapter receives the imageUrls list itself rather than a copy made here,
					// so it shows whatever that list holds.
					adapter = new AdAdapter(getActivity(), imageUrls,
							bitmapUtils);
					adVp.setAdapter(adapter);

					// Rotation starts only with two or more URLs. With zero or one URL, no advance
					// message is queued.
					if (imageUrls.size() > 1)
						handler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_AD,
								MSG_AUTO_DELAY);

				} catch (Exception e) {
				}
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		// Injects the @ViewInject fields and binds the @OnClick handlers. Every button field is
		// null until this runs, so it must come before the setButton calls.
		ViewUtils.inject(this, view);

		// Cached for the handlers that read userInfo. It is refreshed only when the view is
		// created again.
		userInfo=LogisticsSrv.getInstance().GetMyUserInfo();
		faBuBtn.setButton(R.drawable.func_fahuo, R.string.func_title_fabu);
		souSuoBtn.setButton(R.drawable.func_sousuo, R.string.func_title_sousuo);
		shiShiBtn.setButton(R.drawable.func_shishi, R.string.func_title_shishi);
		geRenBtn.setButton(R.drawable.func_geren, R.string.func_title_geren);
		diTuBtn.setButton(R.drawable.func_ditu, R.string.func_title_ditu);
		zhuanXianBtn.setButton(R.drawable.func_zhuanxian,
				R.string.func_title_zhuanxian);
		sanZhengBtn.setButton(R.drawable.func_sanzheng,
				R.string.func_title_sanzheng);
		bangZhuBtn.setButton(R.drawable.func_bangzhu, R.string.func_title_bangzhu);
		fuwuBtn.setButton(R.drawable.func_huangye, R.string.func_title_fuwu);

		funcBtns.add(faBuBtn);
		funcBtns.add(souSuoBtn);
		funcBtns.add(shiShiBtn);
		funcBtns.add(zhuanXianBtn);
		funcBtns.add(diTuBtn);
		funcBtns.add(sanZhengBtn);
		funcBtns.add(geRenBtn);

		// These five buttons stay in the layout, and their click handlers below stay bound, but
		// the buttons are hidden and take no space.
		messageCenterBtn.setVisibility(View.GONE);
		chengyunjiluBtn.setVisibility(View.GONE);
		tuoyunjiluBtn.setVisibility(View.GONE);
		mycarBtn.setVisibility(View.GONE);
		networkcarBtn.setVisibility(View.GONE);

		((MainActivity) getActivity()).SetBottom("xinxiwang", "main","hidden");
		((MainActivity) getActivity()).SetBottom("car", "main","hidden");
		((MainActivity) getActivity()).SetBottom("online", "main","hidden");
		
		return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a fresh ad load, which in turn restarts rotation after onPause
		// stopped it.
		startCheckTimer();
	}

	/**
	 * Replaced on each startCheckTimer call. The task refers to the field, so it cancels whichever
	 * timer was created most recently.
	 */
	Timer timerCheckProgress;
	TimerTask timerCheckTaskProgress;

	/**
	 * Runs the task once, 500 ms later, on the Timer's own thread. The network fetch happens
	 * there, and the UI work is handed to the handler.
	 */
	void startCheckTimer() {

		timerCheckProgress = new Timer();
		timerCheckTaskProgress = new TimerTask() {
			public void run() {
				try {
					initAdImageUrls();
					// Sent even when initAdImageUrls swallowed an error, so the adapter is still
					// built from whatever imageUrls currently holds.
					handler.sendEmptyMessage(MSG_SHOW_LOAD_AD);

					// The schedule is one-shot, so cancelling after the run lets the timer's
					// thread finish instead of idling.
					timerCheckProgress.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		timerCheckProgress.schedule(timerCheckTaskProgress, 500);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the rotation message is removed. The next onResume reloads the ads and restarts
		// rotation through MSG_SHOW_LOAD_AD.
		handler.removeMessages(MSG_SHOW_NEXT_AD);
	}

	/**
	 * Fetches a JSON array for the user's CreateCity, URL-encoded as UTF-8, and appends each
	 * element's "url" string. For example, [{"url":"a"},{"url":"b"}] leaves two entries. The list
	 * is cleared only after the fetch and parse succeed, so a failed request or invalid JSON keeps
	 * the previous URLs. An element without "url" throws partway through the loop and leaves a
	 * partial list. Every exception is swallowed.
	 */
	private void initAdImageUrls() {
		try {
			Bundle userInfo = LogisticsSrv.getInstance().GetMyUserInfo();
			String url = "http://ads.example:8888/PhoneAd.aspx?city="
					+ URLEncoder.encode(userInfo.getString("CreateCity"),
							"utf-8");
			String ad = NetworkUtils.getContent(url);
			JSONArray ary = new JSONArray(ad);
			imageUrls.clear();
			for (int i = 0; i < ary.length(); i++) {
				JSONObject oi = ary.optJSONObject(i);
				String adImgUrl = oi.getString("url");
				imageUrls.add(adImgUrl);
			}
		} catch (Exception e) {
		}
	}
	
	@OnClick(R.id.btn_func_shishi)
	public void shiShiClick(View v)
	{
		// Replaces whatever occupies ll_fragment_container. addToBackStack(null) lets Back restore
		// this screen; the other handlers follow the same pattern.
		XinxiLieBiaoFragment fragment = new XinxiLieBiaoFragment();
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@OnClick(R.id.btn_func_fabu)
	public void faBuClick(View v)
	{
		XinXiFaBuFragment fragment = new XinXiFaBuFragment();
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_messagecenter)
	public void messagecenterClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		
		LogisticsSrv.getInstance().GetMyUserInfo();
		
		
		String username = LogisticsSrv.username;
		String password = LogisticsSrv.password;
		
		// Local asset page with the username inserted as-is and the password passed through
		// NetworkUtils.MD5. The bare GetMyUserInfo call above has its result discarded.
		String url = String.format(Locale.CHINESE,
				"file:///android_asset/tms/message.html?uid=%s&pwd=%s",username,
				NetworkUtils.MD5(password));
		args.putString("URL", url);
		args.putString("TITLE", getString(R.string.func_title_messagecenter));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_chengyunjilu)
	public void chengyunjiluClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();

		int userid = LogisticsSrv.getInstance().GetMyUserInfo()
				.getInt("UserID");
		String password = LogisticsSrv.password;
		
		// UserID is formatted with %d. The query asks for page 1 with 10 rows and SelectType=0;
		// the handler below differs only in the page file, SelectType=1 and the title.
		String url = String.format(Locale.CHINESE,
				"file:///android_asset/tms/billistcars.html?uid=%d&pwd=%s&type=2&psize=10&pindex=1&SelectType=0",userid,
				NetworkUtils.MD5(password));
		args.putString("URL", url);
		args.putString("TITLE", "承运记录");
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_tuoyunjilu)
	public void tuoyunjiluClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();

		int userid = LogisticsSrv.getInstance().GetMyUserInfo()
				.getInt("UserID");
		String password = LogisticsSrv.password;
		
		String url = String.format(Locale.CHINESE,
				"file:///android_asset/tms/billistbill.html?uid=%d&pwd=%s&type=2&psize=10&pindex=1&SelectType=1",userid,
				NetworkUtils.MD5(password));
		args.putString("URL", url);
		args.putString("TITLE", "托运记录");
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_geren)
	public void geRenClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		// Seeded with the current time. nextInt can be negative, so wlrandom may carry a minus
		// sign.
		Random r = new Random(System.currentTimeMillis());
		
		int userid=userInfo.getInt("UserID");
		String account=LogisticsSrv.username;
		String password = LogisticsSrv.password;
		
		try {

			// Parameters go into path segments rather than a query string. The account is
			// URL-encoded and the user ID is written in decimal, so UserID 42 becomes wluserid/42.
			// If encoding throws, no URL is stored and the browser fragment receives only a title.
			String url = String.format(Locale.CHINESE,
					"https://portal.example/index.php?s=/addon/WxGoodInfo/WxGoodInfo/wapuserprofine/wlaccount/%s/wlpassword/%s/wlfromtype/android/wluserid/%d/wlrandom/%d",
					URLEncoder.encode(account, "utf-8"),NetworkUtils.MD5(password),userid,r.nextInt());
			args.putString("URL", url);
		} catch (Exception e) {
			
		}
		args.putString("TITLE", getString(R.string.func_title_geren));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@OnClick(R.id.btn_func_networkcar)
	public void networkCarClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();

		int userid = LogisticsSrv.getInstance().GetMyUserInfo()
				.getInt("UserID");
		String password = LogisticsSrv.password;
		
		// SelectType=3 with the current GPS city passed through Consts.escape. Latitude goes in
		// GPSX and longitude in GPSY, both written with %s.
		String url = String.format(Locale.CHINESE,
				"file:///android_asset/tms/cheku_index.html?uid=%d&pwd=%s&SelectType=3&City=%s&GPSX=%s&GPSY=%s",userid,
				NetworkUtils.MD5(password),Consts.escape(Consts.CurrentGpsCity),Consts.CurrentGpsLat,Consts.CurrentGpsLon);
		args.putString("URL", url);
		args.putString("TITLE", getString(R.string.func_title_networkcar));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	

	@OnClick(R.id.btn_func_mycar)
	public void myCarClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();

		int userid = LogisticsSrv.getInstance().GetMyUserInfo()
				.getInt("UserID");
		String password = LogisticsSrv.password;
		
		// Same page as the network-car handler, but with SelectType=2 and an empty City parameter.
		String url = String.format(Locale.CHINESE,
				"file:///android_asset/tms/cheku_index.html?uid=%d&pwd=%s&SelectType=2&City=%s&GPSX=%s&GPSY=%s",userid,
				NetworkUtils.MD5(password),"",Consts.CurrentGpsLat,Consts.CurrentGpsLon);
		args.putString("URL", url);
		args.putString("TITLE", getString(R.string.func_title_mycar));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_sousuo)
	public void souSuoClick(View v)
	{
		XinXiSouSuoFragment fragment = new XinXiSouSuoFragment();
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Opens the same search fragment as the search function button.
	 */
	@OnClick(R.id.main_news_bottombtn)
	public void bottomSouSuoClick(View v)
	{		
		XinXiSouSuoFragment fragment = new XinXiSouSuoFragment();
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_ditu)
	public void dituClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		// A fixed external web map, with no user parameters.
		args.putString("URL", "http://map.baidu.com");
		args.putString("TITLE", getString(R.string.func_title_ditu));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_zhuanxian)
	public void zhuanXianClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		Random r = new Random(System.currentTimeMillis());
		
		int userid=userInfo.getInt("UserID");
		String account=LogisticsSrv.username;
		String password = LogisticsSrv.password;
		
		try {

			// Same URL scheme as the personal handler, differing only in the wapzhuanxian action
			// segment.
			String url = String.format(Locale.CHINESE,
					"https://portal.example/index.php?s=/addon/WxGoodInfo/WxGoodInfo/wapzhuanxian/wlaccount/%s/wlpassword/%s/wlfromtype/android/wluserid/%d/wlrandom/%d",
					URLEncoder.encode(account, "utf-8"),NetworkUtils.MD5(password),userid,r.nextInt());
			args.putString("URL", url);
		} catch (Exception e) {
			
		}
		args.putString("TITLE", getString(R.string.func_title_zhuanxian));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_sanzheng)
	public void sanZhengClick(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		Random r = new Random(System.currentTimeMillis());
		
		int userid=userInfo.getInt("UserID");
		String account=LogisticsSrv.username;
		String password = LogisticsSrv.password;
		
		try {

			// Same URL scheme again, using the idCheck action segment.
			String url = String.format(Locale.CHINESE,
					"https://portal.example/index.php?s=/addon/WxGoodInfo/WxGoodInfo/idCheck/wlaccount/%s/wlpassword/%s/wlfromtype/android/wluserid/%d/wlrandom/%d",
					URLEncoder.encode(account, "utf-8"),NetworkUtils.MD5(password),userid,r.nextInt());
			args.putString("URL", url);
		} catch (Exception e) {
			
		}
		args.putString("TITLE", getString(R.string.func_title_sanzheng));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@OnClick(R.id.btn_func_bangzhu)
	public void bangzhuClickJX(View v)
	{
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		
		// A static help page, with no user parameters.
		String url = "http://portal.example/jxhelp.php";
		args.putString("URL", url);
		args.putString("TITLE", getString(R.string.func_title_bangzhu));
		fragment.setArguments(args);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();			
	}

	@OnClick(R.id.btn_func_fuwu)
	public void fuwuClick(View v)
	{				
		// Looks up the user's creation city in telMap. A city with no entry yields a null tel,
		// which is still passed to Consts.getTels.
		String city=userInfo.getString("CreateCity");
		
		// service-center phone numbers keyed by the user's city
		Map<String, String> telMap = new HashMap<String, String>(){
			// Required because this anonymous HashMap subclass inherits Serializable.
			private static final long serialVersionUID = 1L;
			{
				put("青岛", "01000000001");
				put("石家庄", "");
				// A value may hold no number, one number, or several numbers separated by spaces.
				put("石家庄2", "01000000002 01000000003");
				put("朝阳", "01000000004");
			}
		};
		
		
		String tel=telMap.get(city);
		
		
		// Consts.getTels turns the map value into a list of numbers; the dialog shows exactly one
		// entry per list element.
		List<String> tels=Consts.getTels(tel, "");
		
		
        // setItems needs an array, so the list is copied element by element. The array is final so
        // the listener can index it by `which`.
        final String[] items = new String[tels.size()];
        
        for(int n=0;n<tels.size();n++)
        {
        	items[n]=tels.get(n);
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("服务中心电话")
                .setIcon(R.drawable.icon_type_phone)
                .setItems(items, //这里是点击显示出来的菜单的点击的点击监听
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                 dialog.dismiss()  ;
                                 
                                 // ACTION_CALL dials immediately, without showing the dialer
                                 // first. On Android this requires the CALL_PHONE permission.
                                 Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+items[which])) ;
                                 startActivity(intent) ;
                            }//这个是item点击监听处理事件
                        })//这是item监听
            .create();//创建
        
         dialog.show()  ;
	}	
}
