/*
 * Serializable holder for one video's id, name, source, picture and date strings, set and read
 * through plain accessors that do no checks.
 */
package com.quaverio.downloader.data;

import java.io.Serializable;

public class VideoItem implements Serializable{
	/**
	 * Java serialization rejects stored instances whose version number differs from this value.
	 */
	public static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String source;
	private String picture;
	private String date;

	public void setId(String data){
		id = data;
	}
	
	public String getId(){
		return id;
	}
	
	public void setName(String data){
		name = data;
	}
	
	public String getName(){
		return name;
	}
	
	public void setSource(String data){
		source = data;
	}
	
	public String getSource(){
		return source;
	}
	
	public void setPicture(String data){
		picture = data;
	}
	
	public String getPicture(){
		return picture;
	}
	
	public void setDate(String data){
		date = data;
	}
	
	public String getDate(){
		return date;
	}
	
	
}
