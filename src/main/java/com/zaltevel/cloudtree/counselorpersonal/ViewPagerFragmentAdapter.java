package com.zaltevel.cloudtree.counselorpersonal;

public class ViewPagerFragmentAdapter { }
