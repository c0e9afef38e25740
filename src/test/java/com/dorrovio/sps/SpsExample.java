package com.dorrovio.sps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovio.sps.Util.SpsListener;
import com.dorrovio.sps.Util.VariableGlobal;
import com.dorrovio.sps.Views.SpsVideo;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad library's example, run under Robolectric by the README's command: a host activity shows
 * SpsVideo for an ad with two fields, a video, a tap URL with a {variable}, a close image shown
 * after 2 s, branding and a "visualizar" shortcut; it prints what was built, reported and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SpsExample {
	/** A 1x1 PNG, for the close button and the shortcut's icon. */
	static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGO4rK8PAAMKATIBIgYIAAAAAElFTkSuQmCC";

	public static JSONObject adJson() throws JSONException {
		return new JSONObject().put("existeCampos", "si")
				.put("campos", new JSONArray()
						.put(new JSONObject().put("field_nombre_var", "nombre").put("field_tipo", "txt"))
						.put(new JSONObject().put("field_nombre_var", "acepto%20ofertas").put("field_tipo", "checkbox")))
				.put("ad_tipoid", "4").put("existeVideo", "si").put("anc_urlvideo", "https%3A%2F%2Fexample.com%2Fad.mp4")
				.put("existeUrlImagen", "si").put("anc_urldestino", "example.com%2Foffer%3Fname%3D%7Bnombre%7D")
				.put("existeImagenCerrado", "si").put("anc_imgclosetiempo", 2).put("imgc_imagen", IMAGE)
				.put("anc_imgclosetamano", 24).put("ad_infobranding", "si")
				.put("existeShortcut", "si").put("shortcutTipo", "visualizar").put("shortcutImagen", IMAGE)
				.put("shortcutUrl", "example.com%2Fshop").put("shortcutTitulo", "Example%20shop");
	}

	/** The host: shows the ad's view as its screen. */
	public static class HostActivity extends Activity {
		public SpsVideo ad;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ad = new SpsVideo(this);
			setContentView(ad.getView());
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VariableGlobal shared = VariableGlobal.getInstance();
		shared.setJsonAd(adJson());
		shared.setSessionMd("example-session");
		shared.setListener(new SpsListener() {
			public void onActionUrlOpen(String url) {
				System.out.println("listener: open " + url);
			}

			public void onActionCloseButton() {
				System.out.println("listener: close button");
			}
		});
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				System.out.println("report: " + intent.getExtras());
			}
		}, new IntentFilter("spsComprobaciones"));

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		System.out.println("built:");
		print(host.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("after 2 s:");
		print(host.getWindow().getDecorView().findViewById(android.R.id.content), "  ");

		((EditText) shared.camposDeEdicion.get("nombre")).setText("Ana");
		((CheckBox) shared.camposDeEdicion.get("acepto ofertas")).setChecked(true);
		host.ad.adIsShown(host);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("launcher asked for: " + shadowOf(app).getBroadcastIntents());

		shared.video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(host).getNextStartedActivity();
		System.out.println("opened: " + opened.getAction() + " " + opened.getData() + "; ad closed: " + host.isFinishing());
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				+ (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
		System.out.println(indent + view.getClass().getSimpleName() + text
				+ (view.getVisibility() == View.GONE ? " (hidden)" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
