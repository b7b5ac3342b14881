// Stand-in for the ad service's full-screen ad (not the real SDK): like AdView, it loads no ad and
// reports that to its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private final AdView ad;

	public InterstitialAd(Context context) {
		ad = new AdView(context);
	}

	public void setAdUnitId(String id) {
		ad.setAdUnitId(id);
	}

	public void setAdListener(AdListener listener) {
		ad.setAdListener(listener);
	}

	/**
	 * No unit ID check, unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
		ad.loadAd(request);
	}
}
