/*
 * Publishes one MQTT message to the logged-in user's topic with a Paho client and checks that it
 * shows as a notification. The broker address, port and topic prefix come from PushService
 * constants, so the test follows them if they change.
 */
package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valtenor.prisaren.jxclient.lips.services.PushService;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

/**
 * Needs the MQTT broker on this machine (.ci/run starts Debian's mosquitto).
 */
public class PushTest extends LoggedInTest {

	@Test
	public void aMessageToTheDevicesTopicShowsAsANotification() throws Exception {
		assertTrue(Consts.isMQTTAvailable);
		MqttClient publisher = new MqttClient("tcp://" + PushService.MQTT_HOST + ":" + PushService.MQTT_BROKER_PORT_NUM,
				"test-publisher", new MemoryPersistence());
		publisher.connect();
		// The topic is the prefix plus the account demo; the message is UTF-8 text sent with QoS 1
		// and not retained.
		publisher.publish(PushService.TOPIC_PREFIX + "demo", "明天青岛港停运".getBytes("UTF-8"), 1, false);
		publisher.disconnect();
		device.settle(1000);
		NotificationManager nm = (NotificationManager) device.current().getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first notification posted, so an earlier notification would make this check
		// read the wrong one.
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("明天青岛港停运", shadowOf(shown).getContentText());
	}
}
