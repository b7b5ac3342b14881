/*
 * Full-screen pager over the shared Common.videoList: each page shows a micro thumbnail of one
 * video file, and the activity offers play, share and delete for the current page. mPosition
 * starts from the "position" extra, follows page selection, and is the index every action reads
 * its file path from. Without extras or a list it opens MainActivity instead and closes. Leaving
 * by the Back key or after a delete returns RESULT_OK with the save directory and the SAVED flag.
 */
package com.quaverio.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.data.MyListItem;

import java.io.File;
import java.util.LinkedList;

public class ViewActivity extends Activity {

	int mPosition;

	String saveDir;
	String saveExtension = ".png";
	boolean SAVED = false;

	/**
	 * Holds the same list object as Common.videoList, which the adapter also reads through this
	 * outer field.
	 */
	LinkedList<MyListItem> imagelist;

	AlbumPagerAdapter albumPagerAdapter;
	ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.activity_view);
		// Without extras there is no position to show, so it falls back to the main screen.
		if (getIntent().getExtras() == null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			init();
		}
	}

	public void initAds() {

		AdView AD = new AdView(this);
		AD.setAdSize(AdSize.BANNER);
		AD.setAdUnitId(Common.NEW_ADMOB_ID);

		AdRequest adRequest = new AdRequest.Builder().build();

		AD.loadAd(adRequest);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads);
		layout.addView(AD);


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void clickEventBack(View v) {
		finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	void init() {

		mPosition = getIntent().getExtras().getInt("position");

		TextView title = (TextView) findViewById(R.id.title);
		imagelist = Common.videoList;
		title.setText("Video");

		saveDir = Common.getVideoDir(this);

		mPager = (ViewPager) findViewById(R.id.pager);

		// A null shared list leaves nothing to page through, so the main screen opens instead; the
		// ads below are set up in both cases.
		if (imagelist == null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			albumPagerAdapter = new AlbumPagerAdapter(this, imagelist);
			mPager.setAdapter(albumPagerAdapter);
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					mPosition = position;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// Must come after setAdapter so that the requested page index refers to the adapter's
			// items.
			mPager.setCurrentItem(mPosition);
		}

		initAds();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Sets the result before finishing, and the event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("dir", saveDir);
			intent.putExtra("saved", SAVED);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void clickEventDelete(View v) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(getResources().getString(R.string.ru_del));
		dlg.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The file is deleted off the main thread; the handler then finishes the activity
				// whether or not the delete succeeded.
				new Thread(new Runnable() {

					@Override
					public void run() {
						new File(imagelist.get(mPosition).getPath()).delete();
						hanlder.sendEmptyMessage(0);
					}
				}).start();
			}
		});
		dlg.setNegativeButton(getResources().getString(R.string.no), null);
		dlg.show();
	}

	Handler hanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				try {
					// Broadcasts ACTION_MEDIA_MOUNTED for the save directory; any exception from
					// it is ignored, so the result is still returned.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + saveDir)));
				} catch (Exception e) {
				}

				Intent intent = new Intent();
				intent.putExtra("dir", saveDir);
				intent.putExtra("saved", SAVED);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	};

	public void clickEventShare(View v) {
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		// The MIME type is looked up for "mp4" whatever the file's actual extension.
		String mimeType = myMime.getMimeTypeFromExtension("mp4");

		Uri uri = Uri.fromFile(new File(imagelist.get(mPosition).getPath()));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(intent);
	}

	public void clickEventPlay(View v) {
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		Uri fileUri = Uri.fromFile(new File(imagelist.get(mPosition).getPath()));
		// Uses the same fixed mp4 type as sharing; when no app can handle the intent, a toast is
		// shown instead.
		String mimeType = myMime.getMimeTypeFromExtension("mp4");
		newIntent.setDataAndType(fileUri, mimeType);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(newIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Failed...", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the outer imagelist field for its count and items; the list passed to the constructor
	 * is not stored.
	 */
	private class AlbumPagerAdapter extends PagerAdapter {

		private Context mContext;

		public AlbumPagerAdapter(Context context, LinkedList<MyListItem> imagelist) {

			mContext = context;
		}

		@Override
		public int getCount() {
			return imagelist.size();
		}

		@Override
		public Object instantiateItem(View pager, int position) {

			// Each page inflates its own layout and is inserted at index 0 of the pager; the
			// returned view is the object later handed back to destroyItem.
			RelativeLayout pagerRelative = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.view, null);
			ImageView ivVideo = (ImageView) pagerRelative.findViewById(R.id.iv_video);
			ImageView play = (ImageView) pagerRelative.findViewById(R.id.play);
			if (imagelist == null) {
				startActivity(new Intent(getBaseContext(), MainActivity.class));
				finish();
			} else {
				play.setVisibility(View.VISIBLE);
				// Builds the thumbnail from the video file each time a page is created.
				ivVideo.setImageBitmap(ThumbnailUtils.createVideoThumbnail(imagelist.get(position).getPath(), MediaStore.Video.Thumbnails.MICRO_KIND));
				pagerRelative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Uses mPosition, the currently selected page, rather than the position
						// this page was built for.
						openFile(imagelist.get(mPosition).getPath());
					}

					private void openFile(String path) {
						MimeTypeMap myMime = MimeTypeMap.getSingleton();
						Intent newIntent = new Intent(Intent.ACTION_VIEW);
						Uri fileUri = Uri.fromFile(new File(path));
						String mimeType = myMime.getMimeTypeFromExtension("mp4");
						newIntent.setDataAndType(fileUri, mimeType);
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(newIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getBaseContext(), "Failed...", Toast.LENGTH_LONG).show();
						}
					}
				});
				((ViewPager) pager).addView(pagerRelative, 0);
			}

			return pagerRelative;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

		/**
		 * Returns null, so the pager saves no adapter state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

}
