/*
 * Routes a widget request, given by string extras on the launching intent, to one of three stored
 * USSD slots or to the screen for choosing one. SetUSSD=1 opens SettingsScreen. DialUSSD=1,
 * DialUSSDtwo=2 and DialUSSDthree=3 dial the code in the matching USSD_Name_/USSD_Code_
 * preferences through DialMainUSSD, or show a message when that slot has no name. Each path sets
 * the Widget flag, paths that need a code chosen also set AddUSSDtoWidget, and Back clears it.
 * DialMainUSSD picks between the placeholder form, the IMEI screen and a direct call.
 */
package com.cyvarex.oneapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Widget_USSD_Dialer extends Helper {

	Button ChangeUssd;
	Button DialUssd;
	TextView Message;
	public SharedPreferences prefs;
	SharedPreferences.Editor ed;
	boolean Send = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("Widget Dialer");
		
		setContentView(R.layout.widget_ussd_dialer);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ed = prefs.edit();
		
		Intent intent=getIntent();
		try{
			// Each block below checks its own extra, so several can run for one intent; finish()
			// only marks the activity to close, so the lines after it still execute.
			if((intent.getStringExtra("SetUSSD")!=null)&&(intent.getStringExtra("SetUSSD").equals("1")))
			{
				
				ed.putBoolean("AddUSSDtoWidget", true);
				ed.commit();
				ed.putBoolean("Widget", true);
				ed.commit();
				Intent startMain = new Intent(this, SettingsScreen.class);
				startActivity(startMain);
				finish();
				// Overwrites the extra on this activity's Intent object, so later reads of
				// getIntent() no longer match.
				intent.putExtra("SetUSSD", "0");
			}
			
			if((intent.getStringExtra("DialUSSD")!=null)&&(intent.getStringExtra("DialUSSD").equals("1")))
			{
				
				// A slot counts as set when its name is stored; the code is read separately, and a
				// null code makes DialMainUSSD throw, which is caught and printed.
				if(prefs.getString("USSD_Name_one", null)!=null)
				{
					String name = prefs.getString("USSD_Name_one", null);
					String code = prefs.getString("USSD_Code_one", null);
					try {
						DialMainUSSD(code,name);
					} catch (Exception e) {
						System.out.println("exception :"+e);
					}
					ed.putBoolean("Widget", true);
					ed.commit();
					finish();
					intent.putExtra("DialUSSD", "0");
				}else
				{
					Toast.makeText(this, "You have not yet set a USSD. Please set a USSD and try again!", Toast.LENGTH_SHORT).show();
					ed.putBoolean("Widget", true);
					ed.commit();
					// Only slot one opens Login when empty; slots two and three just close.
					Intent startMain = new Intent(this, Login.class);
					startActivity(startMain);
					finish();
					ed.putBoolean("AddUSSDtoWidget", true);
					ed.commit();
				}
			}
			
			if((intent.getStringExtra("DialUSSDtwo")!=null)&&((intent.getStringExtra("DialUSSDtwo").equals("2"))))
			{
				
				if(prefs.getString("USSD_Name_two", null)!=null)
				{
					String name = prefs.getString("USSD_Name_two", null);
					String code = prefs.getString("USSD_Code_two", null);
					try {
						DialMainUSSD(code,name);
					} catch (Exception e) {
						System.out.println("exception :"+e);
					}
					ed.putBoolean("Widget", true);
					ed.commit();
					finish();
					intent.putExtra("DialUSSDtwo", "0");
				}else
				{
					Toast.makeText(this, "You have not yet set a USSD. Please set a USSD and try again!", Toast.LENGTH_SHORT).show();
					ed.putBoolean("Widget", true);
					ed.commit();
					finish();
					ed.putBoolean("AddUSSDtoWidget", true);
					ed.commit();
				}
				
			}
			
			if((intent.getStringExtra("DialUSSDthree")!=null)&&((intent.getStringExtra("DialUSSDthree").equals("3"))))
			{
				
				if(prefs.getString("USSD_Name_three", null)!=null)
				{
					String name = prefs.getString("USSD_Name_three", null);
					String code = prefs.getString("USSD_Code_three", null);
					try {
						DialMainUSSD(code,name);
					} catch (Exception e) {
						System.out.println("exception :"+e);
					}
					ed.putBoolean("Widget", true);
					ed.commit();
					finish();
					intent.putExtra("DialUSSDthree", "0");
				}else
				{
					Toast.makeText(this, "You have not yet set a USSD. Please set a USSD and try again!", Toast.LENGTH_SHORT).show();
					ed.putBoolean("Widget", true);
					ed.commit();
					finish();
					ed.putBoolean("AddUSSDtoWidget", true);
					ed.commit();
				}
				
				
			}
			
		}catch (java.lang.IllegalArgumentException e) {
			System.out.println("ERROR 1 :"+e);
		}
	}
	
	/**
	 * Chooses the route by content: any '{' sends the code and name to UserInput to collect
	 * values, a code containing *#06# opens the ShowIMEI action, and anything else is encoded (#
	 * becomes %23) and called directly with ACTION_CALL.
	 */
	public void DialMainUSSD(String Code, String Name){
		
		String brackets = "{";
		if(Code.contains(brackets) ){
			try {

				Class ourClass = Class.forName("com.cyvarex.oneapp.UserInput");

				Intent userInputIntent = new Intent(this, ourClass);
				userInputIntent.putExtra("USSD", Code);
				userInputIntent.putExtra("USSDName", Name);
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing UserInput in
				// this task instead of stacking another one.
				userInputIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(userInputIntent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}else if(Code.contains("*#06#")){
			Intent showIMEIIntent = new Intent("com.cyvarex.oneapp.ShowIMEI");
			startActivity(showIMEIIntent);
			finish();
		}else{
			String encodedUSSD = Uri.encode(Code);
			Intent dailUSSD = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+encodedUSSD));
			startActivity(dailUSSD);
		}
		
		// The flag is read from preferences, and onCreate writes Widget true only after this call
		// returns, so a value stored earlier decides here; onCreate also calls finish() itself
		// afterwards.
		if(prefs.getBoolean("Widget", false))
		{
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		
		// Does not call super.onBackPressed(); it clears AddUSSDtoWidget and closes the screen
		// itself.
		ed.putBoolean("AddUSSDtoWidget", false);
		ed.commit();
		finish();
	}
}
