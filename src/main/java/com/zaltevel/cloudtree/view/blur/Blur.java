package com.zaltevel.cloudtree.view.blur;

public class Blur { }
