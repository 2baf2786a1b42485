/*
 * Declares a serializable bean with no fields or methods, so it holds no data.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class ReplyBean implements Serializable {
}
