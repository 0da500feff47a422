/*
 * Holds one category row, an id, a name and a description, through getters and setters, with no
 * getter for the description.
 */
package com.cyvarex.oneapp;

public class Category {
	
	private long id;
	private String name;
	private String description;

	public long getid() {return id;}
	public void setId(long id) {this.id = id;}
	public String getName() {return name;}
	public void setName(String name) {this.name = name;}
	public void setDescription(String description) {this.description = description;}
}
