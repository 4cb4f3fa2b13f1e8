/*
 * Stand-in for the JNI class of the outside android-opencv library, which no registry serves.
 * It holds only the natives that Mat, image_pool and PtrMat call; stubs/jni/android-opencv.cpp
 * implements them on Debian's OpenCV.
 */
package com.nortavel.jni;

class opencvJNI {
  public static final native long new_Mat();
  public static final native void delete_Mat(long cPtr);
  public static final native int Mat_rows_get(long cPtr, Mat mat);
  public static final native int Mat_cols_get(long cPtr, Mat mat);

  public static final native void delete_PtrMat(long cPtr);

  public static final native long new_image_pool();
  public static final native void delete_image_pool(long cPtr);
  public static final native long image_pool_getImage(long cPtr, image_pool pool, int t);
  public static final native void image_pool_addImage(long cPtr, image_pool pool, int t, long ptrMatPtr, PtrMat ptrMat);

  static {
    // Loaded here too, so that Mat and image_pool work without Processor.
    System.loadLibrary("android-opencv");
  }
}
