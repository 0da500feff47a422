/*
 * Runs the login screen: it signs a user in and keeps local data and stored preferences tied to
 * the current SIM's network. onCreate parses MCC and MNC from the SIM operator code. If the MNC
 * saved at the last login differs, it wipes preferences and ds's categories and codes, then starts
 * AutoLogInThread when auto_log is set. A manual login goes through onClick validation into
 * loginThread, which runs login, getcats and getfavs, each retried up to three times. login saves
 * the MNC and MCC that onCreate compares on the next launch. A successful run saves the
 * credentials and auto_log, then opens Main.
 */
package com.cyvarex.oneapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvarex.utils.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Helper implements View.OnClickListener {

    // Initializers
    int                 mnc, mcc;               // Mobile Network Code , Mobile Country Code 
    /**
     * Filled by onCreate and again by login(), and inserted into the login URLs. They stay null if
     * the SIM operator code could not be parsed.
     */
    String              strImnc, strImcc;       // String form of MNC & MCC
    SharedPreferences   prefs;                  // Used to store data in xml format
    SharedPreferences.Editor ed;                // Used to write to the preferences
    Activity            mAct;                   // Current activity
    /**
     * Shown by AutoLogInThread and kept on the activity so that the task's onPostExecute can
     * dismiss it.
     */
    ProgressDialog      mDialog;
    int navy = 0xFF194850;

    // Views
    EditText etUsername, etPassword;            // Username and Password fields
    Button bLogin;                              // Submit button for login request
    Button btnRegister;                         // Go to register display
    Button btnForgotPassword;                   // Go to Forgot Password display

    CheckBox cbShowPassword;                    // Show and hide password

    /**
     * Used only by AutoLogInThread's onPostExecute; loginThread builds its own intent by action
     * name.
     */
    Intent loginIntent;                         // Used to go from login page to main page

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mAct = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ed = prefs.edit();

        System.out.println("LOGIN");

        Bundle extras = getIntent().getExtras();
        // When the activity is started with From_Widget set to true, it closes at once without
        // building the screen.
        if (extras != null) {
            boolean fromWidget = extras.getBoolean("From_Widget", false);
            if (fromWidget) {
                this.finish();
                return;
            }
        }

        try {
            System.out.println("Widget Value :" + prefs.getBoolean("Widget", false));

            // The Widget flag is cleared every time this screen is created with it set, so it
            // reads false from here on.
            if (prefs.getBoolean("Widget", false)) {
                ed.putBoolean("Widget", false);
                ed.commit();
            } else {
                System.out.println("ELSE _Widget Value :" + prefs.getBoolean("Widget", false));
            }
        } catch (Exception e) {
            System.out.println("ERROR EEE :" + e);
        }

        System.out.println("END_ - _Widget Value :" + prefs.getBoolean("Widget", false));

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        ds = new USSDDataSource(this); 
        TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // getSimOperator returns the MCC digits followed by the MNC digits. The first three
        // characters are taken as the MCC and the rest as the MNC.
        String networkOperator = tel.getSimOperator();
        String simOperatorName = tel.getSimOperatorName();

        System.out.println("SIM :" + networkOperator);
        System.out.println("OPER :" + simOperatorName);

        loginIntent = new Intent(this, Main.class);

        if (networkOperator != null) {
            try {
                // For example, "310260" gives mcc 310 and mnc 260. "23401" gives mnc 1, because
                // parseInt drops the leading zero. An empty string makes substring throw, which is
                // caught below and shown as the no-SIM toast.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
                strImcc = "" + mcc;
                strImnc = "" + mnc;
                System.out.println("MCC :" + strImcc + " | MNC " + strImnc);
            } catch (Exception e) {
                Toast toast = Toast.makeText(
                        Login.this,
                        "One App is detecting that you do not have a SIM card in your Phone,Please insert a SIM and try again!",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);

        bLogin = (Button) findViewById(R.id.bResults);
        btnRegister = (Button) findViewById(R.id.btnGoRegister);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);

        cbShowPassword = (CheckBox) findViewById(R.id.checkBox1);

        // EditText Background and Text Color 
        etUsername.setBackgroundColor(navy);
        etPassword.setBackgroundColor(navy);
        etUsername.setTextColor(Color.parseColor("#97dae5"));
        etPassword.setTextColor(Color.parseColor("#97dae5"));

        bLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);

        // Plain TYPE_CLASS_TEXT shows the password, while adding TYPE_TEXT_VARIATION_PASSWORD
        // masks it again. The check box state is read directly rather than from isChecked.
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                if (cbShowPassword.isChecked()) {
                    Log.d("DEBUG","CHECKED");
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    if (!cbShowPassword.isChecked()) {
                        Log.d("DEBUG","UNCHECKED");
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    }
                }
            }
        });

        // Buttons Text/background Color
        int Navy = 0X17444D;
        bLogin.setBackgroundColor(Navy);
        btnRegister.setBackgroundColor(Navy);
        btnForgotPassword.setBackgroundColor(Navy);

        bLogin.setTextColor(Color.parseColor("#17444D"));
        btnRegister.setTextColor(Color.parseColor("#17444D"));
        btnForgotPassword.setTextColor(Color.parseColor("#17444D"));
        cbShowPassword.setTextColor(Color.parseColor("#17444D"));

        try {
            // The MNC saved by the last successful login() is compared with the SIM's current one.
            // On a mismatch, all stored preferences and ds's categories and codes are dropped.
            if (prefs.getString("mnc", null) != null) {

                String Stringmnc = prefs.getString("mnc", null);

                if (prefs.getString("mcc", null) != null
                        && prefs.getString("mcc", null).equals(null) == false) {

                    System.out.println("mcc!=null");
                    if (Stringmnc.equals(null) == false) {

                        // If strImnc is null because SIM parsing failed, this equals call throws,
                        // and the catch below also skips the auto-login check.
                        if (strImnc.equals(Stringmnc) == false) {

                            ed.putBoolean("auto_log", false);
                            // On commit, the editor applies clear before any puts in the same
                            // edit. Preferences therefore end up empty apart from auto_log=false,
                            // so no automatic login follows a network change.
                            ed.clear();
                            ed.commit();
                            ds.open();
                            ds.deletecats();
                            ds.deletecodes();
                            ds.close();
                        }
                    }
                }
            }
            // auto_log is set to true only by loginThread after a successful login, so a fresh
            // install or a wiped preference file never auto-logs in.
            Boolean autoLogin = prefs.getBoolean("auto_log", false);
            if (autoLogin) {
                new AutoLogInThread().execute();	
            }

        } catch (Exception e) {
            System.out.println("EX :" + e);
        }

    }

    /**
     * Replays the stored credentials to the server in the background. onPostExecute opens Main
     * once the task finishes, whether or not the request succeeded.
     */
    class AutoLogInThread extends AsyncTask<String, String, Void> {

        ProgressDialog dialog3;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                mDialog = ProgressDialog.show(mAct, "Please Wait", "Logging In!");

            } catch (Exception e) {
                System.out.println("ERROR onPreExecute :" + e);
            }
        }

        @Override
        protected Void doInBackground(String... userDetails) {

            try {
                AutoLogin();
            } catch (Exception e) {
                System.out.println("ERROR doInBackground :" + e);
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            try {
                // The dismiss is wrapped in a try block because mDialog may never have been shown
                // if onPreExecute failed.
                mDialog.dismiss();
            } catch (Exception e) {
                System.out.println("ERROR onPostExecute :" + e);
            }

            Login.this.startActivity(loginIntent);

            Login.this.finish();

        }

        public void AutoLogin() {

            try {
                // These are the raw field values saved by loginThread. The password is hashed with
                // utils.MD5 only when it is put into the URL.
                String Uname = prefs.getString("username", null);
                String UPw = prefs.getString("userpassword", null);

                try {

                    PackageInfo pInfo;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(),
                                0);

                        String version = pInfo.versionName;

                        try {

                            // The URL matches the one login() builds, with the stored MNC and MCC
                            // and the app's versionName. The returned array is not examined here.
                            gJSONArrayFromURL("http://api.appservice.example/get/user/"
                                    + Uname + "/" + utils.MD5(UPw)
                                    + "/" + strImnc + "/"
                                    + strImcc + "/" + version);

                            System.out.println("Sent through the Version number");
                        } catch (Exception e) {
                            System.out.println("ERROR :" + e);
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.getMessage();
                    }
                } catch (Exception e) {
                    System.out.println("ERROR method :" + e);
                }

            } catch (Exception e) {
                System.out.println("ERROR method :" + e);
            }

        }
    }

    /**
     * Performs a manual login followed by a data sync. Its success and MSG fields are shared by
     * login, getcats and getfavs, and onPostExecute acts on whatever values they last wrote.
     */
    public class loginThread extends
            AsyncTask<String, String, Void> {

        protected ProgressDialog dialog2;
        /**
         * Starts as true and is overwritten by each fetch method in turn. For example, if login
         * succeeds but getfavs receives a null array, success ends up false and the user sees MSG
         * instead of Main.
         */
        boolean success = true;
        String tag = "ross";
        String MSG = "An error occured, Please try again later!";

        @Override
        protected void onPreExecute() {
            Log.w(tag,"onPreExecute");
            dialog2 = ProgressDialog.show(Login.this, "Please Wait", "Logging In");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... userDetails) {
            Log.w(tag,"doInBackground");
            try {

                int apiAttemps = 0;

                boolean loginSuccess = false;
                // login is retried until it returns true, up to three calls in total.
                while (loginSuccess == false && apiAttemps < 3) {
                    loginSuccess = login(userDetails[0], userDetails[1]);
                    apiAttemps++;
                }

                if (apiAttemps > 3)
                    MSG = "There is an internet connection problem, Please try again later!";

                // Categories and favourites are fetched only after a successful login, each with
                // its own three-attempt retry and its own counter reset to zero.
                if (loginSuccess) {

                    // Cats
                    apiAttemps = 0;
                    boolean Codesuccess = false;
                    while (Codesuccess == false && apiAttemps < 3) {
                        Codesuccess = getcats(userDetails[0], userDetails[1]);
                        apiAttemps++;
                    }

                    if (apiAttemps > 3)
                        MSG = "There is an internet connection problem, Please try again later!";

                    //Faves
                    apiAttemps = 0;
                    boolean Favsuccess = false;
                    while (Favsuccess == false && apiAttemps < 3) {
                        Favsuccess = getfavs(userDetails[0], userDetails[1]);
                        apiAttemps++;
                    }

                    if (apiAttemps > 3)
                        MSG = "There is an internet connection problem, Please try again later!";
                }
            } catch (Exception e) {
                // An exception during any stage marks the whole run as failed and replaces MSG
                // with the connection message.
                success = false;
                MSG = "There is an internet connection problem, Please try again later!";
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            Log.w(tag,"onPostExecute");
            Log.w(tag,"isJsonResult: "+isJsonResult);
            if (isJsonResult) {
                if (success) {

                    // The values are re-read from the EditTexts now rather than taken from
                    // userDetails, so edits made while the task ran are the ones saved. auto_log
                    // makes the next onCreate start AutoLogInThread.
                    ed.putBoolean("auto_log", true);
                    ed.putString("username", etUsername.getText().toString());
                    ed.putString("userpassword", etPassword.getText().toString());
                    ed.commit();

                    System.out.println("USERNAME :" + prefs.getString("username", null));

                    // This intent names the Main action by string, whereas onCreate's loginIntent
                    // names the class directly.
                    Intent loginIntent = new Intent("com.cyvarex.oneapp.Main");
                    startActivity(loginIntent);
                    try{
                        dialog2.dismiss();
                    }catch(Exception e){

                    }
                    finish();

                } else {
                    try{
                        dialog2.dismiss();
                    }catch(Exception e){

                    }

                    // Error DisplayED
                    Toast.makeText(Login.this, MSG, Toast.LENGTH_SHORT)
                            .show();

                }
            } else {
                // With no JSON result, the dialog is closed and promptAPN is called instead of
                // showing a toast.
                dialog2.dismiss();
                Login.this.promptAPN();
            }

            Log.w(tag,"Login Thread Complete: ");
            super.onPostExecute(result);
        }

        /**
         * Each favourite's id, code and name go to ds.checkFavDuplicates. An element that fails to
         * parse is only printed and does not change success. An empty array leaves success at
         * whatever value it already held.
         */
        private boolean getfavs(String Uname, String UPw){

            JSONArray FavArray = gJSONArrayFromURL("http://api.appservice.example/get/fav/"
                            + Uname + "/" + utils.MD5(UPw));

            if (FavArray != null) {
                // ds is opened and closed once per favourite instead of once per call.
                for (int k = 0; k < FavArray.length()
                        ; k++) {

                    JSONObject jsonSubObject;

                    try {
                        jsonSubObject = FavArray
                                .getJSONObject(k);
                        String ipkFavouriteId = jsonSubObject.getString("ipkFavouriteId");
                        String sFavCode = jsonSubObject.getString("sFavCode");
                        String sFavName = jsonSubObject.getString("sFavName");

                        ds.open();
                        ds.checkFavDuplicates(ipkFavouriteId, sFavName, sFavCode);
                        ds.close();

                        success = true;
                    } catch (Exception e) {
                        System.out.println("There is no favourites stored!");
                    }
                }
            } else {
                System.out.println("No fave returned");
                success = false;
            }

            return success;
        }

        /**
         * For each category, this stores the category through ds, then fetches and stores that
         * category's codes by ipkCategoryId. success reflects the last category or code handled.
         * For example, a bad code in the final category leaves success false even if every earlier
         * category was stored.
         */
        private boolean getcats(String Uname, String UPw) {

            JSONArray categoriesArray = gJSONArrayFromURL("http://api.appservice.example/get/categories/"
                    + Uname + "/" + utils.MD5(UPw));

            if (categoriesArray != null) {
                for (int i = 0; i < categoriesArray.length(); i++) {
                    // Each category gets its own open and close around its own code fetch. The
                    // close below runs even when parsing this category failed.
                    ds.open();

                    try {

                        String catId, catName, catDesc;

                        JSONObject jsoncatObject = categoriesArray
                                .getJSONObject(i);

                        catId = jsoncatObject.getString("ipkCategoryId");
                        catName = jsoncatObject.getString("sName");
                        catDesc = jsoncatObject.getString("sDesc");

                        success = true;

                        try {
                            ds.checkCatDuplicates(catId, catName, catDesc);
                        } catch (SQLException e) {
                            System.out.println("requestInformation exception 1 "
                                    + e.getMessage());
                        }

                        // One extra request is made per category. A null result is only logged and
                        // does not change success.
                        JSONArray codesArray = gJSONArrayFromURL("http://api.appservice.example/get/codes/"
                                + catId);

                        if (codesArray != null) {
                            for (int k = 0; k < codesArray.length(); k++) {

                                JSONObject jsonSubObject;

                                try {
                                    jsonSubObject = codesArray
                                            .getJSONObject(k);
                                    String ipkCodeId = jsonSubObject.getString("ipkCodeId");
                                    String sCode = jsonSubObject.getString("sCode");
                                    String sName = jsonSubObject.getString("sName");
                                    String sDesc = jsonSubObject.getString("sDesc");

                                    String time = "time here";

                                    ds.checkDuplicates(catId,ipkCodeId.toString(), sCode, sName, sDesc, time);

                                    success = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    success = false;
                                }

                            }

                        } else {
                            System.out.println("Codes ==null");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        success = false;
                    }
                    ds.close();
                }
            } else {
                System.out.println("No cat returned");
                success = false;
            }
            return success;
        }

        /**
         * Reads the SIM operator again and saves the MNC and MCC, which onCreate checks on the
         * next launch. It then sends the username, the MD5 of the password, the network codes and
         * the app version. It succeeds only if the first returned object's "success" equals
         * "true". With a null operator no request is made and the current success value is
         * returned unchanged.
         */
        private boolean login(String Uname, String UPw) {

            try {

                TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                String networkOperator = tel.getSimOperator();

                if (networkOperator != null) {
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                    strImcc = "" + mcc;
                    strImnc = "" + mnc;
                    ed.putString("mnc", strImnc);
                    ed.putString("mcc", strImcc);
                    ed.commit();

                    // version stays empty if the package lookup fails, and the URL then ends with
                    // a trailing slash.
                    String version = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;

                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    JSONArray loginArray = gJSONArrayFromURL("http://api.appservice.example/get/user/"
                            + Uname + "/" + utils.MD5(UPw) + "/" + strImnc + "/" + strImcc + "/"
                            + version);

                    System.out.println("loginArray  Data :" + loginArray);

                    if (loginArray != null) {

                        System.out.println("got info");

                        if (loginArray.getJSONObject(0).getString("success")
                                .equals("true")) {
                            System.out.println("true");
                            success = true;

                        } else {
                            success = false;
                            // This message is set only when the server answered but did not report
                            // "true". A null array leaves MSG at its default text.
                            MSG = "Incorrect username or Password, Please try again!";
                            System.out.println("Wrong Password");
                        }
                    } else {
                        System.out.println("No Data Returned");
                        success = false;
                    }
                }
            } catch (Exception e) {
                System.out.println("login error");
                MSG = "login error, Please try again later!";
                success = false;

            }
            return success;
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        String Uname = etUsername.getText().toString();
        String UPw = etPassword.getText().toString();

        if (v.getId() == bLogin.getId()) {
            if (Uname.equals("") && UPw.equals("")) {
                Toast toast = Toast.makeText(Login.this,
                        "User name and password cannot be empty",
                        Toast.LENGTH_SHORT);
                toast.show();
            } else if (Uname.equals("")) {
                Toast toast = Toast.makeText(Login.this,
                        "User name cannot be empty", Toast.LENGTH_SHORT);
                toast.show();
            } else if (utils.isEmailValid(Uname) == false) {
                Toast toast = Toast.makeText(Login.this,
                        "Please enter a valid email", Toast.LENGTH_SHORT);
                toast.show();
            } else if (UPw.equals("") || UPw.length() < 4) {
                Toast toast = Toast.makeText(Login.this,
                        "Password cannot be empty or less than 4 characters",
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {

                String userDetails[] = { Uname, UPw };
                new loginThread().execute(userDetails);

            }
        } else if (v.getId() == btnRegister.getId()) {
            buttonRegister();
        } else if (v.getId() == btnForgotPassword.getId()) {
            buttonForgotPassword();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // login screen is still there on return.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else
            return super.onKeyDown(keyCode, event);

        return true;
    }

    /**
     * This screen is finished after launching the target by action name, so it is rebuilt through
     * onCreate on return. Any exception, such as no activity matching the action, is swallowed.
     */
    private void buttonForgotPassword() {

        try {
            Intent ForgotPasswordIntent = new Intent(
                    "com.cyvarex.oneapp.Forgotpassword");
            this.startActivity(ForgotPasswordIntent);
            finish();
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Works the same way as buttonForgotPassword, but opens the Register action.
     */
    private void buttonRegister() {

        try {

            Intent RegisterIntent = new Intent("com.cyvarex.oneapp.Register");
            this.startActivity(RegisterIntent);
            finish();
        } catch (Exception e) {
            e.getMessage();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the exit item is handled. Other items return false if they have a submenu and true
        // otherwise.
        switch (item.getItemId()) {

            case R.id.exit:
                exit();
                break;

            default:
                if (item.hasSubMenu()) {
                    return false;
                }
        }
        return true;

    }

    /**
     * Ends the whole process immediately, not just this activity.
     */
    public void exit() {
        System.exit(0);

    }

}
