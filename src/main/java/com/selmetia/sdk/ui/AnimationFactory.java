/*
 * Static factories for the popup's animations. Each call returns a new Animation object, so views
 * never share one animation's state.
 */
package com.selmetia.sdk.ui;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

/** Animations of the popup: its entry and the fades between the views of a page. */
public class AnimationFactory {

	public static Animation createEntryAnimation() {
		// Grows from half size to full size around the view's centre, since both pivots are 0.5
		// relative to the view itself, over 300 ms.
		ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		return animation;
	}

	public static Animation createInAnimation(Context context) {
		// Uses the platform's own fade resources, so the timing follows the system's definitions.
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
	}

	public static Animation createOutAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	}
}
