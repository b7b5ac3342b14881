/*
 * Checks the Video tab's grid, and the ViewActivity it opens, against real files in the app's
 * video folder. The tests cover the order by modification time, thumbnails, play and view intents,
 * an empty or missing folder, and sharing, playing and deleting from the viewer. setUp writes
 * three 100-byte files whose dates differ from both their name order and their write order.
 */
package com.quaverio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverio.downloader.adapter.VideoAdapter;
import com.quaverio.downloader.common.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	File videoDir;
	File older, middle, newest;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		videoDir = new File(Common.getVideoDir(RuntimeEnvironment.getApplication()));
		videoDir.mkdirs();
		// Written as older, newest, middle, so only the dates can yield the expected order of
		// newest, middle, older.
		older = saved("older.mp4", 1_600_000_000_000L);
		newest = saved("newest.mp4", 1_700_000_000_000L);
		middle = saved("middle.mp4", 1_650_000_000_000L);
	}

	File saved(String name, long modified) throws Exception {
		File file = new File(videoDir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[100]);
		}
		// setLastModified takes milliseconds since the epoch; the grid's order follows these
		// values.
		file.setLastModified(modified);
		return file;
	}

	static String names(GridView grid) {
		// Reads names from the adapter's items rather than from views, so nothing needs to be laid
		// out.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(((VideoAdapter) grid.getAdapter()).getItem(i).getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void gridListsNewestFirstWithThumbnailsAndOpensFiles() throws Exception {
		String path = newest.getPath();
		// Robolectric's retriever returns only what is registered for a path; only newest.mp4 gets
		// metadata and a frame, at 500,000 microseconds, half of the 1000 ms duration.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(path, 500_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

		MainActivity main = TestSupport.videoTab();
		GridView grid = main.findViewById(R.id.gv);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("newest.mp4 middle.mp4 older.mp4", names(grid));

		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView thumb = cell.findViewById(R.id.item_img);
		// The thumbnail is made on ImageLoader's pool and set through the main looper, so the test
		// polls.
		TestSupport.until(() -> thumb.getDrawable() != null);
		// ImageLoader scales to size by size, so the width of 360 comes from the size the grid
		// asks for, not from the 64 x 48 frame.
		assertEquals(360, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		// The cell's play control opens the file itself in an outside player.
		cell.findViewById(R.id.item_play).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(newest), play.getData());

		// A click on the cell opens ViewActivity with the clicked position, here 1.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(1, view.getIntExtra("position", -1));
	}

	@Test
	public void missingOrEmptyFolderShowsThePlaceholder() throws Exception {
		// First the folder is emptied; below, it is removed altogether, and both cases show the
		// placeholder instead of the grid.
		for (File file : videoDir.listFiles()) {
			file.delete();
		}
		MainActivity main = TestSupport.videoTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.noimage).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gv).getVisibility());

		videoDir.delete();
		main = TestSupport.videoTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.noimage).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gv).getVisibility());
	}

	@Test
	public void viewerActsOnTheShownVideo() throws Exception {
		MainActivity main = TestSupport.videoTab();
		GridView grid = main.findViewById(R.id.gv);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The viewer is built from the very intent the grid started, so it gets position 1.
		ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, open).setup().get();
		View screen = viewer.getWindow().getDecorView();
		assertEquals("Video", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
		// Position 1 in newest-first order is middle.mp4, which Share, Play and Delete must all
		// act on.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());

		TestSupport.labelled(screen, "Share").performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(middle), share.getParcelableExtra(Intent.EXTRA_STREAM));
		TestSupport.labelled(screen, "Play").performClick();
		assertEquals(Uri.fromFile(middle), shadowOf(viewer).getNextStartedActivity().getData());

		TestSupport.labelled(screen, "Delete").performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming deletes only that file, then the viewer finishes with RESULT_OK.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.until(viewer::isFinishing);
		assertFalse(middle.exists());
		assertTrue(newest.exists() && older.exists());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

		// Passing the result back makes the main screen reload, after which the grid holds the two
		// remaining files.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		TestSupport.until(() -> !Common.NOW_LOADING && grid.getAdapter().getCount() == 2);
		assertEquals("newest.mp4 older.mp4", names(grid));
	}

	@Test
	public void viewerBackClosesAndNoExtrasGoesToMain() throws Exception {
		// ViewActivity reads Common.videoList; an empty list lets it start with position 0 here.
		Common.videoList = new LinkedList<>();
		ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("position", 0)).setup().get();
		TestSupport.labelled(viewer.getWindow().getDecorView(), "Back").performClick();
		assertTrue(viewer.isFinishing());

		// Without a position extra the viewer starts MainActivity and finishes.
		ViewActivity bare = Robolectric.buildActivity(ViewActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bare.isFinishing());
	}
}
