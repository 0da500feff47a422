package com.cyvarex.oneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/** Starts the API stand-in as the app's HTTP proxy and puts a SIM (MCC 655, MNC 01) in the phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static final String EMAIL = "thandi@example.com", PASSWORD = "secret1";

	ApiServer api;
	Application app;
	PausedExecutorService tasks = new PausedExecutorService();
	ProxySelector proxies = ProxySelector.getDefault();
	/** The paths of the app's calls, as the network sees them. */
	List<String> calls = new ArrayList<>();
	/** The next drops calls to a path that starts with dropped fail, as on a network that is down. */
	String dropped = "";
	int drops;

	@Before
	public void startApi() throws Exception {
		api = ApiServer.start(0, "stubs/api-data.txt");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(api.port()));
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimOperator("65501");
		shadowOf(phone).setNetworkOperator("65501");
		shadowOf(phone).setDeviceId("356938035643809");
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				calls.add(uri.getPath());
				if (drops > 0 && uri.getPath().startsWith(dropped)) {
					drops--;
					return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
				}
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress proxy, IOException e) {}
		});
	}

	@After
	public void stopApi() {
		api.stop();
		tasks.shutdown();
		ProxySelector.setDefault(proxies);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the AsyncTasks started so far to their end, then what they posted to the UI. */
	void runTasks() {
		while (tasks.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	Register register() {
		return Robolectric.buildActivity(Register.class).setup().get();
	}

	void submit(Register form, String email, String password, String verify) {
		form.etEmail.setText(email);
		form.etPassword.setText(password);
		form.etVerifyPassword.setText(verify);
		form.btnRegister.performClick();
		runTasks();
	}

	Forgotpassword forgot() {
		return Robolectric.buildActivity(Forgotpassword.class).setup().get();
	}

	void send(Forgotpassword form, String email) {
		form.edtEmail.setText(email);
		form.btnSend.performClick();
		runTasks();
	}

	/** Presses a button of the latest dialog, BUTTON_POSITIVE and so on, and lets it act. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the API stand-in directly, as the test's own set-up. */
	JSONArray api(String path) {
		return new Helper().gJSONArrayFromURL("http://api.test.example/" + path);
	}

	void registered() {
		api("put/user/" + EMAIL + "/" + PASSWORD + "/1/655/1.0");
	}

	/** A registered user saved as logged in, as Login leaves it. */
	void loggedIn() {
		registered();
		prefs().edit().putString("username", EMAIL).putString("userpassword", PASSWORD)
				.putBoolean("auto_log", true).putString("mnc", "1").putString("mcc", "655").commit();
	}

	/** Codes in the app's SQLite as a log in leaves them, with the API's ids. */
	void storeCodes() {
		USSDDataSource ds = new USSDDataSource(app);
		ds.open();
		ds.addCategory("1", "Balance", "");
		ds.addUSSD("1", "11", "*141#", "Airtime Balance", "", "");
		ds.addCategory("2", "Transfers", "");
		ds.addUSSD("2", "21", "*120*{Number}*{Amount}#", "Send Airtime", "", "");
		ds.addCategory("3", "Phone", "");
		ds.addUSSD("3", "31", "*#06#", "Show IMEI", "", "");
		ds.close();
	}

	void assertStored(int categories, int codes) {
		USSDDataSource ds = new USSDDataSource(app);
		ds.open();
		assertEquals(categories, ds.getAllCategory().size());
		assertEquals(codes, ds.getAllUssd().size());
		ds.close();
	}

	ArrayList<Fav> storedFavourites() {
		USSDDataSource ds = new USSDDataSource(app);
		ds.open();
		ArrayList<Fav> favourites = ds.getAllFav();
		ds.close();
		return favourites;
	}

	/** Main with the newest notification already seen, so that none shows. */
	Main openMain() {
		prefs().edit().putString("noti_id", "2").commit();
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Taps a code in Main's list, opening its group first. */
	static void tapCode(Main main, int group, int child) {
		ExpandableListView list = main.getExpandableListView();
		if (!list.isGroupExpanded(group)) {
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		}
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The class of the next activity started, as the manifest resolves it; null when none was. */
	String nextActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) return null;
		ComponentName component = intent.getComponent();
		return component != null ? component.getClassName()
				: app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	Intent nextIntent() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** Runs code that ends in System.exit and answers the status it exited with. */
	static int exitStatus(Runnable code) {
		final int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			code.run();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
