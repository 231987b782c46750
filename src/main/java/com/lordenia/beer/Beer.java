/*
 * Shows a beer glass that fills, can be poured out by tilting, and breaks on a hard shake, all
 * driven by the accelerometer. onCreate starts a five-second rising animation with opening and
 * pouring sounds, and its end clears the pouring flag so onSensorChanged begins acting on tilt. A
 * tilt past 4 rotates the glass, loops the fill sound and schedules finish() after 3.5 s.
 * Returning upright cancels that finish, lowers the drawn level and advances stage 1 to 2 to 3.
 * Sound players are released by back, by timers or by onDestroy, and null checks skip those
 * already released.
 */
package com.lordenia.beer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class Beer extends Activity implements SensorEventListener {
	ImageView imageView, foamView, brokeView;
	MediaPlayer pourSound, breakSound, openSound, servoSound, fillSound,
			burpSound;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	int screenHeight, screenWidth;
	Animation mAnimation;
	RelativeLayout rootLayout;
	private SensorManager sensorMan;
	private Sensor accelerometer;

	/**
	 * Smoothed shake detector: mAccel accumulates the change in acceleration magnitude between
	 * readings and decays by 10% each event.
	 */
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;

	AnimationDrawable myAnimationDrawable;

	private Boolean state = false;
	/**
	 * True while a tilt may start a pour; it is cleared when a pour starts so later sensor events
	 * don't restart it, and set again when the device returns upright.
	 */
	private Boolean rotatable = true;
	/**
	 * True during the initial rise animation; tilt handling is skipped until onAnimationEnd clears
	 * it.
	 */
	private Boolean pouring = true;
	private float tiltX;
	private float tiltY;
	/**
	 * handler1 and handler2 hold the delayed finish for the negative and positive tilt pours so
	 * the upright branch can cancel either one.
	 */
	Handler handler1 = new Handler();
	Handler handler2 = new Handler();
	Animation rotation;
	Runnable runnable1;
	Runnable runnable2;
	/**
	 * Fill level: 1 is full, 2 after the first return upright, 3 after the second.
	 */
	int stage = 1;

	private InterstitialAd interstitial;
	private InterstitialAd init_interstitial;
	private AdView adView;
	private RelativeLayout parentLayout;
	private float[] mGravity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beer);
		imageView = (ImageView) this.findViewById(R.id.imageView);
		foamView = (ImageView) this.findViewById(R.id.foam);
		brokeView = (ImageView) this.findViewById(R.id.broke);
		rootLayout = (RelativeLayout) this.findViewById(R.id.rlout);
		brokeView.setVisibility(View.INVISIBLE);
		pourSound = MediaPlayer.create(this, R.raw.beer_pouring);
		openSound = MediaPlayer.create(this, R.raw.beer_open);
		breakSound = MediaPlayer.create(this, R.raw.breakglass);
		servoSound = MediaPlayer.create(this, R.raw.servo);
		fillSound = MediaPlayer.create(this, R.raw.ch_fill);
		// Looping keeps the fill sound playing for the whole rotation; the upright branch pauses
		// it and the next pour resumes it with start().
		fillSound.setLooping(true);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// These sizes come from MainActivity's static fields, which its start button sets just
		// before launching this activity.
		screenHeight = MainActivity.height;
		screenWidth = MainActivity.width;
		// the beer rises from the bottom of the screen
		mAnimation = new TranslateAnimation(0, 0, screenHeight, 0);
		mAnimation.setDuration(5000);

		imageView.setAnimation(mAnimation);
		foamView.setAnimation(mAnimation);

		// When the rise ends, the background changes and pouring becomes false, enabling tilt
		// pours in onSensorChanged.
		mAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rootLayout.setBackgroundResource(R.drawable.slimfffe);
				pouring = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		// The foam ImageView's drawable must be an AnimationDrawable, otherwise this cast throws.
		myAnimationDrawable = (AnimationDrawable) foamView.getDrawable();
		myAnimationDrawable.start();
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Both magnitudes start at standard gravity, so the first reading of a resting device
		// gives a delta near zero instead of a false shake.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		// Delaying the pour sound by 1000 ms lets it follow the opening sound started below.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					pourSound.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 1000);

		openSound.start();

		// initialads must run here so init_interstitial exists when onDestroy calls
		// displayInterstitial, and addbanner must run before onResume uses adView.
		initialads();
		addbanner();
		showads();
	}

	@Override
	public void onDestroy() {
		// Created with the application context rather than this activity, which is being
		// destroyed, and released when it has played.
		burpSound = MediaPlayer
				.create(getApplicationContext(), R.raw.burp);
		// The burp player releases itself on completion because the activity holding it is going
		// away.
		burpSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		burpSound.start();
		// Releases the players that back or a timer has not released already.
		for (MediaPlayer player : new MediaPlayer[] { pourSound, openSound, breakSound,
				servoSound, fillSound }) {
			if (player != null) {
				player.release();
			}
		}
		adView.destroy();
		// Shows the interstitial preloaded by initialads, if it has finished loading.
		displayInterstitial();
		super.onDestroy();
	}

	protected void onPause() {
		adView.pause();
		super.onPause();
		// Listening only between onResume and onPause keeps sensor events from arriving while the
		// activity isn't in the foreground.
		sensorMan.unregisterListener(this);
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		adView.resume();
		super.onResume();
		sensorMan.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// The values array is cloned because the framework may reuse the event object.
				mGravity = event.values.clone();
				float x = mGravity[0];
				float y = mGravity[1];
				float z = mGravity[2];
				mAccelLast = mAccelCurrent;
				// Worked example: at rest the magnitude is about 9.8; a jolt reading 20 gives
				// delta 10.2, so mAccel becomes 0 * 0.9 + 10.2 = 10.2, which exceeds 8 and breaks
				// the glass.
				mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
				float delta = mAccelCurrent - mAccelLast;
				// smoothed change in acceleration; a hard shake breaks the glass
				mAccel = mAccel * 0.9f + delta;
				if (mAccel > 8) {
					brokeView.setVisibility(View.VISIBLE);
					breakSound.start();

					screenHeight = MainActivity.height;
					screenWidth = MainActivity.width;
					// The beer now drops from its place to screenHeight below, draining over 5000
					// ms.
					mAnimation = new TranslateAnimation(0, 0, 0,
							screenHeight);
					mAnimation.setDuration(5000);

					imageView.setAnimation(mAnimation);
					foamView.setAnimation(mAnimation);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								servoSound.start();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, 500);

					// finish() at 4500 ms runs before the 5000 ms drain completes; the servo sound
					// started at 500 ms is stopped and released first.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								servoSound.stop();
								servoSound.release();
								servoSound = null;
								finish();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, 4500);

				}
				tiltX = event.values[0];
				tiltY = event.values[1];
				// tilting the device sideways pours the beer out
				if (!pouring) {
					// A reading beyond -4 or 4 on x starts a pour; its sign picks the rotation
					// direction.
					if (tiltX < -4 && rotatable) {
						fillSound.start();
						imageView.clearAnimation();
						foamView.clearAnimation();

						// Rotates to -70 degrees about the view's top-right corner (pivot x 1, y 0
						// relative to self).
						rotation = new RotateAnimation(0, -70, Animation.RELATIVE_TO_SELF,
								1, Animation.RELATIVE_TO_SELF, 0);
						rotation.setDuration(4000);
						foamView.setAnimation(rotation);
						imageView.setAnimation(rotation);
						runnable1 = new Runnable() {
							@Override
							public void run() {
								try {
									if (fillSound != null) {
										fillSound.stop();
										fillSound.release();
										fillSound = null;
									}
									finish();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						// The finish fires at 3500 ms, before the 4000 ms rotation ends, unless
						// the device returns upright first.
						handler1.postDelayed(runnable1, 3500);

						rotatable = false;

					}
					if (tiltX > 4 && rotatable) {
						fillSound.start();
						imageView.clearAnimation();
						foamView.clearAnimation();

						// Rotates to 70 degrees about the view's top-left corner (pivot 0, 0
						// relative to self).
						rotation = new RotateAnimation(0, 70, Animation.RELATIVE_TO_SELF,
								0, Animation.RELATIVE_TO_SELF, 0);
						rotation.setDuration(4000);
						foamView.setAnimation(rotation);
						imageView.setAnimation(rotation);
						runnable2 = new Runnable() {
							@Override
							public void run() {
								try {
									if (fillSound != null) {
										fillSound.stop();
										fillSound.release();
										fillSound = null;
									}
									finish();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						handler2.postDelayed(runnable2, 3500);
						rotatable = false;
					}
				}
			}
		}
		// turning the device back upright stops pouring and lowers the level
		if ((tiltX < -2) || (tiltX > 2 && tiltY > 0)) {
			if (stage == 3) {
				Log.d("22", "22");
			}
		} else if (!pouring && (tiltY > 0)) {
			if (stage == 1) {
				Log.d("33", "33");
				// Only a pour in progress (rotatable false) lowers the level, so holding the
				// device upright does nothing repeatedly.
				if (!rotatable) {
					imageView.clearAnimation();
					foamView.clearAnimation();
					// Both runnables are removed because either side may have started the pour;
					// this cancels the pending finish().
					handler1.removeCallbacks(runnable1);
					handler2.removeCallbacks(runnable2);

					LayoutParams imageParams = (LayoutParams) imageView
							.getLayoutParams();
					// Larger top margins, in pixels, push the beer and foam images down to show a
					// lower level; stage 2 pushes them further, to 500 and 400.
					imageParams.setMargins(0, 350, 0, 0);
					imageView.setLayoutParams(imageParams);
					LayoutParams foamParams = (LayoutParams) foamView
							.getLayoutParams();
					foamParams.setMargins(0, 250, 0, 0);
					foamView.setLayoutParams(foamParams);
					fillSound.pause();
					rotatable = true;
					stage = 2;
					Log.d("44", "44");
				}
			} else if (stage == 2) {
				if (!rotatable) {
					imageView.clearAnimation();
					foamView.clearAnimation();
					handler1.removeCallbacks(runnable1);
					handler2.removeCallbacks(runnable2);
					LayoutParams imageParams = (LayoutParams) imageView
							.getLayoutParams();
					imageParams.setMargins(0, 500, 0, 0);
					imageView.setLayoutParams(imageParams);
					LayoutParams foamParams = (LayoutParams) foamView
							.getLayoutParams();
					foamParams.setMargins(0, 400, 0, 0);
					foamView.setLayoutParams(foamParams);
					fillSound.pause();
					rotatable = true;
					stage = 3;
					Log.d("55", "55");
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, each player is stopped, released and nulled so
		// onDestroy's loop skips it.
		super.onBackPressed();
		if (pourSound != null) {
			pourSound.stop();
			pourSound.release();
			pourSound = null;
		}
		if (openSound != null) {
			openSound.stop();
			openSound.release();
			openSound = null;
		}
		if (breakSound != null) {
			breakSound.stop();
			breakSound.release();
			breakSound = null;
		}
		if (servoSound != null) {
			servoSound.stop();
			servoSound.release();
			servoSound = null;
		}
		if (fillSound != null) {
			fillSound.stop();
			fillSound.release();
			fillSound = null;
		}
	}

	/**
	 * Adds a full-screen overlay layout over the activity's content with a banner pinned to its
	 * top.
	 */
	private void addbanner() {
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		parentLayout = new RelativeLayout(this);
		LayoutParams parentLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		parentLayout.addView(adView, layoutParams);
		addContentView(parentLayout, parentLayoutParams);
		// 创建 Ad Request
		AdRequest adRequest = new AdRequest.Builder().build();
		// 下载 Ad
		adView.loadAd(adRequest);
		parentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * This interstitial is shown as soon as it loads; a load failure is ignored.
	 */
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

	/**
	 * Preloads a second interstitial without a listener; only displayInterstitial shows it.
	 */
	public void initialads() {
		init_interstitial = new InterstitialAd(this);
		init_interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		init_interstitial.loadAd(adRequest);
	}

	/**
	 * Does nothing if the preloaded ad hasn't finished loading.
	 */
	public void displayInterstitial() {
		if (init_interstitial.isLoaded()) {
			init_interstitial.show();
		}
	}
}
