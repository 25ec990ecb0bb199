package com.pritarix.citizens;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String citizens="getui.permission.GetuiService.com.pritarix.citizens";
  }
}
