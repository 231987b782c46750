/*
 * Start screen with three buttons: one opens the beer screen, one opens this app's store page, and
 * one shows XTAD's offer list. Before launching the beer screen it stores the root layout's
 * measured size in static fields that Beer reads for its animation distances. XTAD is built in
 * onCreate with three offer URLs and four image views, and the back key calls its showMore instead
 * of the default handling. The banner and interstitial setup matches the beer screen's.
 */
package com.lordenia.beer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.xt.ads.XTAD;

public class MainActivity extends Activity {
	Button more, start, rate;
	public ImageView first_image, second_image, third_image, forth_image;
	String jfnew = "http://offers.example/api/a.php?cid=001002";
	String jfall = "http://offers.example/api/a.php?cid=001001";
	String jfexit = "http://offers.example/api/a.php?cid=001004";
	XTAD xtad;
	/**
	 * Written on each start click from rout's measured size and read by Beer; they stay 0 until
	 * the first click.
	 */
	static int width, height;
	RelativeLayout rout;

	private InterstitialAd interstitial;
	private InterstitialAd init_interstitial;
	private AdView adView;
	private RelativeLayout parentLayout;
	/**
	 * Shows XTAD's dialog when a message with what 0 arrives; other messages are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				xtad.showDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rout = (RelativeLayout) findViewById(R.id.rout);
		start = (Button) findViewById(R.id.button1);
		rate = (Button) findViewById(R.id.button2);
		more = (Button) findViewById(R.id.button3);
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Measuring at click time, after layout has run, gives real sizes; reading them in
				// onCreate would give 0.
				height = rout.getHeight();
				width = rout.getWidth();
				final Intent intent = new Intent(MainActivity.this, Beer.class);
				startActivity(intent);
			}
		});
		rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Rate();

			}
		});
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				xtad.showMore(false);
			}
		});

		first_image = (ImageView) findViewById(R.id.simage1);
		second_image = (ImageView) findViewById(R.id.simage2);
		third_image = (ImageView) findViewById(R.id.simage3);
		forth_image = (ImageView) findViewById(R.id.simage4);

		// xtad must be created here before the more button or back key can use it; the last four
		// view slots are passed as null.
		xtad = new XTAD(this, jfnew, jfall, jfexit);
		xtad.getRootView(this, first_image, second_image, third_image,
				forth_image, null, null, null, null);
		xtad.addJFQ();

		// Same order as the beer screen: preload an interstitial, add the banner, then load an
		// interstitial shown as soon as it is ready.
		initialads();
		addbanner();
		showads();
	}

	private void addbanner() {
		// 创建 Ad
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		parentLayout = new RelativeLayout(this);
		LayoutParams parentLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		parentLayout.addView(adView, layoutParams);
		addContentView(parentLayout, parentLayoutParams);
		AdRequest adRequest = new AdRequest.Builder().build();
		// 下载 Ad
		adView.loadAd(adRequest);
		parentLayout.setVisibility(View.VISIBLE);
	}

	public void onPause() {
		// The banner is paused before super.onPause and resumed after super.onResume.
		adView.pause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		adView.resume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	public void showads() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					Log.d("aa", "Interstitial ad was not ready to be shown.");
				}
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	public void initialads() {
		init_interstitial = new InterstitialAd(this);
		init_interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		init_interstitial.loadAd(adRequest);
	}

	public void displayInterstitial() {
		if (init_interstitial.isLoaded()) {
			init_interstitial.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows XTAD's list with true and returns without calling super, so the default back
		// handling doesn't run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			xtad.showMore(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void Rate() {
		// Builds a market URI from this package's name and addresses the store app's activity
		// class directly; FLAG_ACTIVITY_NEW_TASK opens it in its own task.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setClassName("com.android.vending",
				"com.android.vending.AssetBrowserActivity");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
}
