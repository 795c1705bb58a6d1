/*
 * Hosts a web page in a WebView and bridges it to native screens. onCreateView injects the views,
 * sets the title from the TITLE argument and, inside MainActivity, sets the bottom bar according
 * to that title. onResume configures the WebView and installs a link policy: mail, geo and tel
 * links go to system apps, links on the URL argument's host load in place, and others go to the
 * browser. It then registers a JavaScript object named jswlBean, whose jsFunction dispatches on a
 * type string to open fragments, send SMS, finish the activity with a result or run a
 * province/city picker, and loads the URL. The picked city is sent back to the page through its
 * setcity function, together with the id saved by the cityselect call.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.view.ProgressWebView;
import com.valtenor.prisaren.jxclient.lips.view.WebViewClientEx;
import com.valtenor.prisaren.jxclient.lips.view.WebViewEx;
import com.prisaren.xinrunclient.CityInfo;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserFragment extends Fragment {
	@ViewInject(R.id.wv_browser)
	private WebViewEx mainWv;
	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;
	/**
	 * Static, so the id from the latest cityselect call is shared by every instance and read later
	 * by showCities.
	 */
	public static String strCurCityID="";


	ProgressWebView pwv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browser, container, false);
		try {
			// xUtils binds the annotated views and @OnClick handlers here; the view fields stay
			// null until this succeeds.
			ViewUtils.inject(this, view);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// Arguments must carry a TITLE key; the same title picks the bottom-bar mode below.
		titleTv.setText(getArguments().getString("TITLE"));
		tvmenu.setVisibility(View.GONE);

		// 将Activity的底部移动
		// 判断当前的Activity
		if (getActivity().getComponentName().getClassName().contains("MainActivity")) {
			if (getArguments().getString("TITLE").equals("托运记录") || getArguments().getString("TITLE").equals("接单列表") || getArguments().getString("TITLE").equals("承运记录") || getArguments().getString("TITLE").equals("消息中心")) {
				// 去掉搜索
				((MainActivity) getActivity()).SetBottom("online", getArguments().getString("TITLE"), "show");
			} else if (getArguments().getString("TITLE").equals("我的车队") || getArguments().getString("TITLE").equals("网上车库") || getArguments().getString("TITLE").equals("个人中心") || getArguments().getString("TITLE").equals("添加车辆")) {
				// 只有报名
				((MainActivity) getActivity()).SetBottom("car", getArguments().getString("TITLE"), "hidden");
			} else {
				((MainActivity) getActivity()).SetBottom("car", getArguments().getString("TITLE"), "hidden");
			}
		}

		return view;
	}

	@JavascriptInterface
	@Override
	public void onResume() {
		super.onResume();

		// These settings are reapplied and the page is loaded again every time the fragment
		// resumes, so returning to it reloads URL.
		mainWv.getSettings().setJavaScriptEnabled(true);
		mainWv.getSettings().setSupportZoom(false);
		mainWv.getSettings().setBuiltInZoomControls(false);
		// Cached copies are used whenever present, even stale ones; the network is used only on a
		// cache miss.
		mainWv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mainWv.getSettings().setJavaScriptEnabled(true);
		mainWv.setWebViewClient(new WebViewClientEx(getActivity()) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// For these schemes everything from '?' on is dropped before handing off, e.g.
				// tel:123?x=1 becomes tel:123.
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					String telsString = url;
					int pos = telsString.indexOf("?");
					if (pos != -1) {
						telsString = telsString.substring(0, pos);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telsString));
					startActivity(intent);
				} else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getArguments().getString("URL")).getHost())) {
					view.loadUrl(url);
				} else {
					// a page of another site opens in the browser, away from this page's bridge
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true in every branch means the WebView never navigates on its own;
				// each case above decides where the link goes.
				return true;
			}
		});


		class JsObject {
			@JavascriptInterface
			public String toString() {
				// Annotated so page scripts can call it as well; it returns the name the object is
				// registered under.
				return "jswlBean";
			}

			@JavascriptInterface
			public void jsFunction(String type, String value) {
				if(type.equals("back"))
				{
					// Pops this page first; then, if value is non-empty, it opens the publish
					// fragment with value as its msg argument.
					getFragmentManager().popBackStack();
					//发布界面的返回
					if(value.length()>0)
					{

						XinXiFaBuFragment fagment = new XinXiFaBuFragment();
						Bundle arg = new Bundle();
						arg.putString("msg", value);
						fagment.setArguments(arg);

						FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
						trans.replace(R.id.ll_fragment_container, fagment);
						trans.addToBackStack(null);
						trans.commit();
					}

				}
				else if(type.equals("message"))
				{
					if(value==null )
					{
					}
					else
					{
						String sence="";
						try
						{
							JSONObject jsonObj=new JSONObject(value);
							// If value isn't JSON or has no scene key, sence stays empty and no
							// popup is shown.
							sence= jsonObj.getString("scene");
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}

						// Only the bangding and notice scenes open PopInfoFragment, which receives
						// the raw JSON string as its text argument.
						if(sence.equals("bangding")||sence.equals("notice")) {
							PopInfoFragment infoFagment = new PopInfoFragment();
							Bundle arg1 = new Bundle();
							arg1.putString("text", value);
							infoFagment.setArguments(arg1);

							FragmentTransaction trans1 = getActivity().getSupportFragmentManager().beginTransaction();
							trans1.replace(R.id.ll_fragment_container, infoFagment);
							trans1.addToBackStack(null);
							trans1.commit();
						}
					}

				}
else if(type.equals("noticepub"))
				{
					// Pops this page, then opens the publish fragment flagged with noticepub;
					// noticepubsingle below does the same but passes value under its own key.
					getFragmentManager().popBackStack();
					//发布界面 to 发布页面
					if(getActivity()!=null) {

						XinXiFaBuFragment fagment = new XinXiFaBuFragment();
						Bundle arg = new Bundle();
						arg.putString("noticepub",  "noticepub");
						fagment.setArguments(arg);

						FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
						trans.replace(R.id.ll_fragment_container, fagment);
						trans.addToBackStack(null);
						trans.commit();
					}
				}
				else if(type.equals("noticepubsingle"))
				{
					//会员单个停运。。
					getFragmentManager().popBackStack();
					XinXiFaBuFragment fagment = new XinXiFaBuFragment();
					Bundle arg = new Bundle();
					arg.putString("noticepubsingle",  value);
					fagment.setArguments(arg);

					FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
					trans.replace(R.id.ll_fragment_container, fagment);
					trans.addToBackStack(null);
					trans.commit();

				}
				else if(type.equals("OrderFabuPub"))
				{
					//发布界面
					OrderFaBuFragment fagment = new OrderFaBuFragment();

					FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
					trans.replace(R.id.ll_fragment_container, fagment);
					trans.addToBackStack(null);
					trans.commit();
				}
				else if(type.equals("sendcarsms"))
				{
					//接单 短信发送
					Uri smsToUri = Uri.parse("smsto:");
					// The empty smsto: recipient leaves the number for the user to enter, with
					// value prefilled as the message body.
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri );
					intent.putExtra("sms_body", value);
					startActivity(intent);
				}
				else if(type.equals("noticepub_sel"))
				{//返回
					// Hands the host activity's own intent back to its caller with an empty str
					// extra and RESULT_OK, then closes it; noticepubsingle_sel puts value in str
					// instead.
					Intent intent = getActivity().getIntent();
					Bundle bd = new Bundle();
					bd.putString("str", ""); //jsData
					intent.putExtras(bd);
					FragmentActivity activity = getActivity();
					activity.setResult(android.app.Activity.RESULT_OK, intent);
					getActivity().finish();//结束当前的activity的生命

				}
				else if(type.equals("noticepubsingle_sel"))
				{

					Intent intent = getActivity().getIntent();
					Bundle bd = new Bundle();
					bd.putString("str", value); //jsData
					intent.putExtras(bd);
					FragmentActivity activity = getActivity();
					activity.setResult(android.app.Activity.RESULT_OK, intent);
					getActivity().finish();//结束当前的activity的生命
				}
				else if(type.equals("cityselect"))
				{
					// js回调用的函数，事先得确定的，城市名称，和城市id
					strCurCityID=value;

					// The index of the tapped province in CityInfo.province is what showCities
					// receives.
					final String[] proStrs = CityInfo.province;
					AlertDialog ad = new AlertDialog.Builder(getActivity())
							.setTitle("选择省份")
							.setItems(proStrs, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// 弹出城市列表
									showCities(which);
								}
							})
							.create();
					ad.show();
				}
			}
		}

		// Exposes JsObject to page scripts under the name jswlBean; it is visible to the page that
		// loadUrl loads below.
		mainWv.addJavascriptInterface(new JsObject(), "jswlBean");


		//开启Localstorage
		mainWv.getSettings().setDatabaseEnabled(true);
		// Geolocation permissions are stored in the app-private "database" directory.
		String dir = getActivity().getDir("database", getActivity().MODE_PRIVATE).getPath();
		mainWv.getSettings().setGeolocationEnabled(true);
		mainWv.getSettings().setGeolocationDatabasePath(dir);
		mainWv.getSettings().setDomStorageEnabled(true);
		mainWv.getSettings().setUseWideViewPort(true);
		// 扩大比例的缩放
		mainWv.setInitialScale(39);
		String url = getArguments().getString("URL");
		mainWv.loadUrl(url);

		// The Handler is created on the main thread in onResume, so the focus request runs there
		// 1000 ms after loading starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mainWv.requestFocus();
			}
		}, 1000);

	}

	/**
	 * position indexes CityInfo.province; that province's cities come as one comma-separated
	 * string split into dialog items, e.g. "A,B" gives two choices.
	 */
	private void showCities(int position) {
		final String prov = CityInfo.province[position];

		final String citys = CityInfo.getCityByProvince(prov);
		final String cityArray[] = citys.split(",");

		AlertDialog ad= new AlertDialog.Builder(getActivity())
				.setTitle("选择城市")
				.setItems(cityArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 获取城市信息
						mainWv.post(new Runnable() {
							@Override
							public void run() {
								// Builds a call such as javascript:setcity("A","B"), where A is
								// the chosen city name and B is the id saved by cityselect.
								String myJs = "javascript:setcity(\"" + cityArray[which] + "\",\""+strCurCityID+"\")";
								mainWv.loadUrl(myJs);
							}
						});
					}
				})
				.create();
		ad.show();
	}


	@OnClick(R.id.ib_back)
	public void backClick(View view) {
		// Back first walks the WebView's history; only when there is none does it leave the page.
		if (mainWv.canGoBack()) {
			mainWv.goBack();
		} else {
			// Inside MainActivity it pops this fragment and sets the bottom bar to hidden for the
			// listed titles, leaving it alone for any other title; any other host activity is
			// finished with RESULT_CANCELED.
			if (getActivity().getComponentName().getClassName().contains("MainActivity")) {
				getFragmentManager().popBackStack();
				//返回上一级的界面
				if (getArguments().getString("TITLE").equals("托运记录") || getArguments().getString("TITLE").equals("承运记录") || getArguments().getString("TITLE").equals("接单列表") || getArguments().getString("TITLE").equals("消息中心")) {
					((MainActivity) getActivity()).SetBottom("online", getArguments().getString("TITLE"), "hidden");
				} else if (getArguments().getString("TITLE").equals("我的车队") || getArguments().getString("TITLE").equals("网上车库") || getArguments().getString("TITLE").equals("个人中心") || getArguments().getString("TITLE").equals("添加车辆")) {
					((MainActivity) getActivity()).SetBottom("car", getArguments().getString("TITLE"), "hidden");
				}
			} else {
				Intent intent = getActivity().getIntent();
				FragmentActivity activity = getActivity();
				activity.setResult(android.app.Activity.RESULT_CANCELED, intent);
				getActivity().finish();
			}
		}
	}

	@OnClick(R.id.tv_menu)
	public void menuClick(View view) {

	}

}
