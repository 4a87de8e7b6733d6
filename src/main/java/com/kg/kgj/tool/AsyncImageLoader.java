/*
 * Loads images for ImageViews from three places in turn: a caller-supplied LruCache, files in a
 * cache directory keyed by url, and an HTTP download on a shared pool of three threads. loadBitmap
 * returns a cached bitmap at once, or returns null and starts a download whose result is cached
 * and posted to the main thread. The imageViews map remembers the latest url per view so a late
 * download cannot overwrite a view that has since been given another url.
 */
package com.kg.kgj.tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 异步加载网络图片：先找内存缓存，再找文件缓存，都没有时在后台线程下载
 */
public class AsyncImageLoader {

	// 下载图片的线程池，所有加载器共用
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * Supplied by the caller, so loaders can share one cache; LruCache methods are synchronized,
	 * so puts from pool threads are allowed.
	 */
	private LruCache<String, Bitmap> memoryCache;
	private File fileCache;
	/**
	 * Bound to the main looper so posted runnables may touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// 每个ImageView最后一次要显示的地址，列表复用条目时旧的结果不会显示到新条目上
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public AsyncImageLoader(Context context, LruCache<String, Bitmap> memoryCache,
			File fileCache) {
		this.memoryCache = memoryCache;
		this.fileCache = fileCache;
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            下载完成后显示图片的控件
	 * @param url
	 *            图片地址
	 * @param cacheToFile
	 *            调用处都传true：下载的图片同时保存到文件缓存
	 * @return 缓存中有图片时直接返回，否则返回null并在后台下载
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url,
			final boolean cacheToFile) {
		// 从商家搜索进入商家页时没有banner
		if (url == null) {
			// Forgetting the view makes any download still pending for it skip setting its bitmap.
			imageViews.remove(imageView);
			return null;
		}
		// Recorded before any lookup, so even a cache hit replaces an older pending url for this
		// view.
		imageViews.put(imageView, url);
		// 内存缓存
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// 文件缓存
		final File file = getCacheFile(url);
		if (file.exists()) {
			// A file that fails to decode falls through to a fresh download, which overwrites it.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
				return bitmap;
			}
		}
		// 后台下载
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; a failed or undecodable download is dropped, leaving the
				// view as it was.
				final Bitmap bmp = download(url, file);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 控件已经换成别的地址时不再显示
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
		// Null means the image may arrive later through setImageBitmap.
		return null;
	}

	// 缓存文件名用地址的MD5
	private File getCacheFile(String url) {
		return new File(fileCache, new GetMdfive().MD5(url));
	}

	// 下载图片并保存到文件
	private Bitmap download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits on connecting and on each read keep a stalled server from holding
			// a pool thread indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			byte[] data = bos.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes are written to the cache file only after they decode, so the file cache holds
			// only readable images.
			if (bitmap != null) {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
