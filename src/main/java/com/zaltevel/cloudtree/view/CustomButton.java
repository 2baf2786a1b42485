/*
 * A LinearLayout used as a button: it paints a background drawable built by Validate.SetDrawable
 * from a green color resource and 10, and holds one centered, full-size TextView. The inner
 * TextView is made non-clickable, so taps reach the layout itself. Text goes through setText,
 * which also forces white, and clicks go through setCustomOnClickListenser, which stores the
 * listener and registers it on the layout.
 */
package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.utils.Validate;

public class CustomButton extends LinearLayout {

	private TextView tv;
	private Drawable drawable;
	private int colorValue;
	android.view.View.OnClickListener onClick;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		colorValue = R.color.background_green;
		drawable = Validate.SetDrawable(context, colorValue, 10);
		// The TextView gets the same attrs, so attributes written for the button in XML also apply
		// to its inner text.
		tv = new TextView(context, attrs);
		tv.setId(R.id.custom_button);
		tv.setPadding(0, 0, 0, 0);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		tv.setBackgroundResource(R.drawable.button_rounded_select_alpheblack);
		tv.setClickable(false);
		tv.setGravity(Gravity.CENTER);
		setBackgroundDrawable(drawable);
		setClickable(true);
		setSelected(true);
		addView(tv);
	}

	public void setText(String text) {
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setText(text);
	}

	public void setCustomOnClickListenser(android.view.View.OnClickListener onclick) {
		this.onClick = onclick;
		setOnClickListener(onclick);
	}

	/**
	 * This one and the three-argument one go through the two-argument constructor, which creates
	 * the TextView; defStyle is not applied.
	 */
	public CustomButton(Context context) {
		this(context, null);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

}
