/*
 * Splash screen: on creation it starts the download manager, writes display-dependent values into
 * the default shared preferences from a worker thread, and makes sure the video directory exists.
 * It also shows a medium-rectangle ad and a loading dialog that closes itself after a delay. The
 * user leaves it through the click handler, which opens the main screen and closes this one.
 */
package com.quaverio.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.download.DownManager;

import java.io.File;

public class IntroActivity extends Activity {

	ProgressDialog mProgress;
	ProgressBar mLoadingProgressBar;
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	View testView;
	boolean AD_SHOWED = false;

	/**
	 * Runs on the worker thread started in onCreate, so the preference writes below stay off the
	 * main thread.
	 */
	Runnable initRunnable = new Runnable() {
		@Override
		public void run() {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// bitmap sample size: older platforms get a coarser sample
			int SAMPLE_SIZE;

			int os = Build.VERSION.SDK_INT;
			// Example: a device reporting SDK 10 stores 4, and any Honeycomb or later device
			// stores 2.
			if (os < Build.VERSION_CODES.HONEYCOMB) {

				SAMPLE_SIZE = 4;

			} else {

				SAMPLE_SIZE = 2;

			}
			sp = PreferenceManager.getDefaultSharedPreferences(IntroActivity.this);
			ed = sp.edit();

			ed.putInt("bmp", SAMPLE_SIZE);
			ed.putInt("width", dm.widthPixels);
			// commit writes synchronously, which is acceptable here because this runs off the main
			// thread.
			ed.commit();

			// Directory creation runs on yet another thread, and any exception from it is
			// swallowed, so a failed mkdirs leaves no trace.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File file = new File(Common.getVideoDir(IntroActivity.this));
						if (!file.exists()) {
							file.mkdirs();
						}

					} catch (Exception e) {
					}
				}
			}).start();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_intro);

		DownManager.init(this);

		mLoadingProgressBar = (ProgressBar) findViewById(R.id.prg);
		
		new Thread(initRunnable).start();
		initAds();

		showProgress();
	}

	private void showProgress() {

		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Now Loading...");
		mProgress.show();
		// The handler is bound to the main looper, so the dialog closes itself 1720 ms after being
		// shown if it is still visible.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}
		}, 1720);

	}

	protected void initAds() {

		AdView AD = new AdView(this);
		AD.setAdSize(AdSize.MEDIUM_RECTANGLE);
		AD.setAdUnitId(Common.NEW_ADMOB_MID);
		AdRequest adRequest = new AdRequest.Builder().build();

		AD.loadAd(adRequest);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads);
		layout.addView(AD);
		// Both ad outcomes hide the spinner, so it does not stay visible once the request ends
		// either way.
		AD.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mLoadingProgressBar.setVisibility(View.GONE);
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				mLoadingProgressBar.setVisibility(View.GONE);
				super.onAdFailedToLoad(errorCode);
			}

		});

	}

	public void clickEventMy(View v) {
		// finish removes the splash from the back stack, so Back from the main screen does not
		// return here.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
