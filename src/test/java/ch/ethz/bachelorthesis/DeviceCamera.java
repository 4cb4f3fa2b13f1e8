package ch.ethz.bachelorthesis;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera: takePicture fires the shutter and hands over the JPEG that the test made,
 * as the sensor would.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	static byte[] jpeg;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpegCallback) {
		shutter.onShutter();
		jpegCallback.onPictureTaken(jpeg, camera);
	}
}
