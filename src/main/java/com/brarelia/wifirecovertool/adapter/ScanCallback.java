package com.brarelia.wifirecovertool.adapter;

/** The wifi fragment's scan callback type, handed to its WifiScanReceiver. */
public interface ScanCallback {
}
