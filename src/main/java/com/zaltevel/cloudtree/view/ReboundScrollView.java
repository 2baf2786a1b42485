package com.zaltevel.cloudtree.view;

public class ReboundScrollView extends android.widget.ScrollView { public ReboundScrollView(android.content.Context c){super(c);} }
