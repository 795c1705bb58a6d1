/*
 * Part of the start (see AppHost): a stand-in for the Android device around the app under
 * Robolectric. It launches the manifest's launcher activity and does what Android would and
 * Robolectric does not: it creates the services that the app asks startService for (found through
 * the manifest) and opens the activities that the app starts. A user's steps (click, type, back,
 * pull) act on what the screen shows, and print or screen tell what it shows.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Device {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
	/** For an activity started for a result: the activity that asked, and its request. */
	private final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();
	/** The running services, by class name: Android creates each once. */
	private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	private String lastToast;
	/** What the app asked of other apps (a call, a text message, an install). */
	public final List<Intent> systemIntents = new ArrayList<Intent>();
	private int reported, notified;

	public Device() throws Exception {
		// The device's HTTP and HTTPS proxy settings point at the web server stand-in.
		WebServer.start();
		// Like a phone, the device has its storage card mounted, and a notification sound, which
		// Robolectric's media player plays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Launches the manifest's launcher activity and lets the splash screen run. */
	public Device launch() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		open(launch.setClassName(app, launcher.activityInfo.name));
		settle(3200);
		return this;
	}

	public void login(String account, String password) throws Exception {
		type("et_uname", account);
		type("et_pwd", password);
		click("登录");
		settle(2000);
	}

	/** One user's step: click:TEXT, type:ID=VALUE, back or pull; then the device runs on. */
	public void step(String step) throws Exception {
		if (step.startsWith("click:")) {
			click(step.substring(6));
		} else if (step.startsWith("type:")) {
			String[] kv = step.substring(5).split("=", 2);
			type(kv[0], kv[1]);
		} else if (step.equals("back")) {
			current().onBackPressed();
		} else if (step.equals("pull")) {
			pull();
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
		settle(1500);
	}

	public Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = (Activity) activities.get(i).get();
			if (!a.isFinishing())
				return a;
		}
		throw new IllegalStateException("no activity is open");
	}

	public void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		activities.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Runs the main looper for ms, as Android would, starting what the app asks for. */
	public void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				String name = app.getPackageManager().resolveService(service, 0).serviceInfo.name;
				// A service is created only the first time its class is started, and this stub
				// never destroys a service or removes it from services. A service that stops
				// itself is therefore reused on its next start, whereas Android destroys a stopped
				// service and creates it anew.
				if (!services.containsKey(name)) {
					Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
					services.put(name, Robolectric.buildService(cls, service).create());
				}
				// Android gives each start request of a service its own increasing startId. This
				// stub passes the number of running services instead, so two starts of one service
				// can get the same startId, and the flags are always 0.
				services.get(name).withIntent(service).startCommand(0, services.size());
			}
			Intent activity;
			while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
				if (activity.getComponent() != null) {
					Activity caller = null;
					for (ActivityController<?> c : activities) {
						if (!((Activity) c.get()).isDestroyed())
							caller = (Activity) c.get();
					}
					ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
					open(activity);
					if (request != null && request.intent.filterEquals(activity))
						callers.put(current(), new Object[] { caller, request.intent });
				}
				else
					systemIntents.add(activity);
			}
			for (ActivityController<?> c : new ArrayList<ActivityController<?>>(activities)) {
				Activity a = (Activity) c.get();
				if (a.isFinishing() && !a.isDestroyed()) {
					c.pause().stop().destroy();
					Object[] caller = callers.remove(a);
					if (caller != null)
						shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(a).getResultCode(),
								shadowOf(a).getResultIntent());
				}
			}
		}
	}

	/** What the screen shows: the activity, a new toast, the views, an open dialog or menu. */
	public String screen() {
		StringBuilder out = new StringBuilder(current().getClass().getSimpleName() + "\n");
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast))
			out.append("  toast: ").append(toast).append("\n");
		lastToast = toast;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(nm).getAllNotifications();
		for (; notified < notifications.size(); notified++)
			out.append("  notification: ").append(shadowOf(notifications.get(notified)).getContentText()).append("\n");
		for (; reported < systemIntents.size(); reported++)
			out.append("  asks the system: ").append(systemIntents.get(reported).getAction()).append(" ")
					.append(systemIntents.get(reported).getDataString()).append("\n");
		dump(out, current().getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("  dialog:\n");
			dump(out, dialog.getWindow().getDecorView(), "    ");
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			out.append("  menu:\n");
			dump(out, popup.getContentView(), "    ");
		}
		return out.toString();
	}

	private void dump(StringBuilder out, View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText().toString();
			if (text.isEmpty() && tv.getHint() != null)
				text = "(" + tv.getHint() + ")";
			String name = v.getClass().getSimpleName();
			if (v instanceof android.widget.CompoundButton)
				name += ((android.widget.CompoundButton) v).isChecked() ? "[x]" : "[ ]";
			if (!text.isEmpty() || v.isClickable())
				out.append(indent + name + " " + text.replace("\n", " / ") + (v.isEnabled() ? "" : " (disabled)") + "\n");
		} else if (v instanceof ImageView && (((ImageView) v).getDrawable() != null || v.getBackground() != null)) {
			out.append(indent + "ImageView" + (v.getId() == View.NO_ID ? "" : " " + app.getResources().getResourceEntryName(v.getId())) + "\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			String inner = indent;
			if (v instanceof AbsListView) {
				out.append(indent + "list of " + ((AbsListView) v).getAdapter().getCount() + " rows, showing:\n");
				inner = indent + "| ";
			}
			for (int i = 0; i < g.getChildCount(); i++)
				dump(out, g.getChildAt(i), inner);
		}
	}

	public void type(String idName, String value) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		((TextView) current().findViewById(id)).setText(value);
	}

	public void click(String text) {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (popup != null && popup.isShowing() && click(popup.getContentView(), text))
			return;
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null
					&& click(((AlertDialog) dialog).getListView(), text))
				return;
			if (click(dialog.getWindow().getDecorView(), text))
				return;
		}
		if (!click(current().getWindow().getDecorView(), text))
			throw new IllegalArgumentException("nothing on the screen shows " + text);
	}

	private boolean click(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				View row = list.getAdapter().getView(i, null, list);
				if (!(item != null && item.toString().equals(text)) && !contains(row, text))
					continue;
				// A row off the screen is scrolled to first, as a user would.
				if (list.getAdapter().isEnabled(i))
					return list.performItemClick(row, i, list.getAdapter().getItemId(i));
				if (row.isClickable()) {
					row.performClick();
					return true;
				}
			}
		}
		if (v instanceof TextView && (((TextView) v).getText().toString().equals(text)
				|| (((TextView) v).getText().length() == 0 && text.equals(String.valueOf(((TextView) v).getHint()))))) {
			for (View target = v; target != null; target = (View) target.getParent()) {
				if (target.isClickable() || target instanceof android.widget.Button) {
					target.performClick();
					return true;
				}
				if (!(target.getParent() instanceof View))
					break;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	private boolean contains(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	public void pull() {
		View list = find(current().getWindow().getDecorView(), AbsListView.class);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200, 0));
	}

	private View find(View v, Class<?> cls) {
		if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE)
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
