/*
 * Robolectric tests that drive MyPlatform as the game does. They check what reaches the game's
 * callbacks, a local HTTPS game server, the SDK's log and the started intents. A class-wide server
 * records each request URI in the static requests queue, and awaitRequests drains that queue in
 * arrival order. The queue is never cleared, so each test must consume the requests it causes, or
 * a later test reads them. SDK events are simulated by invoking the callback the helper registered
 * on the CabbageSDK singleton.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.bean.CabbageSDKAPP;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

// The test plays the game: it launches MyPlatform, calls its helper and hands in its callbacks.
// The game server is game-server.example, mapped to 127.0.0.1 by src/test/resources/hosts,
// with a keytool certificate that the test alone trusts.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlatformHelperTest {
	private static HttpsServer gameServer;
	/**
	 * Static because the server handler created in static setup adds to it; a blocking queue lets
	 * the handler thread add while the test thread polls.
	 */
	private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	/**
	 * Each entry is "user_id flag" from one login callback; JUnit creates a new instance per test,
	 * so the list starts empty each time.
	 */
	private final List<String> logins = new ArrayList<>();
	private final PlatformHelperBase.LoginCallback game = (user_id, data, flag) -> logins.add(user_id + " " + flag);
	private MyPlatform activity;
	private PlatformHelper helper;

	@BeforeClass
	public static void startGameServer() throws Exception {
		File keys = new File("target/game-server.p12");
		// keytool refuses to generate a key pair under an alias that already exists, so the old
		// keystore is removed first.
		keys.delete();
		char[] secret = "secret".toCharArray();
		// The SAN names the game server host, so the HTTPS host name check passes; a non-zero
		// keytool exit fails the whole class.
		assertEquals(0, new ProcessBuilder("keytool", "-genkeypair", "-keystore", keys.getPath(), "-storepass", "secret", "-keyalg", "RSA",
				"-dname", "CN=game-server.example", "-ext", "SAN=dns:game-server.example").inheritIO().start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), secret);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(store, secret);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		// The same keystore serves as trust store, so its self-signed certificate is trusted. The
		// default socket factory then applies it to every later HttpsURLConnection, including the
		// one URL.openStream opens in HttpRequest.
		trustManagers.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Port 443 matches the port-less https URL JediData uses; a backlog of 0 takes the system
		// default.
		gameServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		gameServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		gameServer.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// A length of -1 sends no body, so HttpRequest logs an empty reply.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		gameServer.start();
	}

	@AfterClass
	public static void stopGameServer() {
		gameServer.stop(0);
	}

	@Before
	public void launch() {
		// setup() runs create, start and resume, so onCreate has already built and initialised the
		// helper.
		activity = Robolectric.buildActivity(MyPlatform.class).setup().get();
		helper = activity.platformHelper;
	}

	private static List<String> awaitRequests(int count) throws InterruptedException {
		List<String> got = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Waits up to 10 seconds per request; on timeout poll gives null, and the message
			// tells how many arrived before it.
			String request = requests.poll(10, TimeUnit.SECONDS);
			assertNotNull("request " + (i + 1) + " of " + count + " after " + got, request);
			got.add(request);
		}
		return got;
	}

	private static void sdkAnswers(String result, JSONObject jobj) throws Exception {
		// Reads the SDK singleton's private callback field by reflection and calls it, as the SDK
		// would when it reports a result.
		Field kept = CabbageSDK.class.getDeclaredField("callback");
		kept.setAccessible(true);
		((CabbageSDKCallback) kept.get(CabbageSDK.getsInst())).onResult(result, jobj);
	}

	private static String log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.type + " " + item.msg + "\n").collect(Collectors.joining());
	}

	private String loginAndAwaitReports() throws Exception {
		helper.doLogin("", game);
		// A login yields two requests, the user info call and JediData's platform_login report.
		// They are joined into one string so checks need not depend on their order.
		return String.join("\n", awaitRequests(2));
	}

	@Test
	public void launcherStartsHelperWithSdkCallback() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.llxq.mobile.xjjd");
		assertEquals(MyPlatform.class.getName(), launcher.getComponent().getClassName());
		loginAndAwaitReports();
		assertEquals(1, logins.size());
	}

	@Test
	public void channelFacts() {
		assertEquals("baicai_tanwan", helper.getChannel(activity));
		assertEquals(CabbageSDKAPP.thirdChannelFlag, helper.getPlatformName(null));
		assertEquals(CabbageSDKAPP.thirdChannelFlag, helper.getTalkingDataChannel());
		assertEquals("baicai_tanwan", helper.getPlatformChannel(null));
	}

	@Test
	public void loginReachesGameAndGameServer() throws Exception {
		String sent = loginAndAwaitReports();
		String user_id = logins.get(0).split(" ")[0];
		assertEquals(user_id + " " + CabbageSDKAPP.thirdChannelFlag, logins.get(0));
		// The first login's user_id must appear in the extendUserInfo query, together with a
		// numeric time and a hex-and-dash token.
		assertTrue(sent, sent.matches("(?s).*/huchi_extendUserInfo\\.php\\?game_id=1&time=\\d+&token=[-0-9a-f]+&user_id=" + user_id + "\\b.*"));
		assertTrue(sent, sent.contains("event=platform_login&user_id=" + user_id));
		// A token containing +, / and = checks that query values arrive percent-encoded: a+b/c=
		// must become a%2Bb%2Fc%3D.
		JSONObject data = new JSONObject().put("channel_openid", "o").put("user_id", "7").put("token", "a+b/c=").put("time", 1);
		sdkAnswers("LOGIN_SUCCESS", new JSONObject().put("game_id", "1").put("data", data.toString()));
		sent = awaitRequests(2).toString();
		assertTrue(sent, sent.contains("&token=a%2Bb%2Fc%3D&user_id=7"));
	}

	@Test
	public void switchAccountEmptiesThenLogsInAnew() throws Exception {
		loginAndAwaitReports();
		helper.doSwitchAccount("", game);
		awaitRequests(2);
		// Three callbacks are expected: the first login, one with an empty user_id during the
		// switch, and then a new guest with a different id.
		assertEquals(3, logins.size());
		assertEquals(" " + CabbageSDKAPP.thirdChannelFlag, logins.get(1));
		assertNotEquals(logins.get(0), logins.get(2));
	}

	@Test
	public void roleReports() throws Exception {
		loginAndAwaitReports();
		JSONObject role = new JSONObject("{server_id:'7',server_name:'S7',role_id:'r1',role_level:'1',role_vip:'0',role_name:'Hero',role_gold:'10',role_create_ts:'1700000000'}");
		helper.createUinfo(role);
		helper.submitUinfo(role);
		helper.submitUinfo(role.put("role_level", "2"));
		helper.submitUinfo(role);
		String sent = String.join("\n", awaitRequests(4));
		for (String event : new String[] {"create_role", "enter_game", "update_level"}) {
			assertTrue(sent, sent.contains("event=" + event + "&"));
		}
		assertTrue(sent, sent.contains("role_level=2&country="));
		// The regex keeps each logged dataType digit in order. Create logs 1 and the first submit
		// 2; a submit with role_level changed to 2 logs 3, and an unchanged repeat logs 2 again.
		assertEquals("1 2 3 2 ", log("CabbageSDK").replaceAll("[^\n]*dataType=(\\d)[^\n]*\n", "$1 "));

		role.remove("role_gold");
		helper.submitUinfo(role);
		// A submit without role_gold must add no SDK log line, so the count stays at four.
		assertEquals(4, ShadowLog.getLogsForTag("CabbageSDK").size());
	}

	@Test
	public void payIsUnpaidUntilTheSdkSaysPaid() throws Exception {
		List<String> paid = new ArrayList<>();
		helper.doPay("{order_id:'O9',server_id:'7',product_name:'Gems',product_id:'g1',order_money:'6',server_name:'S7',role_id:'r1',role_name:'Hero',role_level:3}", (code, msg) -> paid.add(code + " " + msg));
		// The trade number joins server_id and order_id, here 7 and O9.
		assertTrue(log("CabbageSDK"), log("CabbageSDK").contains("game_trade_no=7_O9"));
		assertTrue(paid.isEmpty());
		// The stub's pay always answers PAY_FAIL, so only this injected PAY_SUCCESS may reach the
		// game.
		sdkAnswers("PAY_SUCCESS", new JSONObject());
		assertEquals("[1 success]", paid.toString());
	}

	@Test
	public void sdkExitFinishesTheGame() {
		assertEquals("1", helper.PlatformIsNeedSdkExit(""));
		helper.PlatformDoSdkExit("");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenshotIsShared() throws Exception {
		// START_CAPTURER must lead to a chooser wrapping an ACTION_SEND with an image stream, the
		// intent ShareScreenshots builds.
		sdkAnswers("START_CAPTURER", new JSONObject());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void failedRequestIsLoggedNotThrown() throws Exception {
		// The host does not resolve, so the worker thread logs an error. sendGet returns at once,
		// so the loop rechecks the log every 100 ms for up to 10 seconds.
		HttpRequest.sendGet("http://nowhere.example/x", "a=1");
		String failed = Log.ERROR + " http://nowhere.example/x failed";
		for (int i = 0; i < 100 && !log("HttpRequest").contains(failed); i++) {
			Thread.sleep(100);
		}
		assertTrue(log("HttpRequest"), log("HttpRequest").contains(failed));
	}
}
