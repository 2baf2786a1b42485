/*
 * Holds string tags that label log output for user cache, friend cache and contact calls.
 */
package com.zaltevel.cloudtree.session.main;

/**
 * 用于定位一些API调用问题
 */
public class UIKitLogTag {

    public static final String USER_CACHE = "USER_CACHE";

    public static final String FRIEND_CACHE = "FRIEND_CACHE";

    public static final String CONTACT = "CONTACT";
}
