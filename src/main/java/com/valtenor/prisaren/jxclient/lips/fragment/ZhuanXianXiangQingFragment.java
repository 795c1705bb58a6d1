/*
 * Shows one transport listing passed in the fragment arguments under "zhuanxian", and lets the
 * user call its poster, view the poster's card, save or remove it as a favourite, take it as a
 * booking, or forward it. Data the item lacks is fetched through LogisticsSrv tasks: the fragment
 * registers itself as a listener in onCreateView and unregisters in onDestroy. Replies come back
 * through refresh(), which moves them onto the handler. The phone number fetched there is kept in
 * phoneRemote, which the call and favourite actions use whenever the item's own phone is empty.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;
import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;
import com.prisaren.xinrunclient.Client;
import com.prisaren.xinrunclient.IXRListener;
import com.prisaren.xinrunclient.LogisticsSrv;
import com.prisaren.xinrunclient.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ZhuanXianXiangQingFragment extends Fragment implements IXRListener {

    private PopupWindow pw;
    private ZhuanXianBean zhuanXian;
    @ViewInject(R.id.tv_menu)
    private TextView tvmenu;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.btn_tms_zhuanfa)
    private Button btn_tms_zhuanfa;
    @ViewInject(R.id.btn_tms_bill)
    private Button btn_tms_bill;
    @ViewInject(R.id.btn_favinfo)
    private Button btn_favinfo;
    @ViewInject(R.id.iv_type_icon)
    private ImageView typeIconIv;
    @ViewInject(R.id.tv_desp)
    private TextView despTv;
    @ViewInject(R.id.tv_time)
    private TextView timeTv;
    @ViewInject(R.id.tv_phone)
    private TextView phoneTv;
    /**
     * Built once in onCreateView and reused by refresh() to show the poster's details.
     */
    AlertDialog Alertdlg;
    /**
     * Phone number returned by the server for items with no phone of their own; it stays empty
     * until that reply arrives.
     */
    String phoneRemote = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuanxian_xiangqing,
                container, false);
        ViewUtils.inject(this, view);
        titleTv.setText(R.string.title_zhuanxian_xiangqing);
        tvmenu.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // Assumes the arguments hold a ZhuanXianBean under "zhuanxian"; without it the calls below
        // fail on null.
        zhuanXian = (ZhuanXianBean) bundle.getSerializable("zhuanxian");

        // Only type IDs 1 and 2 have icons; any other value keeps the layout's default image.
        if (zhuanXian.getTypeID() == 1) {
            typeIconIv.setImageResource(R.drawable.icon_type_car);
        } else if (zhuanXian.getTypeID() == 2) {
            typeIconIv.setImageResource(R.drawable.icon_type_goods);
        }
        // The highlighted prefix covers the bracketed source and both brackets, e.g. a source of
        // "Beijing" (7 chars) gives "[Beijing]..." and a blue span over indices 0 to 9.
        int keyStart = zhuanXian.getFrom().length()+2;
        String content="[" + zhuanXian.getFrom()
                + "]" + zhuanXian.getMsg();
        SpannableString spannableString=new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, keyStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        despTv.setText(spannableString);
        despTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.G_LISE_Text_Size);
        // Mid stays 0 when Ext is null, is not valid JSON or has no "Mid" key, because every
        // exception from the parse is swallowed.
        int Mid=0;
        try
        {
            JSONObject obj=new JSONObject(zhuanXian.getExt());
            if(obj.has("Mid")) {
                Mid=obj.getInt("Mid");
            }
        }catch (Exception ee){

        }
        // The label after the time picks one of three sources: without a usable Mid, user ID 0
        // gives the first label and any other user ID the second; a non-zero Mid gives the third.
        if(zhuanXian.getExt()==null||zhuanXian.getExt().length()==0||Mid==0) {
            if(zhuanXian.getUserID()==0) {
                timeTv.setText(zhuanXian.getTime() + "  [联网信息]");
            }else {
                timeTv.setText(zhuanXian.getTime() + "  [用户发布]");
            }
        }else {
            timeTv.setText(zhuanXian.getTime() + "  [订车平台]");
        }


        // No phone in the item: ask the server for it, the answer arrives in refresh()
        if(zhuanXian.getPhone().length()==0){
            HashMap<String,String>parm=new HashMap<>();
            parm.put("id",String.valueOf(zhuanXian.getId()));
            Task sendTask=new Task(7,parm);
            LogisticsSrv.newTask(sendTask);
        }else {
            String phone = String.format(getString(R.string.punish_phone),zhuanXian.getPhone());
            phoneTv.setText(phone);
            phoneTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.G_LISE_Text_Size);
        }

        // A city ID of 0 hides the favourite button. Otherwise a non-null cursor from the
        // favourites table means the item is already saved, and the button shows the saved text.
        if(zhuanXian.getCityID()==0){
            btn_favinfo.setVisibility(View.GONE);
        }else {
            DBHelper db = new DBHelper(getActivity().getApplicationContext());
            Cursor c = db.getFavMsgBySysId(zhuanXian.getId());
            if (c != null) {
                btn_favinfo.setText(R.string.infofaved);
                c.close();
            }
            db.close();
        }

        Alertdlg = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Registered last, so replies to the phone request sent above reach refresh() only after
        // the views and Alertdlg exist.
        LogisticsSrv.addListener(this);
        return view;
    }

    @OnClick(R.id.ib_back)
    public void backClick(View view) {
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.tv_menu)
    public void menuClick(View v) {
    }

    /**
     * Closes any open popup and unregisters from LogisticsSrv, so replies no longer reach this
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
        LogisticsSrv.removeListener(this);
        super.onDestroy();
    }

    /**
     * Displays a phone number sent from refresh() as what 1 with the number in obj, using the same
     * format and size as a phone already present in the item.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String phone= String.format(getString(R.string.punish_phone),msg.obj.toString());
                    phoneTv.setText(phone);
                    phoneTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.G_LISE_Text_Size);
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.btn_lookuserdetail)
    public void calluserDetailClick(View v){
        // Posts with user ID 0 or below have no user card; otherwise a task of type 8 requests the
        // poster's details, which refresh() shows in Alertdlg.
        if(zhuanXian.getUserID()<=0) {
            Toast.makeText(getActivity(), "此为联网信息没有用户名片", Toast.LENGTH_LONG).show();
        }else {
            HashMap<String,String>parm=new HashMap<>();
            parm.put("id",String.valueOf(zhuanXian.getUserID()));
            Task sendTask=new Task(8,parm);
            LogisticsSrv.newTask(sendTask);
        }
    }

    @OnClick(R.id.btn_call_phone)
    public void callPhoneClick(View v) {
        // Uses the fetched number when the item has none, so before the phone reply arrives the
        // list is built from an empty string.
        List<String> tels = Consts.getTels(zhuanXian.getPhone().length()==0?phoneRemote:zhuanXian.getPhone(), "");
        // The list is copied into a final array so the click listener can look up the chosen
        // number by its index.
        final String[] items = new String[tels.size()];
        for (int i = 0; i < tels.size(); ++i) {
            items[i] = tels.get(i);
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择电话").setIcon(R.drawable.icon_type_phone)
                .setItems(items, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // Places the call directly with the CALL action, not by opening the
                        // dialer.
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + items[which]));
                        startActivity(intent);
                    }

                })
                .create();
        dialog.show();
    }
    @OnClick(R.id.btn_favinfo)
    public void favinfoClick(View v){
        final DBHelper db = new DBHelper(getActivity().getApplicationContext());
        // A null cursor means the item is not yet saved, so the click saves it; otherwise the
        // click asks whether to remove it.
        final Cursor c = db.getFavMsgBySysId(zhuanXian.getId());
        if (c == null) {
            ContentValues values = new ContentValues();
            values.put("sysid", zhuanXian.getId());
            values.put("msgtype", zhuanXian.getTypeID());
            values.put("city", zhuanXian.getFrom());
            values.put("message", zhuanXian.getMsg());
            // Saves the fetched number when the item's own phone is empty.
            values.put("tel", zhuanXian.getPhone().length()==0?phoneRemote:zhuanXian.getPhone());
            values.put("sendtime", zhuanXian.getTime());
            db.insertFavMsg(values);
            btn_favinfo.setText( R.string.infofaved);
            db.close();
        }else {
            // The cursor and helper stay open while the dialog is shown; each of its two buttons
            // closes them.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("取消收藏").setMessage("您确定要取消收藏吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The first column of the first matching row is used as the favourite
                            // row's ID for the delete.
                            c.moveToFirst();
                            int itemid = c.getInt(0);
                            c.close();
                            db.delFavMsg(itemid);
                            db.close();
                            btn_favinfo.setText( R.string.fav_info);
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    c.close();
                                    db.close();
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.show();

        }
    }
    @OnClick(R.id.btn_tms_bill)
    public void tmsBillClick(View view){
        int Mid=0;
        try
        {
           // Empty or malformed Ext, or Ext without "Mid", throws JSONException, so Mid stays 0
           // and the check below blocks the booking.
           Mid=zhuanXian.getExt()==null?0:new JSONObject(zhuanXian.getExt()).getInt("Mid");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if(zhuanXian.getExt()==null||zhuanXian.getExt().length()==0||Mid==0){
            Toast.makeText(getActivity(),"此信息不能接单",Toast.LENGTH_LONG).show();
            return;
        }
        // Compares the logged-in user's ID with the poster's, so users cannot take their own
        // orders.
        int userid=LogisticsSrv.getInstance().GetMyUserInfo().getInt("UserID");
        String pwd= LogisticsSrv.password;
        if(zhuanXian.getUserID()==userid){
            Toast.makeText(getActivity(),"不能接自己的订单",Toast.LENGTH_LONG).show();
            return;
        }
        BrowserFragment fragment=new BrowserFragment();
        Bundle args=new Bundle();
        // Passes the user ID, the MD5 of the stored password, the Mid and the poster's user ID as
        // query parameters to the bundled page, e.g. user 12 taking Mid 345 from user 67 gives
        // UseId=12, WId=345, WUId=67.
        args.putString("URL",String.format(Locale.CHINESE,"file:///android_asset/tms/index.html?UseId=%d&Pwd=%s&WId=%d&WUId=%d",userid,NetworkUtils.MD5(pwd),Mid,zhuanXian.getUserID()));
        args.putString("TITLE","订车平台");
        fragment.setArguments(args);
        // Replaces the shared container and adds the change to the back stack, so Back returns to
        // this listing; the same steps are used for forwarding below.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    @OnClick(R.id.btn_tms_zhuanfa)
    public void tmszhuanfaClick(View view){
        // Opens the publishing screen with this listing's message and two marker arguments,
        // "noticepub" and "zhuanfa", each set to its own name.
        XinXiFaBuFragment fragment=new XinXiFaBuFragment();
        Bundle args=new Bundle();
        args.putString("msg", zhuanXian.getMsg());
        args.putString("noticepub","noticepub");
        args.putString("zhuanfa","zhuanfa");
        fragment.setArguments(args);
        FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_fragment_container,fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * params[0] must be the call ID as an int and params[1] a Bundle; other types fail the casts.
     */
    @Override
    public void refresh(Object... params) {
        final int sign=(int)params[0];
        final Bundle bundle=(Bundle) params[1];

        // The work is posted to the handler so dialog and view updates run on the handler's
        // thread, not the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (sign){
                    case Client.CLIENT_CALLID_GETUSERINFO:
                        // Missing fields default to empty strings, so each line of the card still
                        // appears with its label.
                        String netrank= "网络等级:" + bundle.getString("Rank", "") + "\r\n";
                        String phone1 = "电话1:" + bundle.getString("phone1", "") + "\r\n";
                        String phone2 = "电话2:" + bundle.getString("phone2", "") + "\r\n";
                        String mobile = "手机  :" + bundle.getString("Mobile", "") + "\r\n";
                        String netphone = "网电:" + bundle.getString("NetPhone", "") + "\r\n";
                        String realname = "姓名:" + bundle.getString("RealName", "") + "\r\n";
                        String company = "公司:" + bundle.getString("Company", "") + "\r\n";
                        String address = "地址:" + bundle.getString("Address", "") + "\r\n";
                        String citystr = "城市:" + bundle.getString("City", "") + "\r\n";

                        Alertdlg.setTitle("用户详情");
                        Alertdlg.setMessage(netrank + phone1 + phone2 + mobile + netphone + realname + company + address + citystr );
                        // Replaces the button set when the dialog was built, keeping one OK button
                        // that only dismisses.
                        Alertdlg.setButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Alertdlg.show();
                        break;
                    case Client.CLIENT_CALLID_GETPHONE:
                        // Storing the number here lets later call and favourite actions use it,
                        // and message 1 then puts it on screen through handleMessage.
                        phoneRemote=bundle.getString("phone","");
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=phoneRemote;
                        handler.sendMessage(msg);
                        break;
                }
            }
        });
    }
}
