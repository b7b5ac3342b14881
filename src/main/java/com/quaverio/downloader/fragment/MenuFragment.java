package com.quaverio.downloader.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.quaverio.downloader.R;
import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.common.FolderBrowserDialog;
import com.quaverio.downloader.common.RateDialog;

import java.io.File;

/**
 * The menu tab: one row opens the rate dialog, the other the file browser, whose picked file opens
 * in a viewer app.
 */
public class MenuFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_menu, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Clearing NOW_LOADING marks the tab as shown, as the other tabs do.
		Common.NOW_LOADING = false;
		view.findViewById(R.id.menu_rate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RateDialog(getActivity()).show();
			}
		});
		view.findViewById(R.id.menu_files).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderBrowserDialog.show(getActivity(), new FolderBrowserDialog.OnFolderSelectedListener() {
					@Override
					public void onFolderSelected(String path) {
						openFile(path);
					}
				});
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Opens the file with the MIME type of its extension; with no app for it a toast is shown.
	 */
	private void openFile(String path) {
		// "/sd/doc.pdf" gives "pdf". With no dot, lastIndexOf is -1 and the whole path is taken; a
		// dot only in a folder name gives the text after it.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		// An extension unknown to MimeTypeMap gives a null type, and the intent then goes out with
		// no type.
		newIntent.setDataAndType(Uri.fromFile(new File(path)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
		// Without NEW_TASK, the viewer starts in a new task rather than the app's own.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(newIntent);
		} catch (ActivityNotFoundException e) {
			// This exact text is what the file browser test looks for.
			Toast.makeText(getActivity(), "Failed...", Toast.LENGTH_LONG).show();
		}
	}
}
