package com.cyvarex.oneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvarex.utils.utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestCase {

	Login open() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	void logIn(Login login, String email, String password) {
		login.etUsername.setText(email);
		login.etPassword.setText(password);
		login.bLogin.performClick();
		runTasks();
	}

	@Test
	public void launcherOpensLoginWhereShowPasswordTogglesThePasswordAndExitExits() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Loads the activity class the manifest names for the launcher, so the test checks the
		// real entry point instead of assuming Login.
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity login = Robolectric.buildActivity(start, launch).setup().get();

		assertTrue(login instanceof Login);
		assertEquals("", ((EditText) login.findViewById(R.id.etUsername)).getText().toString());
		assertEquals("Login", ((Button) login.findViewById(R.id.bResults)).getText().toString());
		assertEquals("Register", ((Button) login.findViewById(R.id.btnGoRegister)).getText().toString());
		assertEquals("Forgot password", ((Button) login.findViewById(R.id.btnForgotPassword)).getText().toString());
		EditText password = login.findViewById(R.id.etPassword);
		CheckBox show = login.findViewById(R.id.checkBox1);
		// The check box switches the password field's input type to another value and a second
		// click switches it back.
		assertEquals(129, password.getInputType());
		show.performClick();
		assertEquals(1, password.getInputType());
		show.performClick();
		assertEquals(129, password.getInputType());

		// The Exit menu item ends the process with status 0, which exitStatus catches.
		assertEquals(0, exitStatus(() -> shadowOf(login).clickMenuItem(R.id.exit)));
	}

	@Test
	public void logInStoresCategoriesCodesAndFavouritesThenOpensMain() {
		registered();
		// Stores code 11 as a favourite on the API, keyed by the MD5 of the password, so the login
		// fetches it and stores it as *141#.
		api("put/fav/" + EMAIL + "/" + utils.MD5(PASSWORD) + "/false/11");

		logIn(open(), EMAIL, PASSWORD);

		assertEquals(Main.class.getName(), nextActivity());
		assertTrue(prefs().getBoolean("auto_log", false));
		assertEquals(EMAIL, prefs().getString("username", null));
		assertEquals(PASSWORD, prefs().getString("userpassword", null));
		assertStored(3, 6);
		assertEquals("*141#", storedFavourites().get(0).getUssd());
	}

	@Test
	public void logInThatGetsThroughOnTheThirdTryStillStoresTheCodes() {
		registered();
		// The first two /get/user/ calls go to a dead proxy, so the login only succeeds if it
		// tries at least three times.
		dropped = "/get/user/";
		drops = 2;
		logIn(open(), EMAIL, PASSWORD);

		assertEquals(Main.class.getName(), nextActivity());
		assertStored(3, 6);
	}

	@Test
	public void loginRefusesEmptyFieldsBadEmailShortOrWrongPassword() {
		registered();
		Login login = open();
		// The same screen is reused, and each case fails one check further down: both empty, user
		// empty, no @ in the address, a three-character password, then a password the API rejects.
		logIn(login, "", "");
		assertEquals("User name and password cannot be empty", toast());
		logIn(login, "", PASSWORD);
		assertEquals("User name cannot be empty", toast());
		logIn(login, "thandi", PASSWORD);
		assertEquals("Please enter a valid email", toast());
		logIn(login, EMAIL, "abc");
		assertEquals("Password cannot be empty or less than 4 characters", toast());
		logIn(login, EMAIL, "wrong-password");
		assertEquals("Incorrect username or Password, Please try again!", toast());
		assertNull(nextActivity());
	}

	@Test
	public void noJsonAnswerPromptsForTheApnSettings() {
		api.stop();
		logIn(open(), EMAIL, PASSWORD);

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("APN"));
		// Only the APN prompt is showing, so the progress dialog was closed before it opened.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APN_SETTINGS, nextIntent().getAction());
	}

	@Test
	public void autoLoginSignsInAgainAndOpensMain() {
		loggedIn();
		open();
		runTasks();
		assertEquals(Main.class.getName(), nextActivity());
	}

	@Test
	public void aSimOnAnotherNetworkClearsTheSavedLoginAndCodes() {
		loggedIn();
		// A saved MNC of 10 differs from the SIM's 01, so Login must drop the saved login and the
		// stored codes instead of signing in.
		prefs().edit().putString("mnc", "10").commit();
		storeCodes();

		open();
		runTasks();

		assertNull(nextActivity());
		assertFalse(prefs().getBoolean("auto_log", false));
		assertNull(prefs().getString("username", null));
		assertStored(0, 0);
	}
}
