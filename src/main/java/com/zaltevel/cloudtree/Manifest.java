/*
 * Exposes the package's RECEIVE_MSG permission name as a constant.
 */
package com.zaltevel.cloudtree;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="com.zaltevel.cloudtree.permission.RECEIVE_MSG";
  }
}
