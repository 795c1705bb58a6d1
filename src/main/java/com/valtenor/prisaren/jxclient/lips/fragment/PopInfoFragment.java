package com.valtenor.prisaren.jxclient.lips.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;
import com.prisaren.xinrunclient.LogisticsSrv;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one notification passed as JSON in the "text" argument. Its "scene" decides the buttons:
 * "notice" offers calling a number, "bangding" offers agree and refuse.
 */
public class PopInfoFragment extends Fragment {
	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.tv_menu)
	private TextView tvmenu;
	@ViewInject(R.id.txtTitle)
	private TextView txtTitleTv;
	@ViewInject(R.id.txtContent)
	private TextView txtContentTv;
	@ViewInject(R.id.btn_One)
	private Button btnOne;
	@ViewInject(R.id.btn_Two)
	private Button btnTwo;

	Bundle userInfo;
	int jsonBid = 0;
	int jsonCid = 0;
	int jsonXuid = 0;
	int messageid = 0;
	String sence = "";
	String title = "";
	String message = "";
	String messagetels = "";
	 JSONObject obj ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_popinfo, container,
				false);
		ViewUtils.inject(this, view);
		titleTv.setText("通知信息");
		tvmenu.setVisibility(View.GONE);
		
		// The handler runs this on the main thread only after onCreateView returns, so userInfo
		// and messageid below are already set when the read report is built.
		Message msgMessage = new Message();
		msgMessage.what = NET_READ_INFO_SEND_DO;
		handler.sendMessageDelayed(msgMessage, 500);
		

		userInfo = LogisticsSrv.getInstance().GetMyUserInfo();

		Bundle arg = getArguments();

		
		// Each key is read in its own try, so a missing or mistyped key leaves only that field at
		// its default. If "text" is not JSON, every field stays default and sence "" shows no
		// buttons.
		try {
			obj = new JSONObject(arg.getString("text"));
			try {
				sence = obj.getString("scene");
			} catch (Exception e) {
			}
			try {
				title = obj.getString("title");
			} catch (Exception e) {
			}
			try {
				message = obj.getString("message");
			} catch (Exception e) {
			}
			try {
				jsonBid = obj.getInt("jsonBid");
			} catch (Exception e) {
			}
			try {
				jsonCid = obj.getInt("jsonCid");
			} catch (Exception e) {
			}
			try {
				jsonXuid = obj.getInt("jsonXuid");
			} catch (Exception e) {
			}
			try {
				messageid  = obj.getInt("messageid");
			} catch (Exception e) {
			}
			try {
				messagetels = obj.getString("tels");
			} catch (Exception e) {
			}
			txtTitleTv.setText(title);
			txtContentTv.setText(message);
		

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Both buttons start hidden. "notice" shows one only when tels is non-empty; any other
		// scene shows none.
		btnOne.setVisibility(View.GONE);
		btnTwo.setVisibility(View.GONE);
		if (sence.equals("notice")) {
			if (messagetels.length()>0) {
				btnOne.setVisibility(View.VISIBLE);
				btnOne.setText("拨打电话");
			}
		} else if (sence.equals("bangding")) {
			btnOne.setVisibility(View.VISIBLE);
			btnTwo.setVisibility(View.VISIBLE);
			btnOne.setText("同意");
			btnTwo.setText("拒绝");
		}

		return view;
	}
	 @OnClick(R.id.ib_back)
	 public void backClick(View view){
		 getFragmentManager().popBackStack();
	 }
	
	 @OnClick(R.id.tv_menu)
	 public void menuClick(View view){
		 
	 }
	
	@OnClick(R.id.btn_One)
	public void btnOneClick(View view) {
		// btnOne has two roles. For a notice with numbers it opens a number picker; otherwise it
		// answers the binding with isAgree 1, and btnTwo sends 0.
		if (sence.equals("notice") && messagetels.length()>0) {
			List<String> tels=Consts.getTels(messagetels, "");
			final String[] items = new String[tels.size()];
			for (int i = 0; i < tels.size(); i++) {
				items[i]=tels.get(i);
			}
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())   
			.setTitle("选择电话")   
			.setIcon(R.drawable.icon_type_phone)   
			.setItems(items, new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int which) {   
				dialog.dismiss();
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + items[which]));
				startActivity(intent);
				}   
			})   
			.create();   
			alertDialog.show();   
		}else {
			CheckNetWork(userInfo.getInt("UserID"),
					NetworkUtils.MD5(LogisticsSrv.password), 1, jsonBid, jsonCid, jsonXuid);
		}
	}
	@OnClick(R.id.btn_Two)
	public void btnTwoClick(View view) {
		CheckNetWork(userInfo.getInt("UserID"),
				NetworkUtils.MD5(LogisticsSrv.password), 0, jsonBid, jsonCid, jsonXuid);
	}
	/**
	 * Handler "what" codes. The two results carry the raw response string in msg.obj.
	 */
	private static final int NET_BIND_BACK_SEND = 99000;
	private static final int NET_READ_INFO_SEND = 99001;
	private static final int NET_READ_INFO_SEND_DO = 99002;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// An errorCode above 0 counts as accepted: the toast shows and the page closes.
			// Otherwise the toast shows and the page stays. A non-JSON response is dropped without
			// notice.
			case NET_BIND_BACK_SEND:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					int Code = obj.getInt("errorCode");
					String errorMsg = obj.getString("errorMsg");
					if (Code > 0) {
						Toast.makeText(getActivity(), errorMsg ,Toast.LENGTH_LONG).show();
						getFragmentManager().popBackStack();
						return;
					} else {
						Toast.makeText(getActivity(), errorMsg ,Toast.LENGTH_LONG).show();
						return;
					}
				} catch (Exception e) {
					return;
				}
			// This runs on the main thread; ReadInfoNetwork moves the request onto its own thread.
			case NET_READ_INFO_SEND_DO:
				
				ReadInfoNetwork();
				return;
			// When the read report is accepted on a binding message, both buttons are hidden
			// again.
			case NET_READ_INFO_SEND:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					int Code = obj.getInt("errorCode");
					obj.getString("errorMsg");
					if (Code > 0) {
						if (sence.equals("bangding")) {
							btnOne.setVisibility(View.GONE);
							btnTwo.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Blocking HTTP runs on a new thread. The reply returns through handler so the UI is touched
	 * only on the main thread. messageid comes from the field, not a parameter.
	 */
	public void CheckNetWork(final int UseIdint, final String pwd, final int isAgree, final int bid, final int CId, final int XUId) {
		Thread thread = new Thread() {
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("useid", String
							.valueOf(UseIdint)));
					nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
					nameValuePairs.add(new BasicNameValuePair("bid", String
							.valueOf(bid)));
					nameValuePairs.add(new BasicNameValuePair("cid", String
							.valueOf(CId)));
					nameValuePairs.add(new BasicNameValuePair("xuid", String
							.valueOf(XUId)));
					nameValuePairs.add(new BasicNameValuePair("isAgree", String
							.valueOf(isAgree)));
					nameValuePairs.add(new BasicNameValuePair("messageid", String
							.valueOf(messageid)));
					String SendEcho = NetworkUtils.getContent("https://mobileapi.example/index.php?m=Api&a=index&method=mobileBindBack", nameValuePairs);
					Message msgMessage = new Message();
					msgMessage.obj = SendEcho;
					msgMessage.what = NET_BIND_BACK_SEND;
					handler.sendMessage(msgMessage);
				} catch (Exception e) {
					// Toast只能在主线程显示
					handler.post(new Runnable() {
						public void run() {
							// The fragment may be detached by the time this runs, so the toast is
							// skipped then.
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
	 * Marks messageid read for the current user; the reply is handled as NET_READ_INFO_SEND.
	 */
	public void ReadInfoNetwork() {
		Thread thread = new Thread() {
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("useid", String
							.valueOf(userInfo.getInt("UserID"))));
					nameValuePairs.add(new BasicNameValuePair("pwd",
							NetworkUtils.MD5(LogisticsSrv.password)));
					nameValuePairs.add(new BasicNameValuePair("messageid", String
							.valueOf(messageid)));
					String SendEcho = NetworkUtils.getContent("https://mobileapi.example/index.php?m=Api&a=index&method=mobileReadInfo",
									nameValuePairs);
					Message msgMessage = new Message();
					msgMessage.obj = SendEcho;
					msgMessage.what = NET_READ_INFO_SEND;
					handler.sendMessage(msgMessage);
				} catch (Exception e) {
					// Toast只能在主线程显示
					handler.post(new Runnable() {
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
}
