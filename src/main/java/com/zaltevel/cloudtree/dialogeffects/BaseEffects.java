/*
 * Base for dialog animations: start lets the subclass add its animators to one shared AnimatorSet
 * and then plays that set. Subclasses read mDuration while they build, so setDuration counts only
 * if it is called before start.
 */
package com.zaltevel.cloudtree.dialogeffects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框动画效果的基类:子类在 setupAnimation 中向 AnimatorSet 加入动画。
 */
public abstract class BaseEffects {
	protected long mDuration = 700;
	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
