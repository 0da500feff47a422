/*
 * Shows a screen where the user enters an email address and asks the backend to send that
 * account's password. onClick checks the connection, rejects an empty or malformed email, then
 * starts SuggestUSSDThread. That task shows a progress dialog and calls requestPassword up to
 * three times off the UI thread. Each call fetches a JSON array and writes the outcome into the
 * task's success and MSG fields. onPostExecute reads those fields and isJsonResult to either toast
 * and close, toast and stay, or call promptAPN.
 */
package com.cyvarex.oneapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvarex.utils.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Forgotpassword extends Helper implements View.OnClickListener {

	int navy = 0xFF194850;
	Button btnSend;
	EditText edtEmail;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpassword);

		edtEmail = (EditText) findViewById(R.id.edtPassEmail);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);

		// On API levels above Gingerbread this lifts StrictMode's thread checks, so network or
		// disk work on the main thread is not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// EditText Background and Text Color
		edtEmail.setBackgroundColor(navy);
		edtEmail.setTextColor(Color.parseColor("#97dae5"));

		// Buttons Text/background Color
		btnSend.setTextColor(Color.parseColor("#17444D"));
		int Navy = 0X17444D;
		btnSend.setBackgroundColor(Navy);
		

	}

	private Menu forgotpasswordmenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		forgotpasswordmenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.forgotpassword, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		// The text is read before the view is checked, so it is fetched on every click, even one
		// that is not from btnSend.
		String EmailField = edtEmail.getText().toString();

		if (v.getId() == btnSend.getId()) {
			// The connection check comes first, so with no connection the user sees "Network
			// Error" even when the email field is also empty.
			if (checkConnection() == true) {
				if (EmailField.equals("")) {
					Toast toast = Toast.makeText(Forgotpassword.this,
							"Email Cannot Be Empty", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					boolean EmailValid = utils.isEmailValid(EmailField);
					if (EmailValid == false) {
						Toast toast = Toast.makeText(this,
								"Please Enter Valid Email", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// The email is passed as a one-element array; doInBackground reads it as
						// userDetails[0].
						String userDetails[] = { EmailField };
						new SuggestUSSDThread().execute(userDetails);

					}
				}
			} else {
				Toast toast = Toast.makeText(this, "Network Error",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	public class SuggestUSSDThread extends
			AsyncTask<String, String, Void> {
		protected ProgressDialog dialog2;
		/**
		 * requestPassword writes this field and onPostExecute reads it. The loop in doInBackground
		 * keeps its own local flag only to decide whether to retry.
		 */
		boolean success = true;
		String MSG;

		@Override
		protected void onPreExecute() {
			dialog2 = ProgressDialog.show(Forgotpassword.this, "Please Wait",
					"Requesting password!");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... userDetails) {
			try {
				int apiAttemps = 0;

				boolean success = false;
				// The loop stops at the first true result or after the third call. For example,
				// two failures followed by a success make exactly three requests.
				while (success == false && apiAttemps < 3) {
					success = requestPassword(userDetails[0]);
					apiAttemps++;
				}

				if (apiAttemps > 3)
					MSG = "There is an internet connection problem, Please try again later!";

			} catch (Exception e) {
				MSG = "There is an internet connection problem, Please try again later!";
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// When isJsonResult is false, the dialog is closed and promptAPN is called, and no
			// toast is shown.
			if (isJsonResult) {
				if (success) {

					dialog2.dismiss();

					Toast.makeText(Forgotpassword.this, MSG, Toast.LENGTH_SHORT)
							.show();
					// Closing the screen after a successful request returns the user to whatever
					// was below it on the back stack.
					finish();

				} else {

					dialog2.dismiss();

					Toast.makeText(Forgotpassword.this, MSG, Toast.LENGTH_SHORT)
							.show();

				}
			} else {
				dialog2.dismiss();
				Forgotpassword.this.promptAPN();
			}
			super.onPostExecute(result);
		}

		private boolean requestPassword(String Uname) {

			try {
				// The email is appended as-is as the last path segment of the request URL.
				JSONArray FpassArray = gJSONArrayFromURL("http://api.appservice.example/get/pass/"
						+ Uname);

				System.out.println("Uname :" + Uname);
				System.out.println("FpassArray :" + FpassArray);

				if (FpassArray != null) {

					// Only the first object in the returned array is consulted.
					JSONObject jsonFpasObject = FpassArray.getJSONObject(0);

					// If "success" is neither "true" nor "false", neither branch runs, and success
					// and MSG keep the values they already had.
					if (jsonFpasObject.getString("success").equals("true")) {

						success = true;
						MSG = "Your password has been sent to your email address";
					} else if (jsonFpasObject.getString("success")
							.equals("false")) {
						success = false;
						MSG = jsonFpasObject.getString("error");

					}

				} else {
					MSG = "There is a network error, Please try again later!";
					success = false;
				}
			} catch (Exception e) {
				System.out.println("login error");
				MSG = "Error requesting Password, Please try again later!";
				success = false;

			}
			return success;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Fpassback returns to Login and Fpassgotosite calls Net(). An unknown item that has a
		// submenu returns false; every other item returns true.
		switch (item.getItemId()) {

		case R.id.Fpassback:
			back();
			break;

		case R.id.Fpassgotosite:
			Net();
			break;

		default:
			if (item.hasSubMenu()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Login is started explicitly and this screen is finished, so pressing back from Login does
	 * not return here.
	 */
	public void back() {
		Intent startMain = new Intent(this, Login.class);
		startActivity(startMain);
		finish();

	}

}
