/*
 * Lists the dialog animations and ties each one to its BaseEffects subclass.
 */
package com.zaltevel.cloudtree.dialogeffects;

/**
 * 可用的对话框动画效果。
 */
public enum Effectstype {
	Emerge(Emerge.class), Shake(Shake.class), SlideFromTop(SlideFromTop.class), SlideToTop(SlideToTop.class), SlideTop(SlideTop.class);

	private Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> clazz) {
		effectsClazz = clazz;
	}

	/** 每次返回一个新的效果实例 */
	public BaseEffects getAnimator() {
		try {
			// Each effect class needs a public no-argument constructor; reflection errors are
			// rethrown unchecked.
			return effectsClazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
