package com.zaltevel.cloudtree.adapter;

public class DynamicImgsAdapter { }
