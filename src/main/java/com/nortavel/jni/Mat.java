/*
 * Holds a native matrix address plus an ownership flag; the no-argument constructor allocates and
 * owns one, delete frees it at most once, and row and column getters read it through opencvJNI.
 */
package com.nortavel.jni;

public class Mat {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Mat(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Mat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      // Clearing ownership before the native free stops a later delete or finalize from freeing
      // the same address again.
      swigCMemOwn = false;
      opencvJNI.delete_Mat(swigCPtr);
    }
    swigCPtr = 0;
  }

  public int getRows() {
    return opencvJNI.Mat_rows_get(swigCPtr, this);
  }

  public int getCols() {
    return opencvJNI.Mat_cols_get(swigCPtr, this);
  }

  public Mat() {
    this(opencvJNI.new_Mat(), true);
  }

}
