/*
 * Builds a two-state StateListDrawable from two asset names.
 */
package com.selmetia.sdk.other;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

/** A drawable showing one asset while pressed and another otherwise. */
public class SelectorDrawableLoader {

	public static StateListDrawable load(Context context, String pressed, String normal) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				AssetDrawableLoader.load(context, pressed));
		// The empty state set matches every state. States are checked in the order they were added
		// and the first match wins, so this entry must come after the pressed one.
		drawable.addState(new int[0], AssetDrawableLoader.load(context, normal));
		return drawable;
	}
}
