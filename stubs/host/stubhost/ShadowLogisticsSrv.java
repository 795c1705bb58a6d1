/*
 * Stand-in for the native library PrisaRenClientSDK: a Robolectric shadow of LogisticsSrv's native
 * methods (Robolectric already makes the System.loadLibrary of its static initializer do nothing).
 * Each call goes to the MessageServer stand-in, which answers through LogisticsSrv's own
 * onNativeCallback.
 */
package stubhost;

import android.os.Bundle;

import com.prisaren.xinrunclient.LogisticsSrv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(LogisticsSrv.class)
public class ShadowLogisticsSrv extends ShadowService {
	@RealObject
	private LogisticsSrv realSrv;

	private final MessageServer.Client client = bundle -> ReflectionHelpers.callInstanceMethod(realSrv,
			"onNativeCallback", ClassParameter.from(Bundle.class, bundle));

	/**
	 * For the next test: the last service's worker stopped, its listeners and tasks dropped (they
	 * are static), and a new server from the seed.
	 */
	public static void reset() {
		if (LogisticsSrv.lSrv != null)
			LogisticsSrv.lSrv.isrun = false;
		LogisticsSrv.lSrv = null;
		ReflectionHelpers.<List<?>>getStaticField(LogisticsSrv.class, "listener").clear();
		ReflectionHelpers.<List<?>>getStaticField(LogisticsSrv.class, "allTask").clear();
		MessageServer.reset();
	}

	private static MessageServer server() {
		return MessageServer.get();
	}

	@Implementation
	protected boolean IsConnected() {
		return server().isConnected();
	}

	@Implementation
	protected String GetSession() {
		return server().getSession();
	}

	@Implementation
	protected void Init() {
	}

	@Implementation
	protected void Login(String username, String password, String machine) {
		server().call(client, () -> server().login(client, username, password));
	}

	@Implementation
	protected void CityChange(int type, int cityId, String cityName) {
		server().call(client, () -> server().cityChange(client, cityId));
	}

	@Implementation
	protected void SearchChange(int type, String cityname, String key1, String key2) {
		server().call(client, () -> server().searchChange(client, type, cityname, key1, key2));
	}

	@Implementation
	protected void SendMsg(int type, int cityId, String cityName, String sendto, String sendtocityname,
			String message, String tel) {
		server().call(client, () -> server().sendMsg(client, 7, type, cityName, sendtocityname, message, tel));
	}

	@Implementation
	protected void ReSendMsg(int type, int cityId, String cityName, String sendto, String sendtocityname,
			String message, String tel) {
		server().call(client, () -> server().sendMsg(client, 8, type, cityName, sendtocityname, message, tel));
	}

	@Implementation
	protected void GetSearchMsg(int iPage) {
		server().call(client, () -> server().searchMsg(client, iPage));
	}

	@Implementation
	protected void GetHistoryMsg(int iPage) {
		server().call(client, () -> server().historyMsg(client, iPage));
	}

	@Implementation
	protected void GetUserInfo(int msgid) {
		server().call(client, () -> server().userInfo(client, msgid));
	}

	@Implementation
	protected void GetPhone(int msgid) {
		server().call(client, () -> server().phone(client, msgid));
	}

	@Implementation
	protected Bundle GetMyUserInfo() {
		return server().myUserInfo();
	}
}
