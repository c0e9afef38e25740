/*
 * Holds the IP, name and MAC of one answering host. Ordering comes from compareTo, so
 * Collections.sort puts devices in numeric address order.
 */
package com.brarelia.wifirecovertool.pojo;

/** A host of the local network that answered the scan; devices sort by IP address. */
public class Device implements Comparable<Device> {
	private boolean checked;
	private String ipAddress;
	private String name;
	private String macAddress;

	public Device(boolean checked, String ipAddress, String name, String macAddress) {
		this.checked = checked;
		this.ipAddress = ipAddress;
		this.name = name;
		this.macAddress = macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getName() {
		return name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	/** Compares the addresses number by number, so 10.0.0.9 comes before 10.0.0.10. */
	@Override
	public int compareTo(Device other) {
		// The dot is escaped because split takes a regular expression, where a bare dot would
		// match any character.
		String[] mine = ipAddress.split("\\.");
		String[] theirs = other.ipAddress.split("\\.");
		for (int i = 0; i < Math.min(mine.length, theirs.length); i++) {
			// Parts are compared as integers, so "9" sorts before "10"; a part that is not a
			// decimal number, including an empty string, makes parseInt throw
			// NumberFormatException.
			int order = Integer.compare(Integer.parseInt(mine[i]), Integer.parseInt(theirs[i]));
			if (order != 0)
				return order;
		}
		return Integer.compare(mine.length, theirs.length);
	}
}
