package com.zaltevel.cloudtree.view;

public class MetaballView extends android.view.View { public MetaballView(android.content.Context c){super(c);} }
