/*
 * Wraps a native processor object held by its address and forwards each call, with that address
 * and the wrapper itself, to the native methods of perfectshotJNI. The no-argument constructor
 * allocates a native object that this wrapper owns; delete, which finalize also calls, frees it
 * only if it is owned and then zeroes the address.
 */
package ch.ethz.bachelorthesis.jni;

public class Processor {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public Processor(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(Processor obj)
  {
    // A null wrapper maps to 0L, the same address a deleted wrapper holds.
    return obj == null ? 0L : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if ((this.swigCPtr != 0L) && (this.swigCMemOwn)) {
      // Ownership is cleared before the native free, so a repeated delete cannot free the same
      // object twice.
      this.swigCMemOwn = false;
      perfectshotJNI.delete_Processor(this.swigCPtr);
    }
    this.swigCPtr = 0L;
  }

  public Processor() { this(perfectshotJNI.new_Processor(), true); }



  public int processPreview(float pitch, float roll, int orientationCode, String originalName, String previewName, int width, int height, double[] intrinsics, int mode) { return perfectshotJNI.Processor_processPreview(this.swigCPtr, this, pitch, roll, orientationCode, originalName, previewName, width, height, intrinsics, mode); } 
  public char processMainImage(String filenameSrc, int idx, int width, int height) { return perfectshotJNI.Processor_processMainImage(this.swigCPtr, this, filenameSrc, idx, width, height); } 
}
