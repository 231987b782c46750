/*
 * Robolectric tests for the launcher screen. launch resolves the launcher activity from the
 * manifest and drives it through setup. The ad, analytics and offer-wall classes record each call
 * with Log.d, and logs reads those calls back by tag, so tests assert the order and arguments of
 * calls. BeerTest reuses both helpers.
 */
package com.lordenia.beer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the manifest's launcher activity as a launcher does. */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception {
		// resolveActivity returns null if the package declares no launcher activity, and this then
		// throws.
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
		// An explicit class name makes the intent name the resolved activity, as a launcher's
		// would.
		intent.setClassName(info.packageName, info.name);
		Class<MainActivity> type = (Class<MainActivity>) Class.forName(info.name);
		// setup takes the activity through create, start, postCreate, resume and becoming visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	static List<String> logs(String tag) {
		// The messages come back in the order they were logged under the tag.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void launchBuildsScreenOfferWallAndAds() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		assertEquals("Start", ((Button) main.findViewById(R.id.button1)).getText().toString());
		assertEquals("Rate", ((Button) main.findViewById(R.id.button2)).getText().toString());
		assertEquals("More", ((Button) main.findViewById(R.id.button3)).getText().toString());
		// The offer wall is built with the activity's three ids, then handed its root view, then
		// has addJFQ called, in that order.
		assertEquals(List.of("XTAD " + main.jfnew + " " + main.jfall + " " + main.jfexit,
				"getRootView", "addJFQ"), logs("XTAD"));
		ViewGroup content = main.findViewById(android.R.id.content);
		// The second child of the content frame is an overlay whose first child is the banner,
		// pinned to the top.
		ViewGroup overlay = (ViewGroup) content.getChildAt(1);
		assertTrue(overlay.getChildAt(0) instanceof AdView);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) overlay.getChildAt(0)
				.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// Two interstitials each set an id and load, and then one is shown.
		assertEquals(List.of("setAdUnitId YOUR_INTERSTITIAL_AD_UNIT_ID", "loadAd",
				"setAdUnitId YOUR_INTERSTITIAL_AD_UNIT_ID", "loadAd", "show"), logs("InterstitialAd"));
		controller.pause();
		assertEquals(List.of("onResume MainActivity", "onPause MainActivity"), logs("MobclickAgent"));
	}

	@Test
	public void startStoresSizeAndOpensBeer() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.button1).performClick();
		// Start copies the root layout's size into static fields, which outlast this activity and
		// are read by Beer and its tests.
		assertTrue(MainActivity.height > 0);
		assertEquals(main.rout.getHeight(), MainActivity.height);
		assertEquals(main.rout.getWidth(), MainActivity.width);
		assertEquals(Beer.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateOpensStorePageInNewTask() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.button2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.lordenia.beer", intent.getDataString());
		assertEquals("com.android.vending/com.android.vending.AssetBrowserActivity",
				intent.getComponent().flattenToString());
		// Equality, not a bit test, so NEW_TASK is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void moreShowsOfferWall() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.button3).performClick();
		assertTrue(logs("XTAD").contains("showMore(false)"));
		// More opens the wall with false, so the activity stays open.
		assertFalse(main.isFinishing());
	}

	@Test
	public void backKeyGoesToExitWall() throws Exception {
		MainActivity main = launch().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The exit wall must be opened once per Back press, and the screen closes.
		assertEquals(1, logs("XTAD").stream().filter("showMore(true)"::equals).count());
		assertTrue(main.isFinishing());
	}

	@Test
	public void handlerShowsDialogOnlyForMessageZero() throws Exception {
		MainActivity main = launch().get();
		// Messages wait on the main looper until idle runs them; only what 0 does shows the
		// dialog.
		main.mHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(logs("XTAD").contains("showDialog"));
		main.mHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logs("XTAD").contains("showDialog"));
	}
}
