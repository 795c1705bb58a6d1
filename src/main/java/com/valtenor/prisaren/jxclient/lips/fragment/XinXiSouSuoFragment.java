/*
 * Runs a search form: it lists past searches from the local history table as tappable rows, fills
 * the departure city, and lets the user pick destination areas through ProvinceListActivity or a
 * manual-entry dialog. On search it turns the destination and keyword fields into separator-joined
 * strings, opens ZhuanXianLieBiaoFragment with them as arguments, writes a history record and
 * remembers the departure city in preferences. History records store
 * "destination#keyword1#keyword2" with "NULL" for empty parts, and the row click listener splits
 * that same format back into the three fields. The two type checkboxes are kept mutually exclusive
 * by their listeners.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.select.ProvinceListActivity;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;
import com.valtenor.prisaren.jxclient.lips.view.NodeResource;
import com.prisaren.xinrunclient.CityInfo;
import com.prisaren.xinrunclient.LogisticsSrv;

import java.util.ArrayList;
import java.util.List;

public class XinXiSouSuoFragment extends Fragment {

	/**
	 * Request codes for startActivityForResult and onActivityResult: TO is used by the destination
	 * picker and FROM by the departure picker.
	 */
	private static final int REQUEST_CODE_TO=200;
	private static final int REQUEST_CODE_FROM=100;
	private static final int REQUEST_CODE_HUO=300;
	private static final int REQUEST_CODE_CHE=400;
	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;
	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.cb_cheyuan)
	private CheckBox cheYuanCb;
	@ViewInject(R.id.cb_huoyuan)
	private CheckBox huoYuanCb;
	@ViewInject(R.id.tv_sousuo_from_city)
	private TextView addrFromCityTv;
	@ViewInject(R.id.tv_sousuo_to_city)
	private TextView addrToCityTv;
	@ViewInject(R.id.et_guanjianzi)
	private EditText guanJianZiEt;
	@ViewInject(R.id.et_guanjianzi2)
	private EditText guanJianZiEt2;
	@ViewInject(R.id.sv_main)
	private LinearLayout svmain;
	@ViewInject(R.id.btn_selectShougongEndCity)
	private Button selectShougongEndCityBtn;
	@ViewInject(R.id.btn_selectEndCity)
	private Button selectEndCityBtn;
	private List<NodeResource> citylist;
	private CheckBox musictipRememberChecked;
	/**
	 * One listener is shared by every history row; it reads the ZhuanXianBean stored as the tapped
	 * row's tag.
	 */
	private View.OnClickListener tvListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xinxi_sousuo, container,
				false);
		// Fills the @ViewInject fields and binds the @OnClick methods; every field use below
		// depends on this running first.
		ViewUtils.inject(this,view);
	    tvListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv=(TextView)v;
				ZhuanXianBean msg=(ZhuanXianBean)tv.getTag();
				// Type 1 checks the vehicle box and type 2 the goods box, and the checkbox
				// listeners then clear the other one; any other type leaves both boxes as they
				// are.
				if(msg.getTypeID()==1) cheYuanCb.setChecked(true);
				if(msg.getTypeID()==2) huoYuanCb.setChecked(true);
				addrFromCityTv.setText(msg.getFrom());
				// A record written by souSuoClick always has three non-empty parts because empty
				// fields are saved as "NULL", e.g. "NULL#steel#NULL" gives an empty destination,
				// "steel" and an empty second keyword. Without the placeholder, split would drop
				// trailing empty parts and the three-part branch would be skipped.
				String[] keys=msg.getMsg().split("\\#");
				if(keys.length==3){
					addrToCityTv.setText(keys[0].replace("NULL", ""));
					guanJianZiEt.setText(keys[1].replace("NULL", ""));
					guanJianZiEt2.setText(keys[2].replace("NULL", ""));
				}
				else{
					// Any message without exactly three parts goes whole into the first keyword
					// field.
					guanJianZiEt.setText(msg.getMsg());
				}
				Toast.makeText(XinXiSouSuoFragment.this.getActivity(), "已设置",  Toast.LENGTH_LONG).show();
			}
		};
		DBHelper helper=new DBHelper(this.getActivity().getApplicationContext());
		// Columns are read by position: 1 is the departure city, 2 the '#'-joined key and 3 the
		// type. On an empty cursor isAfterLast is already true, so no rows are added.
		Cursor c=helper.getHistorySearch();
		c.moveToFirst();
		while(!c.isAfterLast()){
			TextView h=new TextView(this.getActivity());
			ZhuanXianBean bean=new ZhuanXianBean();
			bean.setFrom(c.getString(1));	
			bean.setMsg(c.getString(2));
			bean.setTypeID(c.getInt(3));
			h.setTag(bean);
			h.setBackgroundResource(R.drawable.detail_desp_bg);
			h.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			h.setTextColor(this.getResources().getColor(R.color.black));
			// The shown text drops "NULL" and turns '#' into spaces, so "NULL#steel#NULL" shows as
			// " steel " after the city prefix.
			h.setText(String.format("在[%s]中搜索 %s",c.getString(1),c.getString(2).replace("NULL", "").replace("#", " ")));
			h.setOnClickListener(tvListener);
			svmain.addView(h);
			c.moveToNext();
		}
		c.close();
		helper.close();
		
		titleTv.setText(R.string.func_title_sousuo);
		tvmenu.setVisibility(View.GONE);
		// Checking one type box clears the other, but unchecking sets nothing, so both may be
		// unchecked.
		cheYuanCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true){
					huoYuanCb.setChecked(false);
				}
			}
		});
		
		huoYuanCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true){
					cheYuanCb.setChecked(false);
				}
			}
		});
		SharedPreferences spuser=this.getActivity().getSharedPreferences("loginparam",
				Context.MODE_PRIVATE);
		// The setting defaults to true when it has never been stored. Consts.musicEnable is set
		// from the preference here and again on every toggle below.
		boolean musicchecked=spuser.getBoolean("musicchecked", true);
		Consts.musicEnable=musicchecked;
		 musictipRememberChecked=(CheckBox)view.findViewById(R.id.cb_musictipRemember);
		 musictipRememberChecked.setChecked(musicchecked);
		 musictipRememberChecked.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d("PrisaRenOx","musictipRememberChecked"+isChecked);
				SharedPreferences spuser=getActivity().getSharedPreferences("loginparam",
						Context.MODE_PRIVATE);
			
				// commit writes synchronously, so the new value is stored before Consts is
				// updated.
				spuser.edit().putBoolean("musicchecked",isChecked).commit();
				Consts.musicEnable=isChecked;
			}
		});
		 // The manual and picker end-city buttons are hidden. Their click handler is still bound
		 // through @OnClick.
		 selectShougongEndCityBtn.setVisibility(View.GONE);
		 selectEndCityBtn.setVisibility(View.GONE);
		 ((MainActivity)getActivity()).SetBottom("xinxiwang", "sousuo", "show");
			
		 // The departure city is chosen in order: the one saved by the last search, otherwise the
		 // GPS city. When the GPS city equals "北京1", the City value from the user info bundle is
		 // used instead.
		 String sousuo_fromcity=spuser.getString("sousuo_fromcity","");
		 if(sousuo_fromcity.length()==0){
			 if(Consts.CurrentGpsCity.equals("北京1")){
				 Bundle userInfo =LogisticsSrv.getInstance().GetMyUserInfo();	
				 addrFromCityTv.setText(userInfo.getString("City"));
			 }else
				 addrFromCityTv.setText(Consts.CurrentGpsCity);
			 
		 }else
			 addrFromCityTv.setText(sousuo_fromcity);
		return view;
	}

	@OnClick(R.id.ib_back)
	public void backClick(View v) {
		// Pops back to the previous fragment and calls SetBottom with "hidden", the counterpart of
		// the "show" call in onCreateView.
		this.getFragmentManager().popBackStack();
		 ((MainActivity)getActivity()).SetBottom("xinxiwang", "sousuo", "hidden");
	}

	@OnClick(R.id.tv_menu)
	public void menuClick(View v) {

	}
	
	/**
	 * Builds a flat three-level node list. Province nodes use parent "-1" and their index as id.
	 * City ids continue after the province count so they never clash, e.g. with 3 provinces the
	 * first city gets id 4. District ids are "town" plus a running counter from 1, and their
	 * parent is the city id.
	 */
	public List<NodeResource> initNodeTree() {
		List<NodeResource> list = new ArrayList<NodeResource>();
		
		int n2id = CityInfo.province.length; 
		
		int diquIndex = 0;
		for (int i = 0; i < CityInfo.province.length; i++) {
			NodeResource n1 = new NodeResource("-1", "" + i, CityInfo.province[i], CityInfo.province[i], R.drawable.icon_department);
			list.add(n1);

			// The lookup strings are comma-joined. An empty string still splits to one element,
			// which gives a node with an empty name.
			String[] citys = CityInfo.getCityByProvince(CityInfo.province[i]).split(",");
			for (int j = 0; j < citys.length; j++) {
				n2id++;
				NodeResource n2 = new NodeResource("" + i, "" + n2id, citys[j], citys[j], R.drawable.icon_department);
				list.add(n2);
				
				String[] diqus = CityInfo.getByCity(citys[j]).split(",");
				for (int h = 0; h < diqus.length; h++) {
					diquIndex++;
					NodeResource n3 = new NodeResource("" + n2id, "town" + diquIndex, diqus[h], diqus[h], R.drawable.icon_department);
					list.add(n3);
				}
				
			}
		}
		
		return list;
	}
	
	@OnClick(R.id.tv_sousuo_to_city)
	public void toCityTvClick(View v)
	{
		
		Intent i=new Intent();
		i.setClass(this.getActivity(),ProvinceListActivity.class);
		// The destination picker gets showCounty true; the departure picker below passes false.
		i.putExtra("showCounty", true);
		i.putExtra("isMutil", true);
		this.startActivityForResult(i, REQUEST_CODE_TO);
		
	}

	@OnClick(R.id.btn_selectShougongEndCity)
	public void toCityShougongTvClick(View v)
	{
		
		View textEntryView = LayoutInflater.from(this.getActivity()).inflate(R.layout.view_shougongcity, null);
		final EditText edtInput=(EditText)textEntryView.findViewById(R.id.edtInput);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		// With cancel disabled, only the two buttons can close the dialog.
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("手工输入框");
		builder.setView(textEntryView);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String city;
				// Typed text is added to the existing destinations with a comma; confirming with
				// empty input leaves a trailing comma. The "清空" button empties the whole
				// destination field, not just the input.
				if (addrToCityTv.getText().toString().length() == 0) {
					city = edtInput.getText().toString();
				} else {
					city = addrToCityTv.getText().toString() + "," + edtInput.getText().toString();
				}
				addrToCityTv.setText(city);
			}
		});
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				addrToCityTv.setText("");
			}
		});
		builder.show();
}
	
	@OnClick(R.id.tv_sousuo_from_city)
	public void fromCityTvClick(View v)
	{
		Intent i=new Intent();
		i.setClass(this.getActivity(),ProvinceListActivity.class);
		i.putExtra("showCounty", false);
		i.putExtra("isMutil", true);
		this.startActivityForResult(i, REQUEST_CODE_FROM);
	}


	
	
	 /**
	  * proId indexes CityInfo.province. The chosen city is written into view, which must be a
	  * TextView.
	  */
	 private void showCities(final View view,int proId) {  
	    	
	        String prov = CityInfo.province[proId];
	        final String[] cityArray = CityInfo.getCityByProvince(prov).split(",");  
	        AlertDialog ad = new AlertDialog.Builder(this.getActivity()).setTitle("选择城市")   
	                .setItems(cityArray, new DialogInterface.OnClickListener() {  
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                        dialog.dismiss();  
	                        ((TextView) view).setText(cityArray[which]);  
	                    }  
	                }).create();  
	        ad.show();  
	    } 
	 
	 @OnClick(R.id.btn_sousuo)
		public void souSuoClick(View v) {
			ZhuanXianLieBiaoFragment fragment = new ZhuanXianLieBiaoFragment();
			Bundle args = new Bundle();
			int msgtype = 0;
			String city = addrFromCityTv.getText().toString();
			String key1 =addrToCityTv.getText().toString();
			String key2 =guanJianZiEt2.getText().toString();
			String edtkey=guanJianZiEt.getText().toString();
			// A departure list of seven or more comma-separated entries stops here with a toast,
			// while six pass, e.g. "A,B,C,D,E,F,G" is rejected.
			String[] arr=city.split("\\,");
			if(arr.length>6){
				Toast.makeText(XinXiSouSuoFragment.this.getActivity(), "请不要选择超过5个以上的出发地",  Toast.LENGTH_LONG).show();
					return;
			}
			// With no box checked msgtype stays 0. If both were checked the goods check runs last,
			// so it sets 2.
			if (cheYuanCb.isChecked() == true) {
				msgtype = 1;
			} 
			if (huoYuanCb.isChecked() == true) {
				msgtype = 2;
			}
				// The destination and first keyword are joined by a comma only when both are
				// present. Then ASCII and full-width commas and semicolons and spaces all become
				// '|', e.g. "上海,杭州" plus "钢材 木材" gives "上海|杭州|钢材|木材". In key2 the same separators
				// become '+', e.g. "a，b" gives "a+b".
				if(key1.isEmpty()==false&&edtkey.isEmpty()==false) key1=key1+",";
				key1=key1+edtkey;
				key1=key1.replace(",","|");
				key1=key1.replace('，','|');
				key1=key1.replace(';','|');
				key1=key1.replace('；','|');
				key1=key1.replace(" ", "|");
				key2=key2.replace(",", "+");
				key2=key2.replace("，", "+");
				key2=key2.replace(";", "+");
				key2=key2.replace("；", "+");
				key2=key2.replace(" ", "+");
				// Removes every "市" anywhere in the string, e.g. "北京市,天津市" becomes "北京,天津".
				city=city.replace("市", "");
				// key1 is empty only when both the destination and the first keyword are empty;
				// key2 may stay empty.
				if(city.isEmpty()){
					Toast.makeText(XinXiSouSuoFragment.this.getActivity(), "请选择要搜索的城市",  Toast.LENGTH_LONG).show();
				}
				else if(key1.isEmpty()){
					Toast.makeText(XinXiSouSuoFragment.this.getActivity(), "请输入搜索关键字",  Toast.LENGTH_LONG).show();
				}else{
				args.putInt("msgtype", msgtype);
				args.putString("city", city);
				args.putString("key1", key1);
				args.putString("key2", key2);
				args.putString("nowPage", "1");
			
				fragment.setArguments(args);

				FragmentTransaction transaction = this.getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.ll_fragment_container, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
				
				// The history record keeps the raw field texts with "NULL" placeholders, not the
				// '|'/'+' forms, so the row listener can put them back into the fields. Only city
				// is stored in its normalized form.
				ContentValues values = new ContentValues();
				values.put("msgtype", msgtype);
				values.put("city", city);
				String tempToCity,tempGuanjianci1,tempGuanjianci2;
				if(addrToCityTv.getText().toString().length()==0) tempToCity="NULL";
				else tempToCity=addrToCityTv.getText().toString();
				if(guanJianZiEt.getText().toString().length()==0) tempGuanjianci1="NULL";
				else tempGuanjianci1=guanJianZiEt.getText().toString();
				if(guanJianZiEt2.getText().toString().length()==0) tempGuanjianci2="NULL";
				else tempGuanjianci2=guanJianZiEt2.getText().toString();
				values.put("searchkey", tempToCity+"#"+tempGuanjianci1+"#"+tempGuanjianci2);
				DBHelper helper=new DBHelper(XinXiSouSuoFragment.this.getActivity().getApplicationContext());
				helper.addHistorySearch(values);
				SharedPreferences spuser=getActivity().getSharedPreferences("loginparam",
						Context.MODE_PRIVATE);
				// onCreateView reads this value back as the default departure city next time.
				spuser.edit().putString("sousuo_fromcity",city).commit();
			}
		}
	 
	 @OnClick(R.id.btn_qingchu)
	 public void qingChuClick(View v)
	 {
		 // Resets only the form; stored history and the saved departure city are kept.
		 cheYuanCb.setChecked(false);
		 huoYuanCb.setChecked(false);
		addrFromCityTv.setText("");
		addrToCityTv.setText("");
		guanJianZiEt.setText("");
		guanJianZiEt2.setText("");
	 }
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// For destinations, the picker's "selectedAreaName" has '.' turned into ',' and is
			// appended to the current text with a comma. Both branches of the contains check do
			// the same thing.
			if(requestCode==REQUEST_CODE_TO)
			{
			
				if(resultCode==this.getActivity().RESULT_CANCELED){
					           
				}
				else if(resultCode==this.getActivity().RESULT_OK){
					Bundle bundle=data.getExtras();
					if(bundle!=null){
						String city;
						String selectedAreaName=bundle.getString("selectedAreaName").replace(".",",");
						
						String[] arr;
						if(selectedAreaName.contains(","))
						{
							arr=selectedAreaName.split("\\,");
					
							if (addrToCityTv.getText().toString().length() == 0) {
								city = selectedAreaName;
							} else {
								city = addrToCityTv.getText().toString() + "," + selectedAreaName;
							}
							addrToCityTv.setText(city);
						}else{
							if (addrToCityTv.getText().toString().length() == 0) {
								city = selectedAreaName;
							} else {
								city = addrToCityTv.getText().toString() + "," + selectedAreaName;
							}
							addrToCityTv.setText(city);
						}
					}
					
				}
			}
			if(requestCode==REQUEST_CODE_FROM)
			{
				
				if(resultCode==this.getActivity().RESULT_CANCELED){
					           
				}
				else if(resultCode==this.getActivity().RESULT_OK){
					Bundle bundle=data.getExtras();
					if(bundle!=null){
						String city;
						// A null "selectedAreaName" would throw on replace, so the picker has to
						// set this extra whenever it returns RESULT_OK.
						String selectedAreaName=bundle.getString("selectedAreaName").replace(".",",");
						
						String[] arr;
						if(selectedAreaName.contains(","))
						{
							arr=selectedAreaName.split("\\,");
					 // Unlike the destination, the departure field is replaced, not appended to. A
					 // result with seven or more entries is refused and the field keeps its old
					 // value.
					 if(arr.length>6){
						 Toast.makeText(this.getActivity(), "请不要选择超过5个以上的出发地",  Toast.LENGTH_LONG).show();
							return;
					 }  
							city = selectedAreaName;
							addrFromCityTv.setText(city);
						}else{
								city = selectedAreaName;
							addrFromCityTv.setText(city);
						}
					}
					
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}
