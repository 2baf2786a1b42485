package com.zaltevel.cloudtree.view;

public class JustifyTextView extends android.widget.TextView { public JustifyTextView(android.content.Context c){super(c);} }
