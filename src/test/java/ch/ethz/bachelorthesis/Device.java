package ch.ethz.bachelorthesis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Sets up what the device gives the app: storage, sensors, the preview surface, pictures. */
public class Device {

	/** The picture folder; external storage is new for every test. */
	static File pictures() {
		return new File(Environment.getExternalStorageDirectory(), "PerfectShot");
	}

	/** Mounts storage, frees the camera and adds an accelerometer and a magnetometer. */
	static void setUp(Context context) {
		DeviceCamera.held = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	/** Starts MainActivity as the launcher does and creates its preview surface. */
	static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		createSurface(controller.get());
		return controller;
	}

	private static Preview preview(MainActivity activity) {
		return (Preview) ((FrameLayout) activity.findViewById(R.id.vidlay)).getChildAt(0);
	}

	/** What the window system does when the preview's surface appears. */
	static void createSurface(MainActivity activity) {
		Preview preview = preview(activity);
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), 0, 632, 474);
	}

	static Camera camera(MainActivity activity) {
		return preview(activity).getCamera();
	}

	/** Sends one accelerometer and one magnetometer reading. */
	static void tilt(Context context, float gx, float gy, float gz) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { gx, gy, gz }).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
				.setValues(new float[] { 0, 30, -20 }).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A white picture with a black square of side s at the top left. */
	public static byte[] jpeg(int width, int height, int s) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, s, s);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Whether the pixel at x, y of a picture file is dark. */
	public static boolean dark(File file, int x, int y) throws IOException {
		return (ImageIO.read(file).getRGB(x, y) & 0xff) < 128;
	}
}
