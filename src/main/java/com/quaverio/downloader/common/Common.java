/*
 * Holds app-wide static state shared between screens: the current video list, ad unit ids, a
 * notification id, a default screen size and loading flags.
 */
package com.quaverio.downloader.common;

import android.content.Context;
import android.os.Environment;

import com.quaverio.downloader.data.MyListItem;

import java.util.LinkedList;

public class Common {
  public static LinkedList<MyListItem> videoList;
	public static String ADAM_ID;
  public static int NOTI_ID = 153153;

	public static String NEW_ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";
	public static String NEW_ADMOB_MID = "YOUR_ADMOB_MID_AD_UNIT_ID";
	public static String NEW_ADMOB_FULL = "YOUR_ADMOB_FULL_AD_UNIT_ID";

	public static int width = 720, heigt = 1280;
	public static int sdk = 16;

	public static boolean NOW_LOADING = false;
  public static boolean NOW_DOWNLOAD = false;

	/**
	 * Builds the download folder under external storage, falling back to the app's internal files
	 * directory only if that lookup throws; the returned path ends with a slash.
	 */
	public static String getVideoDir(Context c){
		String dir = "";
		try{
			dir = Environment.getExternalStorageDirectory()+"/HDV Downloader/";
		}catch(Exception e){
			dir = c.getFilesDir().getPath()+"/HDV Downloader/";
		}
		return dir;
	}
}
