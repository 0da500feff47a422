/*
 * Stores and reads USSD codes, their categories and favourites in three SQLite tables, using a
 * database obtained from OneAppDBHelper. open must be called before any other method, because
 * every query and delete uses the db field it assigns; close releases the helper. The add methods
 * insert a row and read it back by id, and the check methods insert only when no row with the same
 * id exists. The getAll methods turn each row into a USSD, Category or Fav through the cursorTo
 * mappers, whose indexes depend on the column arrays.
 */
package com.cyvarex.oneapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class USSDDataSource {
	
	private SQLiteDatabase db;
	private OneAppDBHelper dbHelper;
	/**
	 * This order fixes the cursor indexes in cursorToUssd, from 0 for the category id through 5
	 * for the time; reordering it breaks that mapping.
	 */
	private String[] ussdColoums = {"ipkCategoryId", "ipkCodeId", "sCode",
			"sName", "sDesc", "sTime" };
	private String[] catColoums = {"ipkCategoryId", "sName", "sDesc"};
	/**
	 * Index 1 is the name and index 2 the code, which is why cursorTofav reads the code from index
	 * 2.
	 */
	private String[] FavColoums = {"ipkFavouriteId", "sFavName", "sFavCode"};
	
	private int posi = 1;
	private int catPosi = 1;
	private int FavPosi = 1;
	
	  public USSDDataSource(Context context) {
	    dbHelper = new OneAppDBHelper(context);
	  }

	  public void open() throws SQLException {
	    db = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }
	  
	  public void deletecats() {
		    	// A null where clause deletes every row of the table; deletecodes and deletefav
		    	// work the same way on their tables.
		    	db.delete("categories", null, null);    
		  }
	  
	  public void deletecodes() {
		db.delete("ussds", null, null);   
	  }
	  
	  public void deletefav() {
	    	db.delete("favourites", null, null);  }
	  
	  public void del(String faveIpkId)
	  {
		  try {
			// The id is passed as a bound selection argument. Any exception is printed rather than
			// thrown, so callers get no signal that the delete failed.
			db.delete("favourites", "ipkFavouriteId = ?", new String[] { faveIpkId });
			System.out.println("OneAppDBHelper.TABLE_FAV: favourites");
		} catch (Exception e) {
			System.out.print("ERRRROR: " + e.getMessage());
		}
	  }
	  
	  public USSD addUSSD(String catID, String ID,String Code, String Name, String Desc, String Time) throws SQLException {
		    ContentValues values = new ContentValues();
		    
		    values.put("ipkCategoryId", catID);
		    values.put("ipkCodeId", ID);
		    values.put("sCode", Code);
		    values.put("sName", Name);
		    values.put("sDesc", Desc);
		    values.put("sTime", Time);
		    
		  
		    // The inserted row is then queried by ipkCodeId and mapped from the first match, so
		    // the returned USSD reflects what the table holds for that id.
		    db.insert("ussds", null, values);
		    Cursor cursor = db.query("ussds", ussdColoums, "ipkCodeId=?", new String[] { ID }, null, null, null);
		    cursor.moveToFirst();
		    USSD ussdFromDB = cursorToUssd(cursor);
		    cursor.close();
		    return ussdFromDB;
		  }
	  
	  public Category addCategory(String catID,String catName,String catDescription) throws SQLException {    
		    ContentValues values = new ContentValues();
		    values.put("ipkCategoryId", catID);
		    values.put("sName", catName);
		    values.put("sDesc", catDescription); 
		    db.insert("categories", null, values);
		    Cursor cursor = db.query("categories", catColoums, "ipkCategoryId=?", new String[] { catID }, null, null, null);
		    cursor.moveToFirst();
		    Category categoryFromDB = cursorToCategory(cursor);
		    cursor.close();
		    return categoryFromDB;
		  }
	  
	  public Fav addFav(String FavID,String FavName,String FavCode) throws SQLException {    

		  ContentValues values = new ContentValues();
		  values.put("ipkFavouriteId", FavID);
		  values.put("sFavCode", FavCode);
		  values.put("sFavName", FavName); 
		  
		  db.insert("favourites", null, values);
		  Cursor cursor = db.query("favourites", FavColoums, "ipkFavouriteId=?", new String[] { FavID }, null, null, null);
		  cursor.moveToFirst();
		  Fav FavFromDB = cursorTofav(cursor);
		  cursor.close();
		  return FavFromDB;
	  }
	  
	  /**
	   * Loads every category and scans it, comparing ids as numbers. For example, catID "7" with a
	   * stored id of 7 sets found, and nothing is inserted. A non-numeric catID makes
	   * Long.parseLong throw NumberFormatException out of this method when at least one category
	   * exists.
	   */
	  public void checkCatDuplicates(String catID,String catName,String catDescription) throws SQLException
	  {
		  ArrayList<Category> values = getAllCategory();
		  boolean found = false;
		  
		  Category[] catArray = values.toArray(new Category[values.size()]);
		  
		  for (int i = 0; i < catArray.length; i++) {
			  
				if (found != true) {
				

					if (catArray[i].getid() == Long.parseLong(catID)) {
					
					found = true;
				}
			}
		}
					
		if (found == false) {
		
			addCategory(catID, catName,catDescription);
		}
	}
	  
	  /**
	   * Performs the same check as checkCatDuplicates on the ussds table, keyed on ID. Each call
	   * reads the whole table, so adding n codes this way reads it n times.
	   */
	  public void checkDuplicates(String catID, String ID,String Code, String Name, String Desc, String Time) throws SQLException
	  {
		  ArrayList<USSD> values = getAllUssd();
		  boolean found = false;
		  
		  USSD[] usArray = values.toArray(new USSD[values.size()]);
		  
		  for (int i = 0; i < usArray.length; i++) {
			
				if (found != true) {
				
					if (usArray[i].getId() == Long.parseLong(ID)) {
					
					found = true;
				}
			}
		}
					
		if (found == false) {
		
			addUSSD(catID, ID, Code, Name, Desc, Time);
		}
	}
	  
	  public void checkFavDuplicates(String FavID,String FavName,String FavCode) throws SQLException
	  {
		  try {
			  
				  ArrayList<Fav> values = getAllFav();
				  boolean found = false;
				  
				  Fav[] FavArray = values.toArray(new Fav[values.size()]);
				  
				  for (int i = 0; i < FavArray.length; i++) {
					  if (found != true) {
					  // A parse failure is caught per element, so a non-numeric FavID never
					  // matches, found stays false, and addFav is still tried. Every exception
					  // here is printed, and none reaches the caller.
					  try {
						  
							if (FavArray[i].getFavId() == Long.parseLong(FavID)) {
							
							System.out.println("There is a dup");
							found = true;

						}
					}
		catch (Exception e) {
			System.out.println("Exception--dups1-"+e);
		}
			}
		}
				  try {
				if (found == false) {
				
					addFav(FavID,FavName,FavCode);
				}
				  }
		catch (Exception e) {
					System.out.println("Exception--dups2-"+e);
		}
		  }
		  catch (Exception e) {System.out.println("Exception--dups3-"+e);}

	}
	  private Category cursorToCategory(Cursor cursor) {
		    Category category = new Category();
		    	category.setId(cursor.getLong(0));
		    	category.setName(cursor.getString(1));
		    	category.setDescription(cursor.getString(2));
		    return category;
	  }
	
	  private Fav cursorTofav(Cursor cursor) {
		  Fav fav = new Fav();
		  // The indexes follow FavColoums: 0 is the id, 1 the name, 2 the code.
		  fav.setFavId(cursor.getLong(0));
		  fav.setUssd(cursor.getString(2));
		  fav.setName(cursor.getString(1));
		  return fav;
	  }
	  
	  private USSD cursorToUssd(Cursor cursor) {
		    USSD ussd = new USSD();
		    ussd.setCatId(cursor.getLong(0));
		    ussd.setId(cursor.getLong(1));
		    ussd.setUssd(cursor.getString(2));
		    ussd.setName(cursor.getString(3));
		     ussd.setDescription(cursor.getString(4));
		    ussd.setTime(cursor.getString(5));
		    
		    Log.e("DB", "USSD: " + ussd.toString());
		    return ussd;
		  }
	  
	  public ArrayList<USSD>  getAllUssd() throws SQLException{
		    
		    ArrayList<USSD> ussds = new ArrayList<USSD>();

		    Cursor cursor = db.query("ussds", ussdColoums, null, null, null, null, null);
		    // On an empty table moveToFirst fails and isAfterLast is already true, so an empty
		    // list is returned; getAllCategory and getAllFav behave the same way.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      USSD ussd = cursorToUssd(cursor);
		      ussds.add(ussd);
		      cursor.moveToNext(); 
		    }// make sure to close the cursor
		    cursor.close();
		    return ussds;
		  }
	  
	  public ArrayList<Category>  getAllCategory() throws SQLException{
		    
		    ArrayList<Category> catFromDB = new ArrayList<Category>();
		    
		    Cursor cursor = db.query("categories", catColoums, null, null, null, null, null);
		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		    	Category category = cursorToCategory(cursor);
		    	catFromDB.add(category);
		      cursor.moveToNext(); 
		    }
		    cursor.close();
		    return catFromDB;
		  }
	  
	  public ArrayList<Fav>  getAllFav() throws SQLException{
		    
		    ArrayList<Fav> Favs = new ArrayList<Fav>();

		    Cursor cursor = db.query("favourites", FavColoums, null, null, null, null, null);
		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		      Fav fav = cursorTofav(cursor);
		      Favs.add(fav);
		      cursor.moveToNext();
		    }// make sure to close the cursor
		    cursor.close();

		    return Favs;
		  }
}
