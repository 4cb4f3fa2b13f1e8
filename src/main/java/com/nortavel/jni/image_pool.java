/*
 * Wraps a native image pool by address and frees it in delete only when this object owns it;
 * images are stored and fetched under an int key as PtrMat wrappers.
 */
package com.nortavel.jni;

public class image_pool {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public image_pool(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(image_pool obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      opencvJNI.delete_image_pool(swigCPtr);
    }
    swigCPtr = 0;
  }

  public image_pool() {
    this(opencvJNI.new_image_pool(), true);
  }

  public PtrMat getImage(int t) {
    // The returned wrapper is constructed with ownership set to true for the native pointer it
    // receives.
    return new PtrMat(opencvJNI.image_pool_getImage(swigCPtr, this, t), true);
  }

  public void addImage(int t, PtrMat np) {
    opencvJNI.image_pool_addImage(swigCPtr, this, t, PtrMat.getCPtr(np), np);
  }

}
