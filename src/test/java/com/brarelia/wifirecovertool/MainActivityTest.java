/*
 * Robolectric tests for MainActivity. It also holds the static helpers start, idle and choose that
 * the other test classes import. Scan results and wifi state are faked through the shadow
 * WifiManager. The tests cover drawer sections, ads, scan receiver registration, list rows and
 * icons, the wifi-off panel, and the network dialog across a rotation.
 */
package com.brarelia.wifirecovertool;

import static com.brarelia.wifirecovertool.ScreensTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brarelia.wifirecovertool.pojo.WifiNetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.WIFI_SERVICE);

	/**
	 * idleFor runs the main-looper tasks due within the given time; idle(0) runs only tasks that
	 * are already due.
	 */
	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The arguments alternate SSID and level, so there must be an even number of them; ("Home",
	 * -40, "Cafe", -75) gives BSSIDs ending in 0 and 2, since i steps by 2.
	 */
	private void inTheAir(Object... ssidAndLevel) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < ssidAndLevel.length; i += 2) {
			ScanResult result = new ScanResult();
			result.SSID = (String) ssidAndLevel[i];
			result.BSSID = "02:00:00:00:00:0" + i;
			result.level = (Integer) ssidAndLevel[i + 1];
			// The fixed frequency is why the dialog test expects "Frequency: 2437Mhz".
			result.frequency = 2437;
			results.add(result);
		}
		shadowOf(wifi).setScanResults(results);
	}

	/**
	 * setup drives create, start and resume; idle(0) then runs the posted work, such as delivering
	 * the scan broadcast.
	 */
	static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0);
		return main;
	}

	/**
	 * Counts the receivers registered for the scan-results action, so the test can see when a
	 * section registers or unregisters its receiver.
	 */
	private static int scanReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size();
	}

	private static ListView drawer(MainActivity main) {
		// The drawer fragment's view is the ListView itself, because NavigationDrawerFragment
		// returns the list as its view.
		return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
	}

	static void choose(MainActivity main, int row) {
		// performItemClick with a null view still reaches the item click listener, which routes
		// through selectItem.
		drawer(main).performItemClick(null, row, row);
		idle(0);
	}

	private static Menu menu(MainActivity main) {
		// RoboMenu lets the activity inflate its options menu without a real toolbar.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	private static ListView wifiList(MainActivity main) {
		return (ListView) main.findViewById(R.id.lista);
	}

	/**
	 * The instanceof check skips the scan indicator footer, whose item is not a WifiNetwork.
	 */
	private static String ssids(ListView list) {
		String ssids = "";
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof WifiNetwork)
				ssids += ((WifiNetwork) list.getItemAtPosition(i)).getSsid() + " ";
		return ssids.trim();
	}

	@Test
	public void drawerSectionsTitlesBannerInterstitialAndBack() {
		// Set before start so that MainActivity shows the interstitial.
		Principal_Activity.showAds = true;
		MainActivity main = start();
		ListView drawer = drawer(main);
		assertEquals(3, drawer.getCount());
		assertEquals("Devices", drawer.getItemAtPosition(2));
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.hueco_banner)).getChildCount());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The dialog count is cumulative: the 1st and 3rd starts show an interstitial, the 2nd
		// does not.
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		start();
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// Baseline taken while the wifi section is showing; choosing row 1 again must not add a
		// receiver, and leaving for row 2 must remove exactly one.
		int receivers = scanReceivers();
		choose(main, 1);
		assertEquals("Wifi networks", main.getSupportActionBar().getTitle());
		assertTrue(menu(main).findItem(R.id.action_example) != null);
		assertEquals(receivers, scanReceivers());
		choose(main, 2);
		assertEquals(receivers - 1, scanReceivers());
		assertEquals("Devices", main.getSupportActionBar().getTitle());
		assertNull(menu(main).findItem(R.id.action_example));
		// The devices section has no wifi list; choosing row 0 brings it back.
		assertNull(wifiList(main));
		choose(main, 0);
		assertTrue(wifiList(main) != null);

		// Back is expected to clear showAds, start Principal_Activity and finish this activity.
		main.onBackPressed();
		assertFalse(Principal_Activity.showAds);
		assertStarted(main, Principal_Activity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void listsTheNetworksAndScansAgain() {
		// Cafe at -75 is below -70, so its row icon must be wifi_very_low.
		inTheAir("Home", -40, "Cafe", -75);
		MainActivity main = start();
		ListView list = wifiList(main);
		assertEquals("Home Cafe", ssids(list));
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("Cafe", row.getText().toString());
		assertEquals(R.drawable.wifi_very_low, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

		inTheAir("Office", -55);
		// Rescanning adds the footer at once; it disappears only after idle lets the receiver run.
		main.onOptionsItemSelected(menu(main).findItem(R.id.action_example));
		assertEquals(1, list.getFooterViewsCount());
		idle(0);
		assertEquals("Office", ssids(list));
		assertEquals(0, list.getFooterViewsCount());

		// Wifi turned off after the screen opened: Scan shows the panel, and its switch works.
		wifi.setWifiEnabled(false);
		// With wifi disabled, Scan is expected to show the wifi panel instead of starting a scan.
		main.onOptionsItemSelected(menu(main).findItem(R.id.action_example));
		assertEquals(View.VISIBLE, main.findViewById(R.id.l_prueba).getVisibility());
		assertEquals("Disabled", ((TextView) main.findViewById(R.id.tv_btn_status2)).getText().toString());
		((Switch) main.findViewById(R.id.sw_wifi2)).setChecked(true);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void wifiOffShowsThePanelAndTheSwitchTurnsItOn() {
		inTheAir("Home", -40);
		wifi.setWifiEnabled(false);
		MainActivity main = start();
		View panel = main.findViewById(R.id.l_prueba);
		TextView status = (TextView) main.findViewById(R.id.tv_btn_status2);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Disabled", status.getText().toString());
		assertEquals(main.getResources().getColor(R.color.red_disconnect), status.getCurrentTextColor());

		((Switch) main.findViewById(R.id.sw_wifi2)).setChecked(true);
		assertTrue(wifi.isWifiEnabled());
		assertEquals("Enabled", status.getText().toString());
		// The panel is expected to hide between 700 ms and 750 ms after the switch, and the list
		// then shows the scan results.
		idle(700);
		assertEquals(View.VISIBLE, panel.getVisibility());
		idle(50);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals("Home", ssids(wifiList(main)));
	}

	@Test
	public void tappingANetworkOpensLoading2AndItsDialog() {
		// A level of -50 falls in the dialog's medium band, because the high band needs a level
		// above -50.
		inTheAir("Home", -50);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(0);
		MainActivity main = controller.get();
		ListView list = wifiList(main);
		// Clearing the queue means assertStarted sees the screen started by the tap, not ones
		// started earlier.
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(null, 0, 0);
		idle(0);
		assertStarted(main, Loading2.class);
		// A rotation brings the dialog back with the same texts.
		String psk = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_psk)).getText().toString();
		// recreate destroys and rebuilds the activity; the dialog is looked up again among the
		// restored fragments.
		main = controller.recreate().get();
		idle(0);
		AlertDialog dialog = null;
		for (Object fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof MainActivity.WifiFragment.WifiDetailDialog)
				dialog = (AlertDialog) ((MainActivity.WifiFragment.WifiDetailDialog) fragment).getDialog();
		assertEquals(psk, ((TextView) dialog.findViewById(R.id.tv_dialog_psk)).getText().toString());
		assertEquals("Home", ((TextView) dialog.findViewById(R.id.tv_dialog_name)).getText().toString());
		assertEquals("MAC: 02:00:00:00:00:00", ((TextView) dialog.findViewById(R.id.tv_dialog_mac)).getText().toString());
		assertEquals("Frequency: 2437Mhz", ((TextView) dialog.findViewById(R.id.tv_dialog_frequency)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_psk)).getText().toString().matches("Psk: [0-9A-Za-z]{12}"));
		assertEquals(R.drawable.wifi_medium, shadowOf(((ImageView) dialog.findViewById(R.id.icon_dialog)).getDrawable()).getCreatedFromResId());

		// The negative button is expected to start Loading and finish MainActivity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertStarted(main, Loading.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void signalIconBandsAtTheirEdges() {
		// Pairs of a level and its expected icon at each edge: -49 is high, -50 and -59 are
		// medium, -60 and -69 are low, and -70 is very low.
		int[][] bands = { { -49, R.drawable.wifi_high }, { -50, R.drawable.wifi_medium }, { -59, R.drawable.wifi_medium },
				{ -60, R.drawable.wifi_low }, { -69, R.drawable.wifi_low }, { -70, R.drawable.wifi_very_low } };
		for (int[] band : bands)
			assertEquals(band[1], new MainActivity.WifiFragment.WifiDetailDialog("", "", "", "", 0, band[0]).getSignalIconRes());
	}
}
