package com.cyvarex.oneapp;

/**
 * Holds one USSD entry: a category id, its own id, code, name, description, a position and a time
 * string, each with a plain getter and setter. USSDDataSource fills every field except the
 * position from a row.
 */
public class USSD {
	
	private long catId; 
	private long id;
	
	private String name;
	private String description;
	private int posi;
	
	private String time;
	private String ussd;

	public void setCatId(long catId) { this.catId = catId; }

	public long getCatId() { return catId; }
	public String getName() {return name;}
	public void setName(String name) {this.name = name;}
	public String getDescription() {return description;}
	public void setDescription(String description) {this.description = description;}
	public int getPosi() {return posi;}
	public void setPosi(int posi) {this.posi = posi;}
	public long getId() {
	    return id;
	  }
	  public void setId(long id) {
	    this.id = id;
	  }
	public String getUssd() {return ussd;}
	public void setUssd(String us) {this.ussd = us;}
	
	public String getTime() {return time;}
	public void setTime(String ti) {this.time = ti;}
	
	  /**
	   * Returns only the code, so the log line in USSDDataSource.cursorToUssd prints the code
	   * rather than the other fields.
	   */
	  @Override
	  public String toString() {
	    return ussd;
	  }
}
