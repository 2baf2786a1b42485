package com.zaltevel.cloudtree.citypick;

public class ArrayWheelAdapter<T> { }
