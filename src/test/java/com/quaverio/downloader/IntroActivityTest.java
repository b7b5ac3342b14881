/*
 * Starts IntroActivity once and follows it through the stored settings, the video folder, the
 * loading dialog and the Start button.
 */
package com.quaverio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.quaverio.downloader.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void introStoresSettingsMakesFolderAndOpensMain() throws Exception {
		TestSupport.reset();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(intro);
		// Polled until both are in place, since they may appear only after looper work or work on
		// other threads.
		TestSupport.until(() -> sp.contains("width") && new File(Common.getVideoDir(intro)).isDirectory());
		assertEquals(2, sp.getInt("bmp", 0));
		// The stored width is the screen width in pixels.
		assertEquals(intro.getResources().getDisplayMetrics().widthPixels, sp.getInt("width", 0));

		// the ad stand-in reports no ad, which hides the spinner; the ad slot holds the ad view
		assertEquals(View.GONE, intro.findViewById(R.id.prg).getVisibility());
		assertEquals(1, ((ViewGroup) intro.findViewById(R.id.layout_ads)).getChildCount());

		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Advancing the looper clock by 1720 ms is enough for the loading dialog to close on its
		// own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1720));
		assertFalse(loading.isShowing());

		// Found by its label, as a user would find it; tapping it starts MainActivity and finishes
		// the intro.
		TestSupport.labelled(intro.getWindow().getDecorView(), "Start").performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
