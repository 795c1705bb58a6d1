/*
 * Shared mutable static settings plus stateless helpers: a connect probe, a JavaScript-style
 * escape, phone extraction, one shared notification ringtone, a publish cooldown based on
 * lastFabuTime, a county lookup through ChinaAddressDao, random codes and lenient number parsing.
 */
package com.valtenor.prisaren.jxclient.lips.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.lidroid.xutils.BitmapUtils;
import com.valtenor.prisaren.jxclient.lips.bean.CityBean;
import com.valtenor.prisaren.jxclient.lips.bean.DistrictBean;
import com.valtenor.prisaren.jxclient.lips.bean.ProvinceBean;
import com.valtenor.prisaren.jxclient.lips.dao.ChinaAddressDao;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局变量与公用方法
 */
public class Consts {
	public static int G_LISE_Text_Size = 18;	//列表字体大小
	public static boolean isMQTTAvailable = false;
	public static String CurrentGpsCity = "";
	public static String CurrentGpsLat = "";
	public static String CurrentGpsLon = "";
	public static String LOGIN_IMEI = "";
	public static String LoginUserID = "";
	public static String CreateCity = "";
	public static BitmapUtils bitmapUtils;
	public static boolean isPlayInfo = true;	//是否滚动新信息
	public static boolean musicEnable = true;	//新信息是否有声音提示
	public static long lastFabuTime = 0;	//上次发布信息的时间

	private static final int FABU_INTERVAL_SECONDS = 30;	//两次发布之间的秒数
	/**
	 * Matches a 3- or 4-digit area code, a dash and 7 or 8 digits, or else a bare run of 7 to 12
	 * digits. The dashed form is tried first at each position.
	 */
	private static final Pattern TEL_PATTERN = Pattern.compile("\\d{3,4}-\\d{7,8}|\\d{7,12}");
	private static Ringtone ringtone;

	/**
	 * 能否在3秒内连上host的port
	 */
	public static boolean IsConnect(String host, int port) {
		Socket socket = new Socket();
		try {
			// The timeout is in milliseconds. The socket is closed in every case, and any failure,
			// including an unresolvable host, returns false.
			socket.connect(new InetSocketAddress(host, port), 3000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 与JavaScript的escape()相同的编码
	 */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Letters, digits and @*_+-./ pass through unchanged. Other chars below 256 become %XX
			// and the rest become %uXXXX, both in upper-case hex, so a space gives %20 and 中 gives
			// %u4E2D.
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * text与s中出现的电话号码
	 */
	public static List<String> getTels(String text, String s) {
		List<String> tels = new ArrayList<String>();
		// Nulls count as empty, and the space keeps digits from the two inputs from joining.
		// Example: "call 0571-12345678" yields [0571-12345678].
		Matcher m = TEL_PATTERN.matcher((text == null ? "" : text) + " " + (s == null ? "" : s));
		while (m.find()) {
			tels.add(m.group());
		}
		return tels;
	}

	public static Ringtone GetRingTone(Context ctx) {
		if (ringtone == null) {
			ringtone = RingtoneManager.getRingtone(ctx.getApplicationContext(),
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		return ringtone;
	}

	/**
	 * 距下次允许发布还有多少秒，0表示现在就可以发布
	 */
	public static int CalLimit() {
		long passed = (System.currentTimeMillis() - lastFabuTime) / 1000;
		// Seconds are truncated. Example: 12.9 s after the last publish, passed is 12 and the
		// result is 18, and from 30 s on the result is 0.
		return passed >= FABU_INTERVAL_SECONDS ? 0 : (int) (FABU_INTERVAL_SECONDS - passed);
	}

	/**
	 * 城市下的区县，第一项是"无"
	 */
	public static String[] GetCountyListByCityName(String city, Context ctx) {
		List<String> countys = new ArrayList<String>();
		countys.add("无");
		ChinaAddressDao dao = new ChinaAddressDao(ctx);
		for (ProvinceBean p : dao.getProvinces()) {
			// Scans every province's cities and stops at the first exact name match. An unknown
			// city yields only the leading entry.
			for (CityBean c : dao.getCityByProId(p.getProSort())) {
				if (c.getCityName().equals(city)) {
					for (DistrictBean d : dao.getDistrictsByCitySort(c.getCitySort())) {
						countys.add(d.getDistrictName());
					}
					return countys.toArray(new String[countys.size()]);
				}
			}
		}
		return countys.toArray(new String[countys.size()]);
	}

	public static String getStringRandom(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static int NUllToInt(String s) {
		try {
			// Input is trimmed first, and null or non-numeric input returns 0. Example: " 42 "
			// gives 42.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double NUllToDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
