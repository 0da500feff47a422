/*
 * Lists favourite USSD entries from the local store and, on a tap, offers to dial, cancel or
 * delete the chosen one. getFavourites reads all Fav rows, copies id, name and code into parallel
 * arrays, and shows the names through an ArrayAdapter. Delete calls the remote API first, removes
 * the local row only after the server reports success, and then rebuilds the list. Dialling takes
 * one of three paths based on the code's text.
 */
package com.cyvarex.oneapp;

import android.app.AlertDialog;
import android.app.ListActivity;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvarex.utils.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favourites extends ListActivity
{
	private Menu Favmenu;
	SharedPreferences.Editor ed; 
	SharedPreferences prefs;
	private ArrayAdapter<String> adapter;
	protected USSDDataSource ds;
	protected Helper helper;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.favourites);
		
		// The delete request later runs on the main thread inside a dialog click, under this
		// policy.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// This runs before prefs is set; prefs is read only in the delete handler, which cannot
		// fire until onCreate has returned.
		getFavourites();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		ed = prefs.edit();
	}
	public void getFavourites()
	{
		ds = new USSDDataSource(this);
		ds.open();
		final ArrayList<Fav> FavValues =ds.getAllFav();
		ds.close();
		
		final String FaveID[] = new String[FavValues.size()];
		final String FaveName[] = new String[FavValues.size()];
		final String FaveCode[] = new String[FavValues.size()];
		
		// The adapter is built before FaveName is filled; ArrayAdapter's array constructor wraps
		// the array with Arrays.asList, so the writes below still show up.
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, FaveName);
		setListAdapter(adapter);
		
		for (int i = 0; i < FavValues.size(); i++)
		{
			FaveID[i] = Long.toString(FavValues.get(i).getFavId());
			FaveName[i]=FavValues.get(i).getName();
			FaveCode[i]=FavValues.get(i).getUssd().toString();

			// The listener is replaced on every pass and the last one wins; with no favourites
			// none is set at all.
			final ListView lv = getListView();
			lv.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
				{
					for (int i = 0; i < FavValues.size(); i++)
					{
						FaveID[i] = Long.toString(FavValues.get(i).getFavId());
						FaveName[i]=FavValues.get(i).getName();
						FaveCode[i]=FavValues.get(i).getUssd().toString();
						
						 // Entries are matched by name text. Example: with names
						 // ["Balance","Data","Balance"], tapping either "Balance" row opens two
						 // dialogs, one per matching entry.
						 if (lv.getItemAtPosition(position).equals(FaveName[i]))
						 {
						    	// Copied to finals so the dialog callbacks keep this entry's
						    	// values.
						    	final String favid = FaveID[i].toString();
						    	final String Name = FaveName[i].toString();
						    	final String Code = FaveCode[i].toString();
						    	
								final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Favourites.this);
								// set title
								alertDialogBuilder.setTitle(""+Name);
								// set dialog message
								alertDialogBuilder.setMessage("Please choose a relevant option below: ").setCancelable(false);
								
								alertDialogBuilder.setPositiveButton("Dial",new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										try
										{
											// Errors from dialling, such as no activity handling
											// the call, are swallowed.
											DialFavUSSD(Code,Name);
										}
										catch(Exception e){
											
										}
									}
								});
								
								alertDialogBuilder.setNeutralButton("Cancel",new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int which)
									{		
										try
										{
											dialog.dismiss();
										}catch (Exception e)
										{
											
										}
									}
								});
						
								alertDialogBuilder.setNegativeButton("Delete",new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int which)
									{
										try
										{
											helper = new Helper();
											// The request runs synchronously in the click handler,
											// with the password passed through utils.MD5.
											JSONArray DelFavArray = helper.gJSONArrayFromURL("http://api.ussdapp.example/del/fav/"+prefs.getString("username", null)+"/"+utils.MD5(prefs.getString("userpassword", null)) +"/"+favid);
											System.out.println("DEL array output :"+DelFavArray);
											if(DelFavArray != null)
											{
												JSONObject FavPrimary = null;
												
												FavPrimary = DelFavArray.getJSONObject(0);
												// org.json's getBoolean accepts a JSON boolean or
												// the strings "true" and "false"; a missing key
												// throws the JSONException caught below.
												boolean success = FavPrimary.getBoolean("success") ;
												
												// If the server reports false, nothing is removed
												// and no message appears.
												if (success)
												{
													ds.open();
													ds.del(favid);
													ds.close();
													
													// Rereads the store and installs a fresh adapter, so
													// the deleted name disappears.
													getFavourites();
													
													Toast toast = Toast.makeText(Favourites.this, Name + " was deleted from your favourites!",Toast.LENGTH_SHORT);
													toast.show();
												}
											}
											else
											{
												Toast toast = Toast.makeText(Favourites.this, "There is a network error, Please try again later!",Toast.LENGTH_SHORT);
												toast.show();
											}
										}catch(JSONException e)
										{	
											Toast toast = Toast.makeText(Favourites.this, "An error occured please try again later!", Toast.LENGTH_SHORT);
											toast.show();
											// This instance is not finished, so a second
											// Favourites screen is stacked on top of it.
											Intent ussdIntent = new Intent("com.cyvarex.oneapp.Favourites");
											startActivity(ussdIntent);
										}
									}
								});
					    
									// The click already runs on the UI thread, so runOnUiThread
									// runs the block at once.
									runOnUiThread(new Runnable()
									{
										public void run() 
										{
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.show();
										}
									});						    	
						 }
					}			
				}
			});	
		}
	}
	public void DialFavUSSD(String Code,String Name )
	{
		String brackets = "{";
		// Codes containing "{" go to UserInput, with the code and name as extras.
		if(Code.contains(brackets))
		{
			try
			{
				Class ourClass = Class
						.forName("com.cyvarex.oneapp.UserInput");
				Intent userInputIntent = new Intent(Favourites.this, ourClass);
				userInputIntent.putExtra("USSD", Code);
				userInputIntent.putExtra("USSDName", Name);
				startActivity(userInputIntent);
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else if (Code.contains("*#06#"))/** Get IMEI **/
		{
			// The device id from TelephonyManager is shown in a dialog instead of the code being
			// dialled.
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			AlertDialog.Builder builder = new AlertDialog.Builder(Favourites.this);
			builder.setMessage("IMEI: "+telephonyManager.getDeviceId()).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id){}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			// A raw '#' would start the URI fragment and cut the code, so it is encoded. Example:
			// "*120*1#" becomes "tel:*120*1%23", and the CALL action places the call directly.
			String encodedUSSD = Uri.encode(Code);
			Intent dailUSSD = new Intent("android.intent.action.CALL", Uri.parse("tel:" + encodedUSSD));
			startActivity(dailUSSD);
		} /** Normal **/
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    Favmenu = menu;
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.favourites, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean retValue = true;
	    switch(item.getItemId())
	    {	
	    	case R.id.favaddnewussd:
	    	addnewussdtofav();
		    break;
	    	case R.id.favgotosite:		
				try
				{
					Intent browserIntent = new Intent("android.intent.action.VIEW",Uri.parse("http://www.ussdapp.example"));
					startActivity(browserIntent);
				}catch(Exception e){}
				break;
		    case R.id.favback:
			back();
		    break;
		    default:
		    // Unhandled items return false only when they have a submenu.
		    retValue = !item.hasSubMenu();
	    }
	    return retValue;
	    
	}
	public void back()
	{
			// Returns to whatever activity is below this one.
			finish();
	}
	
	protected void addnewussdtofav() 
	{
		try {
			// The add form reopens Favourites after a successful add or from its back item, so the
			// list is reloaded then.
			Intent ussdIntent = new Intent("com.cyvarex.oneapp.Addnewussd");
			startActivity(ussdIntent);
			finish();
		}catch(Exception e){System.out.println();}		
	}
}
