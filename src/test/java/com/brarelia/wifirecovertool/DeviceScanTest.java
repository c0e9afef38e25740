/*
 * Robolectric tests for the devices section and for Device ordering. Setup stores a subnet
 * preference, fakes a connection to "Home", starts MainActivity and opens drawer row 2 using
 * MainActivityTest's helpers. The scan tests run real background work, so they alternate
 * Thread.sleep with idling the main looper until posted updates arrive. The last test sorts plain
 * Device objects with no UI.
 */
package com.brarelia.wifirecovertool;

import static com.brarelia.wifirecovertool.MainActivityTest.choose;
import static com.brarelia.wifirecovertool.MainActivityTest.idle;
import static com.brarelia.wifirecovertool.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarelia.wifirecovertool.pojo.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private MainActivity main;
	private Button scan;
	private ListView devices;

	@Before
	public void showDevices() {
		// Points the scan at the loopback range 127.0.0.x, where the test expects at least three
		// hosts to answer.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("subnet", "127.0.0").commit();
		// The test expects the SSID bytes to be shown in quotes, as "Home" with the quote marks.
		shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).build());
		main = start();
		choose(main, 2);
		scan = (Button) main.findViewById(R.id.btn_scan);
		devices = (ListView) main.findViewById(R.id.lista_devices);
	}

	private String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void scansTheSubnetUntilStoppedAndShowsADevice() throws Exception {
		assertEquals("\"Home\"", ((TextView) main.findViewById(R.id.tv_info_network)).getText().toString());
		scan.performClick();
		assertEquals("Stop", scan.getText().toString());
		// Waits at most 600 × 100 ms, about 60 s, for three rows; idle(0) lets the main looper
		// apply updates posted from the scan.
		for (int wait = 0; devices.getCount() < 3 && wait < 600; wait++) {
			Thread.sleep(100);
			idle(0);
		}
		scan.performClick();
		assertEquals("Scan", scan.getText().toString());
		// Progress is expected to have reached at least the number of devices found so far.
		assertTrue(((ProgressBar) main.findViewById(R.id.progreso)).getProgress() >= 3);
		// The two readings 1.5 s apart must match, which shows that no device is added after Stop.
		Thread.sleep(1500);
		idle(0);
		int found = devices.getCount();
		Thread.sleep(1500);
		idle(0);
		assertEquals(found, devices.getCount());
		assertTrue(found >= 3 && found < 20);
		// Each row must compare strictly less than the next, which checks both the address order
		// and the absence of duplicates.
		for (int i = 1; i < found; i++)
			assertTrue(((Device) devices.getItemAtPosition(i - 1)).compareTo((Device) devices.getItemAtPosition(i)) < 0);

		devices.performItemClick(null, 0, 0);
		idle(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("127.0.0.1", text(dialog, R.id.tv_dialog_name));
		assertEquals("MAC: null", text(dialog, R.id.tv_dialog_mac));
		assertEquals("IP address: 127.0.0.1", text(dialog, R.id.tv_dialog_frequency));
		assertEquals("Name: Unknown", text(dialog, R.id.tv_dialog_psk));
	}

	@Test
	public void scanWithWifiOffStartsNothing() throws Exception {
		// With wifi off, Scan must keep its label and add no rows even after a second of idling.
		wifi.setWifiEnabled(false);
		scan.performClick();
		assertEquals("Scan", scan.getText().toString());
		Thread.sleep(1000);
		idle(0);
		assertEquals(0, devices.getCount());
	}

	@Test
	public void devicesSortByAddressNumberByNumber() {
		List<Device> list = new ArrayList<Device>();
		for (String ip : new String[] { "10.0.1.2", "10.0.0.10", "10.0.0.9", "9.0.0.100" })
			list.add(new Device(false, ip, "", ""));
		Collections.sort(list);
		List<String> order = new ArrayList<String>();
		for (Device device : list)
			order.add(device.getIpAddress());
		assertEquals(Arrays.asList("9.0.0.100", "10.0.0.9", "10.0.0.10", "10.0.1.2"), order);
	}
}
