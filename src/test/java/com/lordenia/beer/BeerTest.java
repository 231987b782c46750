/*
 * Robolectric tests for the Beer activity, reached the way a user reaches it: createFromStart
 * launches the main screen, clicks Start and builds Beer from the intent that click started, with
 * the choreographer paused so animation frames advance only through idle. The helpers feed
 * accelerometer readings to Beer, step time frame by frame, and read back the matrix an animation
 * applies at a chosen moment. Tests then compare sound player states, layout margins, rotation
 * angles and finishing against the elapsed milliseconds.
 */
package com.lordenia.beer;

import static com.lordenia.beer.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class BeerTest {
	/**
	 * Each of these four fields is reassigned by createFromStart before every test.
	 */
	ShadowSensorManager sensors;
	Sensor accelerometer;
	ActivityController<Beer> controller;
	Beer beer;

	/** The host's media and accelerometer, then Beer created from the intent that Start starts. */
	@Before
	public void createFromStart() throws Exception {
		// Every data source reports a 60000 ms duration with no preparation delay, so Beer's
		// players can prepare and start without real audio files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		Context context = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// Beer can only register for accelerometer events if the shadow sensor manager holds this
		// sensor; pauseAndResumeMoveSensorListener checks for it by this same instance.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// Clicking Start records the root layout's size in MainActivity.height, which the rise
		// animation starts from.
		MainActivity main = MainActivityTest.launch().get();
		main.findViewById(R.id.button1).performClick();
		// Frames come only as the test lets time pass, as a display draws them.
		ShadowChoreographer.setPaused(true);
		// Only create runs here, so a test can see what Beer does before start and resume; show
		// runs the rest.
		controller = Robolectric.buildActivity(Beer.class, shadowOf(main).getNextStartedActivity())
				.create();
		beer = controller.get();
	}

	/** Resumes and shows Beer, then draws its frames past the end of the 5 s rise. */
	void show() {
		controller.start().resume().visible();
		idle(5100);
	}

	/** Lets the time pass on the main looper, the host drawing a frame at each frame delay. */
	void idle(long millis) {
		// Each step is no longer than one frame delay, so every frame gets drawn. If the delay
		// were 16 ms, idle(40) would idle 16, then 16, then 8.
		for (long frame; millis > 0; millis -= frame) {
			frame = Math.min(ShadowChoreographer.getFrameDelay().toMillis(), millis);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame));
		}
	}

	static State state(MediaPlayer player) {
		return shadowOf(player).getState();
	}

	/** An accelerometer reading of the given length, with x and y as given. */
	void reading(float x, float y, float length) {
		// z makes the vector's length equal length. For reading(0, 5, 20), z = sqrt(400 - 25) ≈
		// 19.36. Callers must keep x² + y² no larger than length², or z is NaN.
		float z = (float) Math.sqrt(length * length - x * x - y * y);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	void tilt(float x, float y) {
		// The length is standard gravity, so the phone is only tilted, not shaken. For tilt(-9,
		// 0), z = sqrt(96.17 - 81) ≈ 3.89.
		reading(x, y, SensorManager.GRAVITY_EARTH);
	}

	/** An animation that the host has drawn, as it is drawn the given time after it starts. */
	static float[] drawn(Animation animation, long millis) {
		Transformation transformation = new Transformation();
		// The time is absolute: start time plus offset. That is why the animation must already
		// have been drawn, which sets its start time.
		animation.getTransformation(animation.getStartTime() + millis, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return values;
	}

	static double degrees(float[] matrix) {
		// For a rotation by θ, MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 yields θ whatever
		// the translation.
		return Math.toDegrees(Math.atan2(matrix[Matrix.MSKEW_Y], matrix[Matrix.MSCALE_X]));
	}

	static int topMargin(View view) {
		// This only works for a view whose parent is a RelativeLayout; any other params class
		// throws ClassCastException.
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
	}

	@Test
	public void openRisesBeerWithSoundsThenAllowsTilt() {
		// Glass and foam share one rise animation, and the open sound is already playing after
		// create alone.
		Animation rise = beer.imageView.getAnimation();
		assertEquals(rise, beer.foamView.getAnimation());
		assertTrue(((AnimationDrawable) beer.foamView.getDrawable()).isRunning());
		assertEquals(State.STARTED, state(beer.openSound));
		controller.start().resume().visible();
		// The pour sound starts exactly 1000 ms after Beer is shown: it is still prepared at 999
		// and started at 1000.
		idle(999);
		assertEquals(State.PREPARED, state(beer.pourSound));
		idle(1);
		assertEquals(State.STARTED, state(beer.pourSound));
		// A tilt during the rise does not start the fill sound.
		tilt(-9, 0);
		assertEquals(State.PREPARED, state(beer.fillSound));
		// The background is still unset at 4900 ms and set by 5100 ms.
		idle(3900);
		assertNull(beer.rootLayout.getBackground());
		idle(200);
		assertEquals(R.drawable.slimfffe,
				shadowOf(beer.rootLayout.getBackground()).getCreatedFromResId());
		// Over 5000 ms the rise moves the glass from the stored screen height to 0.
		assertEquals(MainActivity.height, drawn(rise, 0)[Matrix.MTRANS_Y], 0);
		assertEquals(0, drawn(rise, 5000)[Matrix.MTRANS_Y], 0);
		tilt(-9, 0);
		assertEquals(State.STARTED, state(beer.fillSound));
	}

	@Test
	public void tiltPoursAboutTopRightCornerAndCloses() {
		show();
		tilt(-5, 2);
		assertEquals(State.STARTED, state(beer.fillSound));
		idle(3499);
		assertFalse(beer.isFinishing());
		// 4000 ms lies past the pour's end, so this is the final pose.
		float[] turned = drawn(beer.imageView.getAnimation(), 4000);
		assertEquals(-70, degrees(turned), 0.01);
		// The top-right corner maps onto itself, so a left tilt turns the glass -70° about that
		// corner.
		float[] corner = { beer.imageView.getWidth(), 0 };
		Matrix matrix = new Matrix();
		matrix.setValues(turned);
		matrix.mapPoints(corner);
		assertEquals(beer.imageView.getWidth(), corner[0], 0.01);
		assertEquals(0, corner[1], 0.01);
		idle(1);
		assertTrue(beer.isFinishing());
	}

	@Test
	public void pourStartsOnlyBeyondFourEitherWay() {
		show();
		tilt(-4, 0);
		tilt(4, 0);
		assertEquals(State.PREPARED, state(beer.fillSound));
		tilt(4.5f, 0);
		assertEquals(State.STARTED, state(beer.fillSound));
		idle(3500);
		assertTrue(beer.isFinishing());
		float[] turned = drawn(beer.imageView.getAnimation(), 4000);
		// A right tilt turns +70° with zero translation, i.e. about the top-left corner.
		assertEquals(70, degrees(turned), 0.01);
		assertEquals(0, turned[Matrix.MTRANS_X], 0.01);
		assertEquals(0, turned[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void rightingCallsOffCloseAndLowersLevelInSteps() {
		show();
		tilt(-5, 2);
		tilt(0, 9);
		assertEquals(State.PAUSED, state(beer.fillSound));
		assertEquals(350, topMargin(beer.imageView));
		assertEquals(250, topMargin(beer.foamView));
		// 4000 ms passes the 3500 ms close seen in the tilt tests, so righting must have cancelled
		// the close.
		idle(4000);
		assertFalse(beer.isFinishing());
		tilt(5, 2);
		assertEquals(State.STARTED, state(beer.fillSound));
		tilt(0, 9);
		assertEquals(500, topMargin(beer.imageView));
		assertEquals(400, topMargin(beer.foamView));
		idle(4000);
		assertFalse(beer.isFinishing());
	}

	@Test
	public void hardShakeBreaksGlassAndCloses() {
		show();
		// Length 15 does not break the glass; 20 does.
		reading(0, 5, 15);
		assertEquals(View.INVISIBLE, beer.brokeView.getVisibility());
		reading(0, 5, 20);
		assertEquals(View.VISIBLE, beer.brokeView.getVisibility());
		assertEquals(State.STARTED, state(beer.breakSound));
		idle(499);
		// Half a second after the break, the glass's final pose sits at the screen height, off the
		// bottom.
		assertEquals(MainActivity.height, drawn(beer.imageView.getAnimation(), 5000)[Matrix.MTRANS_Y], 0);
		assertEquals(State.PREPARED, state(beer.servoSound));
		idle(1);
		assertEquals(State.STARTED, state(beer.servoSound));
		// Beer finishes exactly 4500 ms after the break.
		idle(3999);
		assertFalse(beer.isFinishing());
		idle(1);
		assertTrue(beer.isFinishing());
	}

	@Test
	public void backClosesAndReleasesSounds() {
		show();
		beer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		beer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(beer.isFinishing());
		assertNull(beer.pourSound);
		assertNull(beer.openSound);
		assertNull(beer.breakSound);
		assertNull(beer.servoSound);
		assertNull(beer.fillSound);
	}

	@Test
	public void leavingBurpsReleasesSoundsAndShowsStartInterstitial() {
		show();
		// The main screen has already logged its own show calls, so the count is taken as a
		// baseline.
		long shown = logs("InterstitialAd").stream().filter("show"::equals).count();
		// Leaving through destroy plays the burp, moves the five other players to END, destroys
		// the banner, and shows exactly one more interstitial.
		controller.pause().stop().destroy();
		assertEquals(State.STARTED, state(beer.burpSound));
		for (MediaPlayer player : List.of(beer.pourSound, beer.openSound, beer.breakSound,
				beer.servoSound, beer.fillSound)) {
			assertEquals(State.END, state(player));
		}
		assertTrue(logs("AdView").contains("destroy"));
		assertEquals(shown + 1, logs("InterstitialAd").stream().filter("show"::equals).count());
	}

	@Test
	public void pauseAndResumeMoveSensorListener() {
		show();
		controller.pause();
		assertFalse(sensors.hasListener(beer));
		controller.resume();
		assertTrue(sensors.hasListener(beer, accelerometer));
		// Only the last three analytics entries are compared, since setup and show logged earlier
		// ones.
		List<String> heard = logs("MobclickAgent");
		assertEquals(List.of("onResume Beer", "onPause Beer", "onResume Beer"),
				heard.subList(heard.size() - 3, heard.size()));
	}
}
