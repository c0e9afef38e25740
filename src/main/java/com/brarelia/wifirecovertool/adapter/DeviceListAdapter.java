/*
 * Binds Device objects to the platform's two-line row. ArrayAdapter keeps the passed list as its
 * backing data, so devices the scan adds to it appear once the adapter is notified.
 */
package com.brarelia.wifirecovertool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarelia.wifirecovertool.pojo.Device;

import java.util.List;

/** The devices list over the scan's live list: a row shows the name, then the IP and MAC. */
public class DeviceListAdapter extends ArrayAdapter<Device> {

	public DeviceListAdapter(Context context, List<Device> devices) {
		// The text1 id lets super.getView find a TextView inside the two-line layout and fill it
		// with toString(); getView then overwrites that text.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, devices);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The IP and MAC are joined by two spaces; a null MAC prints as the text "null".
		Device device = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(device.getName());
		((TextView) row.findViewById(android.R.id.text2))
				.setText(device.getIpAddress() + "  " + device.getMacAddress());
		return row;
	}
}
