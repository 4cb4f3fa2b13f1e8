package ch.ethz.bachelorthesis;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera: takePicture fires the shutter and hands over the JPEG that the test made,
 * as the sensor would, and open fails while another app holds the camera.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	static byte[] jpeg;
	static boolean held;

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open() {
		if (held) throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open(0);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpegCallback) {
		shutter.onShutter();
		jpegCallback.onPictureTaken(jpeg, camera);
	}
}
