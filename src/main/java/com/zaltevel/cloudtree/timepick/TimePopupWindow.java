package com.zaltevel.cloudtree.timepick;

public class TimePopupWindow extends android.widget.PopupWindow { }
