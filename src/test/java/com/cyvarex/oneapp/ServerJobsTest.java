/*
 * Before each test a user is saved as logged in and three categories of codes with the API's ids
 * are in SQLite, the state a finished log in leaves. addNew and suggest fill a form, click its
 * button and run its tasks before returning it, so each assert sees the finished result, and
 * favourites the test puts on the API are keyed by the MD5 of the password, as the app's own calls
 * are.
 */
package com.cyvarex.oneapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyvarex.utils.utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of a logged-in user that call the API: favourites, suggestions, notifications. */
public class ServerJobsTest extends AppTestCase {

	@Before
	public void logInWithCodes() {
		loggedIn();
		storeCodes();
	}

	Addnewussd addNew(String name, String code) {
		Addnewussd form = Robolectric.buildActivity(Addnewussd.class).setup().get();
		form.edtUssdName.setText(name);
		form.edtUssdCode.setText(code);
		form.btnCreateNewUssd.performClick();
		runTasks();
		return form;
	}

	Suggestussd suggest(String name, String code) {
		Suggestussd form = Robolectric.buildActivity(Suggestussd.class).setup().get();
		form.Editussdname.setText(name);
		form.EditUSSDCode.setText(code);
		form.ButtonSend.performClick();
		runTasks();
		return form;
	}

	@Test
	public void addAListedCodeToFavouritesOnce() {
		Main main = openMain();
		tapCode(main, 0, 0);
		// In Main's dialog the positive button adds the tapped code to favourites and opens
		// Favourites.
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("Successfully added to favourites", toast());
		assertEquals(Favourites.class.getName(), nextActivity());
		assertEquals("*141#", storedFavourites().get(0).getUssd());
		assertEquals("Airtime Balance", storedFavourites().get(0).getName());

		// A second add of the same code is refused with a toast, and the store still holds one.
		tapCode(main, 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("USSD already added to favourites", toast());
		assertEquals(1, storedFavourites().size());
	}

	@Test
	public void deleteAFavouriteFromTheApiAndTheList() throws Exception {
		// The favourite must exist on the API too, since the delete is checked there at the end.
		api("put/fav/" + EMAIL + "/" + utils.MD5(PASSWORD) + "/false/11");
		USSDDataSource ds = new USSDDataSource(app);
		ds.open();
		ds.addFav("1", "Airtime Balance", "*141#");
		ds.close();
		Favourites favourites = Robolectric.buildActivity(Favourites.class).setup().get();
		assertEquals("Airtime Balance", favourites.getListAdapter().getItem(0));

		favourites.getListView().performItemClick(null, 0, 0);
		// In Favourites the negative button deletes: the toast names the code, the list empties,
		// and both SQLite and the API's list are left with none.
		press(DialogInterface.BUTTON_NEGATIVE);

		assertEquals("Airtime Balance was deleted from your favourites!", toast());
		assertEquals(0, favourites.getListAdapter().getCount());
		assertEquals(0, storedFavourites().size());
		assertEquals(0, api("get/fav/" + EMAIL + "/" + utils.MD5(PASSWORD)).length());
	}

	@Test
	public void addYourOwnUssdToFavourites() {
		addNew("My Balance", "*100#");

		assertEquals("Your USSD has successfully been added to you'r favourites!", toast());
		assertEquals(Favourites.class.getName(), nextActivity());
		assertEquals("My Balance", storedFavourites().get(0).getName());
		assertEquals("*100#", storedFavourites().get(0).getUssd());
	}

	@Test
	public void addYourOwnUssdRefusesEmptyFieldsAndADuplicate() {
		// Each empty field has its own toast; the code is checked with a name present and the name
		// with a code present.
		addNew("My Balance", "");
		assertEquals("Ussd code cannot be empty", toast());
		addNew("", "*100#");
		assertEquals("Ussd name cannot be empty", toast());
		addNew("My Balance", "*100#");
		// Takes the Favourites start of the good add off the queue, so the null below only
		// concerns the duplicate.
		nextActivity();
		Addnewussd again = addNew("Balance again", "*100#");
		assertEquals("USSD already added to favourites", toast());
		assertEquals(null, nextActivity());
		shadowOf(again).clickMenuItem(R.id.addnewussdback);
		assertEquals(Favourites.class.getName(), nextActivity());
	}

	@Test
	public void addYourOwnUssdSendsTheAddOnceWhenTheListDoesNotComeBack() {
		// Only the first /get/fav/ call fails, and however the screen recovers, the add itself
		// must reach the API just once.
		dropped = "/get/fav/";
		drops = 1;
		addNew("My Balance", "*100#");
		assertEquals(1, calls.stream().filter(path -> path.startsWith("/put/fav/")).count());
	}

	@Test
	public void noJsonAnswerClosesEachProgressDialogBeforeTheApnPrompt() {
		api.stop();
		addNew("My Balance", "*100#");
		suggest("My Balance", "*100#");
		submit(register(), EMAIL, PASSWORD, PASSWORD);
		send(forgot(), EMAIL);

		// Four screens, each leaving one dialog up, the APN prompt, and no progress dialog still
		// showing.
		assertEquals(4, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count());
	}

	@Test
	public void suggestAUssd() {
		suggest("My Balance", "*100#");

		assertEquals("Thank you for your suggestion!", toast());
		assertEquals(Main.class.getName(), nextActivity());
		assertArrayEquals(new String[] {EMAIL, "*100#", "My Balance"}, api.suggestions().get(0));
	}

	@Test
	public void suggestRefusesEmptyNameOrCode() {
		suggest("", "");
		assertEquals("USSD name and code cannot be empty, Please complete the fields and try again.", toast());
		suggest("", "*100#");
		assertEquals("USSD name cannot be empty, Please complete the fields and try again.", toast());
		Suggestussd form = suggest("My Balance", "");
		assertEquals("USSD code cannot be empty, Please complete the fields and try again.", toast());
		// None of the refused forms reached the API.
		assertEquals(0, api.suggestions().size());
		shadowOf(form).clickMenuItem(R.id.suggestussdback);
		assertEquals(Main.class.getName(), nextActivity());
	}

	@Test
	public void mainShowsTheNewestNotificationOnceAndGoToLinkOpensIt() throws Exception {
		// With no seen id, Main shows the newest notification and saves its id, 2.
		prefs().edit().remove("noti_id").commit();
		awaitNotificationCheck(Robolectric.buildActivity(Main.class).setup().get());
		AlertDialog notification = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New codes are up on our site.", shadowOf(notification).getMessage().toString());
		assertEquals("2", prefs().getString("noti_id", null));

		press(DialogInterface.BUTTON_POSITIVE);
		Intent link = nextIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.shortcodes.example", link.getDataString());

		awaitNotificationCheck(Robolectric.buildActivity(Main.class).setup().get());
		// The same dialog is still the latest, so the second Main showed nothing once the id was
		// saved.
		assertSame(notification, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Waits until Main's background thread has checked for notifications and gone to sleep. */
	static void awaitNotificationCheck(Main main) throws InterruptedException {
		// Polls every 10 ms, up to 1000 times, until Main's BGT thread sleeps after its check,
		// then idles the main looper so what it posted to the UI runs. If the thread never sleeps,
		// the loop gives up after about ten seconds and the test goes on.
		for (int i = 0; i < 1000 && main.BGT.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
