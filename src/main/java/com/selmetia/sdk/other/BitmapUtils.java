/*
 * Rounds a bitmap's corners by drawing a rounded-rectangle mask and compositing the source bitmap
 * onto it.
 */
package com.selmetia.sdk.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtils {
	/** Corner radius in pixels of the pictures on the popup pages. */
	public static final float ROUND_RADIUS = 10f;

	/** A copy of the bitmap with rounded corners. */
	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		// ARGB_8888 gives the output an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle acts as a mask, and SRC_IN then keeps source pixels only
		// where the mask was drawn, which leaves the corners transparent.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
