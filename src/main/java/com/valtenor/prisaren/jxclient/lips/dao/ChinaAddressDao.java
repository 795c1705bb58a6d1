/*
 * Reads provinces, cities and districts from a bundled SQLite address database obtained through
 * AssetsDatabaseManager. The constructor initialises the manager with a context and keeps one
 * database handle for the DAO's lifetime. Each query method opens a cursor on one table, maps each
 * row to a bean and closes the cursor in finally. Query errors are printed and swallowed, so
 * callers receive the rows read before the failure, possibly an empty list.
 */
package com.valtenor.prisaren.jxclient.lips.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtenor.prisaren.jxclient.lips.bean.CityBean;
import com.valtenor.prisaren.jxclient.lips.bean.DistrictBean;
import com.valtenor.prisaren.jxclient.lips.bean.ProvinceBean;
import com.valtenor.prisaren.jxclient.lips.utils.AssetsDatabaseManager;

import java.util.ArrayList;

public class ChinaAddressDao {

    private SQLiteDatabase db;

    /**
     * initManager has to run before getManager, since the manager is only available once
     * initialised with a context.
     */
    public ChinaAddressDao(Context ctx) {
        // copy数据库
        AssetsDatabaseManager.initManager(ctx);
        // 获取管理对象，因为数据库需要通过管理对象才能够获取
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
        // 通过管理对象获取数据库
        db = mg.getDatabase("china_addr_db.db");
    }

    /**
     * 查询省份的信息
     *
     * @return
     */
    public ArrayList<ProvinceBean> getProvinces() {
        ArrayList<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
        Cursor cursor = null;
        try {
            // 表名 ，列名，条件，条件，null，null，排序
            cursor = db.query("T_Province", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ProvinceBean p = new ProvinceBean();
                // The id is the 1-based cursor position, not a stored column, so it depends on
                // that row order; the third row read gets id 3.
                p.setId(cursor.getPosition() + 1);
                p.setProSort(cursor.getInt(cursor.getColumnIndex("ProSort")));
                p.setProName(cursor.getString(cursor.getColumnIndex("ProName")));
                p.setProRemark(cursor.getString(cursor
                        .getColumnIndex("ProRemark")));
                provinces.add(p);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 当前操作执行完毕之后需要释放它所使用的资源
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Also reached after an exception, so a failure looks like a shorter or empty list.
        return provinces;
    }

    /**
     * 通过省份的id号来查询对应的城市信息
     *
     * @param proID
     * @return
     */
    public ArrayList<CityBean> getCityByProId(int proID) {
        ArrayList<CityBean> cities = new ArrayList<CityBean>();
        Cursor cursor = null;
        try {
            // The province id is bound as a string argument, e.g. 5 becomes "5", and cities are
            // ordered by CitySort.
            cursor = db.query("T_City", null, "ProID=?", new String[]{proID
                    + ""}, null, null, "CitySort");
            while (cursor.moveToNext()) {
                CityBean city = new CityBean();
                city.setCitySort(cursor.getInt(cursor.getColumnIndex("CitySort")));
                city.setCityName(cursor.getString(cursor
                        .getColumnIndex("CityName")));
                city.setProId(cursor.getInt(cursor.getColumnIndex("ProID")));
                cities.add(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // cursor is still null when the query itself throws, hence the null check before
            // closing.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cities;
    }

    /**
     * 通过城市id来获取该城市对应的区域信息
     *
     * @param cityId
     * @return
     */
    public ArrayList<DistrictBean> getDistrictsByCitySort(int cityId) {
        ArrayList<DistrictBean> districts = new ArrayList<DistrictBean>();
        Cursor cursor = null;
        try {
            // The argument is matched against the CityID column, and no ordering is requested.
            cursor = db.query("T_District",
                    null,
                    "CityID=?",
                    new String[]{cityId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                DistrictBean district = new DistrictBean();
                district.setCityId(cursor.getInt(cursor.getColumnIndex("CityID")));
                district.setDistrictName(cursor.getString(cursor.getColumnIndex("DisName")));
                districts.add(district);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return districts;
    }

}
