/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.constant.GenderEnum): the gender of an IM user, by its number. */
package com.netease.nimlib.sdk.uinfo.constant;

public enum GenderEnum {
    UNKNOWN(0);

    private final int value;

    GenderEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
