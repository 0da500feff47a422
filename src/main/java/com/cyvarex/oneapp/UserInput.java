/*
 * Builds a form for a USSD code whose placeholders are written as {label}, with one numeric field
 * per placeholder and the label as its hint, then fills in the entered values and dials the
 * result. onCreate reads the code and title from the launching intent, or from the USSD_Code and
 * USSD_Name preferences when that throws, and stores the placeholder count in bracketCount. Each
 * field and its optional contacts button share one view id, and clicked carries that id to
 * onActivityResult, which writes the picked number into the matching field. onClick checks the
 * fields, replaces the placeholders in order and starts a call to the finished code.
 */
package com.cyvarex.oneapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity listens only to the Ok button; each contacts button gets its own anonymous
 * listener.
 */
public class UserInput extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the contact picker's reply.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	private Button btnContacts;

	/**
	 * Opaque ARGB colour used as the background of each input field.
	 */
	int navy = 0xFF194850;
	private int countStartBracket;
	private int countEndBracket;
	/**
	 * Number of '{' characters in the code; onCreate sets it and onClick fills exactly that many
	 * placeholders from allEds, by position.
	 */
	private int bracketCount = 0;
	/**
	 * Code from the launching intent; onClick substitutes into it first and turns to USSD_CODE
	 * only if this throws.
	 */
	private String USSD;
	private EditText lEditText;
	/**
	 * Code read from preferences in the fallback path of onCreate; stays null when the intent
	 * supplied the code.
	 */
	private String USSD_CODE;
	private String inBrackets;
	private String beforeBrackets;
	private String afterBrackets;
	private Button bOk;
	/**
	 * Input fields in placeholder order; index i holds the field whose view id is i.
	 */
	private List<EditText> allEds = new ArrayList<EditText>();
	private List<Button> allBtn = new ArrayList<Button>();
	SharedPreferences.Editor ed;
	/**
	 * View id of the contacts button last pressed, equal to the id of the field that should
	 * receive the picked number.
	 */
	private int clicked;
	public SharedPreferences prefs;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinput);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ed = prefs.edit();

		try{
			try{
				Bundle extras = getIntent().getExtras();
				USSD = extras.getString("USSD");
				String USSDName = extras.getString("USSDName");
				setTitle(USSDName);

				// Counts every '{', so *123*{Number}*{Amount}# gives bracketCount 2; '}'
				// characters are not counted.
				for (int i = 0; i<USSD.length(); i++)
				{
					if(USSD.charAt(i)=='{')
					{
						bracketCount++;
					}
				}

				LinearLayout ll = (LinearLayout) findViewById(R.id.container);
				ll.setOrientation(LinearLayout.VERTICAL);
				int paddingPixel = 10;
				float density = getResources().getDisplayMetrics().density;
				// Converts 10 dp to pixels, e.g. 25 px on a screen of density 2.5.
				int paddingDp = (int)(paddingPixel * density);
				ll.setPadding(paddingDp, paddingDp, paddingDp, 0);


				// Works on a copy and removes each placeholder after use, so the next indexOf
				// finds the following one. For *123*{Number}*{Amount}# the first pass takes Number
				// (braces at 5 and 12) and leaves *123**{Amount}#, and the second takes Amount.
				// The search starts at index 1, so a brace at position 0 is not found.
				String temp=USSD;
				for(int i=0;i<bracketCount;i++){
					countStartBracket = temp.indexOf("{",1);
					countEndBracket= temp.indexOf("}",1);
					inBrackets = temp.substring(countStartBracket+1,countEndBracket);
					beforeBrackets = temp.substring(0,countStartBracket);
					afterBrackets = temp.substring(countEndBracket+1);

					lEditText = new EditText(this);
					
					btnContacts = new Button(this);
					btnContacts.setText("Select from Contacts");
					btnContacts.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doLaunchContactPicker(v);
						}
					});

					TableLayout.LayoutParams params = new TableLayout.LayoutParams(); 
					params.setMargins(10, 10, 10, 10);
					lEditText.setLayoutParams(params);

					lEditText.setBackgroundColor(navy);
					lEditText.setTextColor(Color.parseColor("#97dae5"));
					lEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					lEditText.setHint(Html.fromHtml("<font color='#a0e7f2'>"+inBrackets+"</font> "));

					// Ids start at 0 and match the index in allEds and the id of this field's
					// contacts button.
					lEditText.setId(i);
					allEds.add(lEditText);
					ll.addView(lEditText);


					// Skips the contacts button when the title contains Load Airtime or the label
					// contains Airtime Amount; the field itself is still added.
					if (USSDName.contains("Load Airtime") || inBrackets.contains("Airtime Amount")) 
					{

					}else{
						btnContacts.setId(i);

						allBtn.add(btnContacts);
						ll.addView(btnContacts);
					}
					temp = beforeBrackets.concat(afterBrackets);
				}

				bOk = new Button(this);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 0);
				bOk.setText("Ok");
				bOk.setOnClickListener(this);
				ll.addView(bOk,layoutParams);

			}catch(Exception e){

				// Reached when anything above throws, for example when the intent has no extras or
				// no USSD string; the form is rebuilt from the code and name stored under
				// USSD_Code and USSD_Name.
				String USSD_NAME = prefs.getString("USSD_Name",null);
				USSD_CODE = prefs.getString("USSD_Code",null);
				setTitle(USSD_NAME);

				// Resets the count in case the failed attempt had already counted the intent's
				// braces.
				bracketCount=0;

				for (int i = 0; i<USSD_CODE.length(); i++)
				{
					if(USSD_CODE.charAt(i)=='{')
					{
						bracketCount++;
					}
				}

				LinearLayout ll = (LinearLayout) findViewById(R.id.container);
				ll.setOrientation(LinearLayout.VERTICAL);
				int paddingPixel = 10;
				float density = getResources().getDisplayMetrics().density;
				int paddingDp = (int)(paddingPixel * density);
				ll.setPadding(paddingDp, paddingDp, paddingDp, 0);


				String temp=USSD_CODE;
				for(int i=0;i<bracketCount;i++){
					countStartBracket = temp.indexOf("{",1);
					countEndBracket= temp.indexOf("}",1);
					inBrackets = temp.substring(countStartBracket+1,countEndBracket);
					beforeBrackets = temp.substring(0,countStartBracket);
					afterBrackets = temp.substring(countEndBracket+1);

					lEditText = new EditText(this);
							
					btnContacts = new Button(this);
					btnContacts.setText("Select from Contacts");
					btnContacts.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doLaunchContactPicker(v);
						}
					});
					
					TableLayout.LayoutParams params = new TableLayout.LayoutParams(); 
					params.setMargins(10, 10, 10, 10);
					lEditText.setLayoutParams(params);

					lEditText.setBackgroundColor(navy);
					lEditText.setTextColor(Color.parseColor("#97dae5"));
					lEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					lEditText.setHint(Html.fromHtml("<font color='#a0e7f2'>"+inBrackets+"</font> "));
					lEditText.setId(i);

					allEds.add(lEditText);
					ll.addView(lEditText);

					//Load Prepaid Airtime
					if (USSD_NAME.contains("Load Airtime") || inBrackets.contains("Airtime Amount")) 
					{

					}else{
						
						btnContacts.setId(i);

						allBtn.add(btnContacts);
						ll.addView(btnContacts);
					}

					temp = beforeBrackets.concat(afterBrackets);
				}

				bOk = new Button(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 0);
				bOk.setText("Ok");
				bOk.setOnClickListener(this);
				ll.addView(bOk,layoutParams);
			}
		}catch(Exception e){
			// A failure here leaves the screen with whatever views were already added.
			System.out.println("ERROR 2 :"+e);
		}
	}

	public void doLaunchContactPicker(View view)
	{

		// Stored so onActivityResult knows which field to fill once the picker returns.
		clicked = view.getId();
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent,
				CONTACT_PICKER_RESULT);
	}

	private static final String DEBUG_TAG = "InviteActivity";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{

			case CONTACT_PICKER_RESULT:
				String phoneNumber="";
				Cursor c = null;

				try
				{
					// getData() method will have the Content Uri of the selected contact
					Uri uri = intent.getData();

					//Extracting the contact ID from the Contact's Content Uri
					String id = uri.getLastPathSegment();
					// The last path segment of the returned contact URI is the contact id, used to
					// look up that contact's phone rows; only the first row's number is kept.
					c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=?", new String[] { id }, null);
					int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER); 
					if (c.moveToFirst()) { 
						phoneNumber = c.getString(phoneIdx); 
					}

					// phoneNumber stays empty when the contact has no phone rows, since
					// moveToFirst then returns false.
					if (phoneNumber.equals("")) {
						Toast.makeText(getBaseContext(), "There is no phone number for that contact", Toast.LENGTH_LONG).show();
					}
					else 
					{
						// Turns +27 82-123 4567 into 0 82-123 4567, then 082-1234567, then
						// 0821234567. Only these three replacements are done, so other characters
						// such as brackets stay.
						if(phoneNumber.contains("+27")){
							phoneNumber = phoneNumber.replace("+27", "0");
						}
						
						if(phoneNumber.contains(" ")){
							phoneNumber = phoneNumber.replace(" ", "");
						}
						if(phoneNumber.contains("-")){
							phoneNumber = phoneNumber.replace("-", "");
						}
						
						// Writes into the field whose id equals the pressed button's id.
						for(EditText e: allEds)
				        {
				        	if(e.getId()==clicked){
				        		e.setText(phoneNumber);
				        	}
				        }
					}
				} 
				catch (Exception e) 
				{
					// Any failure, such as a null returned intent, shows the same message.
					Toast.makeText(getBaseContext(), "There is no phone number for that contact", Toast.LENGTH_SHORT).show();
				}finally {
					if(c != null) {
						c.close();
					}
				}
				break;
			}
		} else {
			Log.w(DEBUG_TAG, "Warning: activity result not ok");
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId()==bOk.getId()) {

			// lEditText becomes the first field that is empty or not numeric, else the last one
			for (EditText field : allEds) {
				lEditText = field;
				if (field.getText().toString().equals("") || !isNumeric(field.getText().toString())) break;
			}
			// Empty is checked before isNumeric because isNumeric accepts the empty string.
			if (lEditText.getText().toString().equals("")) {
				Toast toast = Toast.makeText(this, "Entry Cannot Be Empty", Toast.LENGTH_SHORT);
				toast.show();		
			}else if(!isNumeric(lEditText.getText().toString())){
				Toast toast = Toast.makeText(this, "Only Numeric values are allowed", Toast.LENGTH_SHORT);
				toast.show();
			}
			else{

				try{

					// Replaces placeholders left to right with the field at the same position:
					// *123*{Number}*{Amount}# with 0821234567 and 50 becomes
					// *123*0821234567*{Amount}#, then *123*0821234567*50#.
					for(int i=0;i<bracketCount;i++){

						String userInput = allEds.get(i).getText().toString();

						countStartBracket = USSD.indexOf("{",1);
						countEndBracket= USSD.indexOf("}",1);
						inBrackets = USSD.substring(countStartBracket+1,countEndBracket);
						beforeBrackets = USSD.substring(0,countStartBracket);
						afterBrackets = USSD.substring(countEndBracket+1);

						USSD = beforeBrackets.concat(userInput).concat(afterBrackets);
					}

					// Dial only once every placeholder has been filled in
					String encodedUSSD = Uri.encode(USSD);

					// Uri.encode turns # into %23, so it reaches the dialler instead of being read
					// as a URI fragment; ACTION_CALL places the call directly and needs the
					// CALL_PHONE permission.
					Intent dailUSSD = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+encodedUSSD));
					startActivity(dailUSSD);
					finish();

				}catch(Exception e){
					// Reached when USSD is null, as it is when the intent carried no code; the
					// same substitution then runs on USSD_CODE.
					System.out.println("ERROR !!!!");

					for(int i=0;i<bracketCount;i++){

						String userInput = allEds.get(i).getText().toString();

						countStartBracket = USSD_CODE.indexOf("{",1);
						countEndBracket= USSD_CODE.indexOf("}",1);
						inBrackets = USSD_CODE.substring(countStartBracket+1,countEndBracket);
						beforeBrackets = USSD_CODE.substring(0,countStartBracket);
						afterBrackets = USSD_CODE.substring(countEndBracket+1);

						USSD_CODE = beforeBrackets.concat(userInput).concat(afterBrackets);
					}

					String encodedUSSD = Uri.encode(USSD_CODE);

					Intent dailUSSD = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+encodedUSSD));
					startActivity(dailUSSD);
					finish();
				}
			}
		}
	}
	
	/**
	 * True when the string holds only the digits 0-9, including the empty string; the
	 * case-insensitive flag has no effect on digits. A sign, a decimal point or a space makes it
	 * false.
	 */
	public static boolean isNumeric(String num){
		boolean isValid = false;
		
		String expression = "^[0-9]*$";
		CharSequence inputStr = num;
		
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.matches()){
			isValid = true;
		}
		
		return isValid;
	}
}
