/*
 * A process-wide image loader. displayImage records the latest uri for each view and serves a
 * cache hit at once. Otherwise it decodes on the shared background executor, caches the result and
 * posts back to the main thread. There the image is shown only if the view still wants that uri.
 * The listener runs for cache hits and for completed loads, and gets null when a load fails.
 */
package cn.com.talbevel.bldna.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.http.data.BLApiUrls;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images (an http(s) URL or a local file path) into ImageViews off the main thread, keeping
 * recent ones in a small memory cache.
 */
public class BLImageLoaderUtils {

	public interface OnLoadListener {
		/** Called on the main thread; bitmap is null when the image could not be loaded. */
		void onLoadComplete(String uri, ImageView imageView, Bitmap bitmap);
	}

	private static BLImageLoaderUtils instance;

	private final LruCache<String, Bitmap> mCache;
	/**
	 * Posts results to the main thread, which is the only thread allowed to change views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The last uri asked for each view, so a recycled row shows only its latest image. */
	private final Map<ImageView, String> mRequests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private BLImageLoaderUtils() {
		// One eighth of the memory the app may use, counted in KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match the unit of the limit. A bitmap under 1 KB
				// counts as 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * synchronized, so two threads asking at the same moment still share one instance. The context
	 * is not stored.
	 */
	public static synchronized BLImageLoaderUtils getInstence(Context context) {
		if (instance == null) {
			instance = new BLImageLoaderUtils();
		}
		return instance;
	}

	public void displayImage(final String uri, final ImageView imageView, final OnLoadListener listener) {
		// An empty uri returns without touching the view or the listener. It does not clear an
		// earlier pending request for the same view.
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		// Recorded before the cache check, so a load still running for an earlier uri on this view
		// is dropped when it finishes.
		mRequests.put(imageView, uri);
		Bitmap cached = mCache.get(uri);
		if (cached != null) {
			show(uri, imageView, cached, listener);
			return;
		}
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(uri);
				if (bitmap != null) {
					// Failed loads are not cached, so the next request for the same uri tries
					// again.
					mCache.put(uri, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view has since asked for another image, typically because its row
						// was recycled. The stale result stays in the cache but is not shown, and
						// the listener is not called.
						if (uri.equals(mRequests.get(imageView))) {
							show(uri, imageView, bitmap, listener);
						}
					}
				});
			}
		});
	}

	private void show(String uri, ImageView imageView, Bitmap bitmap, OnLoadListener listener) {
		// When the load failed, the view keeps its current image.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		if (listener != null) {
			listener.onLoadComplete(uri, imageView, bitmap);
		}
	}

	private Bitmap loadBitmap(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				Request request = new Request.Builder().url(BLApiUrls.cloudUrl(uri)).get().build();
				Response response = PowerSevenApplication.okHttpClient.newCall(request).execute();
				try {
					// A reply outside the 2xx range gives null, and the finally block still closes
					// the response.
					if (!response.isSuccessful()) {
						return null;
					}
					byte[] data = response.body().bytes();
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				} finally {
					response.close();
				}
			}
			return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
		} catch (Exception e) {
			Log.e("BLImageLoaderUtils", "load " + uri + " failed: " + e);
			return null;
		}
	}
}
