package com.dorrovio.sps.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrovio.sps.SpsExample;
import com.dorrovio.sps.Util.SpsListener;
import com.dorrovio.sps.Util.VariableGlobal;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SpsVideoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> reports = new ArrayList<Intent>();
	private final List<String> heard = new ArrayList<String>();
	private VariableGlobal shared;
	private SpsExample.HostActivity host;
	private ImageButton closeButton;

	@Before
	public void showAd() throws Exception {
		// A fresh shared state and broadcast manager, as in a new process.
		for (Class<?> type : new Class<?>[] { VariableGlobal.class, LocalBroadcastManager.class })
			for (Field field : type.getDeclaredFields())
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
		shared = VariableGlobal.getInstance();
		shared.setSessionMd("s1");
		shared.setListener(new SpsListener() {
			public void onActionUrlOpen(String url) {
				heard.add(url);
			}

			public void onActionCloseButton() {
				heard.add("close");
			}
		});
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				reports.add(intent);
			}
		}, new IntentFilter("spsComprobaciones"));
		show(SpsExample.adJson());
	}

	private void show(JSONObject ad) {
		shared.setJsonAd(ad);
		host = Robolectric.buildActivity(SpsExample.HostActivity.class).setup().get();
		ViewGroup main = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		closeButton = main.getChildAt(1) instanceof ImageButton ? (ImageButton) main.getChildAt(1) : null;
	}

	private void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void tapVideo() {
		shared.video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shared.video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(0);
	}

	private Intent lastReport() {
		return reports.isEmpty() ? null : reports.get(reports.size() - 1);
	}

	@Test
	public void buildsFieldsVideoCloseButtonAndBranding() throws Exception {
		assertEquals("nombre", ((EditText) shared.camposDeEdicion.get("nombre")).getHint().toString());
		assertEquals("acepto ofertas", ((CheckBox) shared.camposDeEdicion.get("acepto ofertas")).getText().toString());
		ShadowVideoView video = shadowOf(shared.video);
		assertEquals("https://example.com/ad.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		View main = ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xFF000000, ((ColorDrawable) main.getBackground()).getColor());
		assertEquals("Ad", ((TextView) ((ViewGroup) ((ViewGroup) main).getChildAt(2)).getChildAt(0)).getText());

		assertEquals(View.GONE, closeButton.getVisibility());
		idle(1900);
		assertEquals(View.GONE, closeButton.getVisibility());
		idle(100);
		assertEquals(View.VISIBLE, closeButton.getVisibility());
		// Once per shared state: a second view gets no close button.
		show(SpsExample.adJson());
		assertNull(closeButton);
	}

	@Test
	public void tappingTheVideoOpensTheUrlWithTheFieldValuesAndCloses() {
		((EditText) shared.camposDeEdicion.get("nombre")).setText("Ana Lu");
		tapVideo();
		assertEquals(Arrays.asList("example.com/offer?name=Ana+Lu"), heard);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/offer?name=Ana+Lu", opened.getDataString());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(1, reports.size());
		assertEquals(ShadowVideoView.STOP, shadowOf(shared.video).getCurrentVideoState());
		assertTrue(host.isFinishing());
		assertEquals("abrirURL", lastReport().getStringExtra("extra1"));
		assertEquals("s1", lastReport().getStringExtra("extra2"));
		assertEquals("Ana Lu", lastReport().getStringExtra("nombre"));
		assertEquals("N", lastReport().getStringExtra("acepto ofertas"));
	}

	@Test
	public void urlPrefixesAndTelephoneAndCheckedBox() throws Exception {
		String[][] cases = { { "https%3A%2F%2Fa.example%2F%7Bacepto%20ofertas%7D", Intent.ACTION_VIEW, "https://a.example/S" },
				{ "market%3A%2F%2Fdetails%3Fid%3Dx", Intent.ACTION_VIEW, "market://details?id=x" },
				{ "tel%3A555", Intent.ACTION_DIAL, "tel:555" } };
		for (String[] c : cases) {
			show(SpsExample.adJson().put("anc_urldestino", c[0]));
			((CheckBox) shared.camposDeEdicion.get("acepto ofertas")).setChecked(true);
			tapVideo();
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(c[1], opened.getAction());
			assertEquals(c[2], opened.getDataString());
			assertEquals("S", lastReport().getStringExtra("acepto ofertas"));
		}
	}

	@Test
	public void closeButtonTellsTheListenerClosesAndReports() {
		idle(2000);
		closeButton.performClick();
		idle(0);
		assertEquals("close", heard.get(0));
		assertTrue(host.isFinishing());
		assertEquals("botonCerrado", lastReport().getStringExtra("extra1"));
	}

	@Test
	public void adIsShownReportsAndAsksForTheShortcut() {
		host.ad.adIsShown(host);
		idle(0);
		assertEquals("visualizado", lastReport().getStringExtra("extra1"));
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Example shop", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("example.com/shop",
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
		assertFalse(host.isFinishing());
	}

	private void send(String action, String extra1, String extra2) {
		LocalBroadcastManager.getInstance(app)
				.sendBroadcast(new Intent(action).putExtra("extra1", extra1).putExtra("extra2", extra2));
		idle(0);
	}

	@Test
	public void serviceBroadcastsOfThisSessionOnly() {
		send("spsSendData", "landingVer", "other");
		assertTrue(reports.isEmpty());
		send("spsSendData", "landingVer", "s1");
		assertEquals("landingVer", lastReport().getStringExtra("extra1"));
		assertFalse(host.isFinishing());

		host.ad.closeLib(host);
		idle(2000);
		assertEquals(View.GONE, closeButton.getVisibility());
		send("spsSendData", "landingVer", "s1");
		assertEquals(1, reports.size());
	}

	@Test
	public void removeBoadcatsRemovesBothReceivers() {
		host.ad.removeBoadcats();
		send("spsCloseLib", "s1", null);
		idle(2000);
		assertEquals(View.VISIBLE, closeButton.getVisibility());
		send("spsSendData", "landingVer", "s1");
		assertTrue(reports.isEmpty());
	}
}
