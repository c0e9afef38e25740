package com.dorrovio.sps.Views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorrovio.sps.Util.Functions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the video ad view from the ad JSON held in variableGlobal and reports user actions
 * through enviarDatos. Broadcasts reach it only when they carry the current session id.
 */
public class SpsVideo extends SpsViewsCommons {

	/**
	 * Filled from variableGlobal on each getView call. enviarDatos reads it, so getView has to run
	 * before any action is sent.
	 */
	private JSONObject jsonAnuncio = null;

	// *********************************************************************************************************************
	// * CONSTRUCTORES
	// *********************************************************************************************************************
	public SpsVideo() {
	}

	/**
	 * The no-argument constructor leaves contexto unset, so setContext has to be called before
	 * getView or any broadcast arrives.
	 */
	public SpsVideo(Context context) {
		setContext(context);
	}

	public void setContext(Context context) {
		this.contexto = context;

		// En lugar de usar el tradicional "registerReceiver" usamos el Broadcast de las "Local Notifications" para que
		// no afecte al funcionamiento de la AppAd en la app anfitriona
		LocalBroadcastManager.getInstance(this.contexto).registerReceiver(broadcastSendData, new IntentFilter("spsSendData"));
		// broadcastCloseLib unregisters both receivers when its session matches, and so does
		// removeBoadcats.
		LocalBroadcastManager.getInstance(this.contexto).registerReceiver(broadcastCloseLib, new IntentFilter("spsCloseLib"));
	}


	// *********************************************************************************************************************
	// * CONTRUIR LA VIEW
	// *********************************************************************************************************************
	@SuppressWarnings("deprecation")
	public RelativeLayout getView() {

		// Obtener los datos enviados del servicios de anuncios
		jsonAnuncio = variableGlobal.getJsonAd();

		// Contenedor principal
		RelativeLayout mainLayout = new RelativeLayout(this.contexto);
		// A missing key or a JSON error skips every later step. The returned layout then holds
		// only what was added before the failure.
		try {

			// Parametros del contenedor principal
			ViewGroup.LayoutParams layoutParamsMainContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mainLayout.setLayoutParams(layoutParamsMainContainer);

			// Capa para la edicion, direcion y video
			LinearLayout linearLayoutMiddle = new LinearLayout(this.contexto);
			ViewGroup.LayoutParams paramsMiddle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			linearLayoutMiddle.setLayoutParams(paramsMiddle);
			linearLayoutMiddle.setOrientation(LinearLayout.VERTICAL);
			linearLayoutMiddle.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams parametroVideo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parametroVideo.addRule(RelativeLayout.CENTER_IN_PARENT);
			// This replaces paramsMiddle, so the middle layer ends up full width, as tall as its
			// content, and centred in mainLayout.
			linearLayoutMiddle.setLayoutParams(parametroVideo);

			// Only the value "si" turns a section on. Any other value skips it, and a missing key
			// throws and ends the build.
			if (jsonAnuncio.getString("existeCampos").equals("si")) {
				RelativeLayout camposDeEdicion = createFields(contexto);
				linearLayoutMiddle.addView(camposDeEdicion);
			}

			// Only ad type "4" carries a video. Other types get only the fields, the close button
			// and the branding.
			if (jsonAnuncio.getString("ad_tipoid").equals("4")) {
				if (jsonAnuncio.getString("existeVideo").equals("si")) {
					String urlVideo = URLDecoder.decode(jsonAnuncio.getString("anc_urlvideo"), "UTF-8");
					Uri rutaVideo = Uri.parse(urlVideo);
					// Kept in variableGlobal so enviarDatos can stop playback before the ad
					// closes.
					variableGlobal.video = new VideoView(this.contexto);
					variableGlobal.video.setVideoURI(rutaVideo);
					mainLayout.setBackgroundColor(Color.BLACK);
					linearLayoutMiddle.addView(variableGlobal.video);

					// Iniciar el video
					variableGlobal.video.start();

					if (jsonAnuncio.getString("existeUrlImagen").equals("si")) {
						// Every touch event runs this, and a tap sends at least a down and an up
						// event. Returning true consumes each one; only the up event opens the URL.
						variableGlobal.video.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() != MotionEvent.ACTION_UP) return true;

								// If decoding fails, whatever URL was already stored in
								// variableGlobal is the one reported and opened.
								try {
									// Capturar la orden para abrir la URL
									variableGlobal.setUrlToOpen(reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("anc_urldestino"), "UTF-8"), contexto, variableGlobal));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The listener hears about the URL before enviarDatos closes the
								// ad and starts the browser or dialer.
								if (variableGlobal.getListener() != null)
									variableGlobal.getListener().onActionUrlOpen(variableGlobal.getUrlToOpen());
								// Enviar los datos con el Broadcast del servicio
								enviarDatos("abrirURL");

								return true;
							}
						});

					}
				}
			}

			mainLayout.addView(linearLayoutMiddle);

			//Boton de cerrar el anuncio
			if (jsonAnuncio.getString("existeImagenCerrado").equals("si")) {

				// The delay is in seconds and is multiplied by 1000 for postDelayed. For example,
				// 5 becomes 5000 ms.
				final int timeCloseAnu = jsonAnuncio.getInt("anc_imgclosetiempo");

				// While this flag is true, later getView calls add no close button. This class
				// only ever sets it and never clears it.
				if (!variableGlobal.handlerBotonCerradoActivo) {
					// Set que el handler esta en oucpao
					variableGlobal.handlerBotonCerradoActivo = true;

					// The image arrives as Base64. It is scaled to a square whose side comes from
					// anc_imgclosetamano after Functions.convertirDipEnPixels.
					byte[] bytesDecodificados = Base64.decode(jsonAnuncio.getString("imgc_imagen"), Base64.DEFAULT);
					Bitmap btnImage = BitmapFactory.decodeByteArray(bytesDecodificados, 0, bytesDecodificados.length);
					int pixelsTamano = Functions.convertirDipEnPixels(jsonAnuncio.getInt("anc_imgclosetamano"), contexto);
					btnImage = Bitmap.createScaledBitmap(btnImage, pixelsTamano, pixelsTamano, true);
    
					final ImageButton closeButton = new ImageButton(this.contexto);
					RelativeLayout.LayoutParams paramsCloseButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					closeButton.setLayoutParams(paramsCloseButton);
					closeButton.setPadding(0, Functions.convertirDipEnPixels(2, contexto), Functions.convertirDipEnPixels(2, contexto), 0);
					// setBackground exists only from API 16. Older versions use
					// setBackgroundDrawable. A null background leaves only the bitmap visible.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						 closeButton.setBackground(null);
					else closeButton.setBackgroundDrawable(null);
					closeButton.setMaxWidth(pixelsTamano);
					closeButton.setMaxHeight(pixelsTamano);
					closeButton.setImageBitmap(btnImage);
					// Order on close: listener first, then closeAd, then the report, which runs
					// closeAd again through enviarDatos.
					closeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (variableGlobal.getListener() != null)
								variableGlobal.getListener().onActionCloseButton();
							// Cerrar el anuncio
							closeAd();
							// Enviar los datos con el Broadcast del servicio
							enviarDatos("botonCerrado");
						}
					});
					mainLayout.addView(closeButton);

					// Esconder el boton
					closeButton.setVisibility(View.INVISIBLE);
					// The button stays GONE, so it takes no space until the delayed runnable shows
					// it.
					closeButton.setVisibility(View.GONE);

					//Handler Needs to be on the main thread
					variableGlobal.handlerBotonCerrado = new Handler();
					// Stored so broadcastCloseLib can cancel the pending reveal.
					variableGlobal.handlerBotonCerrado.postDelayed(new Runnable() {
						public void run() {
							// Mostrar el boton
							closeButton.setVisibility(View.VISIBLE);
						}
					}, timeCloseAnu * 1000);

				}
			}

			// Added last, so branding draws above the video and the close button.
			if (jsonAnuncio.getString("ad_infobranding").equals("si")) {
				RelativeLayout brandingLayout = brandingInfo(this.contexto);
				mainLayout.addView(brandingLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mainLayout;
	}

	// *********************************************************************************************************************
	// * FUNCION ENVIO DATOS
	// *********************************************************************************************************************
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void enviarDatos(String accion) {

		// One pair per edited field, sent with every action.
		List<NameValuePair> datosCampos = new ArrayList<NameValuePair>();

		try {
			// Enviar los datos de los campos
			if (jsonAnuncio.getString("existeCampos").equals("si")) {

				JSONArray jArrCampos = jsonAnuncio.getJSONArray("campos");
				// Each decoded field_nombre_var has to have an entry in camposDeEdicion. A missing
				// entry throws, the loop stops, and the pairs already collected are still sent.
				for (int i = 0; i < jArrCampos.length(); i++) {

					JSONObject jsonCampos = jArrCampos.getJSONObject(i);
					String nombreCampo_vd = URLDecoder.decode(jsonCampos.getString("field_nombre_var"), "UTF-8");
					String valorCampos = "";

					if (jsonCampos.getString("field_tipo").equals("txt")) {
						EditText camposTxt;
						camposTxt = (EditText) variableGlobal.camposDeEdicion.get(nombreCampo_vd);
						// Text fields send their text. Checkboxes send "S" or "N". Any other
						// field_tipo sends an empty value.
						if (camposTxt.getText() != null)
							valorCampos = "" + camposTxt.getText();
					}

					if (jsonCampos.getString("field_tipo").equals("checkbox")) {
						CheckBox camposCheckBox;
						camposCheckBox = (CheckBox) variableGlobal.camposDeEdicion.get(nombreCampo_vd);

						if (camposCheckBox.isChecked())
							valorCampos = "S";
						else valorCampos = "N";
					}
					datosCampos.add(new BasicNameValuePair(nombreCampo_vd, valorCampos));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every action except "visualizado" and "landingVer" ends the ad. Playback stops before
		// closeAd, and both happen before a URL is opened.
		if (!accion.equals("visualizado") && !accion.equals("landingVer")) {
			// Si es video detener el video y luego cerrar el anuncio
			try {
				if (jsonAnuncio.getString("ad_tipoid").equals("4")) {
					if (jsonAnuncio.getString("existeVideo").equals("si")) {
						variableGlobal.video.stopPlayback();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cerrar
			closeAd();
		}

		// Shortcuts of type "visualizar" are created as soon as the ad is reported as shown.
		if (accion.equals("visualizado")) {
			try {
				if (jsonAnuncio.getString("existeShortcut").equals("si")) {
					if (jsonAnuncio.getString("shortcutTipo").equals("visualizar")) {
						byte[] bytesDecodificados = Base64.decode(jsonAnuncio.getString("shortcutImagen"), Base64.DEFAULT);
						Bitmap bmpIcono = BitmapFactory.decodeByteArray(bytesDecodificados, 0, bytesDecodificados.length);
						Functions.createShortcut(contexto, reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("shortcutUrl"), "UTF-8"), contexto, variableGlobal), URLDecoder.decode(jsonAnuncio.getString("shortcutTitulo"), "UTF-8"), bmpIcono);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// *************************************************************************
		// ABRIR URL
		// *************************************************************************
		if (accion.equals("abrirURL")) {
			if (variableGlobal.getUrlToOpen() != null) {
				if (!variableGlobal.getUrlToOpen().startsWith("http://") && !variableGlobal.getUrlToOpen().startsWith("https://") && !variableGlobal.getUrlToOpen().startsWith("market://") && !variableGlobal.getUrlToOpen().startsWith("tel:")) variableGlobal.setUrlToOpen("http://" + variableGlobal.getUrlToOpen());

				// tel: opens the dialer with the number filled in. It does not place the call.
				if (variableGlobal.getUrlToOpen().startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(variableGlobal.getUrlToOpen()));
					contexto.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(variableGlobal.getUrlToOpen()));
					contexto.startActivity(intent);
				}
			}
		}
		// Always sent, even when collecting the fields failed part way.
		envioComprobacionesCorrectas(accion, datosCampos, contexto);
	}

	// *********************************************************************************************************************
	// * Recibir los parametros si el anuncio es visualizado
	// *********************************************************************************************************************
	@Override
	public void adIsShown(Context context) {
		super.adIsShown(context);
		// Reports the view, which may also create the shortcut.
		enviarDatos("visualizado");
	}

	// *********************************************************************************************************************
	// * Close the Lib and Removw the Boradcast
	// *********************************************************************************************************************
	@Override
	public void closeLib(Context contexto) {
		super.closeLib(contexto);
	}

	public void removeBoadcats() {
		LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
		LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
	}

	// *********************************************************************************************************************
	// * Recibir los parametros para el envio de comprobaciones cuando la Landing Page Se ha visualizado
	// *********************************************************************************************************************
	private BroadcastReceiver broadcastSendData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// extra2 carries the session id and extra1 the action. Broadcasts for other sessions
			// are ignored.
			if (intent.getStringExtra("extra2").equals(variableGlobal.getSessionMd())) enviarDatos(intent.getStringExtra("extra1"));
		}
	};

	// *********************************************************************************************************************
	// * Cerrar la libreria SPS desde el servicio
	// *********************************************************************************************************************
	private BroadcastReceiver broadcastCloseLib = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Here extra1 carries the session id.
			if (intent.getStringExtra("extra1").equals(variableGlobal.getSessionMd())) {
				//Cerramos el handler que llama para que salga el botón de cerrar el anuncio
				if(variableGlobal.handlerBotonCerrado != null) {
					// Cancels the pending reveal so the runnable never shows the button after the
					// ad is closed.
					variableGlobal.handlerBotonCerrado.removeCallbacksAndMessages(null);
					variableGlobal.handlerBotonCerrado = null;
				}
				//Eliminamos receivers
				LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
				LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
			}
		}
	};

}
