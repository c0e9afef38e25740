/*
 * Keeps one ProgressBar per list plus a shown flag, so repeated show or hide calls add or remove
 * the footer at most once.
 */
package com.brarelia.wifirecovertool;

import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list's scan indicator: an indeterminate ProgressBar shown as the list's footer while a scan is
 * under way.
 */
public class ScanIndicator {
	private final ListView list;
	private final ProgressBar progress;
	/**
	 * Guards against adding the same footer twice or removing one that was never added.
	 */
	private boolean shown;

	private ScanIndicator(ListView list) {
		this.list = list;
		progress = new ProgressBar(list.getContext());
		progress.setIndeterminate(true);
	}

	/** Makes the indicator for the given list. */
	public static ScanIndicator forList(ListView list) {
		return new ScanIndicator(list);
	}

	/** Shows the indicator. */
	public void show() {
		if (!shown)
			list.addFooterView(progress, null, false);
		shown = true;
	}

	/** Ends the indicator. */
	public void hide() {
		if (shown)
			list.removeFooterView(progress);
		shown = false;
	}
}
