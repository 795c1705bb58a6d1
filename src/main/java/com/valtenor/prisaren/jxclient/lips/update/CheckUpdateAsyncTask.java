/*
 * Checks a remote server for a newer APK in the background, then prompts the user on the UI thread
 * to download it, or optionally reports that no update exists. doInBackground gates on stored
 * preference dates and network availability. It then fetches JSON describing the latest package
 * into apkInfo and compares its version code with the installed one. onPostExecute reads the
 * resulting "success" or "fail" string to choose a dialog. The setting_updateapkinfo preferences
 * are shared state: the first run seeds them and skips the check, and a found update records the
 * check date. SetShowNoNews must be called before execute for the background gate to see it.
 */
package com.valtenor.prisaren.jxclient.lips.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.valtenor.prisaren.jxclient.lips.utils.NetworkUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateAsyncTask extends AsyncTask<Integer, Integer, String>
{
	/**
	 * Produces day-resolution date strings for the CHECK_DATE and UPDATE_DATE preferences.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private AlertDialog noticeDialog;
	
	private Context mContext;
	/**
	 * When true, the stored-date gate is bypassed, and any non-success outcome shows the "already
	 * latest" dialog, including no network or a failed fetch.
	 */
	private boolean bIsShowNoNews = false;
	/**
	 * Filled by getUpateApkInfo only when every JSON field parses; it stays null otherwise, which
	 * doInBackground treats as no update.
	 */
	private UpdateApkInfo apkInfo;

	private static final String APK_VERSION = "apkversion";
	private static final String APK_VERCODE = "apkvercode";
	private static final String CHECK_DATE = "checkdate";
	private static final String UPDATE_DATE = "updatedate";
	private static final String SETTING_UPDATE_APK_INFO = "setting_updateapkinfo";
	private static final String NOTE = "亲，有最新的软件包，赶紧下载吧~";

	public CheckUpdateAsyncTask(Context context)
	{
		super();
		this.mContext = context;
	}
	public void SetShowNoNews(boolean bShow)
	{
		bIsShowNoNews = bShow;
	}
	@Override
	protected String doInBackground(Integer... params)
	{
		// Returns "success" only when the preference gate, the network check, the fetch and the
		// version comparison all pass; an exception from the fetch is printed and ends in "fail".
		String result = "fail";
		if (checkTodayUpdate() && NetworkUtils.isNetworkAvailable(mContext))
		{
			try
			{
				getUpateApkInfo();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			if(apkInfo != null && checkApkVersion())
			{
				// The check date is written only when a newer version was actually found.
				alreayCheckTodayUpdate();
				return "success";
			}
		}
		return result;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result)
	{

		if ("success".equals(result))
		{
			showNoticeDialog();
		}
		else
		{
			if(bIsShowNoNews)
				notNewVersionShow();
		}
		super.onPostExecute(result);
	}
	private void notNewVersionShow() 
	{
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setTitle("软件更新")
		.setMessage("已是最新版本,无需更新!")
		.setPositiveButton("确定",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
        }).create();
		dialog.show();
	}

	private void showNoticeDialog()
	{
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新").setMessage(NOTE);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent();
				// Hands this task's context to UpdateReceiver through its static field before
				// sending the broadcast that carries apkInfo.
				intent.setAction("com.valtenor.prisaren.jxclient.lips.intent.action.ACTION_PROCRESS");
				UpdateReceiver.mContext = mContext;
				intent.putExtra("apkinfo", apkInfo);
				dialog.dismiss();
				mContext.sendBroadcast(intent);
			}
		});
		// With no cancel and no other button, the dialog can be closed only by pressing download.
		builder.setCancelable(false);
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Builds the query from the saved login city and user name, URL-encoded and empty when not
	 * saved, plus the installed version name and code. The random r value varies the URL between
	 * requests.
	 */
	private void getUpateApkInfo() throws Exception
	{
		SharedPreferences spuser = mContext.getSharedPreferences(
				"loginparam", Context.MODE_PRIVATE);
		String city = URLEncoder.encode(
				spuser.getString("userCity", ""),"utf-8");
		String account = URLEncoder.encode(
				spuser.getString("userName", ""),"utf-8");
		String ver = mContext.getPackageManager().getPackageInfo(
				"com.valtenor.prisaren.jxclient.lips", 0).versionName;
		int verCode = mContext.getPackageManager().getPackageInfo(
				"com.valtenor.prisaren.jxclient.lips", 0).versionCode;
		Random rand = new Random();
		String params = String.format("uid=%s&ver=%s&vercode=%d&city=%s&r=%d",
				account, ver, verCode, city,rand.nextInt());
		String inter_url = "https://www.update-server.example:8888/LipsPhone.aspx?from=jxclient_Ox";
		inter_url += "&" + params;
		String updateApkJson = NetworkUtils.getContent(inter_url);
		try 
		{
			// A missing key or malformed body throws JSONException, which is caught below and
			// leaves apkInfo null.
			JSONObject obj = new JSONObject(updateApkJson);
			String apkVersion = obj.getString("apkVersion");
			int apkVerCode = obj.getInt("apkVerCode");
			String apkName = obj.getString("apkName");
			String apkDownloadUrl = obj.getString("apkDownloadUrl");
			apkInfo = new UpdateApkInfo(apkVersion, apkName, apkDownloadUrl,apkVerCode);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when bIsShowNoNews is set or when either stored date exists. On the first run
	 * both dates are empty, so it stores today's date and the installed version, with 0 and "" if
	 * lookup fails, and returns false, which skips the server check.
	 */
	private boolean checkTodayUpdate()
	{
		boolean ret = true;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		String checkDate = sharedPreference.getString(CHECK_DATE, "");
		String updateDate = sharedPreference.getString(UPDATE_DATE, "");
		if(bIsShowNoNews)
			return ret;
		if ("".equals(checkDate) && "".equals(updateDate))
		{
			int verCode = 0;
			String versionName = "";
			try {
				verCode = mContext.getPackageManager().getPackageInfo(
						"com.valtenor.prisaren.jxclient.lips", 0).versionCode;
				versionName = mContext.getPackageManager().getPackageInfo(
						"com.valtenor.prisaren.jxclient.lips", 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String dateStr = sdf.format(new Date());
			sharedPreference
					.edit()
					.putString(CHECK_DATE, dateStr)
					.putString(UPDATE_DATE, dateStr)
					.putString(APK_VERSION, versionName)
					.putInt(APK_VERCODE, verCode).commit();
			ret = false;
		}
		return ret;
	}

	/**
	 * True only when the server code is strictly greater, e.g. server 12 vs installed 11 gives
	 * true and 11 vs 11 gives false; a failed package lookup also gives false.
	 */
	private boolean checkApkVersion()
	{
		boolean ret = false;
		try 
		{
			int verCode = mContext.getPackageManager().getPackageInfo(
					"com.valtenor.prisaren.jxclient.lips", 0).versionCode;
			if (apkInfo.getAplVerCode() > verCode)
			{
				ret = true;
			}
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return ret;
	}

	private void alreayCheckTodayUpdate()
	{
		String date = sdf.format(new Date());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		sharedPreference.edit().putString(CHECK_DATE, date).commit();
	}

}
