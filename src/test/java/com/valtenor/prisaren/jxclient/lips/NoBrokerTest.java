package com.valtenor.prisaren.jxclient.lips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtenor.prisaren.jxclient.lips.activity.MainActivity;
import com.valtenor.prisaren.jxclient.lips.utils.Consts;

import org.junit.Test;

/**
 * Runs where the push host leads to no broker (pom.xml's no-broker execution).
 */
public class NoBrokerTest extends LoggedInTest {

	@Test
	public void loginWorksWithoutTheBroker() {
		assertTrue(device.current() instanceof MainActivity);
		// The flag stays false without a broker, yet login must still reach the main screen.
		assertFalse(Consts.isMQTTAvailable);
	}
}
