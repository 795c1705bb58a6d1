/*
 * Keeps one MQTT connection and turns each message on this device's topic into a notification.
 * onStartCommand starts a connect thread only when there is no client or it is disconnected.
 * connect uses the stored device id as both client id and topic suffix and subscribes at QoS 1. On
 * any failure, or when the connection is lost, it drops the client so the next start tries again.
 * START_STICKY asks the system to restart the service after it is killed.
 */
package com.valtenor.prisaren.jxclient.lips.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.valtenor.prisaren.jxclient.lips.R;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送服务：连接MQTT服务器，订阅本设备的主题，把收到的消息显示为通知
 */
public class PushService extends Service implements MqttCallback {
	public static final String MQTT_HOST = "push.logistics.example";
	public static final int MQTT_BROKER_PORT_NUM = 1883;
	public static final String TOPIC_PREFIX = "WLPushService/";
	private static final String ACTION_START = "com.valtenor.prisaren.jxclient.lips.services.PushService.START";
	private static final String CHANNEL_ID = "push";

	private MqttClient mClient;
	private int notifyId = 0;

	/**
	 * Starts the service or triggers it again. onStartCommand then decides whether a new
	 * connection attempt is needed.
	 */
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mClient == null || !mClient.isConnected()) {
			// Connecting blocks on the network, so it runs off the main thread, which is where
			// onStartCommand is delivered.
			new Thread() {
				public void run() {
					connect();
				}
			}.start();
		}
		return START_STICKY;
	}

	private synchronized void connect() {
		String deviceID = getSharedPreferences("WLPushService", Context.MODE_PRIVATE).getString("deviceID", "");
		try {
			mClient = new MqttClient("tcp://" + MQTT_HOST + ":" + MQTT_BROKER_PORT_NUM, deviceID,
					new MemoryPersistence());
			mClient.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			// With a clean session and memory persistence nothing is kept while offline, so the
			// subscription is renewed on each connect. The timeout is in seconds.
			options.setCleanSession(true);
			options.setConnectionTimeout(5);
			mClient.connect(options);
			mClient.subscribe(TOPIC_PREFIX + deviceID, 1);
		} catch (Exception e) {
			mClient = null;
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 on, a notification needs a channel, and creating a channel that already
		// exists leaves it unchanged.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		String text = new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8);
		builder.setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setAutoCancel(true);
		// Pre-incrementing gives each message its own id starting at 1, so new notifications stack
		// instead of replacing earlier ones.
		nm.notify(++notifyId, builder.build());
	}

	@Override
	public void connectionLost(Throwable cause) {
		mClient = null;
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void onDestroy() {
		try {
			if (mClient != null)
				mClient.disconnect();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
