/*
 * Reports whether external storage is usable; only the MEDIA_MOUNTED state counts, so a read-only
 * mount returns false.
 */
package com.zaltevel.cloudtree.session.common.storage;

import android.os.Environment;

public class StorageUtil {

    /**
     * 外部存储是否已挂载且可写
     */
    public static boolean isExternalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
