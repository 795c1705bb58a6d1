/*
 * Stand-in for the message server that the native library PrisaRenClientSDK talks to. It keeps the
 * accounts and messages of stubs/server/seed.txt (under the folder of the system property
 * stubs.dir, as WebServer, so that both know the same accounts) and those sent, and computes each
 * answer from them. ShadowLogisticsSrv hands it LogisticsSrv's native calls; its answers go back
 * through LogisticsSrv's onNativeCallback, from the server's own thread, as the native side does.
 */
package stubhost;

import android.os.Bundle;

import com.prisaren.xinrunclient.CityInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageServer {
	public static final int PAGE_SIZE = 30;

	/** The callback of one client: LogisticsSrv's onNativeCallback. */
	public interface Client {
		void callback(Bundle bundle);
	}

	static class User {
		String[] f;
		int sentToday;

		String get(int i) {
			return i < f.length ? f[i] : "";
		}

		int id() {
			return Integer.parseInt(f[3]);
		}
	}

	static class Msg {
		int id, userId, typeId, cityId;
		String from, to, message, phone, time, ext;
	}

	private static MessageServer instance;

	private final Map<String, User> users = new HashMap<String, User>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "message-server");
		t.setDaemon(true);
		return t;
	});
	private User session;
	private Client client;
	private int currentCityId = -1;
	private List<Msg> search;
	private int searchType;
	private List<String> searchCityIds;
	private String searchKey1, searchKey2;

	public static synchronized MessageServer get() {
		if (instance == null) {
			instance = new MessageServer(Paths.get(System.getProperty("stubs.dir", "stubs"), "server/seed.txt").toString());
		}
		return instance;
	}

	public static synchronized void reset() {
		instance = null;
	}

	MessageServer(String seedFile) {
		try {
			for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
				String[] f = line.split("\\|", -1);
				if (f[0].equals("user")) {
					User u = new User();
					u.f = Arrays.copyOfRange(f, 1, f.length);
					users.put(u.f[0], u);
				} else if (f[0].equals("msg")) {
					add(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4], f[5], f[6], f[7], f[8]);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed " + seedFile, e);
		}
	}

	private Msg add(int userId, int typeId, String from, String to, String message, String phone, String time,
			String ext) {
		Msg m = new Msg();
		m.id = messages.size() + 1;
		m.userId = userId;
		m.typeId = typeId;
		m.cityId = Integer.parseInt(CityInfo.getIDByCity(from));
		m.from = from;
		m.to = to;
		m.message = message;
		m.phone = phone;
		m.time = time;
		m.ext = ext;
		messages.add(0, m);
		return m;
	}

	private static Bundle sign(int sign) {
		Bundle b = new Bundle();
		b.putInt("Sign", sign);
		return b;
	}

	private static Bundle row(int sign, Msg m) {
		Bundle b = sign(sign);
		b.putInt("ID", m.id);
		b.putInt("GlobalID", m.id);
		b.putInt("UserID", m.userId);
		b.putInt("TypeID", m.typeId);
		b.putInt("CityID", m.cityId);
		b.putInt("LineNum", 0);
		b.putString("FromCity", m.from);
		b.putString("ToCity", m.to);
		b.putString("Message", m.message);
		b.putString("Phone", m.phone);
		b.putString("SendTime", m.time);
		b.putString("State", "正常");
		b.putString("Ico", "");
		b.putString("Loc", "");
		b.putString("Ext", m.ext);
		return b;
	}

	private void page(Client client, int sign, List<Msg> list, int page) {
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < page * PAGE_SIZE; i++) {
			client.callback(row(sign, list.get(i)));
		}
	}

	/** Runs a call on the server's thread, as the native side answers from its own. */
	public void call(final Client client, final Runnable work) {
		this.client = client;
		thread.execute(() -> {
			synchronized (MessageServer.this) {
				work.run();
			}
		});
	}

	void login(Client client, String account, String password) {
		User u = users.get(account);
		int ret;
		if (u == null || !u.get(1).equals(password)) {
			ret = 11;
		} else if (u.get(2).compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())) < 0) {
			ret = 14;
		} else {
			ret = 0;
			session = u;
		}
		Bundle b = sign(1);
		b.putInt("retvalue", ret);
		client.callback(b);
	}

	synchronized boolean isConnected() {
		return session != null;
	}

	synchronized String getSession() {
		return session == null ? "" : "session-" + session.id();
	}

	synchronized Bundle myUserInfo() {
		Bundle b = new Bundle();
		if (session != null) {
			b.putInt("UserID", session.id());
			String[] keys = { "DefaultCity", "CreateCity", "City", "phone1", "phone2", "Mobile", "NetPhone" };
			for (int i = 0; i < keys.length; i++) {
				b.putString(keys[i], session.get(4 + i));
			}
		}
		return b;
	}

	private List<Msg> cityMessages() {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : messages) {
			if (m.cityId == currentCityId)
				list.add(m);
		}
		return list;
	}

	void cityChange(Client client, int cityId) {
		currentCityId = cityId;
		List<Msg> list = cityMessages();
		Bundle b = sign(3);
		b.putInt("MsgCount", list.size());
		client.callback(b);
		page(client, 2, list, 1);
	}

	void historyMsg(Client client, int page) {
		page(client, 2, cityMessages(), page);
		client.callback(sign(4));
	}

	private boolean matches(Msg m) {
		if (!searchCityIds.contains(String.valueOf(m.cityId)) || (searchType != 0 && m.typeId != searchType))
			return false;
		String text = m.message + " " + m.to;
		boolean any = false, anyKey = false;
		for (String k : searchKey1.split("\\|")) {
			if (!k.isEmpty()) {
				anyKey = true;
				any |= text.contains(k);
			}
		}
		if (anyKey && !any)
			return false;
		for (String k : searchKey2.split("\\+")) {
			if (!k.isEmpty() && !text.contains(k))
				return false;
		}
		return true;
	}

	void searchChange(Client client, int type, String cityIds, String key1, String key2) {
		searchType = type;
		searchCityIds = Arrays.asList(cityIds.split(","));
		searchKey1 = key1 == null ? "" : key1;
		searchKey2 = key2 == null ? "" : key2;
		search = new ArrayList<Msg>();
		for (Msg m : messages) {
			if (matches(m))
				search.add(m);
		}
		Bundle b = sign(6);
		b.putInt("MsgCount", search.size());
		client.callback(b);
		page(client, 11, search, 1);
	}

	void searchMsg(Client client, int page) {
		if (search != null)
			page(client, 11, search, page);
		client.callback(sign(5));
	}

	/** Another user publishes: the connected client gets it as a new message when it matches. */
	public void sendAs(String account, int type, String cityName, String endCity, String message, String tel) {
		call(client, () -> {
			User me = session;
			session = users.get(account);
			sendMsg(bundle -> {
			}, 7, type, cityName, endCity, message, tel);
			session = me;
		});
	}

	void sendMsg(Client client, int sign, int type, String cityName, String endCity, String message, String tel) {
		int ret;
		if (session == null || !session.get(15).equals("1")) {
			ret = 1;
		} else if (session.sentToday >= Integer.parseInt(session.get(16))) {
			ret = 2;
		} else {
			ret = 0;
		}
		Bundle b = sign(sign);
		b.putInt("retvalue", ret);
		client.callback(b);
		if (ret != 0)
			return;
		session.sentToday++;
		Msg m = add(session.id(), type, cityName, endCity, message, tel,
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()), "");
		if (m.cityId == currentCityId)
			this.client.callback(row(10, m));
		if (search != null && matches(m)) {
			search.add(0, m);
			this.client.callback(row(12, m));
		}
	}

	private Msg message(int id) {
		for (Msg m : messages) {
			if (m.id == id)
				return m;
		}
		return null;
	}

	private User user(int userId) {
		for (User u : users.values()) {
			if (u.id() == userId)
				return u;
		}
		return null;
	}

	void phone(Client client, int msgId) {
		Msg m = message(msgId);
		if (m == null)
			return;
		User sender = user(m.userId);
		Bundle b = sign(13);
		b.putString("phone", !m.phone.isEmpty() || sender == null ? m.phone : sender.get(9));
		client.callback(b);
	}

	void userInfo(Client client, int userId) {
		User u = user(userId);
		if (u == null)
			return;
		Bundle b = sign(9);
		String[] keys = { "Rank", "phone1", "phone2", "Mobile", "NetPhone", "RealName", "Company", "Address", "City" };
		int[] fields = { 11, 7, 8, 9, 10, 12, 13, 14, 6 };
		for (int i = 0; i < keys.length; i++) {
			b.putString(keys[i], u.get(fields[i]));
		}
		client.callback(b);
	}
}
