package com.zaltevel.cloudtree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
