package com.zaltevel.cloudtree.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zaltevel.cloudtree.dialogeffects.Effectstype;

/**
 * 以指定布局和样式创建的对话框, 构造后即可findViewById
 */
public class ModelDialog extends Dialog {

	public ModelDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}

	/** 对view播放对话框动画效果 */
	public static void start(Effectstype type, View view, int duration) {
		type.getAnimator().setDuration(duration).start(view);
	}
}
