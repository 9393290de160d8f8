/*
 * Opens the named asset, decodes it into a bitmap and wraps it in a BitmapDrawable with the
 * context's resources, then closes the stream in finally whatever happens.
 */
package com.selmetia.sdk.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/** Builds drawables from the PNGs in the SDK's assets; null when the asset cannot be read. */
public class AssetDrawableLoader {

	public static BitmapDrawable load(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			// Only an IOException, such as a missing asset, leads to null here, and a failure
			// while closing is ignored below.
			LogUtil.logException("AssetDrawableLoader", e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
