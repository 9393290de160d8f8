/*
 * Fetches ad images by URL through the shared pooled HTTP client, decodes them into bitmaps and
 * keeps them in one process-wide LRU cache weighed in bitmap bytes. A cache hit never touches the
 * network. A miss goes to the network only when the caller asks for it. Only a bitmap that decoded
 * successfully is stored, so a failed URL is tried again on the next call.
 */
package com.selmetia.sdk.other;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Ad images by URL, kept in a memory cache of up to 8 MB.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * The capacity 8 * 1024 * 1024 is measured in the units sizeOf returns, which here is bytes of
	 * pixel data. Once the total passes the limit, the least recently used bitmaps are evicted.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * Synchronized so that two threads calling this for the first time at once still end up
	 * sharing one instance.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * The cached bitmap of url; on a miss it is downloaded only when download is true. Null for a
	 * null url, a miss without download, or a failed download/decode.
	 */
	public Bitmap loadBitmap(String url, boolean download) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null || !download) {
			return bitmap;
		}
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = PooledHttpClient.obtain().execute(get);
			// Any status other than 200 is logged and leaves bitmap null, so nothing is cached for
			// that URL.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				// decodeByteArray returns null for bytes that are not a decodable image, and that
				// also ends as a null result.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} else {
				LogUtil.logError(this, "image error: statusCode=",
						response.getStatusLine().getStatusCode(), " ", url);
			}
		} catch (IOException e) {
			LogUtil.logException(this, e);
		} finally {
			// Runs on success and on failure alike: it hands the connection back to the pool
			// before the client prunes stale connections.
			get.releaseConnection();
			PooledHttpClient.obtain().release();
		}
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}
}
