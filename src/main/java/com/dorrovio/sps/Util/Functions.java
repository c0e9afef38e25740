/*
 * Two stateless helpers: converting dip to pixels, and asking the launcher for a home-screen
 * shortcut.
 */
package com.dorrovio.sps.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;

public class Functions {

	/** Pixels for the given dip at the screen's density. */
	public static int convertirDipEnPixels(int dip, Context context) {
		// applyDimension returns a float and the cast truncates it: 10 dip at density 1.5 gives
		// 15, and 3 dip at density 1.5 gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/** Asks the launcher for a home-screen shortcut that opens url, with that title and icon. */
	public static void createShortcut(Context context, String url, String title, Bitmap icon) {
		// sendBroadcast returns nothing, so the caller gets no confirmation that a shortcut was
		// created.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Tapping the shortcut fires ACTION_VIEW on the URL, so whichever app handles that URI
		// opens it.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		context.sendBroadcast(shortcut);
	}
}
