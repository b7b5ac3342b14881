/*
 * Main tabbed screen with video, download and menu tabs. When launched with a data URI it treats
 * that URI as a download request: it picks a file extension from the URI text, asks for a file
 * name in a dialog, queues a DownItem with DownManager and moves to the download tab. The static
 * SELECTMODE records the wanted tab. Every tab change goes through uiChange, which posts to
 * mHandler so the fragment swap and tab backgrounds are done on the main thread.
 */
package com.quaverio.downloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.common.RateDialog;
import com.quaverio.downloader.download.DownItem;
import com.quaverio.downloader.download.DownManager;
import com.quaverio.downloader.fragment.DownloadFragment;
import com.quaverio.downloader.fragment.MenuFragment;
import com.quaverio.downloader.fragment.VideoFragment;

public class MainActivity extends FragmentActivity {

	public static final int VIDEO = 1;
	public static final int DOWNLOAD = 2;
	public static final int MENU = 3;
	/**
	 * Static, so the selected tab outlives this instance and is read by the handler whenever it
	 * runs.
	 */
	public static int SELECTMODE = VIDEO;

	Uri URI;
	String fileName, fileExt;
	FrameLayout contentFrame;
	RelativeLayout layoutVideo, layoutDownload, layoutMenu;
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	FragmentManager mFragmentManager;
	public InterstitialAd fullSizeADinterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flag);
		DownManager.init(this);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification with id Common.NOTI_ID whenever this screen is created.
		nm.cancel(Common.NOTI_ID);
		init();
		initAds();
	}

	protected void initAds() {

		// The interstitial is only loaded here and kept in a public field; nothing in this class
		// shows it.
		fullSizeADinterstitial = new InterstitialAd(this);
		fullSizeADinterstitial.setAdUnitId(Common.NEW_ADMOB_FULL);
		AdRequest adRequest = new AdRequest.Builder().build();
		fullSizeADinterstitial.loadAd(adRequest);
		fullSizeADinterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e("jiran ", errorCode + "   !");
				super.onAdFailedToLoad(errorCode);
			}
		});

		AdView AD = new AdView(this);
		AD.setAdSize(AdSize.BANNER);
		AD.setAdUnitId(Common.NEW_ADMOB_ID);
		AdRequest adRequest_ban2 = new AdRequest.Builder().build();

		AD.loadAd(adRequest_ban2);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads);
		layout.addView(AD);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		ed = sp.edit();

		// A non-null data URI means the activity was opened to download something; otherwise it
		// opens on the video tab.
		if (getIntent().getData() != null) {
			SELECTMODE = DOWNLOAD;

			URI = getIntent().getData();
			
			// On a match the message is shown, OK finishes the activity, and the early return
			// skips the tab and fragment setup below.
			if (URI.toString().matches(".*dailymotion.*")) {
				
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage("You can't download any copyright issues");
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						finish();
						
					}
				});
				dlg.show();
				return;
				
			}

			if (URI.toString().matches(".*.3gp.*")) {
				fileExt = ".3gp";
			} else if (URI.toString().matches(".*.mp4.*")) {
				fileExt = ".mp4";
			} else if (URI.toString().matches(".*.avi.*")) {
				fileExt = ".avi";
			} else if (URI.toString().matches(".*.mp3.*")) {
				fileExt = ".mp3";
			} else if (URI.toString().matches(".*.wmv.*")) {
				fileExt = ".wmv";
			} else if (URI.toString().matches(".*.wma.*")) {
				fileExt = ".wma";
			} else if (URI.toString().matches(".*.mpg.*")) {
				fileExt = ".mpg";
			} else if (URI.toString().matches(".*.flv.*")) {
				fileExt = ".flv";
			} else if (URI.toString().matches(".*.mkv.*")) {
				fileExt = ".mkv";
			} else if (URI.toString().matches(".*.swf.*")) {
				fileExt = ".swf";
			} else if (URI.toString().matches(".*.mov.*")) {
				fileExt = ".mov";
			} else {
				fileExt = ".mp4";
			}

			// The default name is HDV_ followed by the current epoch milliseconds and the
			// extension; it is also shown as the field hint.
			fileName = "HDV_" + System.currentTimeMillis() + fileExt;

			try {
				final Dialog downDialog = new Dialog(this);
				downDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				downDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download, null);
				final EditText edt = (EditText) layout.findViewById(R.id.edt_save);
				edt.setHint(fileName);
				RelativeLayout layoutCancel = (RelativeLayout) layout.findViewById(R.id.layout_cancel);
				RelativeLayout layoutDownload = (RelativeLayout) layout.findViewById(R.id.layout_download);
				downDialog.setContentView(layout);

				layoutCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downDialog.dismiss();

					}
				});

				layoutDownload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DownItem item = new DownItem();
						// An empty field keeps the generated default; a typed name gets the
						// detected extension appended, so "clip" becomes "clip.mp4".
						if (!edt.getText().toString().equals("")) {
							fileName = edt.getText().toString() + fileExt;
						}
						item.setName(fileName);
						item.setURL(URI.toString());
						// Status 0 is what both queueing paths set before calling requestDownload.
						item.setStatus(0);
						DownManager.addItem(item);
						DownManager.requestDownload();

						// Counts queued downloads in preferences; while rate_complete is false,
						// the rate dialog appears on the 4th, 8th, 12th and later multiples,
						// because count % 4 == 0.
						int count = sp.getInt("download", 0) + 1;
						boolean alerdyRate = sp.getBoolean("rate_complete", false);
						ed.putInt("download", count);
						ed.commit();
						if (!alerdyRate && count % 4 == 0) {
							RateDialog rateDialog = new RateDialog(MainActivity.this);
							rateDialog.show();
						}

						downDialog.dismiss();
						// SELECTMODE was already set to DOWNLOAD above, so this refresh shows the
						// download tab.
						uiChange();
					}
				});
				downDialog.show();
			} catch (Exception e) {
				// dialog could not be shown: queue the download directly
				DownItem item = new DownItem();
				item.setName(fileName);
				item.setURL(URI.toString());
				item.setStatus(0);
				DownManager.addItem(item);
				DownManager.requestDownload();
			}
		} else {
			SELECTMODE = VIDEO;
		}

		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		layoutVideo = (RelativeLayout) findViewById(R.id.layout_video);
		layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
		layoutMenu = (RelativeLayout) findViewById(R.id.layout_menu);

		VideoFragment videoFragment = new VideoFragment();
		mFragmentManager = getSupportFragmentManager();
		// Shows the video fragment at once; the uiChange that follows replaces it with the
		// fragment for SELECTMODE. commitAllowingStateLoss avoids an exception if state has
		// already been saved.
		mFragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment).commitAllowingStateLoss();

		uiChange();
	}

	public void switchVideoAfterDownload() {
		SELECTMODE = VIDEO;

		// While Common.NOW_LOADING is true the mode is recorded but the view does not change; the
		// handler below sets it to true and the fragment it shows clears it once its view is made.
		if (!Common.NOW_LOADING) {
			uiChange();
		}
	}

	public void clickEventVideo(View view) {

		SELECTMODE = VIDEO;
		if (!Common.NOW_LOADING) {
			uiChange();
		}
	}

	public void clickEventMenu(View view) {

		SELECTMODE = MENU;
		if (!Common.NOW_LOADING) {
			uiChange();
		}
	}

	public void clickEventDownload(View view) {

		SELECTMODE = DOWNLOAD;
		if (!Common.NOW_LOADING) {
			uiChange();
		}
	}

	/**
	 * The short-lived thread only sends message 0; the handler then does the work on the thread
	 * that created it.
	 */
	void uiChange() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Created by a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Raised first so that a tab click during the swap is only recorded and does not
				// post another swap.
				Common.NOW_LOADING = true;
				if (SELECTMODE == VIDEO) {
					layoutVideo.setBackgroundResource(R.drawable.tab_press);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);

					mFragmentManager.beginTransaction().replace(R.id.content_frame, new VideoFragment()).commitAllowingStateLoss();

				} else if (SELECTMODE == MENU) {

					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_press);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);

					mFragmentManager.beginTransaction().replace(R.id.content_frame, new MenuFragment()).commitAllowingStateLoss();
				} else {
					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_press);

					mFragmentManager.beginTransaction().replace(R.id.content_frame, new DownloadFragment()).commitAllowingStateLoss();
				}
			} catch (Exception e) {

			}
		}
	};

}
