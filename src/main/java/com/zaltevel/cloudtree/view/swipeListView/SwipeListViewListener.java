package com.zaltevel.cloudtree.view.swipeListView;

/**
 * Callback class for communication between SwipeListView and user app 
 */
public interface SwipeListViewListener {

    /**
     * 当前列表没有更多数据
     */
	
	 void onLastListItem();

		 /**
		  * Like onLastListItem, it has no arguments, so the listener must read the list state
		  * itself.
		  */
		 void onFirstListItem();
    /**
     * Called when open animation finishes
     * @param position Position of opened item
     * @param toRight Opened to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     * @param position Position of closed item
     * @param fromRight Closed from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when user lifts his finger
     */
    void onListChanged();

    /**
     * Called when users drags
     */
    void onMove(int position, float x);

    /**
     * Called when open animation starts
     * @param position Position of opening item
     * @param action Current position action
     * @param right Start to open to right  such action is ACTION_OPEN
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close animation starts
     * @param position Position of closing item
     * @param right Start to close from right
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when user is in choice mode and changes selected items
     * @param position Position of the item
     * @param selected Item selected or deselected
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when user enters in choice mode
     */
    void onChoiceStarted();

    /**
     * Called when user quits choice mode
     */
    void onChoiceEnded();

    /**
     * Called when user clicks a front view.
     * @param position position of the front view
     */
    void onClickFrontView(int position);

    /**
     * Called when user clicks a back view.
     * @param position position of the back view
     */
    void onClickBackView(int position);

    /**
     * Called on dismiss. This is the best place for the user to perform
     * the items deletion
     * @param reverseSortedPositions Positions of deleted elements sorted in reverse order
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Lets the listener choose the swipe mode for an item.
     * @param position position of the front view
     * @return swipe mode to use for the item
     */
    int onChangeSwipeMode(int position);
}
