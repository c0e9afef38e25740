package com.a.a;

import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list's scan indicator: an indeterminate ProgressBar shown as the list's footer while a scan is
 * under way.
 */
public class a_2 {
	private final ListView list;
	private final ProgressBar progress;
	private boolean shown;

	private a_2(ListView list) {
		this.list = list;
		progress = new ProgressBar(list.getContext());
		progress.setIndeterminate(true);
	}

	/** Makes the indicator for the given list. */
	public static a_2 a(ListView list) {
		return new a_2(list);
	}

	/** Shows the indicator. */
	public void a() {
		if (!shown)
			list.addFooterView(progress, null, false);
		shown = true;
	}

	/** Ends the indicator. */
	public void b() {
		if (shown)
			list.removeFooterView(progress);
		shown = false;
	}
}
