/*
 * Holds custom permission names as string constants in the nested permission class.
 */
package com.calsato;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.mpp.newsapp.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.example.mpp.newsapp.permission.RECEIVE_ADM_MESSAGE";
  }
}
