/*
 * Stand-in for the PtrMat class of the outside android-opencv library: a cv::Ptr<cv::Mat> held
 * by native pointer, in the same form as Mat and image_pool.
 */
package com.nortavel.jni;

public class PtrMat {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public PtrMat(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PtrMat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      opencvJNI.delete_PtrMat(swigCPtr);
    }
    swigCPtr = 0;
  }

}
