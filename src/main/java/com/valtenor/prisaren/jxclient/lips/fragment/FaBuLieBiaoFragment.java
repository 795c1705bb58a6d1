/*
 * Lists the sent messages stored locally in a list that neither refreshes nor loads more, and
 * opens the publish fragment prefilled from the tapped message. onCreateView injects the views and
 * reads every page of rows from DBHelper into zhuanXians, then wraps that list in ShouCangAdapter.
 * A tap maps back to one row and passes its type, from-city and message as arguments.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.adapter.ShouCangAdapter;
import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;
import com.valtenor.prisaren.jxclient.lips.view.CustomListView;

import java.util.ArrayList;

public class FaBuLieBiaoFragment extends Fragment {

	@ViewInject(R.id.lv_zhuanxian)
	private CustomListView zhuanXianLv;

	@ViewInject(R.id.tv_title)
	private TextView titleTv;

	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;


	private ShouCangAdapter adapter;

	/**
	 * Shared by the adapter and the click handler; it is filled only in onCreateView, so it
	 * reflects the database as it was when the view was created.
	 */
	private ArrayList<ZhuanXianBean> zhuanXians = new ArrayList<ZhuanXianBean>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_liebiao, container, false);
		ViewUtils.inject(this, view);

		titleTv.setText(R.string.title_fabu);

		tvmenu.setVisibility(View.GONE);

		// 加载数据
		getZhuanXian();

		adapter = new ShouCangAdapter(getActivity(), zhuanXians,true);
		zhuanXianLv.setAdapter(adapter);
		// Refresh and load-more are switched off because getZhuanXian has already loaded every
		// page.
		zhuanXianLv.setCanRefresh(false);
		zhuanXianLv.setCanLoadMore(false);
		zhuanXianLv.setAutoLoadMore(false);

		// 详情

		zhuanXianLv.setOnItemClickListener(  new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				//点击详情页面
				XinXiFaBuFragment fagment= new XinXiFaBuFragment();
				Bundle arg = new Bundle();
				// Subtracting one maps the click position to the list index; position 1 gives
				// element 0.
				ZhuanXianBean zb= zhuanXians.get(position-1);//其实从1开始
				arg.putInt("type",zb.getTypeID());
				arg.putString("city",zb.getFrom());
				arg.putString("msg",zb.getMsg());
				fagment.setArguments(arg);

				FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
				trans.replace(R.id.ll_fragment_container, fagment);
				trans.addToBackStack(null);
				trans.commit();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@OnClick(R.id.ib_back)
	public void backClick(View view) {
		getFragmentManager().popBackStack();
	}

	@OnClick(R.id.tv_menu)
	public void menuClick(View view) {

	}

	private void getZhuanXian() {
		DBHelper db=new DBHelper(getActivity().getApplicationContext());
		// Pages run from 1 to getSendMsgPages(); zero pages leaves the list empty.
		int pages=db.getSendMsgPages();
		zhuanXians.clear();
		for(int i=1;i<=pages;i++)
		{
			Cursor cr=db.getSendMsg(i);
			cr.moveToFirst();
			while (cr.isAfterLast() == false) {
				ZhuanXianBean lineTtemValue = new ZhuanXianBean();
				// Columns are read by index: 0 id, 1 type, 2 from-city, 3 message, 4 phone, 5
				// time; fields with no stored column are set to 0 or empty, and the state to 正常.
				lineTtemValue.setId(cr.getInt(0));
				lineTtemValue.setGlobalID(0);
				lineTtemValue.setUserID(0);
				lineTtemValue.setTypeID(cr.getInt(1));
				lineTtemValue.setCityID(0);
				lineTtemValue.setLineNum(0);
				lineTtemValue.setFrom(cr.getString(2));
				lineTtemValue.setTo("");

				lineTtemValue.setMsg(cr.getString(3));
				lineTtemValue.setPhone(cr.getString(4));
				lineTtemValue.setTime(cr.getString(5));

				lineTtemValue.setState("正常");
				zhuanXians.add(lineTtemValue);
				cr.moveToNext();
			}
			// Each page's cursor is closed before the next page is read, and the helper is closed
			// once all pages are done.
			cr.close();
		}
		db.close();
	}
}
