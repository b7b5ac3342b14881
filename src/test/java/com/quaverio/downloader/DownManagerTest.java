/*
 * Runs DownManager's real queue against the local file server from TestSupport, then checks the
 * files on disk, the handler messages and the notification ticker. Each test resets the static
 * state first. The handler records every message as "what:arg1:arg2", with arg1 the queue index as
 * DownloadFragment reads it, so tests can assert the order of steps.
 */
package com.quaverio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quaverio.downloader.download.DownManager;
import com.quaverio.downloader.common.Common;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownManagerTest {

	Context app = RuntimeEnvironment.getApplication();
	HttpServer server;
	File videoDir;
	List<String> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.server();
		videoDir = new File(Common.getVideoDir(app));
		videoDir.mkdirs();
		DownManager.init(app);
		// A main-looper handler: worker messages reach the list only when the looper is idled, as
		// runQueue and TestSupport.until do.
		DownManager.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
			}
		});
	}

	@After
	public void tearDown() {
		// Releases any server thread still held on the latch by a "/slow" file, so none waits out
		// its ten seconds after the test.
		TestSupport.slow.countDown();
		server.stop(0);
	}

	String notice() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(Common.NOTI_ID).tickerText.toString();
	}

	void runQueue() throws Exception {
		DownManager.requestDownload();
		// The start notice must already be posted by the time requestDownload returns.
		assertEquals("Download started", notice());
		TestSupport.until(() -> !DownManager.NOW_DOWNLOAD);
		// Delivers the messages the worker posted before it cleared NOW_DOWNLOAD.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itemsDownloadInOrderAndReportEachStep() throws Exception {
		TestSupport.queue(server, "a.mp4", "/f/1000");
		TestSupport.queue(server, "b.mp4", "/f/3000");
		runQueue();
		assertEquals(1000, new File(videoDir, "a.mp4").length());
		assertEquals(3000, new File(videoDir, "b.mp4").length());
		assertEquals("11:0:1000", messages.get(1));
		assertTrue(messages.contains("12:0:100"));
		int firstDone = messages.indexOf("13:0:0");
		assertTrue(firstDone < messages.indexOf("11:1:3000"));
		assertEquals("12:1:100", messages.get(messages.size() - 2));
		assertEquals("1:0:0", messages.get(messages.size() - 1));
		assertEquals("Download complete", notice());
		assertEquals(0, DownManager.linkedList.size());
	}

	@Test
	public void escapingNameIsRefused() throws Exception {
		// The name points one level above the video folder; the test expects no file there and a
		// failure notice.
		TestSupport.queue(server, "../x.mp4", "/f/100");
		runQueue();
		assertFalse(new File(videoDir.getParentFile(), "x.mp4").exists());
		assertEquals("Download failed", notice());
	}

	@Test
	public void failedItemLeavesNoFile() throws Exception {
		TestSupport.queue(server, "gone.mp4", "/missing");
		runQueue();
		// Polled until the file is gone, so its removal may come after the queue stops.
		TestSupport.until(() -> !new File(videoDir, "gone.mp4").exists());
		assertEquals("Download failed", notice());
	}

	@Test
	public void cancelEmptiesTheQueue() throws Exception {
		TestSupport.queue(server, "c.mp4", "/slow");
		TestSupport.queue(server, "d.mp4", "/f/10");
		DownManager.requestDownload();
		// The slow file pauses after 1024 of its 2048 bytes, so 50 is halfway; the latch is not
		// released in this test.
		TestSupport.until(() -> messages.contains("12:0:50"));
		DownManager.cancelIndex();
		// Cancelling takes effect at once: the flag, the queue and the notice have all changed
		// before the call returns.
		assertFalse(DownManager.NOW_DOWNLOAD);
		assertEquals(0, DownManager.linkedList.size());
		assertEquals("Download cancelled", notice());
		TestSupport.until(() -> messages.contains("3:0:0"));
		assertFalse(new File(videoDir, "d.mp4").exists());
	}
}
