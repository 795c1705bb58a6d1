/*
 * Runs a drill-down of up to three levels in one grid. names holds the entries of the current
 * level, items is the displayed copy with a mark before each selected name, and level decides what
 * a tap does. Tapping a province loads its cities. Tapping a city picks it, or loads its districts
 * when counties are enabled and some exist. Selections persist across levels, so in multi mode the
 * result can mix names from different levels.
 */
package com.valtenor.prisaren.jxclient.lips.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.bean.CityBean;
import com.valtenor.prisaren.jxclient.lips.bean.DistrictBean;
import com.valtenor.prisaren.jxclient.lips.bean.ProvinceBean;
import com.valtenor.prisaren.jxclient.lips.dao.ChinaAddressDao;

import java.util.ArrayList;

/**
 * 选择地区：省 -> 城市（showCounty时 -> 区县）。isMutil时可选多个，选中的前面有"√"，在省列表点"完成"返回；
 * 返回的selectedAreaName是用"."连接的地区名。什么都没选就返回时为RESULT_CANCELED。
 */
public class ProvinceListActivity extends Activity {
	private static final String MARK = "√";

	private ChinaAddressDao dao;
	private boolean showCounty, isMutil;
	private int level = 0;	//0 省, 1 城市, 2 区县
	/**
	 * Province whose cities are shown, kept so that backing out of the districts can rebuild the
	 * city list.
	 */
	private int proSort;
	private ArrayList<ProvinceBean> provinces;
	private ArrayList<CityBean> cities;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Button returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provincelist);
		showCounty = getIntent().getBooleanExtra("showCounty", false);
		isMutil = getIntent().getBooleanExtra("isMutil", false);
		dao = new ChinaAddressDao(this);
		provinces = dao.getProvinces();

		GridView grid = (GridView) findViewById(R.id.gridViewProvince);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (level == 0) {
					showCities(provinces.get(position).getProSort());
				} else if (level == 2) {
					choose(names.get(position));
				} else {
					// City level. With showCounty off the district list is empty, so the tapped
					// city is chosen directly.
					CityBean city = cities.get(position);
					ArrayList<DistrictBean> districts = showCounty ? dao.getDistrictsByCitySort(city.getCitySort())
							: new ArrayList<DistrictBean>();
					if (districts.isEmpty()) {
						choose(city.getCityName());
					} else {
						names.clear();
						for (DistrictBean d : districts)
							names.add(d.getDistrictName());
						show(2);
					}
				}
			}
		});
		returnBtn = (Button) findViewById(R.id.imageButtonReturnInProvince);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (level == 2) {
					showCities(proSort);
				} else if (level == 1) {
					showProvinces();
				} else {
					finishSelection();
				}
			}
		});
		showProvinces();
	}

	private void showProvinces() {
		names.clear();
		for (ProvinceBean p : provinces)
			names.add(p.getProName());
		show(0);
	}

	private void showCities(int proSort) {
		this.proSort = proSort;
		cities = dao.getCityByProId(proSort);
		names.clear();
		for (CityBean c : cities)
			names.add(c.getCityName());
		show(1);
	}

	/**
	 * Rebuilds items from names and marks any name found in selected, so a name picked on another
	 * level is also marked here.
	 */
	private void show(int level) {
		this.level = level;
		items.clear();
		for (String name : names)
			items.add(selected.contains(name) ? MARK + name : name);
		adapter.notifyDataSetChanged();
		// The label reads done only at the province level with something selected, and the button
		// at that level always calls finishSelection.
		returnBtn.setText(level == 0 && !selected.isEmpty() ? "完成" : "返回");
	}

	private void choose(String name) {
		if (!isMutil) {
			selected.add(name);
			finishSelection();
		} else {
			// In multi mode a second tap removes the name. remove returns false only when the name
			// was absent, and in that case the name is added.
			if (!selected.remove(name))
				selected.add(name);
			show(level);
		}
	}

	private void finishSelection() {
		if (selected.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			// Example: selected [A, B] is returned as "A.B".
			setResult(RESULT_OK, new Intent().putExtra("selectedAreaName", TextUtils.join(".", selected)));
		}
		finish();
	}
}
