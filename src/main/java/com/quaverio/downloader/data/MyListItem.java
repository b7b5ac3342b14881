package com.quaverio.downloader.data;

/**
 * One saved file in the video grid: type, path, name, and date and size as text (milliseconds and
 * bytes).
 */
public class MyListItem {
	private int type;
	private String path;
	private String name;
	/**
	 * Held as text, so comparing two dates as strings orders them correctly only when both have
	 * the same number of digits.
	 */
	private String date;
	private String size;

	public void setType(int data){
		type = data;
	}
	
	public int getType(){
		return type;
	}
	
	public void setPath(String data){
		path = data;
	}
	
	public String getPath(){
		return path;
	}
	
	public void setName(String data){
		name = data;
	}
	
	public String getName(){
		return name;
	}
	
	public void setDate(String data){
		date = data;
	}
	
	public String getDate(){
		return date;
	}
	
	public void setSize(String data){
		size = data;
	}
	
}
