// Stand-in for AndBase's com.ab.image.AbImageLoader: loads the image at a URL into an ImageView.
package com.ab.image;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

public class AbImageLoader {

	public AbImageLoader(Context context) {
	}

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader(context);
	}

	/**
	 * Here the image is fetched and decoded on the calling thread with no cache; AndBase's loader
	 * downloads in the background and caches the bitmaps.
	 */
	public void display(ImageView imageView, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			connection.disconnect();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			Log.w("AbImageLoader", url, e);
		}
	}
}
