/*
 * Shows a list of line query results that the LogisticsSrv service fills through listener
 * callbacks, with paging, pull-to-refresh and live pushed entries. onCreateView wires the list and
 * adapter and registers the fragment as a listener. onResume and pull-to-refresh clear the list
 * and send a task-3 query built from the fragment arguments. refresh() then handles each callback
 * on the main thread: SEARCHCHANGE resets the list and works out the page count, SEARCHINFO
 * appends an entry, and REALSEARCH puts a pushed entry on top. The popup menu toggles the static
 * Consts.isPlayInfo flag, which REALSEARCH reads.
 */
package com.valtenor.prisaren.jxclient.lips.fragment;

import android.content.Context;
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
import com.valtenor.prisaren.jxclient.lips.adapter.ZhuanXianAdapter;
import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;
import com.valtenor.prisaren.jxclient.lips.view.CustomListView;
import com.prisaren.xinrunclient.Client;
import com.prisaren.xinrunclient.IXRListener;
import com.prisaren.xinrunclient.LogisticsSrv;
import com.prisaren.xinrunclient.Task;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LogisticsSrv calls refresh with a call id and a Bundle for as long as this fragment is
 * registered, which is from onCreateView until onDestroyView.
 */
public class ZhuanXianLieBiaoFragment extends Fragment implements IXRListener{
    @ViewInject(R.id.lv_zhuanxian)
    private CustomListView zhuanXianLv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_menu)
    private TextView tvmenu;

    /**
     * The adapter gets this same list object, so clear and add here change what the list shows
     * once notifyDataSetChanged is called.
     */
    private ArrayList<ZhuanXianBean> zhuanXians = new ArrayList<ZhuanXianBean>();
    private ZhuanXianAdapter adapter;
    /**
     * page is the 1-based page last asked for. pages is the total set by SEARCHCHANGE, and it
     * stays 0 until the first result arrives.
     */
    private int page = 1;
    private int pages = 0;
    /**
     * Created in onCreateView on the main thread. refresh posts its work here, so a callback that
     * arrives before onCreateView would find it null.
     */
    private Handler mHandler = null;
    /**
     * Stays null until the first menu click. After that it holds the last popup built, so
     * menuClick can test whether it is showing.
     */
    private PopupWindow pw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_liebiao, container, false);
        // Fills the @ViewInject fields and binds the @OnClick methods, so it must run before
        // titleTv, tvmenu or zhuanXianLv are used.
        ViewUtils.inject(this, view);
        titleTv.setText(R.string.title_zhuanxian_liebiao);
        tvmenu.setText("设置");
        mHandler = new Handler();
        // Registered before any query is sent, so the results of the first query reach refresh.
        LogisticsSrv.addListener(this);
        zhuanXianLv.setCanRefresh(true);
        // Loading more starts off. SEARCHCHANGE turns it on only when the result spans more than
        // one page.
        zhuanXianLv.setCanLoadMore(false);
        zhuanXianLv.setAutoLoadMore(false);
        zhuanXianLv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before the request is sent, so it shows nothing until
                // SEARCHINFO entries arrive.
                zhuanXians.clear();
                adapter.notifyDataSetChanged();
                // Resetting page lets the load-more count start again from the first page of the
                // new result.
                page = 1;
                HashMap<String, String> parm = new HashMap<String, String>();
                // The query needs msgtype as an int argument and city, key1, key2 and nowPage as
                // string arguments. The int is sent in text form.
                parm.put("msgtype", getArguments().getInt("msgtype") + "");
                parm.put("city", getArguments().getString("city"));
                parm.put("key1", getArguments().getString("key1"));
                parm.put("key2", getArguments().getString("key2"));
                parm.put("nowPage", getArguments().getString("nowPage"));
                // task 3: line query
                Task sendTask = new Task(3, parm);
                LogisticsSrv.newTask(sendTask);
            }
        });

        zhuanXianLv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised even when it already exceeds pages, so repeated calls keep
                // counting past the last page. Only pages set by SEARCHCHANGE limits the request.
                page++;
                // With pages = 3, the first load sends page 2. The next sends page 3 and turns
                // loading more off, because it is the last page.
                if (page <= pages) {
                    if (page == pages) {
                        zhuanXianLv.setCanLoadMore(false);
                    }
                    HashMap<String, String> parm = new HashMap<String, String>();
                    // Only nowPage is sent. The other query keys of the first request are not
                    // repeated.
                    parm.put("nowPage", Integer.toString(page));
                    Task sendTask = new Task(3, parm);
                    LogisticsSrv.newTask(sendTask);
                }
            }
        });

        zhuanXianLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZhuanXianXiangQingFragment fragment = new ZhuanXianXiangQingFragment();
                Bundle args = new Bundle();
                // The list position is offset by one from the index in zhuanXians, so position 1
                // opens zhuanXians[0].
                args.putSerializable("zhuanxian", zhuanXians.get(position-1));
                fragment.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_fragment_container, fragment);
                // Adding to the back stack lets back, or backClick, return to this list. That
                // resumes it, and onResume reloads it.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        adapter = new ZhuanXianAdapter(getActivity(), zhuanXians);

        String key1=getArguments().getString("key1");
        String key2=getArguments().getString("key2");
        // Both split patterns are escaped because | and + are regex operators. key1 "a|b" and key2
        // "c+d" give listKey [a, b, c, d]. Both arguments must be present, since split is called
        // on them directly.
        String[] argkey1=key1.split("\\|");
        String[] argkey2=key2.split("\\+");
        adapter.listKey =new ArrayList<String>();
        for(int i=0;i<argkey1.length;i++)
        {
            adapter.listKey.add(argkey1[i]);
        }
        for(int i=0;i<argkey2.length;i++)
        {
            adapter.listKey.add(argkey2[i]);
        }
        zhuanXianLv.setAdapter(adapter);
        // Shows a reminder when the scrolling mode is off, because in that mode REALSEARCH entries
        // are not shown.
        if(!Consts.isPlayInfo)
        {
            Toast.makeText(getActivity(),"您当前设置的是不滚动信息模式，点击要切换右上角滚动信息，进行切换",Toast.LENGTH_LONG).show();
        }
        // The saved setting defaults to true and is copied into Consts.musicEnable, which decides
        // whether REALSEARCH plays the ringtone.
        boolean v= getActivity().getSharedPreferences("loginparam", Context.MODE_PRIVATE).getBoolean("musicchecked",true);
        Consts.musicEnable =v;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before the next task is sent, so the results of that fixed query
        // do not reach this fragment.
        LogisticsSrv.removeListener(this);


        // Sends a task-3 query with fixed values instead of the fragment arguments.
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put("msgtype",  "0");
        parm.put("city", "台湾");
        parm.put("key1","阿里山");
        parm.put("key2", "恩邦盛象");
        parm.put("nowPage", "1");
        Task sendTask = new Task(3, parm);
        LogisticsSrv.newTask(sendTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the detail fragment, so the list is
        // always rebuilt from page 1 with the same request as onRefresh.
        zhuanXians.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put("msgtype", getArguments().getInt("msgtype") + "");
        parm.put("city", getArguments().getString("city"));
        parm.put("key1", getArguments().getString("key1"));
        parm.put("key2", getArguments().getString("key2"));
        parm.put("nowPage", getArguments().getString("nowPage"));
        Task sendTask = new Task(3, parm);
        LogisticsSrv.newTask(sendTask);
    }

    @OnClick(R.id.ib_back)
    public void backClick(View view) {
        getFragmentManager().popBackStack();
    }
    /**
     * Toggles the popup. When none is showing, a new one is built each time. Otherwise the open
     * one is dismissed.
     */
    @OnClick(R.id.tv_menu)
    public void menuClick(View view) {
        if(pw==null||!pw.isShowing())
        {
            final String[] proArray={"滚动信息","暂停信息"};
            LinearLayout root=( LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.popup_menu, null);
            for(int i=0;i<proArray.length;i++)
            {
                TextView item=(TextView)LayoutInflater.from(getActivity()).inflate(R.layout.popup_menu_item, null);
                item.setOnClickListener(oncliListener);
                item.setText(proArray[i]);
                root.addView(item);
                // A separator view follows every item, including the last.
                View view1=LayoutInflater.from(getActivity()).inflate(R.layout.popup_menu_sep, null);
                root.addView(view1);
            }
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            pw=new PopupWindow(root);
            pw.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
            pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            pw.setOutsideTouchable(true);
            // Being focusable and touchable outside lets a touch outside the popup close it
            // without choosing an item.
            pw.setFocusable(true);
            pw.setBackgroundDrawable(new PaintDrawable()); // 设置背景

            pw.showAsDropDown(view);
        }
        else
        {
            pw.dismiss();
        }

    }
    /**
     * The chosen item is recognised by its text, so these strings must match proArray in menuClick
     * exactly.
     */
    private  View.OnClickListener oncliListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pw.dismiss();
            String text=((TextView)v).getText().toString();
            if("暂停信息".equals(text))
            {
                Toast.makeText(getActivity(),"暂停信息",Toast.LENGTH_LONG).show();
                // Consts.isPlayInfo is static, so the choice also applies to other screens that
                // read it, and it outlives this fragment.
                Consts.isPlayInfo=false;
            }
            else if("滚动信息".equals(text))
            {
                Toast.makeText(getActivity(),"滚动信息",Toast.LENGTH_LONG).show();
                Consts.isPlayInfo=true;
            }
        }
    };

    @Override
    public void refresh(Object... param) {
        // param[0] must be an int call id and param[1] a Bundle. Other types make these casts
        // throw before anything is posted.
        final int sign = (int) (param[0]);
        final Bundle bundle = (Bundle) param[1];
        // All list and view changes run on the main thread through the handler. This also keeps
        // them in order with the click and refresh listeners.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (sign) {
                    case Client.CLIENT_CALLID_GETSEARCHMSG:
                        // GETSEARCHMSG only ends the load-more spinner. Its entries come as
                        // SEARCHINFO messages.
                        zhuanXianLv.onLoadMoreComplete();
                        break;
                    case Client.CLIENT_CALLID_SEARCHCHANGE:
                        // query result: total count, 30 entries per page
                        int msgs = bundle.getInt("MsgCount");
                        // Entries for the new result come after this as SEARCHINFO messages. Clearing
                        // here means a refresh replaces the list instead of appending to it.
                        zhuanXians.clear();
                        adapter.notifyDataSetChanged();
                        page = 1;
                        // This rounds the page count up. With msgs = 61, 61/30 is 2, and 61 > 60
                        // raises it to 3. With msgs = 60 it stays 2. With 0 it is 0, and loading
                        // more is turned off.
                        pages = msgs / 30;
                        if (msgs > pages * 30)
                            pages++;
                        if (pages > 1)
                            zhuanXianLv.setCanLoadMore(true);
                        else
                            zhuanXianLv.setCanLoadMore(false);
                        // Ends the pull-to-refresh spinner only once the count has arrived, not
                        // when the request is sent.
                        zhuanXianLv.onRefreshComplete();
                        break;
                    case Client.CLIENT_CALLID_SEARCHINFO:
                        // one entry of the query result, appended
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
                        zhuanXians.add(zhuanxian);
                        // This points the adapter at the same list it already holds, so only the
                        // notify call changes what is shown.
                        adapter.items=zhuanXians;
                        adapter.notifyDataSetChanged();
                        break;
                    case Client.CLIENT_CALLID_REALSEARCH:
                        //播放声音提示
                        if(Consts.isPlayInfo) {
                            if(Consts.musicEnable) {
                                Ringtone r = Consts.GetRingTone(getActivity());
                                // A ringtone that is still playing is stopped first, so each
                                // pushed entry starts the sound again from the beginning.
                                if (r.isPlaying()) {
                                    r.stop();
                                }
                                r.play();
                            }
                            ZhuanXianBean zhuanxian01 = new ZhuanXianBean();
                            zhuanxian01.setId(bundle.getInt("ID"));
                            zhuanxian01.setGlobalID(bundle.getInt("GlobalID"));
                            zhuanxian01.setUserID(bundle.getInt("UserID"));
                            zhuanxian01.setTypeID(bundle.getInt("TypeID"));
                            zhuanxian01.setCityID(bundle.getInt("CityID"));
                            zhuanxian01.setLineNum(bundle.getInt("LineNum"));
                            zhuanxian01.setFrom(bundle.getString("FromCity"));
                            zhuanxian01.setTo(bundle.getString("ToCity"));
                            zhuanxian01.setMsg(bundle.getString("Message"));
                            zhuanxian01.setPhone(bundle.getString("Phone"));
                            zhuanxian01.setTime(bundle.getString("SendTime"));
                            zhuanxian01.setState(bundle.getString("State"));
                            zhuanxian01.setIco(bundle.getString("Ico"));
                            zhuanxian01.setLoc(bundle.getString("Loc"));
                            zhuanxian01.setExt(bundle.getString("Ext"));
                            // Pushed entries go at the top, while query entries (SEARCHINFO) go at
                            // the end. Nothing is added while Consts.isPlayInfo is false, so
                            // paused entries are dropped, not queued.
                            zhuanXians.add(0,zhuanxian01);
                            adapter.items=zhuanXians;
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
