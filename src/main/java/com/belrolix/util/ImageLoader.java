package com.belrolix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Muestra imagenes remotas: pone la imagen por defecto, descarga la imagen fuera del hilo
 * principal, la guarda en memoria y luego la muestra. Una imagen ya guardada se muestra de
 * inmediato.
 */
public class ImageLoader {

	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context){
	}

	public void DisplayImage(final String url, int defaultImage, final ImageView imageView){
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultImage);
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap downloaded = BitmapFactory.decodeStream(in);
					in.close();
					if (downloaded == null) return;
					cache.put(url, downloaded);
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(downloaded);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
