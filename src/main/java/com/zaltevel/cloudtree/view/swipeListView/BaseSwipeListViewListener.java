package com.zaltevel.cloudtree.view.swipeListView;

public class BaseSwipeListViewListener implements SwipeListViewListener { }
