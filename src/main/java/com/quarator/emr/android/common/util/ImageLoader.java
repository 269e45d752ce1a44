/*
 * Shows images without blocking: a bitmap already in memory is set at once, otherwise the default
 * image is shown while an AsyncTask on the shared pool decodes from a local path or a cached
 * download, then sets the result on the UI thread. The memory cache is static, so every loader
 * shares it, keyed by url and read width. Each view's latest url is recorded so a late result for
 * an older url is dropped.
 */
package com.quarator.emr.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.quarator.emr.android.common.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载图片：先显示默认图片，后台从网络（缓存到FileCache）或本地路径读取后再显示。
 * A view that was given another url in the meantime (a recycled list row) keeps the newer one.
 */
public class ImageLoader {

	/**
	 * Holds up to an eighth of the heap, measured in bitmap bytes through sizeOf, evicting the
	 * least recently used entries.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Weak keys let discarded views be collected instead of being kept by the loader.
	 */
	private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final int mDefaultResId;
	private final int mRequiredSize;

	public ImageLoader(Context context) {
		this(context, R.drawable.default_img, 300);
	}

	/**
	 * @param defaultResId 加载中或无地址时显示的图片
	 * @param requiredSize 图片读取的宽度
	 */
	public ImageLoader(Context context, int defaultResId, int requiredSize) {
		mDefaultResId = defaultResId;
		mRequiredSize = requiredSize;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before any early return, so an empty url also cancels a pending load for this
		// view; null is stored as an empty string, which never equals a real url.
		mImageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0) {
			imageView.setImageResource(mDefaultResId);
			return;
		}
		// The width is part of the key, so loaders with different sizes keep separate bitmaps of
		// one url, such as a.jpg#300.
		final String key = url + "#" + mRequiredSize;
		Bitmap bitmap = sMemoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The default stays in place until the task finishes, and for good if loading fails.
		imageView.setImageResource(mDefaultResId);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap loaded = loadBitmap(url);
				if (loaded != null) {
					// Stored from the background thread; LruCache is thread-safe.
					sMemoryCache.put(key, loaded);
				}
				return loaded;
			}

			@Override
			protected void onPostExecute(Bitmap loaded) {
				// Applied only if the view still wants this url, so a row reused for another url
				// keeps its newer image.
				if (loaded != null && url.equals(mImageViews.get(imageView))) {
					imageView.setImageBitmap(loaded);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap loadBitmap(String url) {
		// 以"/"开头的是本地文件，其余从网络下载到缓存文件
		if (url.startsWith("/")) {
			return ImageHelper.getBitmap(url, mRequiredSize);
		}
		String path = FileCache.getInstance().getNewImageFilePathByName(url);
		// A file already on disk is reused without downloading; a failed download returns null and
		// the default image stays.
		if (!FileUtils.fileIsExists(path) && !Utils.downloadFile(url, path)) {
			return null;
		}
		Bitmap bitmap = ImageHelper.getBitmap(path, mRequiredSize);
		if (bitmap == null) {
			// 下载的不是图片，删除以便下次重新下载
			FileUtils.deleteFile(path);
		}
		return bitmap;
	}
}
