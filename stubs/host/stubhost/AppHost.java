/*
 * The start: a stand-in for the Android device and its launcher. It launches the manifest's
 * launcher activity in Robolectric and does what Android would and Robolectric does not: it creates
 * the services that the app asks startService for (found through the manifest) and opens the
 * activities that the app starts. It lets the splash timer run and prints the screen it reaches.
 * Given an account and a password, it types them, presses login and prints the next screen; each
 * further argument is one more step: click:TEXT (a view, row, menu or dialog item showing TEXT),
 * type:ID=VALUE (text into the view of that R.id name), back, pull (pull the list to refresh).
 * It starts Debian's mosquitto as the push server when it is installed and not running.
 * Run: mvn -B -q test-compile exec:exec -Dargs="demo demo123 click:实时信息"
 */
package stubhost;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	public static void main(String[] argv) throws Exception {
		// The run happens in Robolectric's own class loader: the arguments go there as a property.
		System.setProperty("host.args", String.join("\n", argv));
		Process broker = startBroker();
		Result result = new JUnitCore().run(AppHost.class);
		for (Failure f : result.getFailures())
			f.getException().printStackTrace();
		if (broker != null)
			broker.destroy();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts Debian's mosquitto as the push server on this machine, if it is installed and not running. */
	private static Process startBroker() throws Exception {
		File mosquitto = new File("/usr/sbin/mosquitto");
		try (Socket s = new Socket("localhost", 1883)) {
			return null;
		} catch (IOException notRunning) {
			if (!mosquitto.canExecute())
				return null;
		}
		Process p = new ProcessBuilder(mosquitto.getPath(), "-p", "1883").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Thread.sleep(500);
		return p;
	}

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("host.args", "").isEmpty() ? new String[0]
				: System.getProperty("host.args").split("\n");
		Device device = new Device().launch();
		System.out.println("== launched: " + device.screen());
		if (args.length >= 2) {
			device.login(args[0], args[1]);
			System.out.println("== login " + args[0] + ": " + device.screen());
		}
		for (int i = 2; i < args.length; i++) {
			device.step(args[i]);
			System.out.println("== " + args[i] + ": " + device.screen());
		}
	}
}
