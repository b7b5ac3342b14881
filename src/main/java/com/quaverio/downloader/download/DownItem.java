/*
 * Mutable record of one queued download: a file name, a source URL, and integer status, progress
 * and size fields.
 */
package com.quaverio.downloader.download;

public class DownItem {

	/**
	 * These fields are package-private, so DownManager can reach them directly, but its queue
	 * reads the name and URL through the getters.
	 */
	String filename;
	String url;
	int status;
	int progress;
	int size;
	
	public void setName(String data){
		filename = data;
	}
	
	public String getName(){
		return filename;
	}
	
	public void setURL(String data){
		url = data;
	}
	
	public String getURL(){
		return url;
	}

	public void setStatus(int data){
		status = data;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setProgress(int data){
		progress = data;
	}
	
	public int getProgress(){
		return progress;
	}
	
	public void setSize(int data){
		size = data;
	}
	
	public int getSize(){
		return size;
	}

}
