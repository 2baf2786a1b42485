/*
 * Drops the given view into place from above while fading it in. Both animators share mDuration,
 * so the movement and the fade finish together.
 */
package com.zaltevel.cloudtree.dialogeffects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SlideFromTop extends BaseEffects
{
    @Override
    protected void setupAnimation(View view)
    {
        // The translationY keyframes step evenly by 100 from -800 to 0, so the view moves at a
        // steady rate and rests at its laid-out position.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationY", -800, -700, -600, -500, -400, -300, -200, -100, 0)
                        .setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration)
        );
    }
}
