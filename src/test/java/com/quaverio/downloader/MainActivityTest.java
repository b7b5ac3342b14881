/*
 * Drives MainActivity through its tabs, through a download queue shown in the Download tab,
 * through links handed over as from a browser, and through the rate dialog that follows some
 * downloads. Each test resets the static state and serves files from a local server. Helpers wait
 * on the main looper until the wanted fragment is in place and Common.NOW_LOADING is off, since
 * screens are swapped and filled asynchronously.
 */
package com.quaverio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.common.RateDialog;
import com.quaverio.downloader.download.DownManager;
import com.quaverio.downloader.fragment.DownloadFragment;
import com.quaverio.downloader.fragment.MenuFragment;
import com.quaverio.downloader.fragment.VideoFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	HttpServer server;
	File videoDir;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.server();
		videoDir = new File(Common.getVideoDir(RuntimeEnvironment.getApplication()));
		videoDir.mkdirs();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The fragment now in the content frame, or null when none has been added.
	 */
	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void tap(MainActivity main, int tab, Class<?> fragment) throws Exception {
		main.findViewById(tab).performClick();
		// Waits both for the fragment type and for the end of loading, since a swapped-in screen
		// can still be filling its views.
		TestSupport.until(() -> fragment.isInstance(shown(main)) && !Common.NOW_LOADING);
		for (int other : new int[] {R.id.layout_video, R.id.layout_download, R.id.layout_menu}) {
			// The tapped tab's background must come from tab_press and the other two from
			// tab_none, compared by the drawable's resource id.
			int mark = shadowOf(main.findViewById(other).getBackground()).getCreatedFromResId();
			assertEquals(other == tab ? R.drawable.tab_press : R.drawable.tab_none, mark);
		}
	}

	@Test
	public void tabsSwapTheScreenInAnyOrder() throws Exception {
		// The six taps cover every move between the three tabs, each starting from a different
		// tab.
		MainActivity main = TestSupport.videoTab();
		tap(main, R.id.layout_download, DownloadFragment.class);
		tap(main, R.id.layout_menu, MenuFragment.class);
		tap(main, R.id.layout_download, DownloadFragment.class);
		tap(main, R.id.layout_video, VideoFragment.class);
		tap(main, R.id.layout_menu, MenuFragment.class);
		tap(main, R.id.layout_video, VideoFragment.class);
	}

	static String row(ListView list, int position, int field) {
		// Builds a fresh row view from the adapter, with no recycled view, and reads one text
		// field from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
	}

	@Test
	public void downloadTabFollowsTheQueueThenShowsTheVideos() throws Exception {
		MainActivity main = TestSupport.videoTab();
		tap(main, R.id.layout_download, DownloadFragment.class);
		TestSupport.queue(server, "one.mp4", "/f/3000");
		TestSupport.queue(server, "two.mp4", "/slow");
		TestSupport.queue(server, "three.mp4", "/f/10");
		DownManager.requestDownload();
		ListView list = main.findViewById(R.id.list);
		// The second file is a "/slow" one held at 1024 of 2048 bytes, so its row stops at 50/100
		// while the first has already finished.
		TestSupport.until(() -> row(list, 1, R.id.txt_percent).equals("50/100"));
		// 3000 bytes show as 3KB and the held 2048-byte file as 2KB; the third item has not
		// started, so it shows READY and 0KB.
		assertEquals("COMPLETE 3KB", row(list, 0, R.id.txt_percent) + " " + row(list, 0, R.id.txt_size));
		assertEquals("2KB", row(list, 1, R.id.txt_size));
		assertEquals("READY 0KB", row(list, 2, R.id.txt_percent) + " " + row(list, 2, R.id.txt_size));

		// Releasing the latch lets the rest of the queue finish; DownloadFragment then hands the
		// screen back to the Video tab, whose grid now lists the three new files.
		TestSupport.slow.countDown();
		TestSupport.until(() -> shown(main) instanceof VideoFragment && !Common.NOW_LOADING);
		GridView grid = main.findViewById(R.id.gv);
		assertEquals(3, grid.getAdapter().getCount());

		tap(main, R.id.layout_download, DownloadFragment.class);
		// A counted-down latch stays open, so a new one is needed to hold the next "/slow" file
		// halfway.
		TestSupport.slow = new CountDownLatch(1);
		TestSupport.queue(server, "four.mp4", "/slow");
		DownManager.requestDownload();
		TestSupport.until(() -> row(main.findViewById(R.id.list), 0, R.id.txt_percent).equals("50/100"));
		// Cancel goes through the tab's button, which calls DownManager.cancelIndex only while a
		// download runs; the list must be empty right after.
		main.findViewById(R.id.btn_cancel).performClick();
		TestSupport.slow.countDown();
		assertFalse(DownManager.NOW_DOWNLOAD);
		assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** Hands the link over as a browser does: the activity that the manifest's filter resolves. */
	static MainActivity open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Resolved through the package manager, so the manifest's intent filter must route an http
		// view intent to MainActivity.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, view).setup().get();
	}

	/** Types the name and taps Download; the file comes once the Download tab shows, then the Video tab returns. */
	static void download(MainActivity main, String typed) throws Exception {
		// A fresh latch holds the "/slow" file halfway, so the Download tab can be seen while the
		// item is still running.
		TestSupport.slow = new CountDownLatch(1);
		Fragment before = shown(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_save)).setText(typed);
		dialog.findViewById(R.id.layout_download).performClick();
		assertFalse(dialog.isShowing());
		// Waits for a DownloadFragment other than the fragment shown before the tap, and only then
		// releases the file.
		TestSupport.until(() -> shown(main) != before && shown(main) instanceof DownloadFragment && !Common.NOW_LOADING);
		TestSupport.slow.countDown();
		TestSupport.until(() -> !DownManager.NOW_DOWNLOAD && shown(main) instanceof VideoFragment && !Common.NOW_LOADING);
	}

	@Test
	public void linkDownloadsUnderTheTypedOrHintedName() throws Exception {
		MainActivity main = open(TestSupport.url(server, "/slow/v.avi?x=1"));
		String hint = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_save)).getHint().toString();
		// The hint takes its extension from the link's path and ignores the query string.
		assertTrue(hint, hint.matches("HDV_\\d+\\.avi"));
		download(main, "clip");
		// The typed name gets the .avi extension added, and all 2048 bytes arrive.
		assertEquals(2048, new File(videoDir, "clip.avi").length());

		// Records two earlier downloads, so the next one is the third.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("download", 2).commit();
		main = open(TestSupport.url(server, "/slow/v"));
		hint = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_save)).getHint().toString();
		// An empty name field saves under the hint, which ends in .mp4 when the path has no
		// extension.
		download(main, "");
		assertTrue(hint, hint.endsWith(".mp4"));
		assertEquals(2048, new File(videoDir, hint).length());
		// the 3rd download shows no rate dialog, the 4th does
		assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);

		main = open(TestSupport.url(server, "/slow/v.mp4"));
		download(main, "fourth");
		assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(main).getInt("download", 0));
	}

	@Test
	public void rateDialogStaysAwayOnceRated() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("download", 3).putBoolean("rate_complete", true).commit();
		// The count is at 3, so this download is the fourth, but the stored rate flag keeps the
		// dialog away.
		MainActivity main = open(TestSupport.url(server, "/slow/v.mp4"));
		download(main, "rated");
		assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
	}

	@Test
	public void cancelQueuesNothing() throws Exception {
		open(TestSupport.url(server, "/f/10"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog with nothing queued and no download started.
		dialog.findViewById(R.id.layout_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, DownManager.linkedList.size());
		assertFalse(DownManager.NOW_DOWNLOAD);
	}

	@Test
	public void dailymotionLinkGetsOnlyTheNotice() throws Exception {
		MainActivity main = open("https://www.dailymotion.com/video/x1");
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You can't download any copyright issues", shadowOf(notice).getMessage().toString());
		// No fragment is added for this host; only the notice shows, and its button finishes the
		// activity once the looper runs.
		assertNull(shown(main));
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
