/*
 * Stand-in for the web servers that the app calls by host name: mobileapi.example (the booking
 * platform's API), ads.example:8888 (the ads), www.update-server.example:8888 (the updates) and
 * www26.logistics.example:8888 (the location reports). One JDK HTTP server on this machine serves
 * them all as the device's HTTP proxy (the settings http.proxyHost and http.proxyPort). For https,
 * the device's HTTPS proxy (https.proxyHost and https.proxyPort) tunnels each connection to a JDK
 * HTTPS server with the same answers. Its certificate, for the hosts above and portal.example, is in
 * stubs/server/web.p12 (password stubhost, made with keytool -genkeypair -ext SAN=dns:...), and the
 * device trusts it as the default of its https connections. Only the ads are served over plain
 * http. It knows the accounts of stubs/server/seed.txt and the ads and release of
 * stubs/server/web.txt, and computes each answer from them and from what it is sent.
 */
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WebServer {
	private static WebServer instance;

	/** The location reports received, each a map of its parameters. */
	public final List<Map<String, String>> fixes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** The notices reported read, by message id. */
	public final Set<String> readNotices = Collections.synchronizedSet(new HashSet<String>());

	private final Path stubs = Paths.get(System.getProperty("stubs.dir", "stubs"));
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, List<String>> ads = new HashMap<String, List<String>>();
	private final Set<String> waybills = new HashSet<String>();
	private final Set<String> answered = Collections.synchronizedSet(new HashSet<String>());
	private String[] release;

	/** Starts the server once and makes it the HTTP and HTTPS proxy of this machine's Java. */
	public static synchronized WebServer start() throws Exception {
		if (instance == null) {
			instance = new WebServer();
			HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/", instance::handle);
			server.start();
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(instance.stubs.resolve("server/web.p12"))) {
				keys.load(in, "stubhost".toCharArray());
			}
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(keys, "stubhost".toCharArray());
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tm.init(keys);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", instance::handle);
			https.start();
			ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
			Thread tunnels = new Thread(() -> tunnels(proxy, https.getAddress().getPort()), "https-proxy");
			tunnels.setDaemon(true);
			tunnels.start();
			System.setProperty("https.proxyHost", "localhost");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		}
		return instance;
	}

	/** Answers each CONNECT and then passes the bytes both ways between the device and the server. */
	private static void tunnels(ServerSocket proxy, int port) {
		while (true) {
			try {
				Socket device = proxy.accept();
				InputStream in = device.getInputStream();
				for (int c, last = 0; (c = in.read()) >= 0 && (last = last << 8 | c) != 0x0d0a0d0a;)
					;
				device.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket server = new Socket(InetAddress.getByName("localhost"), port);
				pipe(device, server);
				pipe(server, device);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
				to.shutdownOutput();
			} catch (IOException e) {
				// the other side closed the connection
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private WebServer() throws IOException {
		for (String line : Files.readAllLines(stubs.resolve("server/seed.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user"))
				passwords.put(f[4], md5(f[2]));
		}
		for (String line : Files.readAllLines(stubs.resolve("server/web.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("ad")) {
				if (!ads.containsKey(f[1]))
					ads.put(f[1], new ArrayList<String>());
				ads.get(f[1]).add(f[2]);
			} else if (f[0].equals("release")) {
				release = f;
			}
		}
	}

	/** The update server offers a new release: version, version code, file in stubs/web. */
	public synchronized void release(String apkVersion, int apkVerCode, String apkName) {
		release = new String[] { "release", apkVersion, String.valueOf(apkVerCode), apkName };
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
					: ex.getRequestHeaders().getFirst("Host").split(":")[0];
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (!(ex instanceof HttpsExchange) && !host.equals("ads.example")) {
				// only the ads are served over plain http
				send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("mobileapi.example")) {
				send(ex, 200, "application/json", api(p).toString().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("ads.example") && path.equals("/PhoneAd.aspx")) {
				JSONArray list = new JSONArray();
				for (String picture : ads.getOrDefault(p.get("city"), Collections.<String>emptyList()))
					list.put(new JSONObject().put("url", "http://ads.example:8888/ads/" + picture));
				send(ex, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("ads.example") && path.startsWith("/ads/")) {
				sendFile(ex, "image/png", stubs.resolve("web/ads").resolve(Paths.get(path).getFileName()));
			} else if (host.equals("www.update-server.example") && path.equals("/LipsPhone.aspx")) {
				String[] r;
				synchronized (this) {
					r = release;
				}
				JSONObject o = new JSONObject().put("apkVersion", r[1]).put("apkVerCode", Integer.parseInt(r[2]))
						.put("apkName", r[3]).put("apkDownloadUrl", "https://www.update-server.example:8888/apk/" + r[3]);
				send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("www.update-server.example") && path.startsWith("/apk/")) {
				sendFile(ex, "application/vnd.android.package-archive",
						stubs.resolve("web").resolve(Paths.get(path).getFileName()));
			} else if (host.equals("www26.logistics.example") && path.equals("/updateLocation.aspx")) {
				fixes.add(p);
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject answer(int errorCode, String errorMsg) throws Exception {
		return new JSONObject().put("errorCode", errorCode).put("errorMsg", errorMsg);
	}

	private JSONObject api(Map<String, String> p) throws Exception {
		String user = p.containsKey("userid") ? p.get("userid") : p.containsKey("UseId") ? p.get("UseId") : p.get("useid");
		String pwd = p.containsKey("pwd") ? p.get("pwd") : p.get("Pwd");
		if (user == null || !String.valueOf(pwd).equals(passwords.get(user)))
			return answer(0, "用户名或密码错误");
		String method = String.valueOf(p.get("method"));
		if (method.equals("mobilePublishInfo")) {
			if (p.getOrDefault("message", "").isEmpty())
				return answer(0, "信息内容不能为空");
			String cars = p.getOrDefault("carids", "");
			return answer(1, cars.isEmpty() ? "已发送给全体车辆" : "已发送给" + cars.split(",").length + "辆车");
		} else if (method.equals("mobileWayBillAdd")) {
			String no = p.getOrDefault("WNo", "");
			if (no.isEmpty() || p.getOrDefault("EndCity", "").isEmpty())
				return answer(0, "运单号和到达城市不能为空");
			synchronized (waybills) {
				if (!waybills.add(no))
					return answer(0, "运单号" + no + "已存在");
			}
			return answer(1, "运单" + no + "发布成功");
		} else if (method.equals("mobileReadInfo")) {
			// errorCode > 0 tells that the message was answered before: a binding is then closed.
			readNotices.add(p.get("messageid"));
			return answered.contains(p.get("messageid")) ? answer(1, "已处理") : answer(0, "未处理");
		} else if (method.equals("mobileBindBack")) {
			if (!answered.add(p.get("messageid")))
				return answer(0, "此绑定已处理");
			return answer(1, "1".equals(p.get("isAgree")) ? "已同意绑定" : "已拒绝绑定");
		}
		return answer(0, "未知的方法" + method);
	}

	private static void sendFile(HttpExchange ex, String type, Path file) throws IOException {
		if (Files.isRegularFile(file))
			send(ex, 200, type, Files.readAllBytes(file));
		else
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
