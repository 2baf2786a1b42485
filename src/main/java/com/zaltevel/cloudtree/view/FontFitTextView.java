package com.zaltevel.cloudtree.view;

public class FontFitTextView extends android.widget.TextView { public FontFitTextView(android.content.Context c){super(c);} }
