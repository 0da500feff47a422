/*
 * Fills SQLite through AppTestCase's storeCodes or addFav, opens the screens and works them by
 * taps, dialog buttons and menu items, then reads what they started from the shadow application's
 * queue of intents. openMain marks the newest notification as seen, so only the dialogs the test
 * opens are on screen when press picks the latest one.
 */
package com.cyvarex.oneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main and Favourites on what the app has stored: browse, dial, menus. */
public class MainTest extends AppTestCase {

	void assertDialed(String code) {
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call's data is tel: plus the code as Uri.encode escapes it, so the # of a code is
		// sent escaped.
		assertEquals("tel:" + Uri.encode(code), call.getDataString());
	}

	@Test
	public void mainListsTheStoredCategoriesAndKeepsOneOpen() {
		// With nothing stored, Main shows no groups.
		assertEquals(0, openMain().getExpandableListAdapter().getGroupCount());

		storeCodes();
		Main main = openMain();
		ExpandableListAdapter codes = main.getExpandableListAdapter();
		assertEquals(3, codes.getGroupCount());
		// Each group is a map whose first value is the category name, and each child a map holding
		// the code's name under ussdName.
		assertEquals("Transfers", ((Map<?, ?>) codes.getGroup(1)).values().iterator().next());
		assertEquals("Send Airtime", ((Map<?, ?>) codes.getChild(1, 0)).get("ussdName"));

		ExpandableListView list = main.getExpandableListView();
		// Flat position 0 is group 0; opening group 1 closes it, and once group 0 is closed, flat
		// position 1 is group 1's header, so that click collapses it.
		list.performItemClick(null, 0, 0);
		assertTrue(list.isGroupExpanded(0));
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
		list.performItemClick(null, 1, 0);
		assertFalse(list.isGroupExpanded(1));
	}

	@Test
	public void dialFromTheListCallsAsksForValuesOrShowsTheImei() {
		storeCodes();
		Main main = openMain();
		tapCode(main, 0, 0);
		// In Main's dialog the negative button dials: *141# is called at once, a code with
		// placeholders opens UserInput with the code and its name, and *#06# shows the device id
		// in a dialog.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertDialed("*141#");

		tapCode(main, 1, 0);
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent values = nextIntent();
		assertEquals(UserInput.class.getName(), values.getComponent().getClassName());
		assertEquals("*120*{Number}*{Amount}#", values.getStringExtra("USSD"));
		assertEquals("Send Airtime", values.getStringExtra("USSDName"));

		tapCode(main, 2, 0);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("IMEI: 356938035643809", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		tapCode(main, 0, 0);
		// The neutral button only closes the dialog and starts nothing.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(nextActivity());
	}

	@Test
	public void mainMenuOpensItsScreensAndLogOutAndExitSaveAutoLogin() {
		final Main main = openMain();
		shadowOf(main).clickMenuItem(R.id.viewFav);
		assertEquals(Favourites.class.getName(), nextActivity());
		shadowOf(main).clickMenuItem(R.id.addnewussd);
		assertEquals(Addnewussd.class.getName(), nextActivity());
		shadowOf(main).clickMenuItem(R.id.suggestussd);
		assertEquals(Suggestussd.class.getName(), nextActivity());
		shadowOf(main).clickMenuItem(R.id.gotosite);
		assertEquals("http://www.shortcodes.example", nextIntent().getDataString());

		// Log out and Exit both end with status 0; log out clears auto_log and Exit sets it again.
		assertEquals(0, exitStatus(() -> shadowOf(main).clickMenuItem(R.id.logOut)));
		assertFalse(prefs().getBoolean("auto_log", true));
		assertEquals(0, exitStatus(() -> shadowOf(main).clickMenuItem(R.id.exit)));
		assertTrue(prefs().getBoolean("auto_log", false));

		// Back clears the AddUSSDtoWidget flag and finishes Main.
		prefs().edit().putBoolean("AddUSSDtoWidget", true).commit();
		main.onBackPressed();
		assertFalse(prefs().getBoolean("AddUSSDtoWidget", true));
		assertTrue(main.isFinishing());
	}

	@Test
	public void favouritesListsTheStoredOnesDialsAndHasItsMenu() {
		USSDDataSource ds = new USSDDataSource(app);
		ds.open();
		ds.addFav("1", "Airtime Balance", "*141#");
		ds.addFav("2", "Send Airtime", "*120*{Number}*{Amount}#");
		ds.close();
		Favourites favourites = Robolectric.buildActivity(Favourites.class).setup().get();
		// The list shows favourite names in the order they were added.
		assertEquals(2, favourites.getListAdapter().getCount());
		assertEquals("Send Airtime", favourites.getListAdapter().getItem(1));

		favourites.getListView().performItemClick(null, 0, 0);
		// Unlike Main's dialog, Favourites dials with the positive button; a code with
		// placeholders again goes to UserInput.
		press(DialogInterface.BUTTON_POSITIVE);
		assertDialed("*141#");
		favourites.getListView().performItemClick(null, 1, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("*120*{Number}*{Amount}#", nextIntent().getStringExtra("USSD"));
		favourites.getListView().performItemClick(null, 0, 0);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(nextActivity());

		shadowOf(favourites).clickMenuItem(R.id.favgotosite);
		assertEquals("http://www.ussdapp.example", nextIntent().getDataString());
		shadowOf(favourites).clickMenuItem(R.id.favaddnewussd);
		assertEquals(Addnewussd.class.getName(), nextActivity());
		shadowOf(favourites).clickMenuItem(R.id.favback);
		assertTrue(favourites.isFinishing());
	}
}
