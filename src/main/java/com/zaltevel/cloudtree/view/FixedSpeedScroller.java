package com.zaltevel.cloudtree.view;

public class FixedSpeedScroller extends android.widget.Scroller { public FixedSpeedScroller(android.content.Context c){super(c);} }
