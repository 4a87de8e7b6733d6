/*
 * Hands out one process-wide bitmap LruCache, created lazily under the class lock, and an
 * image-file directory under this context's cache dir, created if it is missing.
 */
package com.kg.kgj.tool;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片缓存管理：内存缓存全应用共用一个，文件缓存放在应用的缓存目录下
 */
public class ImageCacheManager {

	// 文件缓存的目录名
	private static final String PLACARD_DIR = "placard";
	// 内存缓存，所有界面共用
	private static LruCache<String, Bitmap> mMemoryCache;
	private Context context;

	public ImageCacheManager(Context context) {
		this.context = context;
	}

	/**
	 * 内存缓存，大小为应用最大内存的八分之一（按KB计算）
	 */
	public LruCache<String, Bitmap> getMemoryCache() {
		synchronized (ImageCacheManager.class) {
			if (mMemoryCache == null) {
				int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
				// The budget and sizeOf both count kilobytes, so the units match. For example, a
				// 256 MB heap gives 262144 KB and a 32768 KB cache.
				int cacheSize = maxMemory / 8;
				mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getByteCount() / 1024;
					}
				};
			}
			return mMemoryCache;
		}
	}

	/**
	 * 图片的文件缓存目录
	 */
	public File getPlacardFileCache() {
		// Checked on every call, so a directory removed since the last call is made again.
		File dir = new File(context.getCacheDir(), PLACARD_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
