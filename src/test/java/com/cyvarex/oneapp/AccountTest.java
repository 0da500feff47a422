package com.cyvarex.oneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestCase {

	@Test
	public void registerStoresTheCodesAndTheLoginThenLoginSignsInAgainByItself() {
		submit(register(), EMAIL, PASSWORD, PASSWORD);

		assertEquals(Main.class.getName(), nextActivity());
		assertTrue(prefs().getBoolean("auto_log", false));
		assertEquals(EMAIL, prefs().getString("username", null));
		assertStored(3, 6);

		// A fresh Login finds auto_log set and signs in by itself once its task runs, with no
		// fields filled.
		Robolectric.buildActivity(Login.class).setup();
		runTasks();
		assertEquals(Main.class.getName(), nextActivity());
		assertTrue(prefs().getBoolean("auto_log", false));
	}

	@Test
	public void registerKeepsAPasswordWithSlashesAndHashes() {
		// A password with / and #, which have meaning in a URL path, still registers and brings
		// the codes.
		submit(register(), EMAIL, "se/cret#1", "se/cret#1");
		assertEquals(Main.class.getName(), nextActivity());
		assertStored(3, 6);
	}

	@Test
	public void registerRefusesBadFormsAndATakenEmail() {
		// Registering first makes the last, valid form hit an address that is taken.
		registered();
		Register form = register();
		submit(form, "", PASSWORD, PASSWORD);
		assertEquals("Email address cannot be empty", toast());
		submit(form, "thandi", PASSWORD, PASSWORD);
		assertEquals("Please enter a valid email address", toast());
		submit(form, EMAIL, PASSWORD, "secret2");
		assertEquals("Your password fields do not match.", toast());
		submit(form, EMAIL, "abc", "abc");
		assertEquals("Password cannot be empty or Less than 4 characters", toast());
		submit(form, EMAIL, PASSWORD, PASSWORD);
		assertEquals("Email address already registered", toast());
		// None of the refused forms started another screen.
		assertEquals(null, nextActivity());
	}

	@Test
	public void forgotPasswordHasTheApiMailThePassword() {
		registered();
		Forgotpassword form = forgot();
		send(form, EMAIL);
		assertEquals("Your password has been sent to your email address", toast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesEmptyBadAndUnknownEmails() {
		Forgotpassword form = forgot();
		send(form, "");
		assertEquals("Email Cannot Be Empty", toast());
		send(form, "thandi");
		assertEquals("Please Enter Valid Email", toast());
		send(form, EMAIL);
		assertEquals("Email address not registered", toast());
	}

	@Test
	public void registerAndForgotPasswordMenusGoBackToLoginOrToTheSite() {
		Register form = register();
		shadowOf(form).clickMenuItem(R.id.Reggotosite);
		Intent site = nextIntent();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.shortcodes.example", site.getDataString());
		shadowOf(form).clickMenuItem(R.id.Regback);
		assertEquals(Login.class.getName(), nextActivity());

		shadowOf(forgot()).clickMenuItem(R.id.Fpassback);
		assertEquals(Login.class.getName(), nextActivity());
	}
}
