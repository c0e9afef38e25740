/*
 * Implemented by the host: one method receives the URL to open, the other hears a tap on the close
 * button.
 */
package com.dorrovio.sps.Util;

/** What the host hears of the user's actions on an ad. */
public interface SpsListener {
	void onActionUrlOpen(String url);

	void onActionCloseButton();
}
