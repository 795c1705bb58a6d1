/*
 * Lists saved entries, each row with a type icon, message, time, phone, a delete button and a
 * re-publish button. isShowSendBtn picks the mode: when true, the re-publish button shows and
 * deletion uses DBHelper.delSendMsg; when false, the button is hidden and deletion uses delFavMsg.
 * A confirmed delete removes the row from the database, then from the shared items list, then
 * refreshes the list. A confirmed re-publish builds a parameter map from the entry and hands a
 * Task to LogisticsSrv.
 */
package com.valtenor.prisaren.jxclient.lips.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.utils.DBHelper;
import com.prisaren.xinrunclient.LogisticsSrv;
import com.prisaren.xinrunclient.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class ShouCangAdapter extends BaseAdapter{
	
	/**
	 * The caller's list is edited in place when a row is deleted, so the caller sees the removal
	 * too.
	 */
	private ArrayList<ZhuanXianBean> items;
	private Context context;
	private boolean isShowSendBtn = true;

	public ShouCangAdapter(Context context, ArrayList<ZhuanXianBean> items, boolean isShowSendBtn){
		this.context = context;
		this.items = items;
		this.isShowSendBtn = isShowSendBtn;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The bean id serves as the row id and is also the key passed to the DBHelper delete
		// calls.
		return items.get(position).getId();
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row gets its cached
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shoucang_list, null);
			holder = new ViewHolder();
			holder.typeIv 	= (ImageView)convertView.findViewById(R.id.iv_type_icon);
			holder.despTv 	= (TextView)convertView.findViewById(R.id.tv_item_desp);
			holder.timeTv 	= (TextView)convertView.findViewById(R.id.tv_item_time);
			holder.phoneTv 	= (TextView)convertView.findViewById(R.id.tv_item_phone);
			holder.deleteBtn 	= (ImageButton)convertView.findViewById(R.id.ib_delete);
			holder.rePublishBtn 	= (ImageButton)convertView.findViewById(R.id.ib_re_publish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on every bind because a recycled row may come from either state.
		if (isShowSendBtn) {
			holder.rePublishBtn.setVisibility(View.VISIBLE);
		}else{
			holder.rePublishBtn.setVisibility(View.GONE);
		}
		ZhuanXianBean zhuanXian = items.get(position);
		
		// Only type 1 and type 2 set an icon; any other type leaves whatever icon the recycled
		// view or layout already shows.
		if (zhuanXian.getTypeID() == 1) {
			holder.typeIv.setImageResource(R.drawable.icon_type_car);
		} else if (zhuanXian.getTypeID() == 2){
			holder.typeIv.setImageResource(R.drawable.icon_type_goods);
		}
		
		holder.despTv.setText(zhuanXian.getMsg());
		holder.timeTv.setText(zhuanXian.getTime());
		// The punish_phone resource is a format string that receives the phone number as its
		// argument.
		String phone = String.format(
				context.getString(R.string.punish_phone),
				zhuanXian.getPhone());
		holder.phoneTv.setText(phone);
		
		// Listeners are replaced on every bind so each click handler captures the position of the
		// row it now shows.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog ad = new AlertDialog.Builder(context).
						setTitle("提示").
						setMessage("确定要删除这条信息吗？").
						setPositiveButton("删除", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// The entry is read at click time, using the position captured
								// when the row was last bound.
								ZhuanXianBean zhuanXian = items.get(position);
								DBHelper db = new DBHelper(context);
								if (isShowSendBtn) {
									db.delSendMsg(zhuanXian.getId());	
								} else {
									db.delFavMsg(zhuanXian.getId());
								}
								
								// The database row is deleted first, then the list entry;
								// notifyDataSetChanged rebinds the rows so later positions shift
								// down by one.
								items.remove(position);
								notifyDataSetChanged();
								dialog.dismiss();
								Toast.makeText(context, "删除信息成功", Toast.LENGTH_LONG).show();
							}
						}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).
						create();
				ad.show();
			}
		});
		
		
		holder.rePublishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog ad = new AlertDialog.Builder(context).
						setTitle("提示").
						setMessage("确定要重发这条信息吗？").
						setPositiveButton("重发", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HashMap<String, String> parm = new HashMap<String, String>();
								ZhuanXianBean zhuanXian = items.get(position);
								
								// The type id is sent as a decimal string, the entry's from value
								// becomes the send target, and the end city is always empty.
								parm.put("type", zhuanXian.getTypeID()+"");
								parm.put("sendto", zhuanXian.getFrom());
								parm.put("endcity", "");
								parm.put("message", zhuanXian.getMsg());
								parm.put("tel", zhuanXian.getPhone());
								
								Task sendTask = new Task(1, parm);
								LogisticsSrv.newTask(sendTask);
								// After queuing, only the dialog is dismissed; the list and
								// database stay unchanged.
								dialog.dismiss();
							}
						}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).
						create();
				
				ad.show();
				
			}
		});
		
		return convertView;
	}

	/**
	 * One holder is created per inflated row view and stored in its tag.
	 */
	class ViewHolder {
		ImageView typeIv; // 货车与货源的区别
		TextView despTv; // 信息说明
		TextView timeTv; // 时间
		TextView phoneTv; // 电话
		ImageButton deleteBtn;
		ImageButton rePublishBtn;
	}
}
