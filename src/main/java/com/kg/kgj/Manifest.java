/*
 * Exposes the package's custom permission name as a compile-time string constant.
 */
package com.kg.kgj;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.kg.kgj.permission.JPUSH_MESSAGE";
  }
}
