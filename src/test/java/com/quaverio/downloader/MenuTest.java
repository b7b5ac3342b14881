/*
 * Opens the Menu tab on a fresh main screen, then checks the rate dialog's two buttons and the
 * file browser, which walks external storage and opens the picked file in a viewer app.
 */
package com.quaverio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverio.downloader.common.FolderBrowserDialog;
import com.quaverio.downloader.common.RateDialog;
import com.quaverio.downloader.fragment.MenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		main = TestSupport.videoTab();
		MainActivityTest.tap(main, R.id.layout_menu, MenuFragment.class);
	}

	@Test
	public void rateStoresTheFlagAndOpensTheStoreBackOnlyCloses() {
		main.findViewById(R.id.menu_rate).performClick();
		RateDialog rate = (RateDialog) ShadowDialog.getLatestDialog();
		// Not cancelable, so only its own buttons close it.
		assertFalse(shadowOf(rate).isCancelable());
		// Back closes the dialog without starting anything or storing the rate flag.
		rate.findViewById(R.id.layout_back).performClick();
		assertFalse(rate.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("rate_complete", false));

		main.findViewById(R.id.menu_rate).performClick();
		rate = (RateDialog) ShadowDialog.getLatestDialog();
		// Rate stores the flag, closes the dialog and opens a view intent on the Play Store host.
		rate.findViewById(R.id.layout_rate).performClick();
		assertFalse(rate.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("rate_complete", false));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
	}

	static String rows(ListView list) {
		// Joins the name of every row, each built fresh from the adapter, with single spaces
		// between them.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textViewPage);
			rows.append(name.getText()).append(' ');
		}
		return rows.toString().trim();
	}

	/** The browser's root is read once per process, so this is the one test that opens it. */
	@Test
	public void filesBrowsesStorageAndOpensThePickedFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// The tree includes hidden entries and a .txt file, none of which the browser is expected
		// to list.
		for (String dir : new String[] {"b_dir", "a_dir", ".hidden"}) {
			new File(root, dir).mkdirs();
		}
		for (String file : new String[] {"doc.pdf", "paper.xps", "note.txt", ".secret.pdf", "a_dir/inner.pdf"}) {
			new File(root, file).createNewFile();
		}
		main.findViewById(R.id.menu_files).performClick();
		FolderBrowserDialog browser = (FolderBrowserDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		// Folders come first in name order, then paper.xps and doc.pdf; note.txt and every name
		// starting with a dot are absent.
		assertEquals("a_dir b_dir paper.xps doc.pdf", rows(list));

		list.performItemClick(null, 0, 0);
		// Inside a_dir the first row, "..Upper", leads back up, as the next click shows.
		assertEquals("..Upper inner.pdf", rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals("a_dir b_dir paper.xps doc.pdf", rows(list));

		// Row 3 is doc.pdf: the view intent carries its file Uri and the pdf MIME type taken from
		// its extension, and the browser stays open.
		list.performItemClick(null, 3, 3);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(root, "doc.pdf")), open.getData());
		assertEquals("application/pdf", open.getType());
		assertTrue(browser.isShowing());

		// From here Robolectric throws ActivityNotFoundException for any intent that no activity
		// resolves, so the long-pressed paper.xps fails, MenuFragment shows its toast and the
		// browser closes.
		shadowOf(main.getApplication()).checkActivities(true);
		browser.onItemLongClick(list, null, 2, 2);
		assertEquals("Failed...", ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isShowing());
	}
}
