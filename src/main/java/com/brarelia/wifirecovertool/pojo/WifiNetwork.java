/*
 * Value object for one scan result. Its fields have no setters, so they are fixed once it is
 * built.
 */
package com.brarelia.wifirecovertool.pojo;

import com.brarelia.wifirecovertool.R;

/** A network in the air, as a scan found it. */
public class WifiNetwork {
	private String ssid;
	private String mac;
	private int frequency;
	private int level;

	public WifiNetwork(String ssid, String mac, int frequency, int level) {
		this.ssid = ssid;
		this.mac = mac;
		this.frequency = frequency;
		this.level = level;
	}

	public String getSsid() {
		return ssid;
	}

	public String getMac() {
		return mac;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getLevel() {
		return level;
	}

	/** The signal drawable for the level, in the bands of the network dialog. */
	public int getIcon() {
		// Each band uses a strict greater-than: -49 gives wifi_high, -50 gives wifi_medium, -60
		// gives wifi_low, and -70 or any lower level gives wifi_very_low.
		if (level > -50)
			return R.drawable.wifi_high;
		if (level > -60)
			return R.drawable.wifi_medium;
		if (level > -70)
			return R.drawable.wifi_low;
		return R.drawable.wifi_very_low;
	}
}
