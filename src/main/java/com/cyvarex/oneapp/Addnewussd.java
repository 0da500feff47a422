/*
 * Collects a USSD code and name from a form and sends them to a remote favourites API on a
 * background task. On success, it syncs the local favourites store from the server's list and goes
 * back to the favourites screen. A click checks both fields, reads the saved login from the
 * default shared preferences, and passes four strings to AddnewUSSDThread. The task shows a
 * progress dialog and retries the add request. It reports through its MSG and success fields,
 * which onPostExecute reads on the UI thread. The data source ds, gJSONArrayFromURL, isJsonResult,
 * promptAPN and Net are not declared here and come from the Helper superclass.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarex.utils.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Addnewussd extends Helper implements OnClickListener
{

	/**
	 * Opaque ARGB colour (alpha byte ff), used as the background of both text fields.
	 */
	int navy = 0xff194850;
	EditText edtUssdCode,edtUssdName;
	TextView lblUssdCode,lblUssdName;
	Button btnCreateNewUssd;
	SharedPreferences prefs;
	SharedPreferences.Editor editor; 
	private Menu addnewussdmenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newussd);
		
		// ds must be set before the task runs, because buttonAddnewUSSD2 opens and closes it for
		// each favourite the server returns.
		ds = new USSDDataSource(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		editor = prefs.edit();
		
		// A permissive StrictMode thread policy means disk or network work on the main thread
		// raises no violation; it is applied only above Gingerbread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		edtUssdName = (EditText)findViewById(R.id.edtUssdName);
		edtUssdCode = (EditText)findViewById(R.id.edtUssdCode);
		btnCreateNewUssd = (Button)findViewById(R.id.btnCreateNewUssd);
		btnCreateNewUssd.setOnClickListener(this);
		
		
		edtUssdName.setBackgroundColor(navy);
		edtUssdCode.setBackgroundColor(navy);
		
		edtUssdName.setTextColor(Color.parseColor("#97dae5"));
		edtUssdCode.setTextColor(Color.parseColor("#97dae5"));

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		int Navy = 0x17444D;
		btnCreateNewUssd.setBackgroundColor(Navy);
		btnCreateNewUssd.setTextColor(Color.parseColor("#17444D"));
		
	}
	@Override
	public void onClick(View view)
	{
		// The code is checked before the name, so when both are empty only the code message
		// appears.
		if(edtUssdCode.getText().toString().equals(""))
		{
			Toast toast = Toast.makeText(this, "Ussd code cannot be empty", Toast.LENGTH_SHORT);
			toast.show();
		}

		else if(edtUssdName.getText().toString().equals(""))
		{
			Toast toast = Toast.makeText(this, "Ussd name cannot be empty", Toast.LENGTH_SHORT);
			toast.show();
		}
		else
		{
			// getString returns null when the key is absent.
			String Uname = prefs.getString("username", null);
			String Upw = prefs.getString("userpassword", null);
			String USSDCode = edtUssdCode.getText().toString();
			String USSDName = edtUssdName.getText().toString();

			// The task reads this array by position: 0 user, 1 password, 2 code, 3 name.
			String [] userDetails = {Uname,Upw,USSDCode,USSDName};
			new AddnewUSSDThread().execute(userDetails);
		}
	}

	
	/**
	 * Runs the add off the UI thread and leaves MSG and success for onPostExecute to show.
	 */
	public class AddnewUSSDThread extends AsyncTask<String, String, Void>
	{
		protected ProgressDialog dialog2;
		String MSG;
		/**
		 * The field starts as true and is the value onPostExecute tests; buttonAddnewUSSD2
		 * overwrites it on each attempt.
		 */
		boolean success = true;
		boolean added = false; // the server took the add, so a retry would send it twice
		String tag = "dana";

		@Override
		protected void onPreExecute()
		{
			Log.w(tag, "onPreExecute");
			dialog2 = ProgressDialog.show(Addnewussd.this, "Please Wait", "Adding new USSD!");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... userDetails)
		{
			Log.w(tag, "doInBackground");
			// This local shadows the success field; the loop tests only the returned value.
			boolean success = false;
			int apiAttemps =0;
			try
			{
				// Retry the request up to three times, until the server has taken the add
				while(!success && !added && apiAttemps < 3 )
				{
					// Example: call 1 fails on the network and returns false with added false, so
					// the loop retries. Call 2 is accepted but the favourites fetch fails, so it
					// returns false with added true and the loop stops after two calls.
					success = buttonAddnewUSSD2(userDetails[0],userDetails[1],userDetails[2],userDetails[3]);
					apiAttemps++;
					
				}
				if(apiAttemps > 3)
				{
					MSG = "There is an internet connection problem, Please try again later!";
				}
			}
			catch(Exception e)
			{
				// buttonAddnewUSSD2 catches its own errors, so this catches things like fewer than
				// four strings being passed.
				MSG = "There is an internet connection problem, Please try again later!";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Log.w(tag, "onPostExecute");
			Log.w(tag, "isJsonResult: " + isJsonResult);


			// When isJsonResult is false, only the APN prompt is shown, whatever success holds.
			if(isJsonResult)
			{
				if (success)
				{
					dialog2.dismiss();
					// Reopening by action string gives a new Favourites instance that rereads the
					// store just updated; finish drops this form from the back stack.
					Intent menuIntent = new Intent("com.cyvarex.oneapp.Favourites");
					startActivity(menuIntent);
					finish();
					// If the server returned an empty favourites array, no branch sets MSG, so it
					// keeps whatever it held before.
					Toast.makeText(Addnewussd.this, MSG, Toast.LENGTH_SHORT).show();

				}
				else
				{
					dialog2.dismiss();
					Toast.makeText(Addnewussd.this, MSG, Toast.LENGTH_SHORT).show();

				}
			}
			else
			{
				dialog2.dismiss();
				promptAPN();
			}

			Log.w(tag, "Login Thread Complete: ");
			super.onPostExecute(result);
		}

		/**
		 * Sends one add request, then pulls the server's favourites into the local store; it
		 * returns the success field and sets MSG as a side effect.
		 */
		private boolean buttonAddnewUSSD2(String Uname,String UPw,String USSDCode,String USSDName){

			try
			{
				// Uri.encode percent-encodes the code and name ('#' becomes %23, '/' becomes %2F),
				// so each stays one path segment; the password goes through utils.MD5 first.
				JSONArray newUssdArray = gJSONArrayFromURL("http://api.ussdapp.example/put/fav/"+Uname+"/"+utils.MD5(UPw)+"/true/"+Uri.encode(USSDCode)+"/"+Uri.encode(USSDName));
				if(newUssdArray!= null)
				{
					JSONObject jsonnewussdObject = null;

					// Only the first object in the response array is read.
					jsonnewussdObject = newUssdArray.getJSONObject(0);

					// success is compared as a string; a value other than "true" or "false"
					// changes neither success nor MSG.
					if(jsonnewussdObject.getString("success").equals("true"))
					{
						success = true;
						// added stays true for the rest of the task, so a later sync failure
						// cannot cause another add.
						added = true;

						JSONArray FavArray = gJSONArrayFromURL("http://api.ussdapp.example/get/fav/"+Uname+"/"+utils.MD5(UPw));
						System.out.println("FavArray JSON: "+FavArray);
						if(FavArray!= null){
							// A bad entry sets success to false, but a later good entry sets it
							// back to true, so the result follows the last entry. Example: [good,
							// bad] gives false and [bad, good] gives true.
							for (int k = 0; k < FavArray.length(); k++)
							{
								try
								{
									success = true;
								JSONObject jsonSubObject = FavArray.getJSONObject(k);
								String ipkFavouriteId = jsonSubObject.getString("ipkFavouriteId");
								String sFavName = jsonSubObject.getString("sFavName");
								String sFavCode = jsonSubObject.getString("sFavCode");
								
									success = true;
									// The data source is opened and closed around each entry's
									// duplicate check.
									ds.open();
									ds.checkFavDuplicates(ipkFavouriteId,sFavName,sFavCode);
									ds.close();
									MSG = "Your USSD has successfully been added to you'r favourites!";
								}
								catch (Exception e)
								{
									success = false;
									System.out.println("There is no favourites stored!");
								}

							}

						}else {
							System.out.println("No fave returned");
							MSG = "There is a network error, Please try again later!";
							success = false;
						}
					}
					else if(jsonnewussdObject.getString("success").equals("false"))
					{
						success = false;
						// The server's own error text becomes the message shown to the user.
						MSG = jsonnewussdObject.getString("error");
						System.out.println("ERROR = false");
					}
				}
				else
				{
					System.out.println("No fave returned");
					MSG = "There is a network error, Please try again later!";
					success = false;
				}

			}catch(Exception e){
				// Also reached on an empty response array or a missing "success" key, both of
				// which throw here.
				System.out.println("login error");
				MSG = "Error Adding USSD, Please try again later!";	
				success = false;
			}

			return success;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    addnewussdmenu = menu;
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.addnewussd, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Unhandled items return false only when they have a submenu, which leaves the platform
	    // free to open it.
	    boolean retValue = true;

	    switch(item.getItemId())
	    {	
	   		case R.id.addnewussdgotosite:
	   		Net();
		    break;
	    	case R.id.addnewussdback:
	        back();
		    break;
		    default:
		    retValue = !item.hasSubMenu();
	    }

	    return retValue;
	}
	public void back()
	{
		// Exceptions such as no activity matching the action are swallowed, and the screen then
		// stays open.
		try {
			Intent ussdIntent = new Intent("com.cyvarex.oneapp.Favourites");
			startActivity(ussdIntent);
			finish();
		}catch(Exception e){System.out.println();}
	}
}
