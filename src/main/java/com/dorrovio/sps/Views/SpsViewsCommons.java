/*
 * Base for the library's ad views, which share state through the VariableGlobal singleton.
 * createFields builds input fields from the ad JSON and registers each one in camposDeEdicion;
 * reemplazoVariables later reads those fields to fill placeholders in a URL. The ad JSON must be
 * set before createFields runs. Reports and close requests leave as local broadcasts that carry
 * the session id.
 */
package com.dorrovio.sps.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovio.sps.Util.VariableGlobal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the library's ad views share: the edit fields, URL variables, closing, branding and the
 * reports to the library's service, which talks to the views by local broadcasts.
 */
public class SpsViewsCommons {
	/**
	 * Not assigned in this class; closeAd does nothing unless a subclass sets this to an Activity.
	 */
	protected Context contexto;
	/**
	 * Fetched at construction; because it is the singleton, every view sees the same fields and
	 * values.
	 */
	protected VariableGlobal variableGlobal = VariableGlobal.getInstance();

	/** One EditText ("txt") or CheckBox ("checkbox") per entry of the ad's "campos". */
	protected RelativeLayout createFields(Context context) throws JSONException, UnsupportedEncodingException {
		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout fields = new LinearLayout(context);
		fields.setOrientation(LinearLayout.VERTICAL);
		layout.addView(fields, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Throws NullPointerException if setJsonAd was never called, and JSONException if the ad
		// has no "campos" array.
		JSONArray campos = variableGlobal.getJsonAd().getJSONArray("campos");
		for (int i = 0; i < campos.length(); i++) {
			JSONObject campo = campos.getJSONObject(i);
			// Names arrive URL-encoded; the decoded name is both the visible label and the map
			// key, so URL placeholders must use the decoded form.
			String nombre = URLDecoder.decode(campo.getString("field_nombre_var"), "UTF-8");
			TextView field;
			if (campo.getString("field_tipo").equals("txt")) {
				field = new EditText(context);
				field.setHint(nombre);
			} else if (campo.getString("field_tipo").equals("checkbox")) {
				field = new CheckBox(context);
				field.setText(nombre);
			} else
				continue;
			fields.addView(field);
			// A repeated name replaces the earlier view but keeps its first position in the
			// LinkedHashMap; the map is never cleared here, so entries from earlier calls remain.
			variableGlobal.camposDeEdicion.put(nombre, field);
		}
		return layout;
	}

	/** The url with each {name} of an edited field replaced by its URL-encoded value. */
	protected String reemplazoVariables(String url, Context context, VariableGlobal variables)
			throws UnsupportedEncodingException {
		// Entries are visited in insertion order, which is the order the fields were created.
		for (Map.Entry<String, View> campo : variables.camposDeEdicion.entrySet()) {
			View field = campo.getValue();
			// CheckBox is tested first because it is itself a TextView; a checked box gives "S",
			// an unchecked box "N", and a text field gives its text.
			String valor = field instanceof CheckBox ? (((CheckBox) field).isChecked() ? "S" : "N")
					: ((TextView) field).getText().toString();
			// For example, "x?n={Name}" with Name holding "a b" becomes "x?n=a+b"; replace
			// substitutes every occurrence of the placeholder.
			url = url.replace("{" + campo.getKey() + "}", URLEncoder.encode(valor, "UTF-8"));
		}
		return url;
	}

	/** Closes the ad by finishing the activity that shows it. */
	protected void closeAd() {
		if (contexto instanceof Activity)
			((Activity) contexto).finish();
	}

	/** A small label in the corner that marks the view as an ad. */
	protected RelativeLayout brandingInfo(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		// The layer fills its parent, so the label can be pinned to the bottom-left corner of
		// whatever view it overlays.
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView label = new TextView(context);
		label.setText("Ad");
		label.setTextColor(Color.BLACK);
		label.setBackgroundColor(Color.rgb(255, 224, 130));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(label, params);
		return layout;
	}

	/** Reports the action and the field values to the library's service. */
	protected void envioComprobacionesCorrectas(String accion, List<NameValuePair> datos, Context context) {
		// extra1 carries the action and extra2 the session id; putExtra replaces earlier values,
		// so a pair named extra1 or extra2 would overwrite them.
		Intent intent = new Intent("spsComprobaciones");
		intent.putExtra("extra1", accion);
		intent.putExtra("extra2", variableGlobal.getSessionMd());
		for (NameValuePair dato : datos)
			intent.putExtra(dato.getName(), dato.getValue());
		// LocalBroadcastManager delivers only to receivers registered in this process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void adIsShown(Context context) {
	}

	/** Asks the views of this session to close: the "spsCloseLib" broadcast. */
	public void closeLib(Context context) {
		// The session id in extra1 lets a receiver tell whether the close request is for its own
		// session.
		LocalBroadcastManager.getInstance(context)
				.sendBroadcast(new Intent("spsCloseLib").putExtra("extra1", variableGlobal.getSessionMd()));
	}
}
