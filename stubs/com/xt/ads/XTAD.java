// Stand-in for the XTAD offer wall: it has no offers to show. The exit wall, showMore(true),
// finishes the activity it was made with, so Back still leaves the game.
package com.xt.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

public class XTAD {
	private final Activity activity;

	public XTAD(Activity activity, String newOffers, String allOffers, String exitOffers) {
		this.activity = activity;
		Log.d("XTAD", "XTAD " + newOffers + " " + allOffers + " " + exitOffers);
	}

	public void getRootView(Activity activity, ImageView image1, ImageView image2, ImageView image3,
			ImageView image4, ImageView image5, ImageView image6, ImageView image7, ImageView image8) {
		Log.d("XTAD", "getRootView");
	}

	public void addJFQ() {
		Log.d("XTAD", "addJFQ");
	}

	public void showMore(boolean exit) {
		Log.d("XTAD", "showMore(" + exit + ")");
		if (exit) {
			activity.finish();
		}
	}

	public void showDialog() {
		Log.d("XTAD", "showDialog");
	}
}
