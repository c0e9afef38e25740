/*
 * A lazily created, process-wide singleton that carries the ad JSON, session id, listener and URL
 * to open between the library's views. It also has public fields that views write directly.
 * Nothing in this class resets a value; each one lasts until it is overwritten.
 */
package com.dorrovio.sps.Util;

import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The library's shared state: one instance that the views share. The host fills the ad JSON, the
 * session id and the listener.
 */
public class VariableGlobal {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static VariableGlobal instance;

	private JSONObject jsonAd;
	private String sessionMd;
	private SpsListener listener;
	private String urlToOpen;

	public VideoView video;
	public boolean handlerBotonCerradoActivo = false;
	public Handler handlerBotonCerrado;
	/** The edit fields of the ad, by their decoded field_nombre_var. */
	public Map<String, View> camposDeEdicion = new LinkedHashMap<String, View>();

	/**
	 * synchronized so that two threads making the first call still end up with the same instance.
	 */
	public static synchronized VariableGlobal getInstance() {
		if (instance == null)
			instance = new VariableGlobal();
		return instance;
	}

	public JSONObject getJsonAd() {
		return jsonAd;
	}

	public void setJsonAd(JSONObject jsonAd) {
		this.jsonAd = jsonAd;
	}

	public String getSessionMd() {
		return sessionMd;
	}

	public void setSessionMd(String sessionMd) {
		this.sessionMd = sessionMd;
	}

	public SpsListener getListener() {
		return listener;
	}

	public void setListener(SpsListener listener) {
		this.listener = listener;
	}

	public String getUrlToOpen() {
		return urlToOpen;
	}

	public void setUrlToOpen(String urlToOpen) {
		this.urlToOpen = urlToOpen;
	}
}
