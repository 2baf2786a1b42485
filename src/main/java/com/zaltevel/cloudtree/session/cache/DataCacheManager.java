/*
 * Fills the IM user-info cache from the SDK's local store, either on the calling thread or on a
 * new background thread.
 */
package com.zaltevel.cloudtree.session.cache;

/**
 * 登录成功后构建云信数据缓存
 */
public class DataCacheManager {

    /**
     * 在后台线程构建缓存
     */
    public static void buildDataCacheAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildDataCache();
            }
        }).start();
    }

    public static void buildDataCache() {
        NimUserInfoCache.getInstance().buildCache();
    }
}
