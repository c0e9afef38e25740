/*
 * Handles scan-result broadcasts. Each delivery replaces the contents of the caller's wifiResults
 * list with WifiNetwork entries built from the WifiManager's latest results. It then installs a
 * fresh adapter that shows each SSID with its signal icon, and finally ends the list's scan
 * indicator. Because the list object belongs to the caller, the caller sees the refreshed entries
 * without being told.
 */
package com.brarelia.wifirecovertool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarelia.wifirecovertool.adapter.ScanCallback;
import com.brarelia.wifirecovertool.pojo.WifiNetwork;

import java.util.List;

/**
 * On each scan-results broadcast, refills the wifi list with the networks in the air and ends the
 * list's scan indicator.
 */
public class WifiScanReceiver extends BroadcastReceiver {
	private ScanCallback scanCallback;
	private WifiManager wifiManager;
	private List<WifiNetwork> wifiResults;
	private ListView wifiList;
	private Activity activity;
	private ScanIndicator scanIndicator;

	public WifiScanReceiver(ScanCallback scanCallback, WifiManager wifiManager,
			List<WifiNetwork> wifiResults, ListView wifiList, Activity activity, ScanIndicator scanIndicator) {
		this.scanCallback = scanCallback;
		this.wifiManager = wifiManager;
		this.wifiResults = wifiResults;
		this.wifiList = wifiList;
		this.activity = activity;
		this.scanIndicator = scanIndicator;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Clearing first makes each scan replace the earlier list instead of merging with it;
		// networks no longer heard disappear.
		wifiResults.clear();
		for (ScanResult result : wifiManager.getScanResults())
			wifiResults.add(new WifiNetwork(result.SSID, result.BSSID, result.frequency, result.level));
		// A new adapter on every delivery; the list always shows the current wifiResults contents.
		wifiList.setAdapter(new ArrayAdapter<WifiNetwork>(activity,
				android.R.layout.simple_list_item_1, wifiResults) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_1's root is a TextView, which is what makes this cast hold.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getSsid());
				// The icon goes on the left and is chosen from the level band; for example, -75
				// dBm gives wifi_very_low.
				row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
				return row;
			}
		});
		// Runs after the list is refilled; because of ScanIndicator's flag, this is harmless when
		// no scan indicator was shown.
		scanIndicator.hide();
	}
}
