/*
 * Bottom date picker built in code: a bar with cancel and confirm above three WheelViews for year,
 * month and day. The year and month wheels report changes to this window, which rebuilds the day
 * wheel so its length matches the chosen month. Wheel positions are indexes: the year is
 * mStartYear plus the index, the month index is Calendar's zero-based month, and the day is the
 * index plus one. Confirm turns these back into a Date for the listener, then the window closes.
 */
package com.zaltevel.cloudtree.timepick;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 从底部弹出的日期选择(年/月/日三个滚轮), 确定时把所选日期交给OnTimeSelectListener
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

	/** 选择的内容 */
	public enum Type {
		YEAR_MONTH_DAY
	}

	/**
	 * Start of the year range; year wheel index 0 stands for this year, so it must match the
	 * adapter set in setRange.
	 */
	private int mStartYear = 1990;
	private int mEndYear = 2100;
	private WheelView mYear;
	private WheelView mMonth;
	private WheelView mDay;
	private OnTimeSelectListener mListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background is what lets a PopupWindow close on an outside touch or back press
		// on older Android versions.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.timepopwindow_anim_style);

		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xFFF0F0F0);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView submit = new TextView(context);
		submit.setText("确定");
		submit.setPadding(pad, pad, pad, pad);
		submit.setOnClickListener(this);
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		submit.setGravity(Gravity.RIGHT);
		bar.addView(submit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout wheels = new LinearLayout(context);
		mYear = new WheelView(context);
		mMonth = new WheelView(context);
		mDay = new WheelView(context);
		mYear.setLabel("年");
		mMonth.setLabel("月");
		mDay.setLabel("日");
		// The month wheel always has 12 items, index 0 to 11, matching Calendar's zero-based
		// months.
		mMonth.setAdapter(new NumericWheelAdapter(1, 12));
		// Only year and month are watched, since only they change how many days the day wheel
		// needs.
		mYear.addChangingListener(this);
		mMonth.addChangingListener(this);
		wheels.addView(mYear, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(mMonth, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(mDay, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		root.addView(wheels, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(root);
		// Installs the default year adapter and builds the first day list.
		setRange(mStartYear, mEndYear);
	}

	/** 可选的年份范围 */
	public void setRange(int startYear, int endYear) {
		mStartYear = startYear;
		mEndYear = endYear;
		// If the selected year index no longer fits the new adapter, setAdapter moves it to the
		// last year and onChanged rebuilds the days.
		mYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
		updateDays();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		mListener = listener;
	}

	/** 弹出并选中date */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// The index is the offset from mStartYear, e.g. 2020 with a start of 1990 gives 30; years
		// outside the range are clamped to the first or last year.
		mYear.setCurrentItem(calendar.get(Calendar.YEAR) - mStartYear);
		mMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		// Rebuilt here so the day wheel matches the target month before the day is chosen;
		// setCurrentItem fires no listener when the month index did not change.
		updateDays();
		mDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		showAtLocation(parent, gravity, x, y);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() removes today's fields so only year, month and day 1 count; day 1 exists in
		// every month, so the calendar never rolls into the next month, and February of a leap
		// year gives 29 days.
		calendar.clear();
		calendar.set(mStartYear + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
		mDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateDays();
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// After clear() the result is midnight of the chosen day in the default time zone.
			calendar.set(mStartYear + mYear.getCurrentItem(), mMonth.getCurrentItem(), mDay.getCurrentItem() + 1);
			mListener.onTimeSelect(calendar.getTime());
		}
		dismiss();
	}

	/** 选择日期的回调 */
	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}
