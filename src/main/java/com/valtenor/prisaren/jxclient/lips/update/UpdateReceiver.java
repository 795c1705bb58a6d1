/*
 * Reacts only to ACTION_PROCRESS. On a new thread it downloads the package from the "apkinfo"
 * extra into the external cache directory, or the internal one when no external one exists. On the
 * main thread it then opens the system installer for that file, or shows a toast if any step
 * failed.
 */
package com.valtenor.prisaren.jxclient.lips.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valtenor.prisaren.jxclient.lips.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * 收到ACTION_PROCRESS后下载安装包，再请求安装
 */
public class UpdateReceiver extends BroadcastReceiver {
	public static final String ACTION_PROCRESS = "com.valtenor.prisaren.jxclient.lips.intent.action.ACTION_PROCRESS";
	public static Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_PROCRESS.equals(intent.getAction())) {
			return;
		}
		final UpdateApkInfo apkInfo = (UpdateApkInfo) intent.getSerializableExtra("apkinfo");
		// A context stored in the static field takes precedence over the one supplied with the
		// broadcast.
		final Context ctx = mContext != null ? mContext : context;
		// The installer start and the toast are posted to the main looper because the download
		// finishes on a worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					final File file = new File(ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir()
							: ctx.getCacheDir(), apkInfo.getApkName());
					FileUtils.copy(new URL(apkInfo.getApkDownloadUrl()).openStream(), new FileOutputStream(file));
					handler.post(new Runnable() {
						public void run() {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// Required when the context is not an activity, since such a context
							// has no task for the new activity to start in.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(install);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(ctx, "下载失败，请检查网络是否连接", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
