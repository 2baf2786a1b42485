package com.zaltevel.cloudtree.view;

public class RoundedImageView extends android.widget.ImageView { public RoundedImageView(android.content.Context c){super(c);} }
