package com.zaltevel.cloudtree.timepick;

/**
 * Data source for a wheel: an item count, the text for each index, and a width hint from the
 * longest item.
 */
public interface WheelAdapter {

	/**
	 * Gets the number of wheel items.
	 * 
	 * @return the items count
	 */
	int getItemsCount();
    
    /**
     * Gets text item by index
     * 
     * @param index
     *            the item index
     * @return the wheel item text
     */
    String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * 
     * @return the maximum item length
     */
    int getMaximumLength();
}
