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

/**
 * Lists the favourites stored in the local database. Tapping one opens its detail page on the back
 * stack.
 */
public class ShouCangLieBiaoFragment extends Fragment {
	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;
	@ViewInject(R.id.lv_zhuanxian)
	private CustomListView zhuanXianLv;
	
	private ArrayList<ZhuanXianBean> zhuanXians = new ArrayList<ZhuanXianBean>();//专线列表
	private ShouCangAdapter adapter;//专线列表adapter

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_liebiao, container, false);
		ViewUtils.inject(this, view);		
		titleTv.setText(R.string.title_shoucang);
		tvmenu.setVisibility(View.GONE);
		
		// 初始化专线列表信息
		getZhuanXian();
		adapter = new ShouCangAdapter(getActivity(), zhuanXians,false);
		zhuanXianLv.setAdapter(adapter);
		zhuanXianLv.setCanRefresh(false);
		zhuanXianLv.setCanLoadMore(false);
		zhuanXianLv.setAutoLoadMore(false);
		zhuanXianLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			ZhuanXianXiangQingFragment fragment = new ZhuanXianXiangQingFragment();
			Bundle args = new Bundle();
			// List positions run one ahead of zhuanXians: position 1 maps to index 0.
			args.putSerializable("zhuanxian", zhuanXians.get(position - 1));
			fragment.setArguments(args);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.ll_fragment_container, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	 @OnClick(R.id.ib_back)
	 public void backClick(View view){
		 getFragmentManager().popBackStack();
	 }
	
	 @OnClick(R.id.tv_menu)
	 public void menuClick(View view){
	 }
	
	//从数据库读取所有收藏的专线
	private void getZhuanXian() {
		DBHelper db = new DBHelper(getActivity()
				.getApplicationContext());
		// Pages are numbered from 1 to pages inclusive; with 0 pages the list stays empty.
		int pages = db.getFavMsgPages();
		// The list is a field that outlives the view, so it is cleared to keep a recreated view
		// from listing entries twice.
		zhuanXians.clear();
		for (int i = 1; i <= pages; i++) {
			Cursor c = db.getFavMsg(i);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ZhuanXianBean zhuanXianBean = new ZhuanXianBean();
				// Columns read: 0 id, 2 type, 3 from, 4 msg, 5 phone, 6 time. Fields not stored
				// get 0 or "" and the state "正常".
				zhuanXianBean.setId(c.getInt(0));
				zhuanXianBean.setGlobalID(0);
				zhuanXianBean.setUserID(0);
				zhuanXianBean.setTypeID(c.getInt(2));
				zhuanXianBean.setCityID(0);
				zhuanXianBean.setLineNum(0);
				zhuanXianBean.setFrom(c.getString(3));
				zhuanXianBean.setTo("");
				zhuanXianBean.setMsg(c.getString(4));
				zhuanXianBean.setPhone(c.getString(5));
				zhuanXianBean.setTime(c.getString(6));
				zhuanXianBean.setState("正常");
				zhuanXians.add(zhuanXianBean);
				c.moveToNext();
			}
			// Each page's cursor is closed before the next is opened.
			c.close();
		}
		db.close();
	}
}
