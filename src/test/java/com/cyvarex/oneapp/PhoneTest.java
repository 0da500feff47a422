/*
 * Builds UserInput, ShowIMEI and MyIO directly with Robolectric, with the fake SIM from
 * AppTestCase and a Contacts provider registered before each test under the contacts authority.
 * pickContact clicks a contacts button, takes the ACTION_PICK request the screen started for a
 * result and answers it with a contact URI, so the screen's own query for phone numbers reaches
 * Contacts.query. UserInput's fields are read by their position in its container.
 */
package com.cyvarex.oneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvarex.utils.MyIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that work on the device: placeholders and contacts, the IMEI, MyIO. */
public class PhoneTest extends AppTestCase {

	/** The contacts app: contact 7 has one number, contact 8 none. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets this cursor; it holds a row only when the phone table is asked for
			// contact 7 by id, so any other contact has no number.
			MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
			if (uri.equals(Phone.CONTENT_URI) && selection.equals(Phone.CONTACT_ID + "=?") && args[0].equals("7")) {
				phones.addRow(new Object[] {"7", "+27 82-123 4567"});
			}
			return phones;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void addContactsApp() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	UserInput fillIn(String code, String name) {
		Intent intent = new Intent(app, UserInput.class).putExtra("USSD", code).putExtra("USSDName", name);
		return Robolectric.buildActivity(UserInput.class, intent).setup().get();
	}

	void pickContact(UserInput screen, Button button, String contactId) {
		button.performClick();
		// The pick is started for a result, so it is read from the shadow's queue of such requests
		// rather than with nextIntent.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
	}

	@Test
	public void fillInAPlaceholderFromContactsAndDialTheFilledCode() {
		UserInput screen = fillIn("*120*{Number}*{Amount}#", "Send Airtime");
		LinearLayout fields = screen.findViewById(R.id.container);
		EditText number = (EditText) fields.getChildAt(0);
		Button contacts = (Button) fields.getChildAt(1);
		EditText amount = (EditText) fields.getChildAt(2);
		// Hints are compared trimmed, so padding around the placeholder name does not matter.
		assertEquals("Number", number.getHint().toString().trim());
		assertEquals("Select from Contacts", contacts.getText().toString());
		assertEquals("Amount", amount.getHint().toString().trim());

		pickContact(screen, contacts, "7");
		// Here +27 82-123 4567 comes back as 0821234567: the country code turned into a leading 0,
		// spaces and dashes dropped.
		assertEquals("0821234567", number.getText().toString());
		amount.setText("50");
		((Button) fields.getChildAt(4)).performClick();

		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Each placeholder is replaced in order, giving *120*0821234567*50#, which is dialed with
		// ACTION_CALL before the screen finishes.
		assertEquals("tel:" + Uri.encode("*120*0821234567*50#"), call.getDataString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fillInRefusesEmptyAndNonNumericEntriesAndContactsWithoutANumber() {
		// With one placeholder the container holds the field, its contacts button and the Ok
		// button at 0, 1 and 2.
		UserInput screen = fillIn("*140*{Number}#", "Please Call Me");
		LinearLayout fields = screen.findViewById(R.id.container);
		EditText number = (EditText) fields.getChildAt(0);
		Button ok = (Button) fields.getChildAt(2);
		ok.performClick();
		assertEquals("Entry Cannot Be Empty", toast());
		number.setText("08212x");
		ok.performClick();
		assertEquals("Only Numeric values are allowed", toast());
		// Contact 8 has no phone row, so the screen shows a toast and leaves the typed text as it
		// was.
		pickContact(screen, (Button) fields.getChildAt(1), "8");
		assertEquals("There is no phone number for that contact", toast());
		assertEquals("08212x", number.getText().toString());

		UserInput transfer = fillIn("*120*{Number}*{Amount}#", "Send Airtime");
		LinearLayout both = transfer.findViewById(R.id.container);
		((EditText) both.getChildAt(2)).setText("50");
		both.getChildAt(4).performClick();
		assertEquals("Entry Cannot Be Empty", toast());
		assertFalse(transfer.isFinishing());

		LinearLayout airtime = fillIn("*100*01*{Airtime Amount}#", "Load Airtime").findViewById(R.id.container);
		// A placeholder named Airtime Amount gets just a field and Ok, with no contacts button.
		assertEquals(2, airtime.getChildCount());
		assertTrue(airtime.getChildAt(0) instanceof EditText);
		assertEquals("Ok", ((Button) airtime.getChildAt(1)).getText().toString());
	}

	@Test
	public void showImeiShowsTheDeviceIdAndCloseFinishes() {
		Intent intent = new Intent("com.cyvarex.oneapp.ShowIMEI");
		// The custom action must resolve through the manifest to ShowIMEI.
		String screen = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(ShowIMEI.class.getName(), screen);
		ShowIMEI imei = Robolectric.buildActivity(ShowIMEI.class, intent).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message carries the device id that AppTestCase gives the phone; the neutral button
		// closes it and finishes the screen.
		assertEquals("IMEI 356938035643809", shadowOf(dialog).getMessage().toString());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(imei.isFinishing());
	}

	@Test
	public void myIoKeepsAPrivateFileAndReadsTheNetworkOperator() {
		MyIO io = Robolectric.buildActivity(MyIO.class).setup().get();
		// A file never written reads as null; after writing, the same text reads back.
		assertNull(io.readFromFile("user.txt"));
		io.writeToFile("thandi@example.com", "user.txt");
		assertEquals("thandi@example.com", io.readFromFile("user.txt"));
		// From the operator 65501, the first three digits give MCC 655 and the rest MNC 1.
		assertEquals(655, io.getMcc());
		assertEquals(1, io.getMnc());

		// An operator of only three digits gives 0 for both.
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("655");
		MyIO noNetwork = Robolectric.buildActivity(MyIO.class).setup().get();
		assertEquals(0, noNetwork.getMcc());
		assertEquals(0, noNetwork.getMnc());
	}
}
