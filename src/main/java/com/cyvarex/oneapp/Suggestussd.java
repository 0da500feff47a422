/*
 * Lets a signed-in user send a suggested USSD name and code to a remote service and reports the
 * outcome. onCreate builds and styles the form, and onClick checks both fields and, when both are
 * filled, starts SuggestUSSDThread with the code and name. The task shows a progress dialog and
 * tries the request up to three times off the UI thread. It then dismisses the dialog and either
 * returns to the main screen, shows the server's message, or calls promptAPN. Each request carries
 * the username and password stored in the default shared preferences.
 */
package com.cyvarex.oneapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvarex.utils.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Suggestussd extends Helper implements View.OnClickListener {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	EditText Editussdname, EditUSSDCode;
	Button ButtonSend;

	int navy = -15120304;

	private Menu suggestussdmenu;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suggestussd);

		// On API levels above Gingerbread the thread policy is replaced by one built with
		// permitAll, so operations on this thread are not flagged by StrictMode.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD )
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The task reads username and userpassword from these preferences when it builds the
		// request; the editor is obtained but nothing is written through it here.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();

		Editussdname = (EditText) findViewById(R.id.Editussdname);
		EditUSSDCode = (EditText) findViewById(R.id.EditUSSDCode);

		ButtonSend = (Button) findViewById(R.id.ButtonSend);
		ButtonSend.setOnClickListener(this);

		Editussdname.setBackgroundColor(navy);
		EditUSSDCode.setBackgroundColor(navy);

		Editussdname.setTextColor(Color.parseColor("#97dae5"));
		EditUSSDCode.setTextColor(Color.parseColor("#97dae5"));


		int Navy = 1524813;
		ButtonSend.setBackgroundColor(Navy);
		ButtonSend.setTextColor(Color.parseColor("#17444D"));
	}

	public void onClick(View v) {
		final String stringEditussdname = Editussdname.getText().toString();
		final String stringEditUSSDCode = EditUSSDCode.getText().toString();
		if (v.getId() == ButtonSend.getId()) {


			// The checks run in order: both empty, then name only, then code only. Any missing
			// input shows exactly one toast and sends nothing.
			if ((stringEditussdname.equals("")) & (stringEditUSSDCode.equals(""))) {
				Toast alert = Toast.makeText(this, "USSD name and code cannot be empty, Please complete the fields and try again.", Toast.LENGTH_SHORT);
				alert.show();
			} else if (stringEditussdname.equals("")) {
				Toast alert = Toast.makeText(this, "USSD name cannot be empty, Please complete the fields and try again.", Toast.LENGTH_SHORT);
				alert.show();
			} else if (stringEditUSSDCode.equals("")) {
				Toast alert = Toast.makeText(this, "USSD code cannot be empty, Please complete the fields and try again.", Toast.LENGTH_SHORT);
				alert.show();
			}

			else if (!((stringEditussdname.equals("")) & (stringEditUSSDCode.equals("")))){
				// Both fields are non-empty here. The array order is code then name, and
				// doInBackground passes them to buttonSuggestussd2 as userDetails[0] and
				// userDetails[1].
				String[] userDetails  = {stringEditUSSDCode, stringEditussdname};

				new SuggestUSSDThread().execute(userDetails);
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		suggestussdmenu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.suggestussd, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than the two handled ones is still reported as handled, unless it opens a
		// submenu.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.suggestussdgotosite:  {
			Net();
			break;
		}

		case R.id.suggestussdback: {
			back();
			break;
		}

		default: {
			if (item.hasSubMenu()) {
				handled = false;
			}
			break;
		}
		}
		return handled;
	}


	/**
	 * Starts the activity registered for the action string com.cyvarex.oneapp.Main and finishes
	 * this one, so Back does not return to the form.
	 */
	public void back() {
		Intent ussdIntent = new Intent("com.cyvarex.oneapp.Main");
		startActivity(ussdIntent);
		finish();
	}
	public class SuggestUSSDThread extends AsyncTask<String, String, Void> {

		String tag = "dev";
		/**
		 * Starts as true and is overwritten by buttonSuggestussd2 on each attempt; onPostExecute
		 * reads it together with MSG to pick the outcome.
		 */
		boolean success = true;
		String MSG;

		protected ProgressDialog dialog2;

		@Override
		protected void onPreExecute() {
			dialog2 = ProgressDialog.show(Suggestussd.this, "Please Wait", "Sending suggestion!");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... userDetails ) {
			Log.w(tag, "doInBackground");

			// This local flag only drives the retry loop; the result that onPostExecute uses is
			// kept in the task's success field.
			boolean success = false;
			int apiAttemps  = 0;
			try {

				// Up to three attempts to submit the suggestion
				while (!success && apiAttemps < 3 )
				{
					// Example: if the first attempt hits a network error it returns false and a
					// second attempt runs; if that returns true, the loop stops after two
					// attempts.
					success = buttonSuggestussd2( userDetails[0],  userDetails[1]);
					apiAttemps++;
				}
				if ( apiAttemps > 3 ) { MSG = "There is an internet connection problem, Please try again later!"; };
			} catch (Exception e) {
				MSG = "There is an internet connection problem, Please try again later!";
			}

			return null;
		}
		protected void onPostExecute(Void result) {
			Log.w(tag, "onPostExecute");
			Log.w(tag, "isJsonResult: " + isJsonResult);
			// isJsonResult comes from Helper. When it is false, the dialog is dismissed and
			// promptAPN is called instead of showing MSG.
			if (isJsonResult) {
				if (success == true) {

					// Every branch dismisses the dialog before any toast or navigation, so it is
					// never left on screen.
					dialog2.dismiss();
					Toast.makeText(Suggestussd.this, MSG, Toast.LENGTH_SHORT).show();

					Intent menuIntent = new Intent("com.cyvarex.oneapp.Main");
					startActivity(menuIntent);
					finish();
				} else
				{
					dialog2.dismiss();
					Toast.makeText(Suggestussd.this, MSG, Toast.LENGTH_SHORT).show();
				}
			} else
			{
				dialog2.dismiss();
				promptAPN();
			}
			Log.w(tag, "Login Thread Complete: ");
			super.onPostExecute(result);
		}

		/**
		 * Makes one attempt and sets both success and MSG. If the response's success value is
		 * neither "true" nor "false", neither is changed, so the values from the previous attempt
		 * remain.
		 */
		private boolean buttonSuggestussd2(String stringEditUSSDCode, String stringEditussdname) {try {

			// The path carries the stored username, utils.MD5 of the stored password, then the
			// code and the name. Uri.encode keeps characters such as # and / inside one segment;
			// for example *100# becomes *100%23.
			JSONArray Suggestion = gJSONArrayFromURL("http://api.oneapp.example/put/sug/"+prefs.getString("username", null)+"/"
					+ utils.MD5(prefs.getString("userpassword", null))
					+ "/" + Uri.encode(stringEditUSSDCode) + "/" + Uri.encode(stringEditussdname));

			if (Suggestion != null) {

				// Only the first element is read. An empty array throws here and is caught below,
				// which gives the network error message.
				JSONObject jsonSuggestionObject = Suggestion.getJSONObject(0);

				if (jsonSuggestionObject.getString("success").equals("true"))
				{	
					success = true;
					MSG = "Thank you for your suggestion!";
				}
				else if (jsonSuggestionObject.getString("success").equals("false"))
				{  
					success = false;
					MSG = jsonSuggestionObject.getString("error");
				}
			} else {
				MSG = "There is a network error, Please try again later!";
				success = false;
			}

		} catch (Exception e) {
			MSG = "There is a network error, Please try again later!";
			success = false;
		}
			return success;
		}
	}
}
