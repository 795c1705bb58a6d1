/*
 * Shows a paged list of messages for one city: it sends queries to the LogisticsSrv service and
 * builds the list from the callbacks that come back through refresh. Every query resets the list
 * and asks for page 1 with the current city. The CITYCHANGE reply gives the total count, which
 * sets the page limit used by load-more. RECVINFO rows are appended to the end, and REALINFO rows
 * are put at the top. A popup menu lets the user pick a city (from history, GPS or a province/city
 * dialog), change the list font size, or turn live updates on and off.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.PaintDrawable;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.adapter.ZhuanXianAdapter;
import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;
import com.valtenor.prisaren.jxclient.lips.view.CustomListView;
import com.prisaren.xinrunclient.CityInfo;
import com.prisaren.xinrunclient.Client;
import com.prisaren.xinrunclient.IXRListener;
import com.prisaren.xinrunclient.LogisticsSrv;
import com.prisaren.xinrunclient.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class XinxiLieBiaoFragment extends Fragment implements IXRListener {

	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;
	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.lv_zhuanxian)
	private CustomListView zhuanXianLv;

	/**
	 * Backing list shared by reference with the adapter; refresh also sets it back into
	 * adapter.items, so clearing it here empties what is on screen.
	 */
	private ArrayList<ZhuanXianBean> zhuanXians = new ArrayList<ZhuanXianBean>();
	private ZhuanXianAdapter adapter;

	/**
	 * page is the last page number requested (1-based); pages is the total page count from the
	 * last CITYCHANGE reply, and stays 0 until one arrives.
	 */
	private int page = 1;
	private int pages = 0;

	/**
	 * Kept on the fragment instance, so a city chosen from the menu survives the view being
	 * recreated; onCreateView falls back to the default city only while this is empty.
	 */
	private String strCurCity = "";

	private PopupWindow pw;
	private Handler mHandler = null;

	/**
	 * Shared by every popup item; it branches on the item's label text, so any label that is not
	 * one of the fixed commands is taken as a city name.
	 */
	private View.OnClickListener oncliListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			pw.dismiss();
			String city = ((TextView) view).getText().toString();
			if ("暂停信息".equals(city)) {
				Toast.makeText(getActivity(), "暂停信息", Toast.LENGTH_LONG).show();
				Consts.isPlayInfo = false;
			} else if ("滚动信息".equals(city)) {
				Toast.makeText(getActivity(), "滚动信息", Toast.LENGTH_LONG).show();
				Consts.isPlayInfo = true;
			} else if ("其它".equals(city)) {
				String[] proArray = CityInfo.province;
				AlertDialog ad = new AlertDialog.Builder(getActivity())
						.setTitle("选择省份")
						.setItems(proArray, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showCities(which);
							}
						}).create();
				ad.show();
			} else if ("字体缩小".equals(city)) {

				// Font shrinks in steps of 4 and is refused only below 10; for example 10 becomes
				// 6, and then 6 is refused. The new size is saved under "listzoomvalue" before the
				// back stack is popped, which leaves this screen.
				if (Consts.G_LISE_Text_Size < 10) {
					Toast toast = Toast.makeText(getActivity(), "字体不能再小了",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					Consts.G_LISE_Text_Size = Consts.G_LISE_Text_Size - 4;
					SharedPreferences spuserID = getActivity()
							.getSharedPreferences("loginparam", Context.MODE_PRIVATE);
					spuserID.edit()
							.putInt("listzoomvalue", Consts.G_LISE_Text_Size).commit();

					Toast toast = Toast.makeText(getActivity(),
							"您的字体已缩小到" + Consts.G_LISE_Text_Size + "号",
							Toast.LENGTH_LONG);
					toast.show();
					getFragmentManager().popBackStack();

				}
			} else if ("字体放大".equals(city)) {

				// Grows in steps of 4 and is refused only above 99; for example 98 becomes 102,
				// and then 102 is refused.
				if (Consts.G_LISE_Text_Size > 99) {
					Toast toast = Toast.makeText(getActivity(), "字体不能再大了",
							Toast.LENGTH_SHORT);
					toast.show();
				} else {
					Consts.G_LISE_Text_Size = Consts.G_LISE_Text_Size + 4;
					SharedPreferences spuserID = getActivity()
							.getSharedPreferences("loginparam", Context.MODE_PRIVATE);
					spuserID.edit()
							.putInt("listzoomvalue", Consts.G_LISE_Text_Size).commit();

					Toast toast = Toast.makeText(getActivity(),
							"您的字体已放大到" + Consts.G_LISE_Text_Size + "号",
							Toast.LENGTH_LONG);
					toast.show();
					getFragmentManager().popBackStack();

				}
			} else {
				// A city pick resets paging and clears the rows before sending the page-1 query,
				// so rows from the old city do not mix with the new reply. The pick is also
				// recorded in the history table that menuClick reads.
				strCurCity = city;
				zhuanXians.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				HashMap<String, String> parm = new HashMap<String, String>();
				parm.put("city", strCurCity);
				parm.put("nowPage", "1");
				Task sendTask = new Task(4, parm);
				LogisticsSrv.newTask(sendTask);

				DBHelper db = new DBHelper(getActivity());
				ContentValues values = new ContentValues();
				values.put("city", strCurCity);
				db.addHistoryCity(values);

			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_liebiao,
				container, false);

		ViewUtils.inject(this, view);

		// Created on the thread that runs onCreateView (the UI thread), so the runnables posted
		// from refresh change the list and views there.
		mHandler = new Handler();

		// Registers for the service callbacks here, and onDestroyView removes the listener, so
		// replies only reach this fragment while its view exists.
		LogisticsSrv.addListener(this);

		Bundle mbl = LogisticsSrv.getInstance().GetMyUserInfo();
		if (strCurCity.isEmpty()) {
			strCurCity = mbl.getString("DefaultCity");
		}
		titleTv.setText(strCurCity + "信息");
		tvmenu.setText("城市");

		// Load-more starts off and is turned on only by a CITYCHANGE reply that reports more than
		// one page.
		zhuanXianLv.setCanRefresh(true);
		zhuanXianLv.setCanLoadMore(false);
		zhuanXianLv.setAutoLoadMore(false);

		zhuanXianLv
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						zhuanXians.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						HashMap<String, String> parm = new HashMap<String, String>();
						parm.put("city", strCurCity);
						parm.put("nowPage", "1");
						Task sendTask = new Task(4, parm);
						LogisticsSrv.newTask(sendTask);

					}
				});

		zhuanXianLv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page is increased before the check. Once it passes pages nothing is sent, but
				// page keeps growing until the next reset. The request for the last page also
				// turns load-more off. Unlike the other queries, this one has no "city" entry.
				page++;
				if (page > pages) {
					return;
				}
				if (page >= pages) {
					zhuanXianLv.setCanLoadMore(false);
				}

				HashMap<String, String> parm = new HashMap<String, String>();
				parm.put("nowPage", Integer.toString(page));
				Task sendTask = new Task(4, parm);
				LogisticsSrv.newTask(sendTask);
			}

		});

		zhuanXianLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ZhuanXianXiangQingFragment fragment = new ZhuanXianXiangQingFragment();
				Bundle data = new Bundle();
				// The row position is shifted down by one before indexing zhuanXians, so list
				// position 1 maps to the first bean.
				data.putSerializable("zhuanxian", zhuanXians.get(position - 1));
				fragment.setArguments(data);
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.ll_fragment_container, fragment);
				transaction.addToBackStack(null);
				transaction.commit();

			}
		});

		// Built after the listeners are attached but before any query is sent; onResume, which
		// runs after this, uses adapter and would fail if it were still null.
		adapter = new ZhuanXianAdapter(getActivity(), zhuanXians);
		zhuanXianLv.setAdapter(adapter);

		if (!Consts.isPlayInfo) {
			Toast.makeText(
					getActivity(),
					"您当前设置的是不滚动信息模式，点击要切换右上角滚动信息，进行切换",
					Toast.LENGTH_LONG).show();
		}
		// read from local file to get set for music
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("loginparam", Context.MODE_PRIVATE);
		boolean isRemeberChecked = sharedPreferences.getBoolean("musicchecked",
				true);
		// Defaults to true when the key has never been saved. REALINFO handling reads this flag to
		// decide whether to play a ringtone.
		Consts.musicEnable = isRemeberChecked;

		((MainActivity) getActivity()).SetBottom("xinxiwang", "xinxiliebiao",
				"show");
		return view;
	}

	@Override
	public void onDestroyView() {
		// After removing the listener, it sends one more page-1 query for a fixed city name. Any
		// reply to it is no longer delivered to this fragment.
		super.onDestroyView();

		LogisticsSrv.removeListener(this);
		HashMap<String, String> parm = new HashMap<String, String>();
		parm.put("city", "台湾");
		parm.put("nowPage", "1");
		Task sendTask = new Task(4, parm);
		LogisticsSrv.newTask(sendTask);

		((MainActivity) getActivity()).SetBottom("xinxiwang", "xinxiliebiao",
				"hidden");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, including right after onCreateView, the list is emptied
		// and page 1 for strCurCity is requested again.
		zhuanXians.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		HashMap<String, String> parm = new HashMap<String, String>();
		parm.put("city", strCurCity);
		parm.put("nowPage", "1");
		Task sendTask = new Task(4, parm);
		LogisticsSrv.newTask(sendTask);
	}

	@OnClick(R.id.ib_back)
	public void backClick(View view) {
		getFragmentManager().popBackStack();
	}

	private void showCities(int pid) {
		// pid is the index chosen in the province dialog. The province's cities come back as one
		// comma-separated string, which is split to give the dialog items.
		String prov = CityInfo.province[pid];
		final String cityArray = CityInfo.getCityByProvince(prov);
		final String[] items = cityArray.split(",");
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择城市")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Does the same reset, query and history insert as the city branch of
						// oncliListener, using the city picked from the dialog.
						strCurCity = items[which];
						zhuanXians.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						HashMap<String, String> parm = new HashMap<String, String>();
						parm.put("city", strCurCity);
						parm.put("nowPage", "1");
						Task sendTask = new Task(4, parm);
						LogisticsSrv.newTask(sendTask);

						DBHelper db = new DBHelper(getActivity());
						ContentValues values = new ContentValues();
						values.put("city", strCurCity);
						db.addHistoryCity(values);
					}
				}).create();
		ad.show();
	}

	@SuppressLint("InflateParams")
	@OnClick(R.id.tv_menu)
	public void menuClick(View view) {
		// A second tap on the menu button closes the open popup. Otherwise a new popup is built
		// each time, so history changes show up.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		} else {
			DBHelper db = new DBHelper(getActivity());
			Cursor c = db.getHistoryCity();

			LinearLayout popupView;
			View sep;
			// History rows are listed using column 1 of the cursor. The GPS city is offered only
			// when there is no history and its name is not empty.
			if (c.getCount() > 0) {
				popupView = (LinearLayout) LayoutInflater.from(getActivity())
						.inflate(R.layout.popup_menu, null);
				c.moveToFirst();

				while (!c.isAfterLast()) {
					TextView city = (TextView) LayoutInflater.from(
							getActivity()).inflate(R.layout.popup_menu_item,
							null);
					city.setOnClickListener(oncliListener);

					city.setText(c.getString(1));
					popupView.addView(city);

					sep = LayoutInflater.from(getActivity()).inflate(
							R.layout.popup_menu_sep, null);
					popupView.addView(sep);

					c.moveToNext();
				}

			} else {
				popupView = (LinearLayout) LayoutInflater.from(getActivity())
						.inflate(R.layout.popup_menu, null);

				if (Consts.CurrentGpsCity.length() > 0) {
					TextView city = (TextView) LayoutInflater.from(
							getActivity()).inflate(R.layout.popup_menu_item,
							null);
					city.setOnClickListener(oncliListener);
					city.setText(Consts.CurrentGpsCity);
					popupView.addView(city);
					sep = LayoutInflater.from(getActivity()).inflate(
							R.layout.popup_menu_sep, null);
					popupView.addView(sep);
				}
			}
			// The cursor and database are closed once the city rows are read. The fixed items that
			// follow do not need them.
			c.close();
			db.close();

			// Fixed entries whose labels oncliListener compares exactly: "其它" opens the province
			// dialog, then the two font-size items, then live updates on and off.
			TextView city = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.popup_menu_item, null);
			city.setOnClickListener(oncliListener);
			city.setText("其它");
			popupView.addView(city);

			sep = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_menu_sep, null);
			popupView.addView(sep);

			TextView zoomIn = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.popup_menu_item, null);
			zoomIn.setOnClickListener(oncliListener);
			zoomIn.setText("字体缩小");
			popupView.addView(zoomIn);

			sep = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_menu_sep, null);
			popupView.addView(sep);

			TextView zoomOut = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.popup_menu_item, null);
			zoomOut.setOnClickListener(oncliListener);
			zoomOut.setText("字体放大");
			popupView.addView(zoomOut);

			sep = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_menu_sep, null);
			popupView.addView(sep);

			TextView playStart = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.popup_menu_item, null);
			playStart.setOnClickListener(oncliListener);
			playStart.setText("滚动信息");
			popupView.addView(playStart);

			sep = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_menu_sep, null);
			popupView.addView(sep);

			TextView playStop = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.popup_menu_item, null);
			playStop.setOnClickListener(oncliListener);
			playStop.setText("暂停信息");
			popupView.addView(playStop);

			popupView.setFocusable(true);
			popupView.setFocusableInTouchMode(true);

			// Setting outside-touchable together with a background drawable lets a tap outside the
			// popup dismiss it. Focusable lets it take key events such as Back.
			pw = new PopupWindow(popupView);
			pw.setWidth(getResources().getDimensionPixelSize(
					R.dimen.popup_width));
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new PaintDrawable());

			pw.showAsDropDown(view);
		}
	}

	@Override
	public void refresh(final Object... param) {
		// Callbacks give an Integer call id in param[0] and a Bundle in param[1]. They may arrive
		// off the UI thread, so all handling is posted to mHandler.
		final int sign = (Integer) param[0];
		final Bundle bundle = (Bundle) param[1];
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				switch (sign) {
				case Client.CLIENT_CALLID_RECVINFO:
				{
					ZhuanXianBean zhuanxian = new ZhuanXianBean();
					zhuanxian.setId(bundle.getInt("ID"));
					zhuanxian.setGlobalID(bundle.getInt("GlobalID"));
					zhuanxian.setUserID(bundle.getInt("UserID"));
					zhuanxian.setTypeID(bundle.getInt("TypeID"));
					zhuanxian.setCityID(bundle.getInt("CityID"));
					zhuanxian.setLineNum(bundle.getInt("LineNum"));
					zhuanxian.setFrom(bundle.getString("FromCity"));
					zhuanxian.setTo(bundle.getString("ToCity"));
					zhuanxian.setMsg(bundle.getString("Message"));
					zhuanxian.setPhone(bundle.getString("Phone"));
					zhuanxian.setTime(bundle.getString("SendTime"));
					zhuanxian.setState(bundle.getString("State"));
					zhuanxian.setIco(bundle.getString("Ico"));
					zhuanxian.setLoc(bundle.getString("Loc"));
					zhuanxian.setExt(bundle.getString("Ext"));
					// History rows are added in arrival order at the end. Setting adapter.items
					// again points the adapter at the same list before the redraw.
					zhuanXians.add(zhuanxian);

					adapter.items = zhuanXians;
					adapter.notifyDataSetChanged();
				}
					break;
				case Client.CLIENT_CALLID_CITYCHANGE:
				{
					int msgs = bundle.getInt("MsgCount");
					// This case clears the list and resets page to 1, so it must arrive before the
					// RECVINFO rows of the same query or those rows would be wiped.
					zhuanXians.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					// Page count is the message count divided by 30, rounded up. For example, 65
					// gives 65/30 = 2, and since 65 > 60 the result is 3; 60 gives exactly 2; 0
					// gives 0, which turns load-more off.
					pages = msgs / 30;
					if (msgs > (30 * pages)) {
						pages++;
					}
					if (pages > 1) {
						zhuanXianLv.setCanLoadMore(true);
					} else {
						zhuanXianLv.setCanLoadMore(false);
					}
					// Ends the pull-to-refresh spinner and shows the current city in the title.
					// This makes the count reply act as the marker that the query was accepted.
					zhuanXianLv.onRefreshComplete();
					titleTv.setText(strCurCity + "信息");

				}
					break;
				case Client.CLIENT_CALLID_GETHISTORYMSG:
					// Only stops the load-more indicator. The rows of that page arrive separately
					// as RECVINFO callbacks.
					zhuanXianLv.onLoadMoreComplete();
					break;

				case Client.CLIENT_CALLID_REALINFO:// 每次有新信息都进入这里了
					// Live messages are dropped entirely while updates are paused. When enabled,
					// the ringtone is stopped first if it is still sounding, so each new message
					// starts it from the beginning.
					if (!Consts.isPlayInfo) {
						break;
					} else {
						if (Consts.musicEnable) {
							Ringtone r = Consts.GetRingTone(getActivity());
							if (r.isPlaying()) {
								r.stop();
							}
							r.play();
						}

						ZhuanXianBean zhuanxian = new ZhuanXianBean();
						zhuanxian.setId(bundle.getInt("ID"));
						zhuanxian.setGlobalID(bundle.getInt("GlobalID"));
						zhuanxian.setUserID(bundle.getInt("UserID"));
						zhuanxian.setTypeID(bundle.getInt("TypeID"));
						zhuanxian.setCityID(bundle.getInt("CityID"));
						zhuanxian.setLineNum(bundle.getInt("LineNum"));
						zhuanxian.setFrom(bundle.getString("FromCity"));
						zhuanxian.setTo(bundle.getString("ToCity"));
						zhuanxian.setMsg(bundle.getString("Message"));
						zhuanxian.setPhone(bundle.getString("Phone"));
						zhuanxian.setTime(bundle.getString("SendTime"));
						zhuanxian.setState(bundle.getString("State"));
						zhuanxian.setIco(bundle.getString("Ico"));
						zhuanxian.setLoc(bundle.getString("Loc"));
						zhuanxian.setExt(bundle.getString("Ext"));
						// Live messages are inserted at index 0, so the newest appears on top,
						// unlike page results which are appended at the end.
						zhuanXians.add(0, zhuanxian);

						adapter.items = zhuanXians;
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		});
	}
}
