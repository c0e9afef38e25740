/*
 * Robolectric tests for the Loading splash, the Loading2 screen and back navigation. assertStarted
 * is shared with the other test classes.
 */
package com.brarelia.wifirecovertool;

import static com.brarelia.wifirecovertool.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * getNextStartedActivity removes the intent it returns; when nothing was started, next is null
	 * and the lookup throws, failing the test.
	 */
	static void assertStarted(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	/**
	 * Counts every dialog shown so far in this test, so the value only grows.
	 */
	private static int dialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void splashAnimatesShowsBannerAndOpensMainAfter1200ms() {
		Loading splash = Robolectric.buildActivity(Loading.class).setup().get();
		assertTrue(((AnimationDrawable) ((ImageView) splash.findViewById(R.id.loading1)).getDrawable()).isRunning());
		assertEquals(1, ((LinearLayout) splash.findViewById(R.id.hueco_banner)).getChildCount());
		// Nothing may start at 1100 ms; MainActivity must start by 1200 ms.
		idle(1100);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(100);
		assertStarted(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loading2ShowsTheInterstitialEveryOtherVisitAndFinishesAfter5s() {
		Principal_Activity.showAds = true;
		// Cumulative counts: the interstitial appears on visits 1 and 3 only.
		int[] expected = { 1, 1, 2 };
		for (int visit = 0; visit < 3; visit++) {
			Loading2 loading = Robolectric.buildActivity(Loading2.class).setup().get();
			assertEquals(expected[visit], dialogs());
			assertEquals(1, ((LinearLayout) loading.findViewById(R.id.hueco_banner)).getChildCount());
			// Loading2 must still be open at 4900 ms and finish by 5000 ms without starting
			// another screen.
			idle(4900);
			assertFalse(loading.isFinishing());
			idle(100);
			assertTrue(loading.isFinishing());
			assertNull(shadowOf(loading).getNextStartedActivity());
		}
	}

	@Test
	public void backLeadsToPrincipalWithoutInterstitial() {
		// For each screen, back must clear showAds, so the Principal_Activity it opens adds no
		// dialog.
		for (Class<? extends Activity> screen : new Class[] { Loading.class, Loading2.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			int shown = dialogs();
			activity.onBackPressed();
			assertFalse(Principal_Activity.showAds);
			assertStarted(activity, Principal_Activity.class);
			assertTrue(activity.isFinishing());
			Robolectric.buildActivity(Principal_Activity.class).setup();
			assertEquals(shown, dialogs());
		}
		int shown = dialogs();
		// With the flag set, Principal_Activity must show exactly one more dialog.
		Principal_Activity.showAds = true;
		Robolectric.buildActivity(Principal_Activity.class).setup();
		assertEquals(shown + 1, dialogs());
	}
}
