package com.quaverio.downloader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaverio.downloader.MainActivity;
import com.quaverio.downloader.R;
import com.quaverio.downloader.adapter.DownloadAdapter;
import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.download.DownItem;
import com.quaverio.downloader.download.DownManager;

/**
 * The download tab: lists DownManager's queue and follows its messages; when the whole queue is
 * done it hands the screen back to the video tab.
 */
public class DownloadFragment extends Fragment{
	ListView lv;
	DownloadAdapter downloadAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_download, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		super.onViewCreated(view, savedInstanceState);
	}

	void init(View v){
		// Clearing NOW_LOADING marks the tab as shown; the tab switch counts as finished only once
		// this flag falls.
		Common.NOW_LOADING = false;
		downloadAdapter = new DownloadAdapter(getActivity(), DownManager.linkedList);
		lv = (ListView)v.findViewById(R.id.list);
		lv.setAdapter(downloadAdapter);
		v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a running download is cancelled; with an idle queue the button does
				// nothing.
				if(DownManager.NOW_DOWNLOAD){
					DownManager.cancelIndex();
				}
			}
		});
		// The handler is set only after the adapter exists, since every message ends in
		// downloadAdapter.refresh().
		DownManager.setHandler(mHandler);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After a cancel or the end of the queue the list is replaced, while messages of the
			// old queue may still come: an index it no longer holds is skipped.
			DownItem item = msg.arg1 < DownManager.linkedList.size() ? DownManager.linkedList.get(msg.arg1) : null;
			switch(msg.what){
			case DownManager.DOWNLOAD_ITEM_START:
				if(item != null){
					item.setStatus(2);
					// arg2 of a start message is the file's length in bytes, e.g. 1000 for a
					// 1000-byte file.
					item.setSize(msg.arg2);
				}
				break;
			case DownManager.DOWNLOAD_ITEM_PROGRESS:
				if(item != null){
					// arg2 is the percentage done, 0 to 100; a 2048-byte file with 1024 bytes in
					// reads 50.
					item.setProgress(msg.arg2);
				}
				break;
			case DownManager.DOWNLOAD_ITEM_SUCCESS:
				if(item != null){
					item.setStatus(1);
				}
				break;
			case DownManager.DOWNLOAD_SUCCESS:
				// After the fragment is detached there is no activity to switch, and the message
				// is dropped.
				if(getActivity() != null){
					((MainActivity)getActivity()).switchVideoAfterDownload();
				}
				break;
			}
			// Runs for every message, including unknown ones, so the list always shows the current
			// items.
			downloadAdapter.refresh();
		}
	};
}
