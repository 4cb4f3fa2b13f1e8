/*
 * Starts MainActivity under Robolectric with the shadow camera, sensor manager and storage, and
 * checks its start-up and main-screen controls. Each test prepares the device itself, so a test
 * can change what Device.setUp gives before the activity starts. The tests cover the running
 * preview, the folders made at start, the sensor listener, the error dialogs for a held camera,
 * removed storage and a missing accelerometer, the credits dialog, and the autofocus retry.
 */
package ch.ethz.bachelorthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsMainScreenWithCameraFoldersAndSensors() {
		Device.setUp(context);
		MainActivity activity = Device.startMain().get();

		assertTrue(shadowOf(Device.camera(activity)).isPreviewing());
		assertTrue(new File(Device.pictures(), "previews/.nomedia").exists());
		assertTrue(new File(Device.pictures(), "intrinsics.txt").exists());
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The first registered listener is taken to be the app's reader, and must be attached to
		// both sensors.
		SensorEventListener reader = shadowOf(sm).getListeners().get(0);
		assertTrue(shadowOf(sm).hasListener(reader, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertTrue(shadowOf(sm).hasListener(reader, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cameraHeldByAnotherAppIsReported() {
		Device.setUp(context);
		// Set after Device.setUp, which clears it; DeviceCamera.open then throws.
		DeviceCamera.held = true;
		MainActivity activity = Device.startMain().get();

		// The failed open leaves the preview with no camera.
		assertNull(Device.camera(activity));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Camera not available"));
	}

	@Test
	public void infoButtonShowsCredits() {
		Device.setUp(context);
		MainActivity activity = Device.startMain().get();

		activity.findViewById(R.id.b_info).performClick();

		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Credits:"));
	}

	@Test
	public void unmountedStorageOffersIgnoreOrExit() {
		Device.setUp(context);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Built without Device.startMain, so no preview surface is created.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ignore", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		// Ignore keeps the activity open.
		assertFalse(activity.isFinishing());

		// A capture does nothing but offer Exit.
		activity.findViewById(R.id.b_capture).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		// The capture button stays clickable after the refused capture.
		assertTrue(activity.findViewById(R.id.b_capture).isClickable());
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Device.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingAccelerometerEndsTheActivity() {
		// Device.setUp is skipped, so no sensors are added, while storage is still mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric attaches a listener even to a missing sensor; a device without one refuses.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).setForceListenersToFail(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Couldn't attach Accelerometer"));
		// The neutral button on this dialog ends the activity.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Device.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void focusTurnsReadyOnSuccessAndRetriesOnFailure() {
		Device.setUp(context);
		ActivityController<MainActivity> controller = Device.startMain();
		MainActivity activity = controller.get();
		Camera camera = Device.camera(activity);
		ShadowCamera shadow = shadowOf(camera);
		Button focus = (Button) activity.findViewById(R.id.b_focus);
		TextView info = (TextView) activity.findViewById(R.id.t_info);

		focus.performClick();
		// The text changes during the click itself, but the autofocus request only follows once
		// the looper runs.
		assertEquals("focusing", info.getText().toString());
		Device.idle();
		assertTrue(shadow.hasRequestedAutoFocus());

		shadow.invokeAutoFocusCallback(false, camera);
		assertEquals(context.getColor(R.color.busy), focus.getCurrentTextColor());
		// The failed callback used up the request, and no new one is made before the delay passes.
		assertFalse(shadow.hasRequestedAutoFocus());
		// After 500 ms the retry asks for focus again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shadow.hasRequestedAutoFocus());

		shadow.invokeAutoFocusCallback(true, camera);
		assertEquals(context.getColor(R.color.ready), focus.getCurrentTextColor());
		assertEquals("ready", info.getText().toString());

		// A retry due while the activity is paused has no camera to focus.
		focus.performClick();
		Device.idle();
		shadow.invokeAutoFocusCallback(false, camera);
		// Pausing before the 500 ms have passed makes the retry run while paused; the test passes
		// only if that run throws nothing.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
