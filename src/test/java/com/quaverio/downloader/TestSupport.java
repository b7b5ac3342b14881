package com.quaverio.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quaverio.downloader.common.Common;
import com.quaverio.downloader.download.DownItem;
import com.quaverio.downloader.download.DownManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the app's static state, the main looper, and a local file server. */
final class TestSupport {

	/** Released by a test to let a "/slow" file finish; until then it stops after 1024 of 2048 bytes. */
	static CountDownLatch slow = new CountDownLatch(1);

	/**
	 * Static state outlives a test in this process, so every test starts with this reset.
	 */
	static void reset() {
		DownManager.downloadManager = null;
		DownManager.NOW_DOWNLOAD = false;
		DownManager.setHandler(null);
		Common.NOW_LOADING = false;
		Common.videoList = null;
		// A fresh latch, since a released one would let "/slow" finish at once.
		slow = new CountDownLatch(1);
	}

	/** The view under root that shows this text, as a user finds a control by its word. */
	static View labelled(View root, String text) {
		// contentEquals, because getText returns a CharSequence that may not be a String.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		// Depth first; the first match in child order wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = labelled(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The main screen once the Video tab has listed the folder. */
	static MainActivity videoTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Ready when the grid has an adapter or the empty-folder placeholder shows, and loading
		// has ended.
		until(() -> !Common.NOW_LOADING && main.findViewById(R.id.gv) != null
				&& (((GridView) main.findViewById(R.id.gv)).getAdapter() != null
						|| main.findViewById(R.id.noimage).getVisibility() == View.VISIBLE));
		return main;
	}

	/** Idles the main looper, with short sleeps for the app's own threads, until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds with a 10 ms sleep each: about 10 s, plus the idle time, before
		// giving up.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checked once more, so a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Serves a path under "/slow" in two halves, one ending in a number as that many bytes, anything else as 404. */
	static HttpServer server() throws Exception {
		// Port 0 picks a free port on the loopback address only.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool, so a "/slow" request held on the latch does not block other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean isSlow = path.startsWith("/slow");
			// "/f/3000" gives 3000 bytes, any "/slow..." path 2048, and "/missing" -1.
			int size = isSlow ? 2048 : path.matches(".*/\\d+") ? Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) : -1;
			if (size < 0) {
				// A length of -1 sends no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			// The full length is declared up front, so a half-sent "/slow" file reads as 50
			// percent.
			exchange.sendResponseHeaders(200, size);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[isSlow ? 1024 : size]);
				out.flush();
				if (isSlow) {
					// Waits at most 10 s, then sends the second half anyway.
					slow.await(10, TimeUnit.SECONDS);
					out.write(new byte[1024]);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared.
				Thread.currentThread().interrupt();
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Only adds to the queue; requestDownload starts it.
	 */
	static void queue(HttpServer server, String name, String path) {
		DownItem item = new DownItem();
		item.setName(name);
		item.setURL(url(server, path));
		DownManager.addItem(item);
	}
}
