package com.telratec.m;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the custom permission string declared for receiving push messages.
   */
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.telratec.m.permission.MIPUSH_RECEIVE";
  }
}
