/*
 * Shows the stored USSD codes in an expandable list grouped by category, and acts on a tapped code
 * by dialling it, adding it to the remote favourites list, or saving it to one of three shortcut
 * slots. Which dialog a tap opens depends on the shared preference "AddUSSDtoWidget"; the slot
 * buttons, the back key and onBackPressed all clear that flag again. The group and child lists are
 * read from USSDDataSource when the screen is created, and each dialog button reads all codes
 * again and matches them by name through the shared field chosenUssdName. A second thread started
 * in onCreate runs CheckForNoti once and fetches a server notice, which it hands to the UI thread
 * as a dialog. All preference writes go through the one editor field and are committed before the
 * screen finishes or the process exits.
 */
package com.cyvarex.oneapp;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.cyvarex.utils.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity backed by an expandable list adapter built from two parallel lists, categories as
 * groups and USSD names as children, with a custom group click listener that keeps at most one
 * group open.
 */
public class Main extends ExpandableListActivity implements 
    ExpandableListView.OnGroupClickListener {
	  /**
	   * Used for the remote JSON requests in the favourites button and in CheckForNoti.
	   */
	  protected Helper helper;
	  /**
	   * Replaced with a new data source by onChildClick, createGroupList and createChildList, and
	   * opened and closed around each use, so no method relies on an earlier instance.
	   */
	  protected USSDDataSource ds;
	  /**
	   * Wraps the background field and is started in onCreate; onDestroy interrupts it.
	   */
	  Thread BGT;
	  public SharedPreferences prefs;
	  /**
	   * Shared editor for the flags written by the dialog buttons, onBackPressed, logout and exit;
	   * every write to it is followed by commit.
	   */
	  SharedPreferences.Editor ed;
	  /**
	   * Index of the group the custom group listener last opened, or -1 when none is open;
	   * comparing against it is how a second click on the same group closes it.
	   */
	  public int lastGroupExpanded =-1;
	  private Menu menu;
	  /**
	   * Written by onChildClick before the dialog appears and read later by the button handlers,
	   * which match it against each stored USSD name.
	   */
	  private String chosenUssdName = "";
	  /**
	   * The preferences and the helper are set before the thread is started, because CheckForNoti
	   * reads both as soon as the thread runs.
	   */
	  @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        try 
	        {
	        	helper = new Helper();
	        	setContentView(R.layout.main);
	        	// With every check allowed, StrictMode does not penalise network calls made on the
	        	// UI thread, such as the favourites request in onChildClick.
	        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
	        	{
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy); 
		        }
	        	
				prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				ed = prefs.edit(); 	
		        // BGT runs the run method of the background Thread object as a plain Runnable, so
		        // only BGT is ever started.
		        BGT = new Thread(background);
		        BGT.start();
		        // The from-keys must equal the map keys written by createGroupList and
		        // createChildList, or the rows show no text; group i of the first list pairs with
		        // child list i of the second.
		        SimpleExpandableListAdapter expListAdapter =
		        new SimpleExpandableListAdapter(
		                this,
		                createGroupList(),              
		                R.layout.group_row,
		                new String[] { "catNameArray[i]" },
		                new int[] { R.id.groupname },
		                
		                createChildList(),     
		                R.layout.child_row,
		                new String[] {"ussdName" },
		                new int[] {R.id.childname}
		        );
	        	
		        setListAdapter( expListAdapter );
		        // Registers the field listener rather than this activity's own onGroupClick, so
		        // group clicks follow the single-open rule.
		        getExpandableListView().setOnGroupClickListener(myOnGroupClickListener);
	        }catch(Exception e)
	        { 
	        	System.out.println("Error :"+e);
	        }
	    }
	  /**
	   * Runs CheckForNoti once and then sleeps for a day; there is no loop, so the check is not
	   * repeated while this screen lives.
	   */
	  Thread background = new Thread(new Runnable() 
      {	
          public void run() 
          {
        	    CheckForNoti();
            	try
                {
            		// 1000 * 60 * 60 * 24 gives 86,400,000 ms, one day; an interrupt ends the
            		// sleep early and the empty catch lets the thread finish.
            		Thread.sleep(1000 * 60 * 60 * 24);
                } catch (Exception e) {} 
          }
     });
	  
    /**
     * Called on a child tap; takes the tapped name, then opens either the three-slot shortcut
     * dialog or the dial and favourites dialog, and returns true to consume the tap.
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) 
    { 
    	Object GetChildName = getExpandableListAdapter().getChild(groupPosition, childPosition); 
    	String RemoveExcessData1 = "";
    	try
    	{
    		// The child item is the map built by createChildList, whose text form is like
    		// "{ussdName=Balance}"; stripping the braces, the key and "=" leaves "Balance". A
    		// stored name that itself contains braces, "=" or "ussdName" loses those characters
    		// too, so it will not match below.
    		String RemoveExcessData  = GetChildName.toString().replace("{", "").replace("}", "");
    		RemoveExcessData1 = RemoveExcessData.toString().replace("ussdName", "").replace("=", "");
    	}catch(Exception e)
    	{
    		e.getMessage();
    	}
    	try
	    {
	    	 chosenUssdName = RemoveExcessData1; 
	    }catch(Exception e)
	    {
	    	e.getMessage();
	    }
    	// Handlers created below capture this data source and call open and close on it when their
    	// button is pressed.
    	ds = new USSDDataSource(this);
    	try
    	{
    	// The flag is set elsewhere before this screen opens to pick a code for a shortcut slot;
    	// otherwise the normal dialog in the else branch is shown.
    	if(prefs.getBoolean("AddUSSDtoWidget", false) == true)
    	{
	    	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			 alertDialogBuilder.setTitle(""+chosenUssdName);
			 alertDialogBuilder.setMessage("Please choose a relevant option below: ")
					.setCancelable(false);	
			 // Returning true consumes every key, so only back has an effect: it clears the flag,
			 // commits, then finishes the activity and dismisses the dialog.
			 alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() 
		        {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) 
				        {
							ed.putBoolean("AddUSSDtoWidget",false);
		        			ed.commit();
		        			finish();
				        	dialog.dismiss();
				        }
						return true;
					}
		        });
			       // The negative button writes slot one, the neutral button slot two, and the
			       // positive button slot three; each stores name and code under its own pair of
			       // preference keys.
			       alertDialogBuilder.setNegativeButton("Add USSD to Image 1", new DialogInterface.OnClickListener() 
			       {
						  public void onClick(DialogInterface dialog, int which) 
						  {
							      try 
							      {
										ds.open();
										// Every stored code is read again and compared by name; if
										// several share the chosen name, each match is written in
										// turn and the last one is left in the slot.
										ArrayList<USSD> USSDValues = ds.getAllUssd();
										ds.close();
										String[] ussdName = new String[USSDValues.size()];
										String[] ussdCode = new String[USSDValues.size()];
										
										for(int i=0;i<USSDValues.size();i++ )
										{
											ussdName[i] = USSDValues.get(i).getName();
											ussdCode[i] = USSDValues.get(i).getUssd().toString();
											if(ussdName[i].equals(chosenUssdName))
											{
												ed.putString("USSD_Name_one",ussdName[i]);
										    	ed.putString("USSD_Code_one",ussdCode[i]);
										    	ed.commit();
										    	Toast.makeText(Main.this,prefs.getString("USSD_Name_one", null)+" has been set to your 1st shortcut dial button",
												Toast.LENGTH_SHORT).show();
										    	// Setting "Widget" makes DialMainUSSD finish the
										    	// screen after a dial, and clearing
										    	// "AddUSSDtoWidget" returns the next tap to the
										    	// normal dialog.
										    	ed.putBoolean("Widget",true);
										    	ed.putBoolean("AddUSSDtoWidget",false);
										    	ed.commit();
											}
										}
							      }catch(Exception e)
							      {
							    	  Toast toast = Toast.makeText(Main.this,"An Error occured , Please try again later!",Toast.LENGTH_SHORT);
							    	  toast.show();
							    	  finish();
							      } 
							      finish();
							     
						  }});
			       // Same steps as the slot one button, writing USSD_Name_two and USSD_Code_two
			       // instead.
			       alertDialogBuilder.setNeutralButton("Add USSD to Image 2", new DialogInterface.OnClickListener() 
			       {
						  public void onClick(DialogInterface dialog, int which) 
						  {
							      try 
							      {
										ds.open();
										ArrayList<USSD> USSDValues = ds.getAllUssd();
										ds.close();
										String[] ussdName = new String[USSDValues.size()];
										String[] ussdCode = new String[USSDValues.size()];
										
										for(int i=0;i<USSDValues.size();i++ )
										{
											ussdName[i] = USSDValues.get(i).getName();
											ussdCode[i] = USSDValues.get(i).getUssd().toString();
											if(ussdName[i].equals(chosenUssdName))
											{
												ed.putString("USSD_Name_two",ussdName[i]);
										    	ed.putString("USSD_Code_two",ussdCode[i]);
										    	ed.commit();
										    	Toast.makeText(Main.this,prefs.getString("USSD_Name_two", null)+" has been set to your 2nd shortcut dial button",
												Toast.LENGTH_SHORT).show();
										    	ed.putBoolean("Widget",true);
										    	ed.putBoolean("AddUSSDtoWidget",false);
										    	ed.commit();
											}
										}
							      }catch(Exception e)
							      {
							    	  Toast toast = Toast.makeText(Main.this,"An Error occured , Please try again later!",Toast.LENGTH_SHORT);
							    	  toast.show();
							    	  finish();
							      } 
							      finish();
						  }});
	    	 // Same steps as the slot one button, writing USSD_Name_three and USSD_Code_three
	    	 // instead.
	    	 alertDialogBuilder.setPositiveButton("Add USSD to Image 3",new DialogInterface.OnClickListener() 
	    	       {
						 public void onClick(DialogInterface dialog,final int which) 
						 {
							 try 
						      {
									ds.open();
									ArrayList<USSD> USSDValues = ds.getAllUssd();
									ds.close();
									String[] ussdName = new String[USSDValues.size()];
									String[] ussdCode = new String[USSDValues.size()];
									
									for(int i=0;i<USSDValues.size();i++ )
									{
										ussdName[i] = USSDValues.get(i).getName();
										ussdCode[i] = USSDValues.get(i).getUssd().toString();
										if(ussdName[i].equals(chosenUssdName))
										{
											ed.putString("USSD_Name_three",ussdName[i]);
									    	ed.putString("USSD_Code_three",ussdCode[i]);
									    	ed.commit();
										    Toast.makeText(Main.this,prefs.getString("USSD_Name_three", null)+" has been set to your 3rd shortcut dial button",
											Toast.LENGTH_SHORT).show();
										    ed.putBoolean("Widget",true);
									    	ed.putBoolean("AddUSSDtoWidget",false);
									    	ed.commit();
										}
									}
						      }catch(Exception e)
						      {
						    	  Toast toast = Toast.makeText(Main.this,"An Error occured , Please try again later!",Toast.LENGTH_SHORT);
						    	  toast.show();
						    	  finish();
						      }
							 finish();
						 }});
	    	   // This code runs on the UI thread already, so runOnUiThread shows the dialog at
	    	   // once.
	    	   runOnUiThread(new Runnable() {

		            public void run() {

		            	AlertDialog alertDialog = alertDialogBuilder.create();
		   			 	alertDialog.show();

		            }

		          });
    	
    	}else
    	{
    		
    		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			 alertDialogBuilder.setTitle(""+chosenUssdName);
			 alertDialogBuilder.setMessage("Please choose a relevant option below: ")
					.setCancelable(false);	
			 
			       // Adds the matched code to the remote favourites by its local id, then fetches
			       // the full favourites list and stores it locally before opening the favourites
			       // screen.
			       alertDialogBuilder.setPositiveButton("Add  to Favourites",
				         	  new DialogInterface.OnClickListener() {
        				  	public void onClick(DialogInterface dialog, int id) {
        				  		
        				  	 	ds.open();
								ArrayList<USSD> USSDValues = ds.getAllUssd();
								ds.close();
								String[] ussdID = new String[USSDValues.size()];
								String[] ussdName = new String[USSDValues.size()];
								String[] ussdCode = new String[USSDValues.size()];
								
								for(int i=0;i<USSDValues.size();i++ )
								{
									ussdID[i] = Long.toString(USSDValues.get(i).getId());
									ussdName[i] = USSDValues.get(i).getName();
									ussdCode[i] = USSDValues.get(i).getUssd().toString();
									if(ussdName[i].equals(chosenUssdName))
									{
										
									String favid = ussdID[i].toString();
									
									String username = "";
							
									try 
									{
										// The username is URL-encoded because it is placed as a
										// path segment in the request below.
										username = URLEncoder.encode(prefs.getString("username", null), "UTF-8");
										
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
					        		// The request path is username, MD5 of the stored password,
					        		// the literal "false", and the favourite id; a null result is
					        		// reported as a connection error.
					        		JSONArray favArray = helper.gJSONArrayFromURL("http://api.shortcodes.example/put/fav/"+username+"/"+utils.MD5(prefs.getString("userpassword", null))+"/false/"+favid);
						      
							        if(favArray != null)
								        {
								            try
								            {
								                JSONObject jsonFavObject = favArray.getJSONObject(0);
								             
								                // The server's "success" field is compared as the
								                // string "true"; on "false" its "error" text picks
								                // which message to show.
								                if ((jsonFavObject.getString("success").equals("true"))) 
									            {
								                    JSONArray FavArray = helper.gJSONArrayFromURL("http://api.shortcodes.example/get/fav/"
										                        +username+"/"+utils.MD5(prefs.getString("userpassword", null))
										                        );
									                  if(FavArray != null)
									                  {
									                      // Each favourite in the list is passed to
									                      // checkFavDuplicates with its id, name and code; a
									                      // malformed entry is skipped by the empty catch and
									                      // the loop goes on.
									                      for(int k=0; k < FavArray.length();k++)
									                      {
										                      try
										                      {
											                      JSONObject jsonSubObject = FavArray.getJSONObject(k);
			
											                      String ipkFavouriteId 	= jsonSubObject.getString("ipkFavouriteId");
											                      String sFavCode 			= jsonSubObject.getString("sFavCode");
											                      String sFavName 			= jsonSubObject.getString("sFavName");
	
												                  ds.open();
												                  ds.checkFavDuplicates(ipkFavouriteId,sFavName,sFavCode);
												                  ds.close();
											                    } catch (Exception e) {}
									                    }
									                  }
									        	  // The success message and the favourites screen
									        	  // follow even when the second request returned null.
									        	  Toast.makeText(Main.this,"Successfully added to favourites", Toast.LENGTH_SHORT).show();
							                      Intent ussdIntent = new Intent("com.cyvarex.oneapp.Favourites");
							                      startActivity(ussdIntent);
									              } else if(jsonFavObject.getString("success").equals("false"))
									              {            
									                    String Error = jsonFavObject.getString("error");
									                    // Only this exact error text gets its own message;
									                    // any other error text falls through to the general
									                    // failure message.
									                    if(Error.equals("USSD already added to favourites"))
									                    {
									                    		Toast.makeText(Main.this,"USSD already added to favourites", Toast.LENGTH_SHORT).show();
									                    }else
									                    {
									                    		Toast.makeText(Main.this,"There was a problem copying the USSD to favourites, Please try again later!", 
										                    	Toast.LENGTH_SHORT).show();
									                    }
								                    
								                    
								              }
								            }catch(Exception e)
								            {
								            	Toast.makeText(Main.this,"Connection error, please try again!", Toast.LENGTH_SHORT).show();
								            }
								        }else
								        {
								        	Toast.makeText(Main.this,"Connection error, please try again!", Toast.LENGTH_SHORT).show();
								        }
										}
								}
        				  
        				  			
        				  											
				  }});
			      // Close only dismisses the dialog and leaves the activity open.
			      alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() 
			       {
						  public void onClick(DialogInterface dialog, int which) 
						  {
							     try{
								       dialog.dismiss();
							     }catch(Exception e)
							     { 
							     }
						  }
		         });
	    	   // Dial finds the stored code whose name matches and passes code and name to
	    	   // DialMainUSSD; any failure is silently ignored.
	    	   alertDialogBuilder.setNegativeButton("Dial", new DialogInterface.OnClickListener() 
		       {
					  public void onClick(DialogInterface dialog, int which) 
					  {
						  try
						  {
							  	ds.open();
								ArrayList<USSD> USSDValues = ds.getAllUssd();
								ds.close();
								String[] ussdName = new String[USSDValues.size()];
								String[] ussdCode = new String[USSDValues.size()];
							
								for(int i=0;i<USSDValues.size();i++ )
								{
									ussdName[i] = USSDValues.get(i).getName();
									ussdCode[i] = USSDValues.get(i).getUssd().toString();
									if(ussdName[i].equals(chosenUssdName))
									{
										 String Code = ussdCode[i].toString();
										 String Name = ussdName[i].toString();
										try
										{
										 DialMainUSSD(Code,Name);
										}catch(Exception e){}
									}
								}
						  }catch(Exception e){}
					
					  }
		        });
	    	   
	    	   runOnUiThread(new Runnable() {

		            public void run() {

		            	AlertDialog alertDialog = alertDialogBuilder.create();
		   			 	alertDialog.show();

		            }

		          });
    		
    	}
    	}catch(Exception e){System.out.println("ERRROR ::"+e);}
    	// Returning true marks the child click as handled even when building the dialog failed.
    	return true; 
    } 
    /**
     * Builds one map per category in the order getAllCategory returns them; this order must match
     * createChildList so group i lines up with child list i.
     */
    private List createGroupList() 
    {
    	ds = new USSDDataSource(this); 
    	ds.open();
    	ArrayList<Category> catValues = ds.getAllCategory();// all category  ArrayList
		String[] catNameArray = new String[catValues.size()];
		String[] catIdArray = new String[catValues.size()];
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
    	    for (int i = 0; i < catValues.size(); i++)
	        {
    	    	catNameArray[i] = catValues.get(i).getName();
    	    	catIdArray[i] = Long.toString(catValues.get(i).getid());
    	    	
    	    	HashMap<String, String> m = new HashMap<String, String>();
    	    	// The key is the literal text "catNameArray[i]", the same string onCreate gives
    	    	// the adapter as the group from-key.
    	    	m.put("catNameArray[i]", catNameArray[i]);
    	    	result.add(m);
	         }
    	    ds.close();
    	    return result;
    }
    
	/**
	 * For each category, collects the USSDs whose category id equals that category's id, giving a
	 * list of child lists in category order; a USSD whose category id matches none is not shown.
	 */
	private List createChildList() 
	{  
		ds = new USSDDataSource(this); 
    	ds.open();
		ArrayList<ArrayList<HashMap<String, String>>> result = new ArrayList<ArrayList<HashMap<String, String>>>();
		try
		{
		ArrayList<Category> catValues = ds.getAllCategory();
		ArrayList<USSD> values = ds.getAllUssd();
		long[] ls = new long[catValues.size()];
		String[] ss = new String[values.size()];
		long[] ls1 = new long[values.size()];
		String[] ss1 = new String[values.size()];
		for(int i=0;i<catValues.size();i++)
		{
		    ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();
		    for(int k=0;k<values.size();k++)
		    {
		    		  long check = values.get(k).getCatId();
		    		  // Every category scans all USSDs, so the work grows as categories times
		    		  // codes; for 3 categories and 20 codes that is 60 comparisons.
		    		  if(check == catValues.get(i).getid())
		    		  {
		    			  HashMap<String, String> child = new HashMap<String, String>();
			    	      child.put("ussdName",values.get(k).getName());
			    	      secList.add(child);  
		    		  }
		    }
		  // An empty list is still added for a category with no codes, which keeps group and child
		  // indexes aligned.
		  result.add(secList);
		}
		ds.close();
		// On an exception the lists built so far are returned and the data source is left without
		// its close call.
		return result;
		}catch(Exception e){return result;}
	}
	

	/**
	 * Keeps the menu in a field and inflates the items handled in onOptionsItemSelected.
	 */
	@Override 
	public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Each known item starts another screen, opens the web site, or ends the app; an unknown item
	 * returns false when it has a submenu, so the system can open that submenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.exit:
				exit();
		        break;
		    case R.id.addnewussd:
		    	addnewussdtofav();
		        break;
		    case R.id.viewFav:
		    	viewFavourites();
		        break;
		    case R.id.gotosite:
		    	try {
		    		Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.shortcodes.example"));
                    startActivity(browserIntent);
                } catch(Exception e) {}
		        break;
		    case R.id.suggestussd:
		    	suggestUSSD();
		        break;
		    case R.id.logOut:
		    	logout();
		        break;
                default:
			ret = !item.hasSubMenu();
		}
		return ret;
	}
	protected void viewFavourites() 
    {
    	try
    	{
			Intent ussdIntent = new Intent("com.cyvarex.oneapp.Favourites");
	        startActivity(ussdIntent);
    	}catch(Exception e){}   
    }
	/**
	 * Unlike the other screen launches, this one also finishes Main after starting the suggestion
	 * screen.
	 */
	protected void suggestUSSD() 
	{
		try
    	{	
			Intent ussdIntent = new Intent("com.cyvarex.oneapp.Suggestussd");
			startActivity(ussdIntent);
			finish();
    	}catch(Exception e){}   
	}
   protected void addnewussdtofav() 
    {
	    try
		{
			Intent ussdIntent = new Intent("com.cyvarex.oneapp.Addnewussd");
	        startActivity(ussdIntent);
		}catch(Exception e){}   
    }
   /**
    * Clears auto_log and ends the whole process; commit writes synchronously, so the flag is saved
    * before System.exit.
    */
   public void logout()
  	{
	   		ed.putBoolean("auto_log",false);
  			ed.commit();
  			System.exit(0);
  	}
    /**
     * Same as logout but sets auto_log to true before ending the process.
     */
    public void exit()
  	{
      ed.putBoolean("auto_log",true);
      ed.commit();
	  System.exit(0);
  	}
	/**
	 * Chooses by code content: codes with "{" go to an input screen first, codes containing
	 * "*#06#" show the IMEI in a dialog, and all others are dialled directly.
	 */
	public void DialMainUSSD(String Code,String Name)
	{
		String brackets = "{"; 
		
			// Codes with placeholders need user input before dialling
			if(Code.contains(brackets))
			{
				try 
				{
					
					// The input screen receives the raw code under "USSD" and its name under
					// "USSDName".
					Class ourClass = Class.forName("com.cyvarex.oneapp.UserInput");
					Intent userInputIntent = new Intent(this,ourClass);
					System.out.println("Code :"+Code);
					System.out.println("Name :"+Name);
					userInputIntent.putExtra("USSD", Code);
					userInputIntent.putExtra("USSDName", Name);
					startActivity(userInputIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else if(Code.contains("*#06#"))
			{
				// getDeviceId is shown instead of dialling, so no call is started for this code.
				TelephonyManager telephonyManager =  (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("IMEI: "+telephonyManager.getDeviceId())
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                
			           }});
				AlertDialog alert = builder.create();
				alert.show();
				
			}else
			{	
				
				// Uri.encode turns '#' into "%23", so "*123#" becomes "tel:*123%23"; an unencoded
				// '#' would be read as the start of a URI fragment and cut off the code.
				String encodedUSSD = Uri.encode(Code);
				Intent dailUSSD = new Intent("android.intent.action.CALL",Uri.parse("tel:"+encodedUSSD));
				startActivity(dailUSSD); 
				
			 }
			// Once the Widget flag has been set by a slot button, every dial also closes this
			// screen.
			if(prefs.getBoolean("Widget", false) == true)
			{
				finish();	
			}
	}
	
	 /**
	  * Fetches one server notice, stores its id, and shows it in a dialog, with a link button when
	  * the notice has a link; it runs on the background thread, so each dialog is shown through
	  * runOnUiThread.
	  */
	 public void CheckForNoti()
	    {
			  // With a stored id the request asks after that id; without one it asks for the
			  // current notice, and the id it returns is kept for the next call.
			  if(prefs.getString("noti_id",null) != null)
			  {
			  try{
		       	String getContentsofFile = prefs.getString("noti_id",null);
		        // The stored notice id is appended as the last path segment.
		        JSONArray Notification = helper.gJSONArrayFromURL("http://api.shortcodes.example/get/not/"+getContentsofFile);
				    if(Notification != null)
				    {
				        try
				        {
				        JSONObject jsonObject = Notification.getJSONObject(0);
				            	// Here "success" is read as a JSON boolean; when it is false
				            	// nothing is stored and no dialog is shown.
				            	if (jsonObject.getBoolean("success"))
				            	{
				                    final String noti_id_Value  = jsonObject.getString("noti_id");
				                    final String noti_msg = jsonObject.getString("noti_message");
				                        
				                    // A local editor shadows the field, so this write is committed
				                    // on its own on the background thread.
				                    SharedPreferences.Editor ed = prefs.edit();
				                    ed.putString("noti_id",noti_id_Value);
			    	            	ed.commit();    	            	
				                    // An empty "noti_link" selects the dialog with only a Close
				                    // button.
				                    if(!jsonObject.getString("noti_link").equals(""))
						            {	           
				                    	final String noti_link = jsonObject.getString("noti_link"); 
				            	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				    			        alertDialogBuilder.setTitle("Notification");
				    			        alertDialogBuilder.setMessage(""+noti_msg)
				    					.setCancelable(false);				    
				    			      
				    			       alertDialogBuilder.setPositiveButton("Go to Link",
				    				         	  new DialogInterface.OnClickListener() {
					        				  	public void onClick(DialogInterface dialog, int id) {
					        				  		 try
													    {
					        				  			String Link = "http://"+noti_link.toString();
					        				  			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(Link));
                                                        startActivity(browserIntent);
													      		
					        				  		 }catch(Exception e)
													 {
														 Toast toast = Toast.makeText(Main.this,"An error occured!",Toast.LENGTH_SHORT);
								    					 toast.show();
	                                                 }
					        				  			
					        				  											
							     }});
							       alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() 
							       {
									  public void onClick(DialogInterface dialog, int which) 
									  {
										     try{
											       dialog.dismiss();
										     }catch(Exception e)
										     { 
										     }
									  }
							         });
				  			    	   
						  	    	   // Needed because this method runs off the UI thread, and
						  	    	   // dialogs must be created and shown on the UI thread.
						  	    	   runOnUiThread(new Runnable() {

						  		            public void run() {

						  		            	AlertDialog alertDialog = alertDialogBuilder.create();
						  		   			 	alertDialog.show();

						  		            }

						  		          });
				                    }else
						            {	
				                    	
				                    	// This dialog, unlike the others in this method, can be
				                    	// cancelled with the back key.
				                    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				    			        alertDialogBuilder.setTitle("Notification");
				    			        alertDialogBuilder.setMessage(""+noti_msg)
				    					.setCancelable(true);
				    				
				    			        alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() 
				      			       {
				      					  public void onClick(DialogInterface dialog, int which) 
				      					  {
				      						     try{
				      							       dialog.dismiss();
				      						     }catch(Exception e)
				      						     { 
				      						     }
				      					  }
				      			         });
				  			    	    runOnUiThread(new Runnable() {

				  			            public void run() {

				  			            	AlertDialog alertDialog = alertDialogBuilder.create();
				  			   			 	alertDialog.show();

				  			            }

				  			          });
				                    }
				            	}
				        	
				        } catch (JSONException e) {
				            e.printStackTrace();
				        }
				    }
	       }catch(Exception e){ e.getMessage();}
		  }else
		  {
			  // The request and the dialog steps below mirror the branch above, except that the
			  // path has no id and the link-less dialog cannot be cancelled.
			  try{
			       JSONArray Notification = helper.gJSONArrayFromURL("http://api.shortcodes.example/get/not");
					    if(Notification != null)
					    {
					        try
					        {
					        JSONObject jsonObject = Notification.getJSONObject(0);
					            	if (jsonObject.getBoolean("success"))
					            	{
					                    final String noti_id_Value  = jsonObject.getString("noti_id");
					                    final String noti_msg = jsonObject.getString("noti_message");
					                        
					                    SharedPreferences.Editor ed = prefs.edit();
					                    ed.putString("noti_id",noti_id_Value);
				    	            	ed.commit();    	            	
					                    if(!jsonObject.getString("noti_link").equals(""))
							            {	           
					                    	final String noti_link = jsonObject.getString("noti_link"); 
					            	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					    			        alertDialogBuilder.setTitle("Notification");
					    			        alertDialogBuilder.setMessage(""+noti_msg)
					    					.setCancelable(false);				    
					    			      
					    			       alertDialogBuilder.setPositiveButton("Go to Link",
					    				         	  new DialogInterface.OnClickListener() {
						        				  	public void onClick(DialogInterface dialog, int id) {
						        				  		 try
														    {
						        				  			String Link = "http://"+noti_link.toString();
						        				  			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(Link));
	                                                        startActivity(browserIntent);
														      		
						        				  		 }catch(Exception e)
														 {
															  System.out.println("ERROR :"+e);
														 	  Toast toast = Toast.makeText(Main.this,"An error occured, please try again later! ",Toast.LENGTH_SHORT);
									    					  toast.show();
	                                                     }
						        				  			
						        				  											
								     }});
								       alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() 
								       {
										  public void onClick(DialogInterface dialog, int which) 
										  {
											     try{
												       dialog.dismiss();
											     }catch(Exception e)
											     { 
											     }
										  }
								       
								         });
					  			    	   
							  	    	   // Creating and showing the dialog is posted to the UI
							  	    	   // thread for the same reason as in the first branch.
							  	    	   runOnUiThread(new Runnable() {

							  		            public void run() {

							  		            	AlertDialog alertDialog = alertDialogBuilder.create();
							  		   			 	alertDialog.show();

							  		            }

							  		          });
					                    }else
							            {	
					                    	
					                    	// The link-less dialog here cannot be cancelled; only
					                    	// Close dismisses it.
					                    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					    			        alertDialogBuilder.setTitle("Notification");
					    			        alertDialogBuilder.setMessage(""+noti_msg)
					    					.setCancelable(false);
					    				
					    			        alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() 
					      			       {
					      					  public void onClick(DialogInterface dialog, int which) 
					      					  {
					      						     try{
					      							       dialog.dismiss();
					      						     }catch(Exception e)
					      						     { 
					      						     }
					      					  }
					      			         });
					  			    	    runOnUiThread(new Runnable() {

					  			            public void run() {

					  			            	AlertDialog alertDialog = alertDialogBuilder.create();
					  			   			 	alertDialog.show();

					  			            }

					  			          });
					                    }
					            	}
					        	
					        } catch (JSONException e) {
					            e.printStackTrace();
					        }
					    }
		       }catch(Exception e){ e.getMessage();	}
		  }
	    	
	    }
    
    /**
     * Clears the slot flag so the next opening of this screen shows the normal dialog, then
     * finishes.
     */
    @Override
    public void onBackPressed() { 
      Log.d("CDA", "onBackPressed Called");
      ed.putBoolean("AddUSSDtoWidget",false);
      ed.commit();
      finish();

     }
    @Override
    protected void onDestroy() {
      // ends the notification thread's day-long sleep, which holds this screen
      if (BGT != null) BGT.interrupt();
      super.onDestroy();
    }
	/**
	 * Returns false, which leaves expansion to the list's default handling; onCreate registers
	 * myOnGroupClickListener rather than this method.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}
	/**
	 * createGroupList is called again at each loop test, so the category table is read once per
	 * group plus one for every click.
	 */
	private ExpandableListView.OnGroupClickListener myOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
			   try {
					// Keep only the clicked group open; a second click collapses it
					for(int i =0;i<createGroupList().size();i++)
					{
						if(groupPosition == i) {		
							System.out.println("CLICKED");
					
			                // Example with three groups and nothing open: a click on group 1
			                // closes 0, opens 1 and stores 1, then closes 2; clicking group 1
			                // again closes it and resets the field to -1.
			                if(lastGroupExpanded == i) {
						
							getExpandableListView().collapseGroup(i);
							lastGroupExpanded = -1;
						} else {
							getExpandableListView().expandGroup(i);
							lastGroupExpanded = groupPosition;

						}
					
						}
						else {
							System.out.println("NOT CLICKED");

								getExpandableListView().collapseGroup(i);

						}
					
					}
					
					// Returning true stops the list's own toggle, which would otherwise undo the
					// expand or collapse done in the loop.
					return true;		
		        } catch (Exception e)
		        {
		        	System.out.println("ERROR M"+e.getMessage());}
		        return true;
			}
	};
}
