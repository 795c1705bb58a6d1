/*
 * The login screen. It pre-fills saved credentials and a logo chosen by the saved city, sends a
 * login Task to LogisticsSrv, and gets the result back in refresh as a registered IXRListener. On
 * success it records the user, opens MainActivity, posts STARTSERVICE so push setup runs on a
 * worker thread, and finishes. On failure it shows the message and re-enables the button. onCreate
 * also starts a thread that tests MQTT reachability and copies the last known location into
 * Consts.
 */
package com.valtenor.prisaren.jxclient.lips.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.receiver.AlarmBroadCastReceiver;
import com.valtenor.prisaren.jxclient.lips.services.PushService;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.prisaren.xinrunclient.Client;
import com.prisaren.xinrunclient.IXRListener;
import com.prisaren.xinrunclient.LogisticsSrv;
import com.prisaren.xinrunclient.Task;

import java.util.HashMap;

@ContentView(R.layout.activity_login)
@SuppressLint("NewApi")
public class LoginActivity extends Activity implements IXRListener {
	/**
	 * Created in onCreate. refresh posts through it so that view changes and navigation run on the
	 * UI thread.
	 */
	private Handler mHandler = null;
	private EditText loginaccount, loginpassword;
	private CheckBox rempwd;
	private Button btnLogin;

	private ImageView ivlogo;

	/**
	 * Message code used only inside this activity's own handler.
	 */
	private static final int STARTSERVICE = 199004;

	/**
	 * Handles only STARTSERVICE; any other message code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 启动Service
				case STARTSERVICE: {
					Thread thread = new Thread() {
						@Override
						public void run() {

							try {
								// Saves CreateCity to prefs so the next onCreate picks the
								// matching logo. It commits the push deviceID (the login user
								// name) before calling PushService.actionStart. Any exception
								// silently skips the remaining steps.
								Bundle bundle = LogisticsSrv.getInstance().GetMyUserInfo();
								Consts.CreateCity = bundle.getString("CreateCity");
								getSharedPreferences("loginparam", Context.MODE_PRIVATE).edit().putString("userCity", Consts.CreateCity).commit();

								SharedPreferences.Editor editor = getSharedPreferences("WLPushService", Context.MODE_PRIVATE).edit();
								editor.putString("deviceID", LogisticsSrv.username);
								editor.commit();
								PushService.actionStart(getApplicationContext());
							} catch (Exception e) {
							}
						}
					};
					thread.start();
				}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mHandler = new Handler();
		findViewById();

		SharedPreferences spuser = getSharedPreferences("loginparam", Context.MODE_PRIVATE);
		String account = spuser.getString("userName", "");
		String pwd = spuser.getString("password", "");
		String userCity = spuser.getString("userCity",""); 
		// Defaults to 18 when no size has been saved.
		int listzoomvalue = spuser.getInt("listzoomvalue", 18);
		Consts.G_LISE_Text_Size=listzoomvalue;
		// Exact string match on the saved city. Empty or unknown values fall through to the
		// default logo.
		if(userCity.equals("青岛")){
			ivlogo.setImageResource(R.drawable.logo01);
		}else if(userCity.equals("石家庄2")){
			ivlogo.setImageResource(R.drawable.logojx);

		}else if(userCity.equals("朝阳")){
			ivlogo.setImageResource(R.drawable.logolx01);
		}else if(userCity.equals("商丘")){
			ivlogo.setImageResource(R.drawable.logosq);
		}else{
			ivlogo.setImageResource(R.drawable.logodefault);
		}
		loginaccount.setText(account);
		loginpassword.setText(pwd);
		// A saved password exists only if the user ticked the box last time, so the box is
		// restored from that.
		if (!pwd.isEmpty()) {
			rempwd.setChecked(true);
		}
		// Pairs with removeListener in onDestroy, so results are not delivered to a destroyed
		// screen.
		LogisticsSrv.addListener(this);

		Thread thread = new Thread(){
			@Override
			public void run() {
				try{	
					//实时检测网络连接
					Consts.isMQTTAvailable = Consts.IsConnect(PushService.MQTT_HOST, PushService.MQTT_BROKER_PORT_NUM);
					// If this returns null, calling getCity throws, and the catch leaves Consts as
					// it was.
					BDLocation location = AlarmBroadCastReceiver.getLastKnownLocation();
					if(location.getCity()!=null)
						Consts.CurrentGpsCity = location.getCity().replace("市","");
					Consts.CurrentGpsLat = String.valueOf(location.getLatitude());
					Consts.CurrentGpsLon = String.valueOf(location.getLongitude());
				}catch (Exception e){
				}
			}
		};
		thread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogisticsSrv.removeListener(this);
	}

	protected void findViewById() {
		loginaccount = (EditText) findViewById(R.id.et_uname);
		loginpassword = (EditText) findViewById(R.id.et_pwd);
		rempwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		ivlogo = (ImageView) findViewById(R.id.iv_logo);
	}

	@OnClick(R.id.btn_login)
	@SuppressLint("NewApi")
	public void doLogin(View view) {
		// 发送请求 ，在登陆请求的返回方法中实现高级跳转
		String pwd = loginpassword.getText().toString().trim();
		String account = loginaccount.getText().toString().trim();

		// Values are trimmed first, so input that is only spaces counts as empty.
		if (account.isEmpty()) {
			Toast.makeText(this, "亲，输入一下你的帐号吧", Toast.LENGTH_LONG).show();
		}
		else if (pwd.isEmpty()) {
			Toast.makeText(this, "亲，你好像忘输密码了哦", Toast.LENGTH_LONG).show();
		} else {
			// 将按钮背景改为灰色
			btnLogin.setText("正在登录");
			// Disabled until refresh reports a failure, which prevents a second login Task while
			// one is pending.
			btnLogin.setEnabled(false);

			/**
			 * 记住用户名 判断是否记住密码
			 */
			if (rempwd.isChecked()) {
				SharedPreferences spuserID = getSharedPreferences(
						"loginparam", Context.MODE_PRIVATE);
				spuserID.edit().putString("userName", account)
						.putString("password", pwd).commit();
			} else {
				SharedPreferences spuserID = getSharedPreferences(
						"loginparam", Context.MODE_PRIVATE);
				spuserID.edit().putString("userName", account)
						.putString("password", "").commit();
			}
			
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(this.TELEPHONY_SERVICE);
			// Sent as "deviceId;simSerial". A null id shows up as the text "null".
			String imei = tm.getDeviceId() + ";" + tm.getSimSerialNumber();
			Consts.LOGIN_IMEI = tm.getDeviceId();
			HashMap<String, String> parm = new HashMap<String, String>();
			parm.put("username", account.trim());
			parm.put("password", pwd.trim());
			parm.put("machine", imei);
			final Task loginTask = new Task(0, parm);
			// The reply arrives asynchronously through refresh with CLIENT_CALLID_LOGIN.
			LogisticsSrv.newTask(loginTask);
		}

	}

	@Override
	public void refresh(Object... args) {
		// args[0] is the call id and args[1] its result Bundle. Only the login id is handled.
		int sign = (Integer) args[0];
		Bundle bundle = (Bundle) args[1];
		switch (sign) {
		case Client.CLIENT_CALLID_LOGIN: {
			final int nRet = bundle.getInt("retvalue");
			// A retvalue of 0 means success. Both branches show LoginToString's text for the code.
			if (nRet == 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Consts.LoginUserID = loginaccount.getText().toString();
						Toast.makeText(getApplicationContext(),
								LogisticsSrv.LoginToString(nRet),
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);

						// Sent before finish(). The handler then only starts a thread, so push
						// setup continues after the activity closes.
						Message msgMessage = new Message();
						msgMessage.what = STARTSERVICE;
						msgMessage.obj = 1;
						handler.sendMessage(msgMessage);

						LoginActivity.this.finish();
					}
				});

			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								LogisticsSrv.LoginToString(nRet),
								Toast.LENGTH_LONG).show();
						btnLogin.setText("登录");
						btnLogin.setEnabled(true);
					}
				});

			}
		}
			break;
		}

	}
}
