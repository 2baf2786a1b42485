/*
 * Lifts the given view upward out of place while fading it out. This mirrors SlideFromTop, and
 * both animators share mDuration.
 */
package com.zaltevel.cloudtree.dialogeffects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SlideToTop extends BaseEffects
{
    @Override
    protected void setupAnimation(View view)
    {
        // The translationY keyframes go from 0 to -800 in steps of 100, while alpha goes from 1 to
        // 0 over the same time.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, -100, -200, -300, -400, -500, -600, -700, -800)
                        .setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(mDuration)
        );
    }
}
