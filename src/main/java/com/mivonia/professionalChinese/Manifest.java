/*
 * Holds two permission name strings as constants inside a nested permission class, with no state
 * or methods.
 */
package com.mivonia.professionalChinese;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mivonia.professionalChinese.permission.C2D_MESSAGE";
    public static final String professionalChinese = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.msd.professionalChinese";
  }
}
