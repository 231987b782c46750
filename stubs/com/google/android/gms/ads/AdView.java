// Stand-in for Google Mobile Ads' banner view: an empty view that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		Log.d("AdView", "setAdUnitId " + adUnitId);
	}

	public void setAdSize(AdSize adSize) {
		Log.d("AdView", "setAdSize");
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd");
	}

	public void pause() {
		Log.d("AdView", "pause");
	}

	public void resume() {
		Log.d("AdView", "resume");
	}

	public void destroy() {
		Log.d("AdView", "destroy");
	}
}
