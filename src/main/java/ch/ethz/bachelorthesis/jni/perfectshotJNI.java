package ch.ethz.bachelorthesis.jni;

class perfectshotJNI
{
  public static final native long new_Processor();

  public static final native void delete_Processor(long cPtr);

  public static final native int Processor_processPreview(long cPtr, Processor processor, float pitch, float roll, int orientationCode, String originalName, String previewName, int width, int height, double[] intrinsics, int mode);

  public static final native char Processor_processMainImage(long cPtr, Processor processor, String filenameSrc, int idx, int width, int height);

  static
  {
    // Loaded before perfectshot, so the OpenCV library is already in memory when perfectshot
    // loads. A library that fails to load makes this class fail to initialise.
    System.loadLibrary("android-opencv");
    System.loadLibrary("perfectshot");
  }
}
