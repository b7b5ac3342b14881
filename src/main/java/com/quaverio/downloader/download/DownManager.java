/*
 * Runs one static, app-wide queue of file downloads, one file at a time, and reports each stage to
 * a registered Handler and to a status-bar notification. Callers create the singleton with init or
 * getInstance, add DownItem entries with addItem, and then call requestDownload, which starts a
 * DownloadFileAsync for the head of the queue. When a task finishes, its onPostExecute starts the
 * next task, so the chain walks the queue by itemIndex until downloadCount equals the queue size.
 * All progress state lives in static fields shared by the tasks, the notification methods and
 * cancelIndex.
 */
package com.quaverio.downloader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.quaverio.downloader.MainActivity;
import com.quaverio.downloader.R;
import com.quaverio.downloader.common.Common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

public class DownManager {
	
	/**
	 * Whole-queue codes are sent as Message.what, with arg1 and arg2 both 0.
	 */
	public static final int DOWNLOAD_START = 0;
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_FAIL = 2;
	public static final int DOWNLOAD_CANCEL = 3;
	
	/**
	 * Per-item codes are sent with arg1 set to itemIndex; arg2 holds the content length for START,
	 * the percent for PROGRESS and 0 for SUCCESS.
	 */
	public static final int DOWNLOAD_ITEM_START = 11;
	public static final int DOWNLOAD_ITEM_PROGRESS = 12;
	public static final int DOWNLOAD_ITEM_SUCCESS = 13;
	public static final int DOWNLOAD_ITEM_FAIL = 14;
	
	/**
	 * Set by a task's onPreExecute, and cleared when the last item finishes or a cancel succeeds;
	 * requestDownload starts nothing while it is true.
	 */
	public static boolean NOW_DOWNLOAD = false;
	private static Context mContext;
    public static LinkedList<DownItem> linkedList;
    public static DownManager downloadManager;
    static Handler mHandler;
    static DownloadFileAsync downloadAync;
    /**
     * Becomes false once any item fails or is refused; onPostExecute reads it when the last item
     * ends to choose between the complete notice and the fail notice.
     */
    static boolean isComplete;
    /**
     * Counts the items started so far; it goes up at the start of each doInBackground and is
     * compared with the queue size to detect the end.
     */
    static int downloadCount = 0;
    /**
     * Queue position of the running item; it is sent as arg1 in per-item messages and advanced by
     * onPostExecute.
     */
    static int itemIndex = 0;
    /**
     * Name of the item started most recently; onPostExecute uses it to build the media scanner
     * URI.
     */
    static String downloadFileName = "VID";
    /**
     * Set by cancelIndex; the copy loop checks it after writing each chunk.
     */
    static boolean isStop = false;
	public static AsyncHttpClient mAsyncHttpClient;
	
	/**
	 * Each construction replaces the static queue and HTTP client and rebinds the static context,
	 * so init and getInstance only build an instance when none exists.
	 */
	public DownManager(Context context){
		linkedList = new LinkedList<DownItem>();
		mAsyncHttpClient = new AsyncHttpClient();
		downloadManager = this;
		mContext = context;
	}
	
	public static void init(Context context){
		if(downloadManager == null){
			downloadManager = new DownManager(context);
		}
	}

	public static DownManager getInstance(Context context) {
		if(downloadManager == null){
			downloadManager = new DownManager(context);
		}
		return downloadManager;
	}
	
	public static void setHandler(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * An item added while a chain is running still gets downloaded, because onPostExecute compares
	 * downloadCount against the current queue size.
	 */
	public static void addItem(DownItem downData){
		linkedList.addLast(downData);
	}
	
	/**
	 * Starts the chain at index 0 only when nothing is running, and get(0) throws if the queue is
	 * empty. While a chain runs, this call only refreshes the notification. It always returns
	 * true.
	 */
	public static boolean requestDownload(){
		if(!NOW_DOWNLOAD){
			sendStatus(DOWNLOAD_START, 0, 0);

			DownItem data = linkedList.get(0);
			downloadAync = new DownloadFileAsync();
			downloadAync.execute(data.getName(), data.getURL());
			
			// Set after execute, and onPostExecute runs later on the main thread, so it reads this
			// name for the item just fetched.
			downloadFileName = data.getName();
		}
		// Any notification failure is ignored, so the download carries on.
		try{
			startNotification();
		}catch(Exception e){}
		
		return true;
	}
	
	/**
	 * Stops the running task two ways: through isStop and by interrupting it. The queue and
	 * counters are cleared, and DOWNLOAD_CANCEL is sent, only when cancel returns true. A
	 * cancelled AsyncTask gets onCancelled instead of onPostExecute, so no next item is started.
	 */
	public static void cancelIndex(){
		isStop = true;
		if(downloadAync.cancel(true)){
			NOW_DOWNLOAD = false;
			cancelNotification();
			linkedList = new LinkedList<DownItem>();
			downloadCount = 0;
			itemIndex = 0;
			sendStatus(DOWNLOAD_CANCEL, 0, 0);
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
	 * any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path){
		try{
			String base = new File(dir).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/videos2/a from passing as
			// inside /data/videos.
			if(!base.endsWith(File.separator))
				base = base + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Does nothing when no handler is registered; Handler.sendMessage may be called from any
	 * thread, so the background copy loop reports through this as well.
	 */
	public static void sendStatus(int type, int item, int value){
		if(mHandler!=null){
			Message msg = new Message();
			msg.what = type;
			msg.arg1 = item;
			msg.arg2 = value;
			mHandler.sendMessage(msg);
		}
	}
	
    /**
     * Shows the current queue size. All four notification methods post under Common.NOTI_ID, so
     * each one replaces the one before.
     */
    public static void startNotification(){	
		//현재시간을 읽어들입니다.
	    long when = System.currentTimeMillis();
	    //상태바 등에 표시될 아이콘을 설정합니다.
	    int icon = R.drawable.icon_download;
	    
	    CharSequence tickerText = mContext.getResources().getString(R.string.noti_start_download);
	    //메시지를 생성합니다.
	    Notification notification = new Notification(icon, tickerText, when);
	    
	    // Tapping the notice brings the existing MainActivity to the top with the frag_video extra
	    // set.
	    Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("frag_video", true);
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(mContext, tickerText, linkedList.size()+" videos..", PendingIntent.getActivity(mContext, 0, intent, 0));
		notificationManager.notify(Common.NOTI_ID, notification);
	}
    /**
     * At this point downloadCount equals the queue size, so the notice shows the number of items
     * processed.
     */
    public static void endNotification(){	
		//현재시간을 읽어들입니다.
	    long when = System.currentTimeMillis();
	    //상태바 등에 표시될 아이콘을 설정합니다.
	    int icon = R.drawable.icon_download_complete;
	    
	    CharSequence tickerText = mContext.getResources().getString(R.string.noti_download_complete);
	    //메시지를 생성합니다.
	    Notification notification = new Notification(icon, tickerText, when);
	    
	    Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("frag_video", true);
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(mContext, tickerText, downloadCount +" videos download", PendingIntent.getActivity(mContext, 0, intent, 0));
		notificationManager.notify(Common.NOTI_ID, notification);
    }
    
    /**
     * Runs before cancelIndex resets downloadCount, so the count shown is the items started minus
     * one; a cancel during the third item shows 2.
     */
    public static void cancelNotification(){	
		//현재시간을 읽어들입니다.
	    long when = System.currentTimeMillis();
	    //상태바 등에 표시될 아이콘을 설정합니다.
	    int icon = R.drawable.icon_fail;
	    
	    CharSequence tickerText = mContext.getResources().getString(R.string.noti_download_cancel);
	    //메시지를 생성합니다.
	    Notification notification = new Notification(icon, tickerText, when);
	    
	    Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("frag_video", true);
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(mContext, tickerText, downloadCount-1 +" videos download", PendingIntent.getActivity(mContext, 0, intent, 0));
		notificationManager.notify(Common.NOTI_ID, notification);
    }
    
    public static void failNotification(){	
		//현재시간을 읽어들입니다.
	    long when = System.currentTimeMillis();
	    //상태바 등에 표시될 아이콘을 설정합니다.
	    int icon = R.drawable.icon_fail;
	    
	    CharSequence tickerText = mContext.getResources().getString(R.string.noti_download_fail);
	    //메시지를 생성합니다.
	    Notification notification = new Notification(icon, tickerText, when);
	    
	    Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("frag_video", true);
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(mContext, tickerText, downloadCount-1 +" videos download", PendingIntent.getActivity(mContext, 0, intent, 0));
		notificationManager.notify(Common.NOTI_ID, notification);
    }

    /**
     * One task handles each queue item and is started with the item's name and URL; each finished
     * task starts the next.
     */
    static class DownloadFileAsync extends AsyncTask<String, String, String> {

        int compare = 0;
        /**
         * Marks a download as running before the background thread starts
         * */
        @Override
        protected void onPreExecute() {
                super.onPreExecute();
    			NOW_DOWNLOAD = true;
    			isStop = false;
    			// Reset only for the first item, so a failure anywhere in the queue is remembered.
    			if(itemIndex == 0)
    				isComplete = true;
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... aurl) {
        		// Always returns null; the outcome travels through isComplete and handler
        		// messages. aurl[0] is the file name and aurl[1] is the URL.
        		int count;
        		downloadCount++;
        		String videoDir = Common.getVideoDir(mContext);
        		// The name is joined to the directory string as given. A result that resolves
        		// outside the directory marks the run failed and skips the network, and
        		// onPostExecute still moves on.
        		String filepath = videoDir+aurl[0];
        		if(!isInsideDir(videoDir, filepath)){
        			isComplete = false;
        			return null;
        		}
        		InputStream input = null;
        		OutputStream output = null;
                try {
                        URL url = new URL(aurl[1]);
                        URLConnection conexion = url.openConnection();
                        conexion.connect();
                        // this will be useful so that you can show a tipical 0-100% progress bar
                        int lenghtOfFile = conexion.getContentLength();
            			// getContentLength gives -1 when the server sends no length, and that
            			// value is still passed as arg2.
            			sendStatus(DOWNLOAD_ITEM_START, itemIndex, lenghtOfFile);
                        // download the file
                        input = new BufferedInputStream(conexion.getInputStream());
                        output = new FileOutputStream(filepath);

                        byte data[] = new byte[1024];
                        long total = 0;

                        // Example: with a 2048-byte length, after the first 1024-byte read total
                        // is 1024 and progress is (1024*100)/2048 = 50. Because total is a long,
                        // total*100 cannot overflow.
                        while ((count = input.read(data)) != -1) {
                                total += count;
                                // publishing the progress, when the server gave a length
                                if(lenghtOfFile > 0)
                                	onProgressUpdate((int)((total*100)/lenghtOfFile));
                                output.write(data, 0, count);
                                // A cancel ends the loop after the current chunk is written, and
                                // the streams are then closed as on success.
                                if(isStop)
                                	break;
                        }
                        output.flush();
                        output.close();
                        input.close();  

                } catch (Exception e) {
                	// Each close has its own try, so a failure closing the output still lets the
                	// input close.
                	try{
                		if(output != null) output.close();
                	}catch(IOException e2){}
                	try{
                		if(input != null) input.close();
                	}catch(IOException e2){}
                	// The partial file is deleted on a separate thread and the run is marked
                	// failed; the chain still continues with the next item.
                	File file = new File(filepath);
                	if(file.exists())
                		new Thread(new FileDeleter(file)).start();
                	isComplete = false;
                }
                return null;
        }  

        /**
         * Reports the download progress to the handler
         * */
        protected void onProgressUpdate(int progress) {
        	// This int overload is called directly from doInBackground, not through
        	// publishProgress, so it runs on the background thread and relies on the handler to
        	// deliver on its own thread.
        	sendStatus(DOWNLOAD_ITEM_PROGRESS, itemIndex, progress);
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String unused) {
        		// Asks the media scanner to index the file this task fetched; this runs even after
        		// a failure or a refusal.
        		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+Common.getVideoDir(mContext) + downloadFileName)));
        		
        		// Example: with three queued items, downloadCount is 1 after the first task, so
        		// the else branch starts index 1; after the third task it is 3 and the queue ends.
        		if(linkedList.size() == downloadCount){
                	if(isComplete){
                		
        				try{
        					endNotification();
        				}catch(Exception e){}
                		
                	}else{

        				try{
        					failNotification();
        				}catch(Exception e){}
        			}
                	
        			sendStatus(DOWNLOAD_SUCCESS, 0, 0);
        			NOW_DOWNLOAD = false;
        			linkedList = new LinkedList<DownItem>();
        			downloadCount = 0;
        			itemIndex = 0;
        		}else{
        			// Sent for every item except the last, whether or not that item failed.
        			sendStatus(DOWNLOAD_ITEM_SUCCESS, itemIndex, 0);
        			itemIndex++;
        			DownItem data = linkedList.get(itemIndex);
        			downloadAync = new DownloadFileAsync();
        			downloadAync.execute(data.getName(), data.getURL());
        			
        			downloadFileName = data.getName();
        		}
        } 
        
	     /**
	      * Deletes its file when run, so the deletion happens off the download thread.
	      */
	     class FileDeleter implements Runnable {
	         private final File mfile;
	
	         FileDeleter(File file) {
	             this.mfile = file;
	         }
	
	         public void run() {
	        	 mfile.delete();
	         }
	     }
    } 


}
