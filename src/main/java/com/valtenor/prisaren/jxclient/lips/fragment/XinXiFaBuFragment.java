/*
 * Builds and publishes a cargo or vehicle posting. onCreateView fills the form from the
 * LogisticsSrv user info Bundle and from the fragment arguments, which choose the target: the
 * information network, the blackboard, or chosen cars. The pickers open province, city and county
 * dialogs from CityInfo and Consts, and showDescription composes the message text from those
 * fields. publishClick checks the rate limit, stores the phone checkbox pattern in the loginparam
 * preferences, queues a Task when the network box is checked, records the post through DBHelper
 * and, for the blackboard, posts over HTTP on a worker thread. Results come back through refresh
 * for the queued task and through handler for the HTTP reply, and each is shown as a toast.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.activity.BrowerFragmentActivity;
import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;
import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;
import com.prisaren.xinrunclient.CityInfo;
import com.prisaren.xinrunclient.Client;
import com.prisaren.xinrunclient.IXRListener;
import com.prisaren.xinrunclient.LogisticsSrv;
import com.prisaren.xinrunclient.Task;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 信息发布页面fragment
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class XinXiFaBuFragment extends Fragment implements IXRListener {
	@ViewInject(R.id.mainTopPanel)
	private LinearLayout mainTopPanel_Linlayout;
	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;
	@ViewInject(R.id.tv_add_from)
	private TextView addrFromTv;
	@ViewInject(R.id.tv_add_fromcouty)
	private TextView addrFrom_CountryTv;
	@ViewInject(R.id.tv_add_to)
	private TextView addrToTv;
	@ViewInject(R.id.tv_add_tocountry)
	private TextView addrTo_CountryTv;
	@ViewInject(R.id.cb_huoyuan)
	private CheckBox huoYuanCb;
	@ViewInject(R.id.cb_cheyuan)
	private CheckBox cheYuanCb;
	@ViewInject(R.id.tv_youhuo)
	private TextView youhuo;
	@ViewInject(R.id.tv_xuyao)
	private TextView xuyao;
	@ViewInject(R.id.sp_huowu)
	private Spinner huowuSp;
	@ViewInject(R.id.et_shuliang)
	private EditText shuliang;


	@ViewInject(R.id.sp_danwei)
	private Spinner danweiSp;
	@ViewInject(R.id.et_che_count)
	private EditText checount;
	@ViewInject(R.id.et_mi_count)
	private EditText micount;
	@ViewInject(R.id.sp_car_type)
	private Spinner carTypeSp;

	@ViewInject(R.id.cb_phone1)
	private CheckBox phone1Cb;
	@ViewInject(R.id.cb_phone2)
	private CheckBox phone2Cb;
	@ViewInject(R.id.cb_phone3)
	private CheckBox phone3Cb;
	@ViewInject(R.id.cb_phone4)
	private CheckBox phone4Cb;
	
	@ViewInject(R.id.et_desp)
	private EditText despEt;

	@ViewInject(R.id.tv_sendto)
	private TextView sendtoTv;
	@ViewInject(R.id.cb_sendNotice)
	private CheckBox sendNoticeCb;                  //发送小黑板
	@ViewInject(R.id.cb_sendXinxiwang)
	private CheckBox sendXinxiwangCb;             //发布信息网
	@ViewInject(R.id.btn_selectDriver)
	private Button   selectDriverBtn;               //选择司机按钮
	
	@ViewInject(R.id.tv_yixuanzedriver)
	private TextView   yixuanzedriverTv;            //显示已选择车
	@ViewInject(R.id.Linlayout_sendto)
	private LinearLayout Linlayout_sendto;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; it receives the HTTP reply
	 * that PublicInfoNetwork sends from its worker thread, with the body as msg.obj.
	 */
	private Handler handler = new Handler() {

	    @Override

	    public void handleMessage(Message msg) {

	        switch (msg.what) {//判断标志位

	        case NET_PUBLICINFO_SEND:

	            try {

	                // The reply must be a JSON object holding an int errorCode and a string
	                // errorMsg, otherwise getInt or getString throws.
	                JSONObject obj = new JSONObject(msg.obj.toString());
	                int Code = obj.getInt("errorCode");
	                String errorMsg = obj.getString("errorMsg");
	                
	                errorMsg="[车队通知]"+errorMsg;
	                
	                // A positive errorCode counts as success, so the message is shown and the form
	                // is closed by popping the back stack; zero or negative only shows the message
	                // and leaves the form open for another try.
	                if(Code>0)
	                {
	                	Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show(); 
	                	getFragmentManager().popBackStack();
	                	//返回标记>0就返回，否则不动
	                }
	                else
	                {  
	                	//表示出错
	                	Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show(); 
	                	
	                	
	                }
	             

	            } catch (Exception ex) {

	            }

	            break;

	        default:

	            break;

	        }

	    }

	};
	/**
	 * Cargo kind names, refilled in onResume; showDescription reads it by the huowuSp selected
	 * position, so both must hold the same list.
	 */
	private ArrayList<String> huowu = new ArrayList<String>();
	/**
	 * Unit names loaded from resources in onResume and indexed by the danweiSp position.
	 */
	private String[] danwei;
	/**
	 * Vehicle type names loaded from resources in onResume and indexed by the carTypeSp position.
	 */
	private String[] carTypes;
	/**
	 * Four numbers read from userInfo in fixed order (phone1, phone2, Mobile, NetPhone); position
	 * i matches checkBoxs and character i of the saved fabu_phones pattern.
	 */
	private ArrayList<String> phoneNumbers = new ArrayList<String>();
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	private PopupWindow pw;
	Bundle userInfo;
	/**
	 * Comma-joined car ids, field 1 of each chosen record, sent as carids by PublicInfoNetwork;
	 * onActivityResult resets it to empty for the whole group.
	 */
	private String sendCurrentCarIdStr="";                         //当前要发送的carID
	 /**
	  * Shared by btn_selectDriverClick and onActivityResult so the car-picker result can be told
	  * apart from other results.
	  */
	 protected static final int REQUEST_CODE = 100;
	 
	/**
	 * Injects the views, then seeds the form: the default city, an optional city and message from
	 * the arguments, cargo or vehicle mode from type, and the channel boxes chosen by which
	 * argument key is present.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wuliu_fabu, container, false);
		ViewUtils.inject(this, view);

		titleTv.setText(R.string.title_xinxi_fabu);
		tvmenu.setText("功能");

		// Read once here and reused later by PublicInfoNetwork for the UserID it sends.
		userInfo = LogisticsSrv.getInstance().GetMyUserInfo();
		Bundle arg = getArguments();
		sendtoTv.setText("与出发城市相同");
		addrFromTv.setText(userInfo.getString("DefaultCity"));
		
		if (arg != null) {
			// getInt gives 0 when type is absent; 1 selects vehicle mode and 2 cargo mode, while
			// any other value leaves huoYuanCb as laid out, and cheYuanCb is set to its opposite
			// further down.
			int type=arg.getInt("type");
			String city = arg.getString("city");
			String msg = arg.getString("msg");
			
			if (city != null && !city.isEmpty()) {
				addrFromTv.setText(city);
			}
			
			if (msg != null && msg.length()>0) {
				despEt.setText(msg);			
			}
			
			if(type==1)
			{
				huoYuanCb.setChecked(false);
				youhuo.setText("求");
				xuyao.setText("有");
			}
			
			if(type==2)
			{
				cheYuanCb.setChecked(false);
				huoYuanCb.setChecked(true);
				youhuo.setText("有");
				xuyao.setText("求");
			}
			
			
			// A non-empty noticepub targets the blackboard, with its box locked on and the top
			// panel hidden; noticepubsingle is looked at only when noticepub is empty or absent.
			if(arg.getString("noticepub","").length()!=0)          //表示发布到小黑板
			{
				titleTv.setText("小黑板");
				((MainActivity)getActivity()).SetBottom("car", "fabu","show");				
				sendNoticeCb.setEnabled(false);
				sendNoticeCb.setChecked(true);		
				sendXinxiwangCb.setChecked(false);							
				mainTopPanel_Linlayout.setVisibility(View.GONE);
				
				if(arg.getString("zhuanfa","").equals("zhuanfa")) //转发到小黑板的话，发布到新信网就要隐藏
				{
					sendXinxiwangCb.setEnabled(false);	
					sendXinxiwangCb.setVisibility(View.GONE);
				}
			}
			else if(arg.getString("noticepubsingle","").length()!=0)
			{
				((MainActivity)getActivity()).SetBottom("car", "fabu","show");
				
				// Records are split by '|' and fields by ','; field 1 is the car id, fields 0 and
				// 2 of the first record go into the label. Example: "A,7,X|B,9,Y" gives the ids
				// "7,9" and the label (A X) with the suffix ...(2). The first record needs three
				// fields and the others at least two.
				String singleListStr=arg.getString("noticepubsingle");
				String[] carsList=singleListStr.split("\\|");			
				String[] carBean=carsList[0].split(",");
				
				String shenglv="";
				// The count suffix appears only when more than one record is chosen.
				if(carsList.length>1)
				{
					shenglv="...("+String.valueOf(carsList.length)+")";
				}
				
				for(int i=0; i<carsList.length; i++)
				{
					String[] carBeanSingle=carsList[i].split(",");
					// The first id goes in without a leading comma, and each later one is appended
					// after a comma.
					if(sendCurrentCarIdStr.length()==0)
					{
						sendCurrentCarIdStr=carBeanSingle[1];
					}
					else
					{
						sendCurrentCarIdStr=sendCurrentCarIdStr+","+carBeanSingle[1];
					}
				}
				
				sendNoticeCb.setEnabled(false);
				sendNoticeCb.setChecked(true);		
				yixuanzedriverTv.setText("已选择："+"("+carBean[0]+" "+carBean[2]+")"+shenglv);
				sendXinxiwangCb.setChecked(false);							
				mainTopPanel_Linlayout.setVisibility(View.GONE);
			}
			else
			{	
				// With arguments but no channel key, the information network is the forced
				// channel, so its box is checked and locked and the blackboard box is cleared.
				sendXinxiwangCb.setEnabled(false);
				sendXinxiwangCb.setChecked(true);
				sendNoticeCb.setChecked(false);
				
			}
			
		}
		else
		{
			sendXinxiwangCb.setEnabled(false);			
			sendXinxiwangCb.setChecked(true);
			sendNoticeCb.setChecked(false);
			((MainActivity)getActivity()).SetBottom("xinxiwang", "fabu","show"); //只有在新信网发布的时候才显示底部		
		}
		

		// Boxes are hidden first and then shown for each number in phoneNumbers; it holds four
		// entries here, so all four boxes are shown.
		checkBoxs.add(phone1Cb);
		checkBoxs.add(phone2Cb);
		checkBoxs.add(phone3Cb);
		checkBoxs.add(phone4Cb);
		for (int i = 0; i < checkBoxs.size(); i++) {
			checkBoxs.get(i).setVisibility(View.INVISIBLE);

		}
		phoneNumbers.add(userInfo.getString("phone1"));
		phoneNumbers.add(userInfo.getString("phone2"));
		phoneNumbers.add(userInfo.getString("Mobile"));
		phoneNumbers.add(userInfo.getString("NetPhone"));
		int i = 0;
		for (; i < phoneNumbers.size() && i < checkBoxs.size(); i++) {
			checkBoxs.get(i).setVisibility(View.VISIBLE);
			checkBoxs.get(i).setText(phoneNumbers.get(i));
		}

		// Set before the listeners below are attached, so this first change does not rewrite the
		// two labels.
		cheYuanCb.setChecked(!huoYuanCb.isChecked());
		// The pair acts as a toggle: checking one unchecks the other and swaps the labels.
		// Unchecking does nothing, so both can end up unchecked, and showDescription and
		// publishClick then treat the form as cargo because they test only cheYuanCb.
		cheYuanCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					huoYuanCb.setChecked(false);
					youhuo.setText("求");
					xuyao.setText("有");
				}
			}
		});

		huoYuanCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cheYuanCb.setChecked(false);
					youhuo.setText("有");
					xuyao.setText("求");
				}
			}
		});
		
		// The send-to row is shown only while the network box is checked; the earlier setChecked
		// calls ran before this listener, so the row keeps its layout visibility until the box
		// next changes.
		sendXinxiwangCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Linlayout_sendto.setVisibility(View.VISIBLE);					
				}
				else
				{
					Linlayout_sendto.setVisibility(View.GONE);	
				}
			}
		});
		
		
		// mHandler is used by refresh to post toasts, so it must exist before addListener lets
		// refresh be called; addListener is paired with removeListener in onDestroyView.
		mHandler=new Handler();
		LogisticsSrv.addListener(this);
		
		
		//从loginparam中取手机勾选信息
		SharedPreferences spuser = this.getActivity().getSharedPreferences("loginparam", Activity.MODE_PRIVATE);
		// fabu_phones is the four-character 0/1 pattern written by publishClick; for example
		// "1010" re-checks phone1 and phone3. Any other length, including the empty default,
		// leaves all boxes unchecked.
		String fabu_phones=spuser.getString("fabu_phones", "");
		if(fabu_phones.length()==4)
		{
			char[] phonescheck=fabu_phones.toCharArray();
			if(phonescheck[0]=='1')
			{
				phone1Cb.setChecked(true);
			}
			if(phonescheck[1]=='1')
			{
				phone2Cb.setChecked(true);
			}
			if(phonescheck[2]=='1')
			{
				phone3Cb.setChecked(true);
			}
			if(phonescheck[3]=='1')
			{
				phone4Cb.setChecked(true);
			}
			
		}
		
		
		return view;
	}

	/**
	 * Hides both bottom bar variants, because onCreateView may have shown either, and stops the
	 * LogisticsSrv callbacks for this fragment.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).SetBottom("xinxiwang", "fabu","hidden"); 
		((MainActivity)getActivity()).SetBottom("car", "fabu", "hidden");
		LogisticsSrv.removeListener(this);
	}
	

	/**
	 * Rebuilds the three spinner adapters each time the fragment resumes; showDescription depends
	 * on these arrays being set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		String huo[] = ("货;整车;零担;重货;抛货;轻货;漂货;普货;危货;化工;设备;蔬菜;水果;建材;木材;"
				+ "食品;粮食;冻品;矿石;铁粉;煤泥;煤炭;药品;家具;小货;钩机;大件设备;农副产品;工矿配件").split(";");
		huowu.clear();
		for (int i = 0; i < huo.length; i++) {
			huowu.add(huo[i]);
		}
		ArrayAdapter<String> huowuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_common_spinner, R.id.text1,
				huowu);
		huowuSp.setAdapter(huowuAdapter);

		danwei = getResources().getStringArray(R.array.publish_danwei_type);
		ArrayAdapter<String> danweiAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_common_spinner,
				R.id.text1, danwei);
		danweiSp.setAdapter(danweiAdapter);
		
		carTypes = getResources().getStringArray(R.array.publish_car_type);
		ArrayAdapter<String> carTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_common_spinner,
				R.id.text1, carTypes);
		carTypeSp.setAdapter(carTypeAdapter);
	}
	
	@OnClick(R.id.ib_back)
	public void backClick(View view) {
		getFragmentManager().popBackStack();
	}

	/**
	 * Toggles the popup: a tap while it is showing dismisses it, otherwise a new window is built
	 * and dropped below the menu text.
	 */
	@OnClick(R.id.tv_menu)
	@SuppressLint("InflateParams")
	public void menuClick(View view) {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		} else {
			View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_fav_republish, null);
			popupView.findViewById(R.id.ll_shoucang).setOnClickListener(oncliListener);
			popupView.findViewById(R.id.ll_republish).setOnClickListener(oncliListener);

			popupView.setFocusable(true);
			popupView.setFocusableInTouchMode(true);

			pw = new PopupWindow(popupView);
			pw.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			// A background drawable is set so that touches outside the window dismiss it on older
			// platform versions.
			pw.setBackgroundDrawable(new PaintDrawable());
			pw.showAsDropDown(view);
		}
	}
	

	
	/**
	 * Handles the car picker result; a non-empty str extra uses the same '|' and ',' record format
	 * as the noticepubsingle argument and replaces the chosen car ids.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 可以根据多个请求代码来作相应的操作

        if (requestCode == REQUEST_CODE) {

            // A cancelled picker leaves the earlier choice and its label unchanged.
            if (resultCode == Activity.RESULT_OK) {

                // This relies on data being non-null and carrying a str extra.
                Bundle bundle = data.getExtras();

                String str = bundle.getString("str");

                if (str.length()>0) {
                	
                	String singleListStr=str;
    				String[] carsList=singleListStr.split("\\|");			
    				String[] carBean=carsList[0].split(",");
    				
    				String shenglv="";
    				// Cleared before rebuilding so ids from an earlier pick are not kept.
    				sendCurrentCarIdStr="";
    				if(carsList.length>1)
    				{
    					shenglv="...("+String.valueOf(carsList.length)+")";
    				}
    				
    				for(int i=0; i<carsList.length; i++)
    				{
    					String[] carBeanSingle=carsList[i].split(",");
    					if(sendCurrentCarIdStr.length()==0)
    					{
    						sendCurrentCarIdStr=carBeanSingle[1];
    					}
    					else
    					{
    						sendCurrentCarIdStr=sendCurrentCarIdStr+","+carBeanSingle[1];
    					}
    				}
    				
    				sendNoticeCb.setEnabled(false);
    				sendNoticeCb.setChecked(true);		
    				yixuanzedriverTv.setText("已选择："+"("+carBean[0]+" "+carBean[2]+")"+shenglv);
                }

                else {
                	// An empty str means the whole group, so no car ids are sent.
                	sendCurrentCarIdStr="";
    				yixuanzedriverTv.setText("已选择："+"全体");

                }

            }

        } 
        else //其他情况都表示全选
        {
        	sendCurrentCarIdStr="";
			yixuanzedriverTv.setText("已选择："+"全体");
        }

        super.onActivityResult(requestCode, resultCode, data);

    }
	
	@OnClick(R.id.btn_selectDriver)                            //选择司机点击方法
	public void btn_selectDriverClick(View view)
	{
		// The result comes back to onActivityResult with REQUEST_CODE.
		Intent localIntent = new Intent(getActivity(), BrowerFragmentActivity.class);
		startActivityForResult(localIntent, REQUEST_CODE);
	}
	
	
	/**
	 * Two-step pick, province and then city; showCities writes the chosen city into the tapped
	 * view.
	 */
	@OnClick(R.id.tv_sendto)
	public void sendtoTvClick(final View view) {
		String[] proArray = CityInfo.province;
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择省份")
				.setItems(proArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showCities(view, which);
					}

				}).create();
		ad.show();
		
	}
	
	/**
	 * The county label is cleared as soon as a province is picked, since a county from the old
	 * city no longer fits.
	 */
	@OnClick(R.id.tv_add_from)
	public void fromTvClick(final View view) {
		String[] proArray = CityInfo.province;
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择省份")
				.setItems(proArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showCities(view, which);
						// This runs right after showCities opens its dialog, before a city is
						// chosen, so the county is cleared even if the city dialog is dismissed.
						addrFrom_CountryTv.setText("");
					}

				}).create();
		ad.show();
	}

	@OnClick(R.id.tv_add_to)
	public void ToTvClick(final View view) {
		String[] proArray = CityInfo.province;
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择省份")
				.setItems(proArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showCities(view, which);
						addrTo_CountryTv.setText("");
					}

				}).create();
		ad.show();
	}
	
	/**
	 * getCityByProvince returns a comma-separated list, and the chosen entry is written into the
	 * view passed in, which must be a TextView.
	 */
	private void showCities(final View view, int proId) {
		String prov = CityInfo.province[proId];
		final String[] cityArray = CityInfo.getCityByProvince(prov).split(",");
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择城市")
				.setItems(cityArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((TextView) view).setText(cityArray[which]);
					}
				}).create();
		ad.show();
	}
	
	/**
	 * The county list depends on the current departure city text, so an empty city stops here with
	 * a prompt instead of an empty dialog.
	 */
	@OnClick(R.id.tv_add_fromcouty)
	public void fromCountryTvClick(final View view) {
		String CurrentCity=addrFromTv.getText().toString();
		if(CurrentCity.length()==0)
		{
			Toast.makeText(getActivity(), "请先选择出发城市", Toast.LENGTH_LONG).show();
		}
		else
		{
			final String[] CountyArray=Consts.GetCountyListByCityName(CurrentCity, getActivity());
			AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择"+CurrentCity+"下的区县")
					.setItems(CountyArray, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((TextView) view).setText(CountyArray[which]);
						}
					}).create();
			ad.show();
		}
	}
	
	/**
	 * Mirrors fromCountryTvClick for the arrival city and its county label.
	 */
	@OnClick(R.id.tv_add_tocountry)
	public void toCountryTvClick(final View view) {
		String CurrentCity=addrToTv.getText().toString();
		if(CurrentCity.length()==0)
		{
			Toast.makeText(getActivity(), "请先选择到达城市", Toast.LENGTH_LONG).show();
		}
		else
		{
			final String[] CountyArray=Consts.GetCountyListByCityName(CurrentCity, getActivity());
			AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("选择"+CurrentCity+"下的区县")
					.setItems(CountyArray, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((TextView) view).setText(CountyArray[which]);
						}
					}).create();
			ad.show();
		}
	}
	

	
	/**
	 * Composes the message from the form fields into despEt. Example in vehicle mode, from A to B,
	 * 2 vehicles, length 9.6, type T, goods G, quantity 10 and unit U: "A->B有2辆9.6米T，求G10U".
	 * Counties equal to the 无 literal are skipped.
	 */
	private void showDescription() {
		String msg = "";
		String fromcity = addrFromTv.getText().toString();
		String tocity = addrToTv.getText().toString();
		String fromcountry=addrFrom_CountryTv.getText().toString();
		String tocountry=addrTo_CountryTv.getText().toString();
		// 2 means vehicle and 1 cargo here; publishClick uses the opposite codes for its type and
		// msgtype values.
		int msgtype;
		if(cheYuanCb.isChecked())
		{
			msgtype=2;
		}
		else
		{
			msgtype=1;
		}
		// Spinner positions index the arrays set in onResume, so onResume must have run before
		// this method.
		String huo = huowu.get(huowuSp.getSelectedItemPosition());
		String shu = shuliang.getText().toString();
		String dan = danwei[danweiSp.getSelectedItemPosition()];
		String liang = checount.getText().toString();
		String length = micount.getText().toString();
		String type = carTypes[carTypeSp.getSelectedItemPosition()];

		if (!fromcity.isEmpty()) {
			msg = fromcity;
		}
		if (!fromcountry.isEmpty() && !fromcountry.equals("无")) {
			msg += fromcountry;
		}
		// The arrival part, including its county, is added only when an arrival city is set.
		if (!tocity.isEmpty()) {
			msg += "->";
			msg += tocity;
			if (!tocountry.isEmpty() && !tocountry.equals("无")) {
				msg += tocountry;
			}
		}
		msg+="有";
		if(msgtype==1)
		{
			if (huo.isEmpty()) {
				msg+="货";
			}
			else {
				msg += huo;
			}

			if (!shu.isEmpty()) {
				msg += shu;
				msg += dan;
			}
			msg+="，求";
			
			if (!liang.isEmpty()) {
				msg += liang;
				msg += "辆";
			}

			if (!length.isEmpty()) {
				msg += length;
				msg += "米";
			}

			if (type.isEmpty()) {
				msg += "车";
			} else {
				msg += type;
			}		
		}
		else
		{
			if (!liang.isEmpty()) {
				msg += liang;
				msg += "辆";
			}

			if (!length.isEmpty()) {
				msg += length;
				msg += "米";
			}

			if (type.isEmpty()) {
				msg += "车";
			} else {
				msg += type;
			}
			
			msg+="，求";
			
		if (huo.isEmpty()) {
			msg+="货";
		}
		else {
			msg += huo;
		}

		if (!shu.isEmpty()) {
			msg += shu;
			msg += dan;
		}
		}
	
		despEt.setText(msg);
	}
	
	/**
	 * Validates, saves the phone choice, then sends on each checked channel and records the post
	 * locally.
	 */
	@OnClick(R.id.btn_publish)
	@SuppressLint("SimpleDateFormat")
	public void publishClick(View view) {

		if(sendXinxiwangCb.isChecked())
		{
			// A non-zero CalLimit value is the wait in seconds shown in the toast, and it stops
			// the publish; the check applies only to the network channel.
			int tempLimit=Consts.CalLimit();
			if(tempLimit!=0)
			{
				Toast.makeText(getActivity(), "您还有"+tempLimit+"秒后才可以发送", Toast.LENGTH_SHORT).show();
				return;
			}
		}	
		
		HashMap<String, String> parm = new HashMap<String, String>();

		String phone = "";
		String msg = despEt.getText().toString();
		String sendto = sendtoTv.getText().toString();
		String fromcity=addrFromTv.getText().toString();
		String tocity=addrToTv.getText().toString();
		// The 市 literal is removed wherever it occurs in both city names, not only at the end.
		fromcity=fromcity.replace("市", "");
		tocity=tocity.replace("市", "");
		// The placeholder text set in onCreateView means the post goes to the departure city.
		if(sendto.equals("与出发城市相同"))
		{
			sendto=fromcity;
		}
		// Builds a space-separated number list with a trailing space, plus the 0/1 pattern.
		// Example: boxes 1 and 3 checked give "p1 p3 " and "1010".
		String phonechecks="";
		if(phone1Cb.isChecked())
		{
			phone=phone+phone1Cb.getText().toString();
			phone=phone+" ";
			phonechecks=phonechecks+"1";
		}	
		else
		{
			phonechecks=phonechecks+"0";
		}
		if(phone2Cb.isChecked())
		{
			phone=phone+phone2Cb.getText().toString();
			phone=phone+" ";
			phonechecks=phonechecks+"1";
		}
		else
		{
			phonechecks=phonechecks+"0";
		}
		if(phone3Cb.isChecked())
		{
			phone=phone+phone3Cb.getText().toString();
			phone=phone+" ";
			phonechecks=phonechecks+"1";
		}
		else
		{
			phonechecks=phonechecks+"0";
		}
		if(phone4Cb.isChecked())
		{
			phone=phone+phone4Cb.getText().toString();
			phone=phone+" ";
			phonechecks=phonechecks+"1";
		}
		else
		{
			phonechecks=phonechecks+"0";
		}
		
		SharedPreferences spuserID = this.getActivity().getSharedPreferences("loginparam",
		Activity.MODE_PRIVATE);
		// Saved before validation, so the choice is remembered even when the publish is refused
		// below.
		spuserID.edit().putString("fabu_phones", phonechecks).commit();
		
		if (phone.isEmpty()) {
			Toast.makeText(getActivity(), "请至少选择一部联系电话", Toast.LENGTH_LONG).show();
		} else if (msg.isEmpty()) {
			Toast.makeText(getActivity(), "请输入信息内容", Toast.LENGTH_LONG).show();
		} else {
			
			if (Consts.CreateCity.equals("石家庄2"))
			{
				msg="示例:"+Consts.LoginUserID+" "+msg;
			}
			
			// "1" is sent for vehicle postings and "2" for cargo.
			if(cheYuanCb.isChecked())
			{
				parm.put("type", "1");
			}
			else
			{
				parm.put("type", "2");
			}
			parm.put("sendto", sendto);
			parm.put("endcity", tocity);
			parm.put("message", msg);
			parm.put("tel", phone);
			
			if(sendXinxiwangCb.isChecked())
		    {
				// The timestamp is updated only when a task is actually queued for the network.
				Consts.lastFabuTime=System.currentTimeMillis();
				// The Task is queued and sent asynchronously; this method does not wait for the
				// outcome.
				Task sendTask = new Task(1, parm);// 任务
				LogisticsSrv.newTask(sendTask);// 将任务加入发送队列
		    }
			
			// The local history row is written after validation passes, whichever channels are
			// checked, and uses the same msgtype codes as the type parameter.
			ContentValues values = new ContentValues();
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			if(cheYuanCb.isChecked())
			{
				values.put("msgtype", 1);
			}
			else
			{
				values.put("msgtype", 2);
			}
			
			values.put("city", sendto);
			values.put("message", msg);
			values.put("tel", phone);
			values.put("sendtime", formatter.format(curDate));
			DBHelper helper = new DBHelper(getActivity().getApplicationContext());
			helper.insertSendMsg(values);

			// Blackboard delivery runs last and on its own thread, so it does not block the UI.
			if(sendNoticeCb.isChecked())
			{
				PublicInfoNetwork(msg,phone);
			}
		}

	}

	@OnClick(R.id.btn_auto_edit)
	public void autoEditClick(View view) {
		showDescription();
	}
	
	private Handler mHandler = null;
	
	/**
	 * Posts to the blackboard from a worker thread, since network calls must not run on the main
	 * thread; the reply body goes to handler as NET_PUBLICINFO_SEND.
	 */
	public void PublicInfoNetwork(final String message,final String tels)
	{
	    Thread  thread = new Thread()
	      {
	          public void run() 
	          {
	              try 
	              {
	             
	                  List<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>();
	                  nameValuePairs.add(new BasicNameValuePair("userid",String.valueOf(userInfo.getInt("UserID"))));  
	                  // The password is sent as its MD5 digest and the user id as decimal text.
	                  nameValuePairs.add(new BasicNameValuePair("pwd",NetworkUtils.MD5(LogisticsSrv.password)));
	                  nameValuePairs.add(new BasicNameValuePair("message",message));
	                  nameValuePairs.add(new BasicNameValuePair("tels",tels));
	                  // sendCurrentCarIdStr is read when the thread runs, so a later pick can
	                  // change what is sent.
	                  nameValuePairs.add(new BasicNameValuePair("carids",sendCurrentCarIdStr));	                  
	                  
	                  String SendEcho=NetworkUtils.getContent("https://mobileapi.example/index.php?m=Api&a=index&method=mobilePublishInfo",nameValuePairs);
	                  
	                  Message msgMessage=new Message();
	                  msgMessage.obj=SendEcho;
	                  msgMessage.what=NET_PUBLICINFO_SEND;
	                  handler.sendMessage(msgMessage);            
	                  
	              } 
	              catch (Exception e) {
	                  // Toast只能在主线程显示
	                  handler.post(new Runnable() {
	                      @Override
	                      public void run() {
	                          if (getActivity() != null)
	                              Toast.makeText(getActivity(), "请检查网络是否连接", Toast.LENGTH_LONG).show(); 
	                      }
	                  });
	              }
	          }  
	      };
	  thread.start(); 
	}
	/**
	 * The message code shared by PublicInfoNetwork and handler's switch.
	 */
	private static final int NET_PUBLICINFO_SEND = 99000;
	/**
	 * Serves both popup entries: the popup is dismissed first, then the container is replaced and
	 * the change added to the back stack, so back returns to this form.
	 */
	private View.OnClickListener oncliListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pw.dismiss();
			switch (v.getId()) {
			case R.id.ll_shoucang:
				ShouCangLieBiaoFragment scfragment = new ShouCangLieBiaoFragment();

				FragmentTransaction sctransaction = getActivity().getSupportFragmentManager().beginTransaction();
				sctransaction.replace(R.id.ll_fragment_container, scfragment);
				sctransaction.addToBackStack(null);
				sctransaction.commit();

				break;
			case R.id.ll_republish:
				FaBuLieBiaoFragment fragment = new FaBuLieBiaoFragment();

				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.ll_fragment_container, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * param[0] is an Integer call id and param[1] a Bundle. Toasts go through mHandler, so they
	 * run on the thread that created it in onCreateView.
	 */
	@Override
	public void refresh(Object... param) {
		int sign = (Integer)param[0];
		Bundle bd = (Bundle) param[1];
		switch (sign) {
		case Client.CLIENT_CALLID_SENDMSG:
		{
			final int nRet = bd.getInt("retvalue");
			if(nRet==0)
			{
				mHandler.post(new Runnable() 
				{ 
		            @Override 
		            public void run()
		            { 			
		            	if (getActivity() != null)
		            		Toast.makeText(getActivity(), "[信息网]信息发布成功", Toast.LENGTH_LONG).show();		            	
		            } 
		        }); 	
			}
			else
			{
				String err="[信息网]信息发布失败";
				// retvalue 0 is success and 1, 2 and 3 get their own messages; any other non-zero
				// value keeps the generic failure text.
				if(nRet==1)
				{
					err="[信息网]您没有发布信息的权限。";
				}
				else if(nRet==2)
				{
					err="[信息网]您今天发布信息条数已达上限.";
				}
				else if(nRet==3)
				{
					err="[信息网]亲,发布信息不要太频繁哦.";
				}
				
				final String showError=err;
				
				mHandler.post(new Runnable() 
				{ 
		            @Override 
		            public void run()
		            { 			
		            	if (getActivity() != null)
		            		Toast.makeText(getActivity(), showError, Toast.LENGTH_LONG).show();
		            } 
		        }); 	
			}
			break;
		}
		default:
			break;
		}
	}
	
	public void test(final String aaa)
	{
		despEt.setText("aaa");
		Log.d("","test"+aaa+"end");
	}
	
}
