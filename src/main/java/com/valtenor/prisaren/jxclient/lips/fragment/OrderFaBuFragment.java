/*
 * Drives a form for publishing a freight listing: route cities, cargo, vehicle, payment and
 * loading fields, with a description text the code can compose from those fields. publishClick
 * reads the widgets, checks the required fields and hands every value to PublicInfoNetwork, which
 * posts them as form pairs on a worker thread. The reply string returns through the handler, which
 * shows the server's errorMsg and pops the back stack when errorCode is positive. Between
 * onCreateView and onDestroyView the fragment is registered with LogisticsSrv, whose refresh
 * callback shows the result of send-message calls. The spinners and their backing arrays are
 * filled in onResume, and showDescription and publishClick index those arrays by spinner position,
 * so both depend on onResume having run.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;
import com.prisaren.xinrunclient.CityInfo;
import com.prisaren.xinrunclient.Client;
import com.prisaren.xinrunclient.IXRListener;
import com.prisaren.xinrunclient.LogisticsSrv;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fields marked ViewInject stay null until ViewUtils.inject runs in onCreateView, so no handler or
 * lifecycle method may touch them earlier.
 */
@TargetApi(9)
public class OrderFaBuFragment extends Fragment implements IXRListener{
	
	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;
	
	@ViewInject(R.id.tv_add_from)
	private TextView addrFromTv;
	@ViewInject(R.id.tv_add_to)
	private TextView addrToTv;
	@ViewInject(R.id.tv_youhuo)
	private TextView youhuo;
	@ViewInject(R.id.tv_xuyao)
	private TextView xuyao;
	@ViewInject(R.id.et_shuliang)
	private EditText shuliang;
	@ViewInject(R.id.et_chexingshuliang)
	private EditText checount;
	@ViewInject(R.id.et_length_count)
	private EditText length_countEt;
	@ViewInject(R.id.et_load_count)
	private EditText load_countEt;
	@ViewInject(R.id.et_yajin_count)
	private EditText yajin_countEt;
	@ViewInject(R.id.et_yunfei_count)
	private EditText yunfei_countEt;
	@ViewInject(R.id.et_weiyuejin_count)
	private EditText weiyuejin_countEt;
	
	
	@ViewInject(R.id.et_desp)
	private EditText  despEt;
	@ViewInject(R.id.tv_zhuanghuoTime)
	private TextView  zhuanghuoTimeTv;
	@ViewInject(R.id.et_zhuanghuodifang)
	private EditText  zhuanghuodifangEt;
	@ViewInject(R.id.et_yundanhao)
	private EditText yundanHaoEt;
	@ViewInject(R.id.sp_huowu)
	private Spinner huowuSp;
	 private CheckBox huoYuanCb;
	@ViewInject(R.id.sp_chexingdanwei)
	private Spinner chexingdanweiSp;
	@ViewInject(R.id.sp_chexingfanwei)
	private Spinner chexingfanweiSp;
	@ViewInject(R.id.sp_yukuanleixin)
	private Spinner yukuanleixinSp;
	@ViewInject(R.id.sp_huodanwei)
	private Spinner gooddanweiSp;
	
	/**
	 * The loading date picked last, seeded with today in onCreateView; month is zero-based as
	 * Calendar returns it, so display adds 1.
	 */
	private int year;
	private int month;
	private int day;
	 /**
	  * Set from LogisticsSrv in onCreateView; the DefaultCity key fills the start city and the
	  * UserID key is read later on the upload thread.
	  */
	 Bundle userInfo;
	 @ViewInject(R.id.btn_GenOrderNo)
	 private Button GenOrderNo_Btn;
	 @ViewInject(R.id.btn_GenInfo)
	 private Button GenInfo_Btn;
	 @ViewInject(R.id.btn_publish)
	 private Button publishBtn;
	 
	  /**
	   * Cargo names behind huowuSp, in the same order as its items, so a selected position maps
	   * straight to a name here.
	   */
	  private ArrayList<String> huowu = new ArrayList<String>();
	  private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	  /**
	   * These four arrays come from string-array resources in onResume and are indexed by the
	   * selected position of the matching spinner.
	   */
	  private String[] chedanwei;
	  private String[] carTypes;
	  private String[] yufukuanTypes;
	  private String[] gooddanwei;
	 
	 private PopupWindow pw;
	 
		/**
		 * what-code the upload thread puts on its reply message so handleMessage can pick it out.
		 */
		private static final int NET_PUBLICINFO_SEND = 99000;//发布信息
		/**
		 * A Handler built with no Looper binds to the thread that creates the fragment, so
		 * handleMessage runs there and may show toasts and change fragments.
		 */
		private Handler handler = new Handler() {// 处理子线程消息

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_PUBLICINFO_SEND:
					try {
						// msg.obj holds the raw response body; a body that is not JSON or lacks
						// either key ends in the empty catch, and then no toast appears.
						JSONObject obj = new JSONObject(msg.obj.toString());
						int Code = obj.getInt("errorCode");
						String errorMsg = obj.getString("errorMsg");
						// The prefix marks this toast as the platform's reply, apart from the
						// "[信息网]" toasts that refresh shows.
						errorMsg =  "[订车平台]"+errorMsg;
						// errorCode above zero counts as accepted: the message is shown and the
						// form leaves the back stack; zero or below only shows the message and
						// keeps the form filled.
						if (Code > 0) {
							Toast.makeText(getActivity(), errorMsg,
									Toast.LENGTH_LONG).show();
							getFragmentManager().popBackStack();
						}
						else
							Toast.makeText(getActivity(), errorMsg,
									Toast.LENGTH_LONG).show();
					} catch (Exception e) {

					}
					break;
				

				}
			}

		};

		private Handler mHandler = null;
		
		/**
		 * Stores the chosen date in the fragment's fields, so the next dialog opens on it, then
		 * writes it to the loading-time label.
		 */
		private DatePickerDialog.OnDateSetListener  Datelistener = new DatePickerDialog.OnDateSetListener (){

			@Override
			public void onDateSet(DatePicker view, int myyear, int monthOfYear,
					int dayOfMonth) {

				OrderFaBuFragment.this.year = myyear;
				OrderFaBuFragment.this.month = monthOfYear;
				OrderFaBuFragment.this.day = dayOfMonth;
				updateDate();
			}
			// Reads the outer fields just set and writes them unpadded; for example myyear Y,
			// monthOfYear 0 and dayOfMonth 5 give the text "Y-1-5".
			private void updateDate(){
				zhuanghuoTimeTv.setText(new StringBuilder().append(year)
						.append("-").append(month+1).append("-").append(day)
						.toString());
			}
			
		};
		
		/**
		 * Closes the popup first, then swaps the shared fragment container to the favourites or
		 * republish list; addToBackStack lets Back return to this form. pw is set here because the
		 * listener is only attached to views inside the popup content.
		 */
		private View.OnClickListener oncliListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();//隐藏popupwindow
				switch (v.getId()) {
				case R.id.ll_shoucang:/*收藏*/
					ShouCangLieBiaoFragment scfragment = new ShouCangLieBiaoFragment();					
					FragmentTransaction sctransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
					sctransaction.replace(R.id.ll_fragment_container, scfragment);
					sctransaction.addToBackStack(null);
					sctransaction.commit();
					break;
				case R.id.ll_republish:/*重新发布*/
					FaBuLieBiaoFragment fragment = new FaBuLieBiaoFragment();					
					FragmentTransaction transaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
					transaction.replace(R.id.ll_fragment_container, fragment);
					transaction.addToBackStack(null);
					transaction.commit();
					break;
				default:
					break;
				}
				
			}
		};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tmsorder_fabu, container,
				false);
		
		// Injection must come before the following lines, which all use injected views.
		ViewUtils.inject(this, view);
		titleTv.setText(R.string.func_title_tuoyunjilu);
		tvmenu.setText("功能");
		// The menu label is hidden, so menuClick cannot be reached from this layout as it stands.
		tvmenu.setVisibility(View.GONE);
		userInfo = LogisticsSrv.getInstance().GetMyUserInfo();
		
		Bundle arg = getArguments();
		
		//发布出发城市
		addrFromTv.setText(userInfo.getString("DefaultCity"));
		
		// A non-empty "city" argument replaces the default start city, and a "msg" argument
		// prefills the description.
		if(arg!=null)
		{
			String city = arg.getString("city");
			String msg = arg.getString("msg");
			if(city!=null && !city.isEmpty())
				addrFromTv.setText(city);
			if(msg!=null)
				despEt.setText(msg);
		}
		
		// Each new form starts with a fresh six-character waybill number; btn_GenOrderNoClick
		// makes another on request.
		yundanHaoEt.setText(Consts.getStringRandom(6));
		// Seeds the picker's start date from the current time; java.sql.Date is passed here as a
		// java.util.Date.
		Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
		mycalendar.setTime(new Date(System.currentTimeMillis()));
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		
		// Made during onCreateView, so refresh posts its toasts to the thread that created the
		// view.
		mHandler = new Handler();
		// Paired with removeListener in onDestroyView so the service stops calling refresh on a
		// dead view.
		LogisticsSrv.addListener(this);
		
		((MainActivity) getActivity()).SetBottom("online", "fabuorder", "show");
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogisticsSrv.removeListener(this);
		((MainActivity) getActivity()).SetBottom("online", "fabuorder", "hidden");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (huowuSp.getAdapter() != null)
			return; // the spinners of this view keep their adapters and choices
		// Splitting on semicolons gives the cargo names; the list is cleared first so a second
		// fill cannot duplicate them.
		String[] huo = "货;整车;零担;重货;抛货;轻货;漂货;普货;危货;化工;设备;蔬菜;水果;建材;木材;食品;粮食;冻品;矿石;铁粉;煤泥;煤炭;药品;家具;小货;钩机;大件设备;农副产品;工矿配件".split(";");
		huowu.clear();
		for(int i=0;i<huo.length;i++)
			huowu.add(huo[i]);
		
		ArrayAdapter<String> huowuAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_common_spinner,R.id.text1, huowu);
		huowuSp.setAdapter(huowuAdapter);
		
		chedanwei = getResources().getStringArray(R.array.publish_chedanwei_type);
		ArrayAdapter<String> danweiAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_common_spinner,R.id.text1, chedanwei);
		chexingdanweiSp.setAdapter(danweiAdapter);
		
		carTypes = getResources().getStringArray(R.array.publish_car_type);
		ArrayAdapter<String> carTypeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_common_spinner,R.id.text1, carTypes);
		chexingfanweiSp.setAdapter(carTypeAdapter);
		
		yufukuanTypes = getResources().getStringArray(R.array.fukuan_type);
		ArrayAdapter<String> yukuanleixinAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_common_spinner,R.id.text1, yufukuanTypes);
		yukuanleixinSp.setAdapter(yukuanleixinAdapter);
		
		gooddanwei = getResources().getStringArray(R.array.publish_danwei_type);
		ArrayAdapter<String> huodanweiAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_common_spinner,R.id.text1, gooddanwei);
		gooddanweiSp.setAdapter(huodanweiAdapter);
	}
	
	@OnClick(R.id.ib_back)
	public void backClick(View view){
		getFragmentManager().popBackStack();
	}
	/*生成运单号*/
	@OnClick(R.id.btn_GenOrderNo)
	public void btn_GenOrderNoClick(View view){
		yundanHaoEt.setText(Consts.getStringRandom(6));
	}
	/*生成信息*/
	@OnClick(R.id.btn_GenInfo)
	public void btn_GenInfoClick(View view){
		showDescription();
	}
	/*装货时间*/
	@OnClick(R.id.tv_zhuanghuoTime)
	public void tv_zhuanghuoTimeClick(View view){
		// Opens on the stored year, month and day, so the dialog shows today or the date last
		// chosen.
		DatePickerDialog dpd = new DatePickerDialog(getActivity(),
				Datelistener,
				year,
				month,
				day);
		dpd.show();
	}

	@OnClick(R.id.tv_menu)
	@SuppressLint("InflateParams")
	public void menuClick(View view){
		// A second tap on the menu closes an open popup instead of stacking a new one.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		} else {
			View popupView = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_fav_republish, null);
			popupView.findViewById(R.id.ll_shoucang).setOnClickListener(oncliListener);
			popupView.findViewById(R.id.ll_republish).setOnClickListener(oncliListener);
			popupView.setFocusable(true);
			popupView.setFocusableInTouchMode(true);
			pw = new PopupWindow(popupView);// 新建一个popupwindow对象
			pw.setWidth(getResources().getDimensionPixelSize(                                                                   
					R.dimen.popup_width));
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);// 设置popupwindow外部可点击
			pw.setFocusable(true);
			// A background drawable is needed for setOutsideTouchable to dismiss the popup on
			// outside touches on older Android versions.
			pw.setBackgroundDrawable(new PaintDrawable());
			pw.showAsDropDown(view);// 显示在v底部
		}
	}
	@OnClick(R.id.tv_sendto)
	public void sendtoTvClick(final View view){
		// The tapped view is passed through to showCities, which writes the chosen city into it,
		// so each of these targets must be a TextView.
		final String[] proArray = CityInfo.province;
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择省份")
		.setItems(proArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showCities(view, which);
			}
		}).create();
		ad.show();
	}
	/*发货地*/
	@OnClick(R.id.tv_add_from)
	public void fromTvClick(final View view){
		final String[] proArray = CityInfo.province;
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择省份")
		.setItems(proArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showCities(view, which);
			}
		}).create();
		ad.show();
	}
	/*到货地*/
	@OnClick(R.id.tv_add_to)
	public void ToTvClick(final View view){
		final String[] proArray = CityInfo.province;
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择省份")
		.setItems(proArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showCities(view, which);
			}
		}).create();
		ad.show();
	}
	
	/**
	 * proId is the tapped index into CityInfo.province; the province's cities come back as one
	 * comma-separated string and are split into dialog items.
	 */
	private void showCities(final View view, int proId){
		String prov = CityInfo.province[proId];

		String cityStr = CityInfo.getCityByProvince(prov);
		final String[] cityArray = cityStr.split(",");
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择城市")
		.setItems(cityArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((TextView)view).setText(cityArray[which]);
			}
		}).create();
		ad.show();
	}
	/**
	 * Builds the description from the current fields and overwrites despEt; msgtype is fixed at 1,
	 * so the cargo branch is the only one taken.
	 */
	private void showDescription(){
		String msg =  "";
		 String fromcity = addrFromTv.getText().toString();
		 String tocity = addrToTv.getText().toString();
		 int msgtype = 1;//发布货源还是车源信息，默认是发布货源的
		 
		 // Indexes the arrays filled in onResume by the spinners' selected positions; before
		 // onResume has run, these arrays are empty or null.
		 String huo =  huowu.get(huowuSp.getSelectedItemPosition());
		 String shu = shuliang.getText().toString();
		 String liang = checount.getText().toString();
		 String length = length_countEt.getText().toString();
		 String type =  carTypes[chexingfanweiSp.getSelectedItemPosition()];
		 String GUnit = gooddanwei[gooddanweiSp.getSelectedItemPosition()];
		 // Empty parts are skipped; with no start or end city the text begins with the connector
		 // "有".
		 if(!fromcity.isEmpty())
			 msg = fromcity ;
		 if(!tocity.isEmpty())
		 {
			 msg += "->";
			 msg += tocity;
		 }
		 // Example: from "A", to "B", cargo "X", amount "10", unit "U", vehicles "2", length "13",
		 // type "T" builds "A->B有X10U，求2辆13米T".
		 msg+="有";
		 if(msgtype == 1)//货源信息
		 {
			 if(huo.isEmpty())
				 msg += "货";
			 else
				 msg += huo;
			 if(!shu.isEmpty())
			 {
				 msg += shu;
				 msg += GUnit;
			 }
			 msg+="，求";
			 
			 if(!liang.isEmpty())
			 {
				 msg += liang;
				 msg += "辆";
			 }
			 
			 if(!length.isEmpty())
			 {
				 msg += length;
				 msg+="米";
			 }
			 
			 if(type.isEmpty())
				 msg += "车";
			 else
				 msg += type;
		 }
		 
		 despEt.setText(msg);
	}
	/*发布*/
	@OnClick(R.id.btn_publish)
	@SuppressLint("SimpleDateFormat")
	public void publishClick(View view){
		HashMap<String,String> postParams = new HashMap<String,String>();
		
		String msg = despEt.getText().toString();
		String fromcity = addrFromTv.getText().toString();
		String tocity = addrToTv.getText().toString();
		// Removes every "市" from both city names before sending, so the label text and the posted
		// city can differ.
		fromcity = fromcity.replace("市", "");
		tocity = tocity.replace("市", "");
		
		String sendto = fromcity;
		// With an empty description the form generates one and stops; the user must tap publish
		// again to send.
		if(msg.isEmpty())
		{
			Toast.makeText(getActivity(), "请输入信息内容(系统自动帮您生成信息)", Toast.LENGTH_LONG).show();
			showDescription();
		}
		else
		{
			String WNo = yundanHaoEt.getText().toString();
			// The record id, consignee fields, remark and the lower load and size bounds are sent
			// as fixed zero or empty values; only the upper bounds come from the form.
			int WId = 0;
			String BeginCity = fromcity;
			String EndCity = tocity;
			// ToCity is filled from the start city, the same value as BeginCity.
			String ToCity = fromcity;
			String GoodsType = huowu.get(huowuSp.getSelectedItemPosition());
			String Cnee = "";
			String CTel = "";
			String CAdd = "";
			String LoadAdd = zhuanghuodifangEt.getText().toString();
			
			String LoadDate = zhuanghuoTimeTv.getText().toString();
			String DType = carTypes[chexingfanweiSp.getSelectedItemPosition()];
			int Pay=Consts.NUllToInt(yunfei_countEt.getText().toString());
			String PayType = yufukuanTypes[yukuanleixinSp.getSelectedItemPosition()];
			int LossPay=Consts.NUllToInt(weiyuejin_countEt.getText().toString());
			double GCount=Consts.NUllToDouble(shuliang.getText().toString());
			String GUnit = gooddanwei[gooddanweiSp.getSelectedItemPosition()];
			int CLoad1=0;
			int CLoad2=Consts.NUllToInt(load_countEt.getText().toString());
			int CSize1=0;
			int CSize2=Consts.NUllToInt(length_countEt.getText().toString());
			int yajin 		=  Consts.NUllToInt(yajin_countEt.getText().toString());
			String CarInfo = despEt.getText().toString();
			String Remark = "";
			
			
			// Checks run in this order and only the first missing field gets a toast: end city,
			// then loading date, then loading place.
			if (EndCity.isEmpty()) {
				Toast.makeText(getActivity(), "请输入信息到达城市", Toast.LENGTH_SHORT).show();
			}

			else if(LoadDate.isEmpty())
			{
				Toast.makeText(getActivity(), "请输入装货时间",  Toast.LENGTH_SHORT).show();
			}
			else if(LoadAdd.isEmpty())
			{
				Toast.makeText(getActivity(),"请输入装货地方", Toast.LENGTH_SHORT).show();
			}

			else {
				PublicInfoNetwork(WNo,WId,BeginCity,EndCity,ToCity,GoodsType,Cnee,CTel,CAdd,LoadAdd,LoadDate,DType,Pay,PayType,LossPay,GCount,GUnit,CLoad1,CLoad2,CSize1,CSize2,CarInfo,Remark,yajin);
			}
		}
	}
	
	@OnClick(R.id.btn_auto_edit)
	public void autoEditClick(View view){
		showDescription();
	}

	
	/**
	 * Builds the form pairs and makes the blocking request on a new thread so the UI thread is not
	 * held; the result returns only through handler.
	 */
	public void PublicInfoNetwork(final String WNo,final int WId,final String BeginCity,final String EndCity,final String ToCity,final String GoodsType,final String Cnee,final String CTel,final String CAdd,final String LoadAdd,final String LoadDate,final String DType,final int Pay,final String PayType,final  int LossPay,final double GCount,final  String GUnit,final int CLoad1,final  int CLoad2,final  int CSize1,final  int CSize2,final  String CarInfo,final String Remark,final  int YaJin) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				try {

					// 构建post请求的键值对的参数

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					// userInfo is read on this worker thread; it was set once in onCreateView and
					// is not changed afterwards in this class.
					nameValuePairs.add(new BasicNameValuePair("UseId",String.valueOf(userInfo.getInt("UserID"))));

					// The password from LogisticsSrv is sent as its MD5 hash from NetworkUtils.
					nameValuePairs.add(new BasicNameValuePair(
							"Pwd",
							NetworkUtils.MD5(LogisticsSrv.password)));

					
					nameValuePairs.add(new BasicNameValuePair(
							"WNo",
							WNo));
					

					nameValuePairs.add(new BasicNameValuePair("WId",String.valueOf(WId)));

					nameValuePairs.add(new BasicNameValuePair(
							"BeginCity",
							BeginCity));
					
					nameValuePairs.add(new BasicNameValuePair(
							"EndCity",
							EndCity));
					
					nameValuePairs.add(new BasicNameValuePair(
							"ToCity",
							ToCity));
					
					nameValuePairs.add(new BasicNameValuePair(
							"GoodsType",
							GoodsType));
					
					nameValuePairs.add(new BasicNameValuePair(
							"Cnee",
							Cnee));
					
					nameValuePairs.add(new BasicNameValuePair(
							"CTel",
							CTel));
					
					nameValuePairs.add(new BasicNameValuePair(
							"CAdd",
							CAdd));
					
					nameValuePairs.add(new BasicNameValuePair(
							"LoadAdd",
							LoadAdd));
					
					nameValuePairs.add(new BasicNameValuePair(
							"LoadDate",
							LoadDate));
					
					nameValuePairs.add(new BasicNameValuePair(
							"DType",
							DType));
					
					nameValuePairs.add(new BasicNameValuePair("Pay",String.valueOf(Pay)));
					
					nameValuePairs.add(new BasicNameValuePair(
							"PayType",
							PayType));
					
					nameValuePairs.add(new BasicNameValuePair("LossPay",String.valueOf(LossPay)));
					
					// GCount is a double, so String.valueOf sends it with a decimal part, e.g. 10
					// becomes "10.0".
					nameValuePairs.add(new BasicNameValuePair("GCount",String.valueOf(GCount)));
					
					nameValuePairs.add(new BasicNameValuePair(
							"GUnit",
							GUnit));
					
					nameValuePairs.add(new BasicNameValuePair("CLoad1",String.valueOf(CLoad1)));
					
					nameValuePairs.add(new BasicNameValuePair("CLoad2",String.valueOf(CLoad2)));
					
					nameValuePairs.add(new BasicNameValuePair("CSize1",String.valueOf(CSize1)));
					
					nameValuePairs.add(new BasicNameValuePair("CSize2",String.valueOf(CSize2)));
					
					nameValuePairs.add(new BasicNameValuePair(
							"CarInfo",
							CarInfo));
					
					nameValuePairs.add(new BasicNameValuePair(
							"Remark",
							Remark));
					
					nameValuePairs.add(new BasicNameValuePair("YaJin",String.valueOf(YaJin)));

					
					
					// Blocks until the server replies; whatever string it returns is passed on
					// unchanged for handleMessage to parse.
					String SendEcho = NetworkUtils
							.getContent(
									"https://mobileapi.example/index.php?m=Api&a=index&method=mobileWayBillAdd", nameValuePairs);

					// 发送处理后的消息给handler处理

					Message msgMessage = new Message();
					msgMessage.obj = SendEcho;
					msgMessage.what = NET_PUBLICINFO_SEND;
					// Sends the reply to handler rather than touching views here, since this code
					// runs off the UI thread.
					handler.sendMessage(msgMessage);
					
				} // try
				catch (Exception e) {

					// Toast 只能在主线程显示
					handler.post(new Runnable(){
						@Override
						public void run() {
							if (getActivity() != null)
								Toast.makeText(getActivity(), "请检查网络是否连接",
										Toast.LENGTH_LONG).show();
						}});

				} // catch
			}// run

		}; // thread

		thread.start();

	}

	/**
	 * args[0] is an Integer call id and args[1] a Bundle; only the send-message result is handled,
	 * and other ids are ignored.
	 */
	@Override
	public void refresh(Object... args) {
		int sign = (Integer)args[0];
		Bundle bundle = (Bundle)args[1];
		switch (sign) {
		case Client.CLIENT_CALLID_SENDMSG:
			int nRet = bundle.getInt("retvalue");
			// retvalue 0 is success; 1, 2 and 3 get specific texts (no permission, daily limit
			// reached, too frequent), and any other value keeps the generic failure text.
			if(nRet==0)
			{
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(getActivity(), "[信息网]信息发布成功", Toast.LENGTH_LONG).show();
					}});
			}
			else
			{
				String err = "[信息网]信息发布失败";
				if(nRet == 1)
					err = "[信息网]您没有发布信息的权限。";
				else if(nRet == 2)
					err = "[信息网]您今天发布信息条数已达上限.";
				else if(nRet == 3)
					err = "[信息网]亲,发布信息不要太频繁哦.";
				
				// Copied to a final local so the anonymous Runnable can capture it.
				final String showError = err;
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(getActivity(), showError, Toast.LENGTH_LONG).show();
					}});
			}
			break;
		default:
			break;
		}
	}
	
}
