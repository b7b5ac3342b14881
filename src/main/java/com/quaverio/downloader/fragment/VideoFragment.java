/*
 * Shows the files in the app's video directory as a grid, newest first, and opens ViewActivity
 * when an item is tapped. init starts a VideoLoader thread that lists the directory into
 * MyListItem entries. The loader posts either that list or a failure code to ResultHandler, which
 * sorts the list and binds it to a VideoAdapter, or else shows the empty image. Returning from
 * ViewActivity runs init again, so the grid is reloaded from disk.
 */
package com.quaverio.downloader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaverio.downloader.MainActivity;
import com.quaverio.downloader.R;
import com.quaverio.downloader.ViewActivity;
import com.quaverio.downloader.adapter.VideoAdapter;
import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.data.MyListItem;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class VideoFragment extends Fragment{
	String TAG = "appdev MyFolderFragment";
	MainActivity mMainActivity;
	GridView gv;
	LinkedList<MyListItem> videoList;
	ImageView noimage;
	VideoAdapter videoAdapter;
	
	Runnable	videoLooad = new VideoLoader();
    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * it, and handleMessage runs there, not on the loader thread.
     */
    Handler		mHandler = new ResultHandler();
	final static int SUCCES = 0;
	final static int FAILED = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_video, null);	
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init();
		super.onViewCreated(view, savedInstanceState);
	}
	
	void init(){
		mMainActivity = (MainActivity)getActivity();
		noimage = (ImageView)getActivity().findViewById(R.id.noimage);
		// The click listener hands on this empty list until the loader's result replaces it.
		videoList = new LinkedList<MyListItem>();
	    gv = (GridView)getActivity().findViewById(R.id.gv);
	    gv.setOnItemClickListener(new VideoClickListener());
	    getSaveFiles();
	}
	
	private void getSaveFiles(){
		new Thread(videoLooad ).start();
	}
	
	/**
	 * Any result from the viewer, including a cancel, rebuilds the list from disk.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		init();
	}
	
	public void firstSort(){		
		Collections.sort(videoList, new DateSortComparator());
	}

    /**
     * A pair with a type 2 counts as equal, and a type 1 against a type 0 also returns 0. A non-1
     * item against a type 1 returns 1 and sorts after it. Every other pair falls through to the
     * date test.
     */
    class DateSortComparator implements Comparator<MyListItem> {
        public int compare(MyListItem data1, MyListItem data2) {
            if (data1.getType() == 2
            		|| data2.getType() == 2) {
                return 0;
            }else if(data1.getType() == 1){
            	 if (data2.getType() == 0) {
            		 return 0;
            	 }
            }else if(data2.getType() == 1){
            	return 1;
            }
            // The string comparison is negated so larger dates come first: "1800" against "1700"
            // gives a negative result, so the newer item leads. For millisecond strings of equal
            // length, this matches numeric order.
            return -data1.getDate().compareTo(data2.getDate());
        }
    }

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("level", 12345);
	}
	
	class VideoClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			
			// The position is an index into this list, which is stored in the static
			// Common.videoList before ViewActivity starts.
			Common.videoList = videoList;
			Intent intent = new Intent(mMainActivity, ViewActivity.class);
			intent.putExtra("select", 0);
			intent.putExtra("position", position);
			// Started for a result, so onActivityResult reloads the grid when the viewer returns.
			startActivityForResult(intent, 0);
		}
		
	}
	
    /**
     * Runs off the UI thread and fills a list of its own, which the handler then takes as videoList,
     * sorts and shows; so a second init's loader never shares a list with one still running.
     */
    class VideoLoader implements Runnable{
        
    	
    	public VideoLoader(){
    		
    	}
    	
		public void run() {
	        File[] listFiles = new File(Common.getVideoDir(mMainActivity)).listFiles();
	        
	        // listFiles returns null when the path is not a readable directory; that case and an
	        // empty directory both send FAILED.
	        if(listFiles == null){
				mHandler.sendEmptyMessage(FAILED);
	        }else if(listFiles.length<1){
				mHandler.sendEmptyMessage(FAILED);
	        }else{
	        	LinkedList<MyListItem> list = new LinkedList<MyListItem>();
        		for(int i=0;i<listFiles.length;i++){
        			
            		File input = new File(listFiles[i].getPath());
        			MyListItem data = new MyListItem();
        			
        			// Every entry is marked type 1, so the comparator orders them purely by date.
        			data.setType(1);
        			data.setPath(input.getPath());
        			data.setName(input.getName());
        			// The millisecond timestamp is stored as text, and so is the byte length
        			// below.
        			data.setDate(input.lastModified()+"");
        			data.setSize(input.length()+"");
        			
        			// addFirst reverses the listing order, but the handler's sort sets the final
        			// order.
        			list.addFirst(data);
        		}
	        	// The list travels in msg.obj, so videoList itself is replaced only on the
	        	// handler's thread.
	        	mHandler.obtainMessage(SUCCES, list).sendToTarget();
	        }
            
        	
		}

		
    }
    
    class ResultHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Cleared for both outcomes.
	    	Common.NOW_LOADING = false;
            if (msg.what == SUCCES){
        	   videoList = (LinkedList<MyListItem>)msg.obj;
        	   // A sort failure is ignored, and the list is shown in loader order.
        	   try{
        		   firstSort();
        		}catch(Exception e){}
        	  
        	  noimage.setVisibility(View.GONE);
        	  gv.setVisibility(View.VISIBLE);
        	  // A new adapter is built on each load, bound to the list just received.
        	  videoAdapter = new VideoAdapter(mMainActivity, videoList, 0);
        	  gv.setAdapter(videoAdapter);
            }else if(msg.what == FAILED){
          	  noimage.setVisibility(View.VISIBLE);
            	  gv.setVisibility(View.GONE);
            }
	     }
    }
	
}
