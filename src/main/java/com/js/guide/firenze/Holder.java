/*
 * A mutable holder for a title, a count and a limit; only the title and the count have getters and
 * setters.
 */
package com.js.guide.firenze;

public class Holder {
	String title;int count;int limit;
	public Holder(){
		title = this.title;
    	count = this.count;
    	limit=this.limit;}
	public int getCount()
	{
	return count;	
	}
	public String getTitle()
	{
	return title;	
	}
	public void setCount(int count)
	{this.count = count;}
	
	public void setTitle(String title)
	{this.title = title;}
	
	}
