/*
 * Registration screen: checks the typed email and password, then runs a background task that asks
 * a web API to create the user. After the user is created, the task downloads the user's
 * categories and the codes in each category into the local database through ds. On success it
 * saves the credentials in shared preferences and opens the main screen. ds, isJsonResult,
 * gJSONArrayFromURL, promptAPN and Net are inherited from Helper. onCreate must run before a
 * registration starts, because the task uses the editor, the views and ds that it sets up.
 */
package com.cyvarex.oneapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarex.utils.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register extends Helper implements View.OnClickListener {
	
	/**
	 * Packed ARGB colour int used as the background of the three text fields.
	 */
	int navy = -15120304;
	Button btnRegister;
	EditText etEmail, etPassword, etVerifyPassword;
	TextView tvEmail, tvPassword;
	CheckBox cbShowPassword;
	SharedPreferences.Editor ed;
	SharedPreferences prefs;
	private Menu Regmenu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		// Lifts the StrictMode thread restrictions for the UI thread on versions above
		// Gingerbread, so disk or network access there does not raise policy violations.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnRegister = (Button) findViewById(R.id.btnRegisterSubmit);
		etVerifyPassword = (EditText) findViewById(R.id.verify_pssword);
		cbShowPassword = (CheckBox)findViewById(R.id.checkBox1);
		btnRegister.setOnClickListener(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ed = prefs.edit();
		// The data source is only created here; the background task opens and closes it.
		ds = new USSDDataSource(this);
		
		etEmail.setBackgroundColor(navy);
		etPassword.setBackgroundColor(navy);
		etVerifyPassword.setBackgroundColor(navy);
		
		
		etEmail.setTextColor(Color.parseColor("#97dae5"));
		etPassword.setTextColor(Color.parseColor("#97dae5"));
		etVerifyPassword.setTextColor(Color.parseColor("#97dae5"));
		
		
		// Both password fields switch input type together, so the entry and its confirmation are
		// always shown or hidden alike.
		cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				
				if(cbShowPassword.isChecked()){
					Log.d("DEBUG","CHECKED");
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT); //Normal word TEXT
					etVerifyPassword.setInputType(InputType.TYPE_CLASS_TEXT); //Normal word TEXT
				} else if(!cbShowPassword.isChecked()){
					Log.d("DEBUG","UNCHECKED");
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //Password Text
					etVerifyPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //Password Text
				}
			}
		});
		
		
		
		// This value is below 0x01000000, so its alpha byte is zero and the button background is
		// drawn fully transparent.
		int Navy = 1524813;  //Background Color
		btnRegister.setBackgroundColor(Navy);
		
		btnRegister.setTextColor(Color.parseColor("#17444D"));
		cbShowPassword.setTextColor(Color.parseColor("#17444D"));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.Regmenu = menu;
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		String Uname = etEmail.getText().toString();
		String Upw = etPassword.getText().toString();
		String Uvpw = etVerifyPassword.getText().toString();
		
		if (v.getId() == btnRegister.getId()) {
		
			// The checks run in order and the first one that fails shows its toast and stops. For
			// example, "ab" against "abc" gets the mismatch message, while "ab" in both fields
			// passes that check and then fails on length.
			if (Uname.equals("")) {
				Toast toast = Toast.makeText(this, "Email address cannot be empty", Toast.LENGTH_SHORT ); 
				toast.show(); 
			} else if(!utils.isEmailValid(Uname)){
				Toast toast = Toast.makeText(this, "Please enter a valid email address", Toast.LENGTH_SHORT ); 
				toast.show();
			
			} else if (!Upw.equals(Uvpw)) { 
				Toast toast = Toast.makeText(this, "Your password fields do not match.", Toast.LENGTH_SHORT ); 
				toast.show(); 
			} else if (Upw.equals("") || Upw.length() < 4) { 
				Toast toast = Toast.makeText(this, "Password cannot be empty or Less than 4 characters", Toast.LENGTH_SHORT ); 
				toast.show(); 
			} else {
				System.out.println("Uname :"+ Uname);
				
				//details handed to the registration task
				String[] userDetails = {Uname ,Upw};
				
				// A fresh task is built for each click because an AsyncTask instance can execute
				// only once.
				RegisterThread t = new RegisterThread();
				t.execute(userDetails);
			}
			
		} 
		
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		boolean handled = true;
	    switch (item.getItemId()) {
			case R.id.Reggotosite:
				Net();
				handled = true;
			break;
			case R.id.Regback:
				back();
				handled = true;
			break;
			
			
			// Unhandled items count as handled unless they have a submenu; returning false then
			// lets the system open that submenu.
			default: handled = (!item.hasSubMenu());
		}
		
		
	    
	    return handled;
	}
	
	 
	
	/**
	 * Finishing here keeps the registration screen off the back stack after returning to Login.
	 */
	public void back(){
		Intent startMain = new Intent(this, Login.class);
		startActivity(startMain);
		finish();
	}
	
	
	
	public class RegisterThread extends AsyncTask<String, String, Void>  {

	     /**
	      * Starts true and is rewritten by ButtonRegister2. MSG holds the text shown when the task
	      * ends with success false.
	      */
	     boolean success = true;
	     
	     String MSG;
	     protected ProgressDialog dialog2;
	     String tag = "reg";
	    

	 @Override
	  protected void onPreExecute() {
	   Log.w(tag, "onPreExecute START");
	      // Shown on the UI thread here; every branch of onPostExecute dismisses it.
	      dialog2 = ProgressDialog.show(Register.this, "Please Wait", "Registering new user");
	   super.onPreExecute();
	   Log.w(tag, "onPreExecute END");
	  }

	  @Override
	  protected Void doInBackground(String... userDetails) {
	    
	   Log.w(tag, "doInBackground START");

	   try {
	    
	    boolean result = false;
	    
	    int apiAttemps = 0;
	    
	    
	    Log.w(tag, "doInBackground START");
	    System.out.println("userDetails[0] :"+userDetails[0]);

	    
	    // Makes up to three attempts and stops at the first that returns true. Each attempt
	    // repeats the whole sequence, including the put request to create the user and the
	    // downloads.
	    while(result == false & apiAttemps < 3){
	     
	     result = ButtonRegister2(userDetails[0],userDetails[1]);
	     
	     apiAttemps ++;
	    }
	    if(apiAttemps > 3){
	     //display toast to say that a internet connection problem is occurring, Please try again when internet connection is improved
	     MSG = "There is an internet connection problem, Please try again later!";
	    }
	    

	   } catch (Exception e) {
	    Log.w(tag, "doInBackground ERROR--"+e);
	    
	    
	    // Sets only the message; success keeps whatever value the last attempt left.
	    MSG = "There is an internet connection problem, Please try again later!";
	    
	   }
	   Log.w(tag, "doInBackground END");
	   return null;
	  }

	  

	  @Override
	  protected void onPostExecute(Void result) {

	   Log.w(tag, "onPostExecute START");
	   
	   // When isJsonResult is false, the dialog closes and promptAPN runs, and success and MSG are
	   // ignored.
	   if(isJsonResult == true){ 
	    if (success == true)
	    {
	     
	     //store to shared pref
	     
	     ed.putBoolean("auto_log", true);
	     // ed is the same editor ButtonRegister2 used for mnc and mcc, so this commit also writes
	     // those two values.
	     ed.putString("username", etEmail.getText().toString());
	     ed.putString("userpassword", etPassword.getText().toString());
	     ed.commit();
	    
	     // The target screen is resolved from this action string, not from a class reference.
	     Intent loginIntent=new Intent("com.cyvarex.oneapp.Main");
	     startActivity(loginIntent);
	     dialog2.dismiss();
	     finish();
	    }
	    else
	    {
	     dialog2.dismiss();
	     Toast.makeText(Register.this, MSG , Toast.LENGTH_SHORT).show();
	    }
	   }else{
	    
	    dialog2.dismiss();
	    promptAPN();
	   }
	   super.onPostExecute(result);
	   Log.w(tag, "onPostExecute START END");
	  }
	  
	  
	  
	  
	  
	  
	  /**
	   * Runs on the background thread. It returns success, and MSG holds the message for a
	   * failure. A category or code that fails does not stop the loops; the next item carries on.
	   */
	  public boolean ButtonRegister2(String Uname, String UPw) {
		   
		   //log the process
		   Log.w(tag, "ButtonRegister2 START");

		  try
		  {
		   TelephonyManager tel;
		    tel = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		   String mccmnc =  tel.getSimOperator();

		   // getSimOperator gives the country and network digits together. For example, "12305"
		   // becomes mcc "123" and mnc "5", because parseInt drops the leading zero. A string
		   // shorter than three characters or with non-digits throws, and the outer catch reports
		   // "Registration error".
		   String mcc = mccmnc.substring(0,3);
		   String mnc = "" + Integer.parseInt(mccmnc.substring(3)); // the form Login compares with

		   ed.putString("mnc", mnc);
		   ed.putString("mcc", mcc);
		   
		   String version = Register.this.getPackageManager().getPackageInfo(Register.this.getPackageName(), 0 ).versionName;
		   
		   System.out.println("REG :"+Uname+"/"+mnc+"/"+mcc);
		   // The password is percent-encoded with Uri.encode, so characters such as '/' cannot
		   // split the path.
		   JSONArray RegisterArray = gJSONArrayFromURL("http://api.ussdservice.example/put/user/"+Uname+"/"+Uri.encode(UPw)+"/"+mnc+"/"+mcc+"/"+version);
		   System.out.println("RegisterArray Data : " + RegisterArray);

		   
		   // A null array ends this attempt with success false, and the retry loop in
		   // doInBackground may call again.
		   if (RegisterArray == null)
		   {
		    System.out.println("No Data Returned");
		    MSG = "There is a network error, Please try again later!";
		    success = false;
		    return success;
		   }
		   else{

		    // Only the first element is read. If its "success" value is neither "true" nor
		    // "false", no branch runs and success keeps its earlier value.
		    JSONObject jsonRegisterObject = RegisterArray.getJSONObject(0);
		    
		    if (jsonRegisterObject.getString("success").equals("true"))
		    {
		     
		     System.out.println("true");
		     
		     success = true;
		     
		     //now we have to call our service to get our categories and codes for this user, then add them to our app
		     
		     //open connection to sqllite db for categories and codes.
		     ds.open();
		     
		     // The categories request sends the utils.MD5 result of the password, not the password
		     // itself.
		     JSONArray categoriesArray = gJSONArrayFromURL("http://api.ussdservice.example/get/categories/"+Uname+"/"+utils.MD5(UPw));
		     if (categoriesArray == null)
		     {
		      MSG = "Your Registrationa was successfull, but another error occured, Please log in later!";
		      success = false;
		     }
		     else{
		      
		      
		      System.out.println("CATS :"+categoriesArray);
		      
		      // success is reset to true at the start of each category and each code, so the
		      // returned value mostly reflects the last item. For example, if category 1's codes
		      // request returns null and category 2's codes are stored, the result is true; an
		      // empty codes array also leaves it true.
		      for (int i = 0; i < categoriesArray.length(); i++) {
			       
			       try {
			        success = true;
			        JSONObject jsoncatObject = categoriesArray.getJSONObject(i);
			        
			        String catId = jsoncatObject.getString("ipkCategoryId");
			        String catName = jsoncatObject.getString("sName");
			        String catDesc = jsoncatObject.getString("sDesc");
			        
			        
			        
			        //now check if that category is saved in our sqlite db, if not it must be added.
			        try {
			         // A failure here is only logged and does not change success.
			         ds.checkCatDuplicates(catId, catName, catDesc);
			        } catch (SQLException e4) {
			         System.out.println("requestInformation exception 1 "+e4.getMessage());
			        }
			        
			        //make a call to the get codes method to access the codes in the db through the api
			          
			          JSONArray codesArray = gJSONArrayFromURL("http://api.ussdservice.example/get/codes/"+catId);
			          System.out.println("codesArray Data : " + codesArray);
			         if (codesArray == null)
			         {
			          MSG = "Your registration was successfull, but another error occured, Please log in later!";
			          success = false;
			         }
			         else { //it must be an array of objects then
			          
			          for (int k = 0; k < codesArray.length(); k++) {
			           
			           try {
			            
			            success = true;
			            
			            JSONObject jsonSubObject = codesArray.getJSONObject(k);
			            
			            String ipkCodeId = jsonSubObject.getString("ipkCodeId");
			            String sCode = jsonSubObject.getString("sCode");
			            String sName = jsonSubObject.getString("sName");
			            String sDesc = jsonSubObject.getString("sDesc");
			            
			            String time = "time here";
			            

			            try {
			             // A failed insert marks success false, but the loop goes on with the next
			             // code.
			             ds.checkDuplicates(catId, ipkCodeId.toString(), sCode, sName, sDesc, time);
			            } catch (SQLException e3) {
			             System.out.println("requestInformation exception 2 "+e3.getMessage());
			             success = false;
			            }
			            
			            
			           } catch (Exception e2) {
			            
			            e2.printStackTrace();
			            success = false;
			           }
			          }
			         }
			          
			          
			       } catch (Exception e1) {
			        e1.printStackTrace();
			        success = false;
			        MSG = "Registration error";
			       }
			       
			       
			       
		      }
		      
		     }
		     
		     // Runs whether or not the downloads worked; a failure to close overrides success to
		     // false.
		     try{
		      ds.close();
		     }catch(Exception e){
		      MSG = "Registration error";
		      success = false;
		     }
		    }
		    else if (jsonRegisterObject.getString("success").equals("false"))
		    {
		     success = false;
		     // The server's error text becomes the message shown to the user.
		     MSG = jsonRegisterObject.getString("error");
		     
		     System.out.println("ERROR = false");
		    }

		   }

		   
		   
		  }catch(Exception e){ 
		   // Catches missing JSON keys, SIM string parsing errors and package lookup failures, all
		   // reported with one generic message.
		   MSG = "Registration error";
		   success = false;
		  } 

		  

		   return success;
		  }


	 }
}
