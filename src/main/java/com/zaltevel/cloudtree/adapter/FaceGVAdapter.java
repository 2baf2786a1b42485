package com.zaltevel.cloudtree.adapter;

public class FaceGVAdapter { }
