/*
 * Lists entries with a type icon, a message, a time with a source label, and a phone line. An
 * entry whose ext JSON holds a nonzero Mid shows an extra icon and gets the first source label.
 * Otherwise the label depends on whether userID is 0. When the public listKey is set, the message
 * becomes "[from]msg", with the bracketed prefix in blue and each occurrence of each non-empty key
 * in red.
 */
package com.valtenor.prisaren.jxclient.lips.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.bean.ZhuanXianBean;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转线 信息适配器
 * 
 */
@SuppressLint("InflateParams") 
public class ZhuanXianAdapter extends BaseAdapter {

	/**
	 * Null shows the plain message; a non-null list turns on the prefix and key highlighting.
	 */
	public List<String> listKey = null;
	private Context context;
	public ArrayList<ZhuanXianBean> items;

	public ZhuanXianAdapter(Context context, ArrayList<ZhuanXianBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_zhuanxian_list, null);
			holder = new ViewHolder();
			holder.typeIv 	= (ImageView)convertView.findViewById(R.id.iv_type_icon);
			holder.despTv 	= (TextView)convertView.findViewById(R.id.tv_item_desp);
			holder.timeTv 	= (TextView)convertView.findViewById(R.id.tv_item_time);
			holder.phoneTv 	= (TextView)convertView.findViewById(R.id.tv_item_phone);
			holder.tmsIv	= (ImageView)convertView.findViewById(R.id.iv_tms_icon);
			// The text size is set once at inflate, and recycled rows keep it through the holder.
			holder.despTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Consts.G_LISE_Text_Size);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ZhuanXianBean zhuanXian = items.get(position);

		// Every type other than 1 falls back to the goods icon, so each bind sets an icon.
		if (zhuanXian.getTypeID() == 1) {
			holder.typeIv.setImageResource(R.drawable.icon_type_car);
		}else if (zhuanXian.getTypeID() == 2) {
			holder.typeIv.setImageResource(R.drawable.icon_type_goods);
		}else{
			holder.typeIv.setImageResource(R.drawable.icon_type_goods);
		}

		boolean isTMS 	= false;
		int Mid			= 0;
		
		// Mid is read only when ext holds JSON with a non-null Mid. A parse error, or a Mid that
		// is not a number, is caught and leaves Mid at 0. Example: {"Mid":5} gives 5; {"Mid":null}
		// gives 0.
		if (zhuanXian.getExt() != null && !zhuanXian.getExt().isEmpty() ) {
			try {
				JSONObject obj = new JSONObject(zhuanXian.getExt());
				
				if (!obj.isNull("Mid")) {
					Mid = obj.getInt("Mid");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The else branch hides the icon again, which matters for recycled rows that showed it
		// earlier.
		if (zhuanXian.getExt() != null && zhuanXian.getExt().length() != 0 && Mid != 0) {
			holder.tmsIv.setImageResource(R.drawable.icon_type_tms);
			holder.tmsIv.setVisibility(View.VISIBLE);
			isTMS = true;
		}else{
			holder.tmsIv.setVisibility(View.GONE);
		}
		if (listKey != null) {
			// keyStart covers both brackets. Example: from "ABC" gives content "[ABC]msg" and
			// keyStart 5, so the blue span covers indices 0 to 4.
			int keyStart = zhuanXian.getFrom().length() + 2;
			String content = "[" + zhuanXian.getFrom() + "]"+ zhuanXian.getMsg();
			SpannableString spannableString = new SpannableString(content);
			spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
					keyStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			for (int i = 0; i < listKey.size(); i++) {
				String stringKey = listKey.get(i);
				// An empty key would match at the same index forever, because the search would
				// never advance.
				if (!stringKey.equals("")) {
					// The search starts at keyStart, so text inside the bracketed prefix is never
					// colored red.
					int intKeyStart = content.indexOf(stringKey, keyStart);
					while (intKeyStart != -1) {
						spannableString.setSpan(new ForegroundColorSpan(Color.RED),
								intKeyStart, intKeyStart + stringKey.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						// The next search starts just past the match, so matches never overlap.
						// Example: key "aa" in "[x]aaaa" is found at 3 and 5.
						intKeyStart = content.indexOf(stringKey, intKeyStart
								+ stringKey.length());
					}
				}
			}
			holder.despTv.setText(spannableString);
		} else {
			holder.despTv.setText(zhuanXian.getMsg());
		}
		
		// The Mid check wins over userID; among the rest, userID 0 gets the second label and any
		// other userID gets the third.
		if (isTMS) {
			holder.timeTv.setText(zhuanXian.getTime() + "  [订车平台]");	
		} else {
			if (zhuanXian.getUserID() == 0) {
				holder.timeTv.setText(zhuanXian.getTime() + "  [联网信息]");	
			}else{
				holder.timeTv.setText(zhuanXian.getTime() + "  [用户发布]");	
			}
		}
		// The punish_phone resource is formatted with the phone number, as in the saved-entries
		// list.
		String phone = String.format(
				context.getString(R.string.punish_phone),
				zhuanXian.getPhone());
		holder.phoneTv.setText(phone);
		return convertView;

	}

	class ViewHolder {
		ImageView typeIv; // 货车与货源的区别
		TextView despTv; // 信息说明
		TextView timeTv; // 时间
		TextView phoneTv; // 电话
		ImageView tmsIv; //  TMS 信息
	}
}
