/*
 * Fades the given view in by animating its alpha from fully transparent (0) to fully opaque (1)
 * over mDuration.
 */
package com.zaltevel.cloudtree.dialogeffects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Emerge extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration)
        );
    }

}
