package com.quaverio.downloader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes thumbnails off the UI thread and sets them on the UI thread. The view's tag holds the path
 * it was last bound to, so a recycled view never gets the picture of a path it no longer shows.
 */
public class ImageLoader {

	/**
	 * Two worker threads, so at most two thumbnails are made at once and the rest wait in order.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Views are only touched on the UI thread, through this main-looper handler.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * Type 0 is a video: a frame from ThumbnailUtils, scaled to size x size. The sample size only
	 * matters for still images, which the app does not pass. With no frame the view keeps what it
	 * shows.
	 */
	public void displayImage(final ImageView view, final String path, final int size, int sample, int type) {
		// The tag is set before the job starts, so a later bind of this view to another path
		// overrides it.
		view.setTag(path);
		view.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap frame;
				try {
					// Any failure reading the file counts as "no frame", so one bad file cannot
					// stop the worker.
					frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				} catch (Exception e) {
					frame = null;
				}
				if (frame == null) {
					return;
				}
				// Crops and scales to a square; a 64x48 frame comes out 360 wide when size is 360.
				final Bitmap thumb = ThumbnailUtils.extractThumbnail(frame, size, size);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// equals on the path, not the tag, so a view whose tag was cleared to null
						// is skipped.
						if (path.equals(view.getTag())) {
							view.setImageBitmap(thumb);
						}
					}
				});
			}
		});
	}
}
