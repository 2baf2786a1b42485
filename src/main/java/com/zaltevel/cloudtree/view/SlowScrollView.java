package com.zaltevel.cloudtree.view;

public class SlowScrollView extends android.widget.HorizontalScrollView { public SlowScrollView(android.content.Context c){super(c);} }
