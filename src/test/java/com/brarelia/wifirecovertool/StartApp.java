package com.brarelia.wifirecovertool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, in its host: resolves the launcher activity from the manifest, starts it,
 * lets its timers run, and prints each screen that opens; the last one is saved as
 * target/start.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("subnet", "127.0.0").commit();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> air = new ArrayList<ScanResult>();
		String[][] networks = { { "Home", "-45" }, { "Cafe", "-58" }, { "Office", "-66" }, { "Street", "-80" } };
		for (int i = 0; i < networks.length; i++) {
			ScanResult result = new ScanResult();
			result.SSID = networks[i][0];
			result.BSSID = "02:00:00:00:00:0" + i;
			result.level = Integer.parseInt(networks[i][1]);
			result.frequency = 2412 + 5 * i;
			air.add(result);
		}
		shadowOf(wifi).setScanResults(air);

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = null;
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			int dialogs = ShadowDialog.getShownDialogs().size();
			screen = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + type.getSimpleName() + ": " + screen.getTitle());
			View decor = screen.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			printTexts(decor);
			for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
				System.out.println("  [dialog over it]");
				printTexts(dialog.getWindow().getDecorView());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			intent = shadowOf(screen).getNextStartedActivity();
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
