package com.zaltevel.cloudtree.citypick;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	
	/**
	 * Both values are item positions, and CityPopupWindow uses newValue as an array index.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
