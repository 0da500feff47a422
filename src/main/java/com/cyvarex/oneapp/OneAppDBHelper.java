/*
 * Keeps a local SQLite database file with three tables whose columns are all text: codes tagged
 * with a category id, categories, and favourites. onCreate builds all three tables when the file
 * is first opened. onUpgrade and truncate drop the three tables and rebuild them from the same
 * create statements, so a version change or a truncate call discards every stored row.
 */
package com.cyvarex.oneapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OneAppDBHelper extends SQLiteOpenHelper {
	 


	  public static final String TABLE_USSD = "ussds";
	  public static final String TABLE_CATEGORY = "categories";
	  public static final String TABLE_FAV = "favourites";
	  
	  public static final String COLUMN_CATID = "ipkCategoryId";
	  public static final String COLUMN_ID = "ipkCodeId";
	  public static final String COLUMN_CODE = "sCode";
	  public static final String COLUMN_NAME = "sName";
	  public static final String COLUMN_DESC = "sDesc";
	  public static final String COLUMN_TIME = "sTime";
	  
	  /**
	   * These hold the same strings as COLUMN_DESC and COLUMN_NAME but name columns of the
	   * categories table, so the names do not clash.
	   */
	  public static final String CAT_COLUMN_DESC = "sDesc";      
	  public static final String CAT_COLUMN_NAME = "sName";
	  public static final String CAT_COLUMN_CATID = "ipkCategoryId";
 
	  public static final String FAV_FAVID = "ipkFavouriteId";
	  public static final String FAV_CODE = "sFavCode";
	  public static final String FAV_NAME = "sFavName";
	  
	  
	  private static final String DATABASE_NAME = "oneapplog.db";
	  /**
	   * Raising this number makes the platform call onUpgrade on the next open, which wipes all
	   * three tables.
	   */
	  private static final int DATABASE_VERSION = 1;
	  

	 
	 
	  
	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "
	      + TABLE_USSD + " (" + COLUMN_CATID + " text, " + COLUMN_ID
	      + " text, " + COLUMN_CODE + " text, " + COLUMN_NAME + " text, " + COLUMN_DESC + " text, " 
	      
	      + COLUMN_TIME + " text);";
	/**
	 * Ids are stored as text, so comparing or ordering them in SQL is by string: "10" sorts before
	 * "9".
	 */
	private static final String DATABASE_CREATE2 = "create table "
		      + TABLE_CATEGORY + " (" + CAT_COLUMN_CATID + " text, " + CAT_COLUMN_NAME
		      + " text, " + CAT_COLUMN_DESC + " text);";
	private static final String DATABASE_CREATE3 = "create table "
		      + TABLE_FAV + " (" + FAV_FAVID + " text, " + FAV_NAME
		      + " text, " + FAV_CODE + " text);";
	
	

	  
	  public OneAppDBHelper(Context context) {
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  
	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	    database.execSQL(DATABASE_CREATE2);
	    database.execSQL(DATABASE_CREATE3);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USSD);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
	    // Rebuilding straight after the drops means an upgrade never leaves the database without
	    // its tables.
	    onCreate(db);
	  }
	  
	  /**
	   * getWritableDatabase creates the file and runs onCreate first if none exists, so the drops
	   * below are safe on a fresh install.
	   */
	  public  void truncate(){
	    SQLiteDatabase db = this.getWritableDatabase();
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USSD);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
	    
	    createNewDb(db);
	 }

	/**
	 * The statements use plain CREATE TABLE, so calling this while any of the tables still exists
	 * throws an SQLException; it has to follow the drops.
	 */
	public static void createNewDb(SQLiteDatabase db) {
		    db.execSQL(DATABASE_CREATE);
		    db.execSQL(DATABASE_CREATE2);
		    db.execSQL(DATABASE_CREATE3);
	  } 
	
	
	 	  

}
