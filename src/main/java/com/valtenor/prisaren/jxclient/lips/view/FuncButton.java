/*
 * Compound view: a LinearLayout that inflates view_func_item into itself, binds its icon and label
 * through xUtils, and lets setButton fill both.
 */
package com.valtenor.prisaren.jxclient.lips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valtenor.prisaren.jxclient.lips.R;

public class FuncButton extends LinearLayout {

    @ViewInject(R.id.tv_func_text)
    private TextView titleTv;

    @ViewInject(R.id.iv_func_icon)
    private ImageView iconIv;

    public FuncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children belong to this view; this must happen
        // before inject can find them.
        LayoutInflater.from(context).inflate(R.layout.view_func_item, this, true);
        ViewUtils.inject(this);
    }

    /**
     * Both arguments are resource ids, one for a drawable and one for a string.
     */
    public void setButton(int imageRes, int textRes) {
        iconIv.setImageResource(imageRes);
        titleTv.setText(textRes);
    }

}
