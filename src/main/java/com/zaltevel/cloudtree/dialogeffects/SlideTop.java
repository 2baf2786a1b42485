/*
 * Slides the given view down 300 units into place while fading it in. The fade runs longer than
 * the slide.
 */
package com.zaltevel.cloudtree.dialogeffects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SlideTop extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// The alpha fade lasts 3 * mDuration / 2 in integer arithmetic. For example, 300 gives
		// 450, so the view keeps brightening after it has stopped moving.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", -300, -200, -100,0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(3 * mDuration / 2)
				);
	}

}
