/*
 * Plain data holder for one favourite: id, name, USSD code, time and position. toString returns
 * the code, so converting a Fav to a string shows its code rather than its name.
 */
package com.cyvarex.oneapp;

public class Fav 
{
	private long FaveId;
	private String name;
	private String ussd;
	private String time;
	private int posi;

	public void setFavId(long FavId)
	{
		this.FaveId = FavId;
	}
	public long getFavId()
	{
		return FaveId;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getPosi()
	{
		return posi;
	}
	
	public void setPosi(int posi)
	{
		this.posi = posi;
	}
	
	public String getUssd()
	{
		return ussd;
	}
	
	public void setUssd(String us)
	{
		this.ussd = us;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public void setTime(String ti)
	{
		time = ti;
	}
	
	@Override
	public String toString()
	{
		return ussd;
	}
}
