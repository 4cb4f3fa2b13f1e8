/*
 * Drives a whole capture through MainActivity under Robolectric: a capture click or a trackball
 * move takes the fake JPEG that DeviceCamera returns and writes it with EXIF data, then makes
 * previews on a background thread before starting Choosing for a result. choosing() waits for that
 * thread and builds Choosing from the recorded request. returnFrom() passes Choosing's result
 * back, waits for processing and checks that the main screen is ready again. The tests then check
 * the processed -perfectShot file, its EXIF data and which paths went to the media scanner.
 */
package ch.ethz.bachelorthesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Set by choosing() and read by returnFrom(), so each test calls them in that order.
	 */
	private ShadowActivity.IntentForResult choosingRequest;

	@Before
	public void setUp() throws Exception {
		// Comes before startMain, because it frees the camera, mounts storage and adds the two
		// sensors that MainActivity attaches to.
		Device.setUp(context);
		Location zurich = new Location(LocationManager.GPS_PROVIDER);
		zurich.setLatitude(47.3769);
		zurich.setLongitude(8.5417);
		// This last known fix is the source of the "N" latitude reference read back from both
		// pictures' EXIF.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, zurich);
		controller = Device.startMain();
		main = controller.get();
		// Held in landscape, looking a little up.
		Device.tilt(context, 9.5f, 0.5f, -2.0f);
		// Every takePicture hands over this 320x240 picture, which is why the EXIF width below
		// reads 320.
		DeviceCamera.jpeg = Device.jpeg(320, 240, 40);
	}

	/** The picture as shot, and its processed copy. */
	private File[] pictures() {
		// The pattern ends right after the digits, so it matches IMG_123456-654321.jpg but not
		// IMG_123456-654321-perfectShot.jpg or the previews folder, and the count of one still
		// holds after processing.
		String[] names = Device.pictures().list((dir, name) -> name.matches("IMG_\\d{6}-\\d{6}\\.jpg"));
		assertEquals(1, names.length);
		File original = new File(Device.pictures(), names[0]);
		return new File[] { original, new File(original.getPath().replace(".jpg", "-perfectShot.jpg")) };
	}

	/** Choosing, started as MainActivity starts it once the previews are made. */
	private Choosing choosing() throws InterruptedException {
		// Choosing is started only from main-thread work that follows the preview thread, so the
		// thread is joined and the looper is then run until it is empty.
		main.previewThread.join();
		Device.idle();
		choosingRequest = shadowOf(main).getNextStartedActivityForResult();
		// Main is paused, as it would be with Choosing in front.
		controller.pause();
		return Robolectric.buildActivity(Choosing.class, choosingRequest.intent).setup().get();
	}

	private void returnFrom(Choosing choosing) throws InterruptedException {
		shadowOf(main).receiveResult(choosingRequest.intent, shadowOf(choosing).getResultCode(),
				shadowOf(choosing).getResultIntent());
		// Joined only when a processing thread was set.
		if (main.processingThread != null) main.processingThread.join();
		controller.resume();
		Device.idle();
		// The busy dialog that the capture opened must be closed by now.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("ready", ((TextView) main.findViewById(R.id.t_info)).getText().toString());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void captureChooseAndProcessWritesThePerfectShotWithExif() throws Exception {
		main.findViewById(R.id.b_capture).performClick();
		// The click returns before the previews are made; Choosing starts once they are.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The previews are not ready yet, so Choosing has not been started.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		File[] files = pictures();
		File original = files[0], perfectShot = files[1];
		ExifInterface exif = new ExifInterface(original.getPath());
		assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		assertEquals("24", exif.getAttribute(ExifInterface.TAG_FLASH));
		assertEquals("320", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
		assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		// 47.3769 is 47 degrees, 22 minutes and 36.84 seconds.
		assertEquals("47/1,22/1,1207173/32768", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertTrue(exif.getAttribute(ExifInterface.TAG_USER_COMMENT).contains("focalX=0.96;"));

		Choosing choosing = choosing();
		LinearLayout previews = (LinearLayout) choosing.findViewById(R.id.layout_previews);
		assertEquals(4, previews.getChildCount());
		// Chooses the third of the four previews, which then shows the pressed colour.
		previews.getChildAt(2).performClick();
		assertEquals(context.getColor(R.color.press),
				((ColorDrawable) previews.getChildAt(2).getBackground()).getColor());
		choosing.findViewById(R.id.b_OK).performClick();
		assertEquals(2, shadowOf(choosing).getResultIntent().getIntExtra("chosenIndex", -1));
		returnFrom(choosing);

		assertTrue(original.exists());
		exif = new ExifInterface(perfectShot.getPath());
		assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		assertTrue(exif.getAttribute(ExifInterface.TAG_USER_COMMENT).contains(";pitch=0.0;"));
		assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		// Both the processed copy and the kept original are handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(perfectShot.getPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(original.getPath()));
	}

	@Test
	public void cancelProcessesNothing() throws Exception {
		main.findViewById(R.id.b_capture).performClick();
		Choosing choosing = choosing();
		choosing.findViewById(R.id.b_cancel).performClick();
		// Cancel still returns RESULT_OK; only the index of -1 marks that nothing was chosen.
		assertEquals(Activity.RESULT_OK, shadowOf(choosing).getResultCode());
		// The default here is 0, so reading -1 proves that Choosing set it.
		assertEquals(-1, shadowOf(choosing).getResultIntent().getIntExtra("chosenIndex", 0));
		returnFrom(choosing);

		File[] files = pictures();
		assertFalse(files[1].exists());
		// Only the original is scanned, because no processed copy was written.
		assertEquals(Collections.singleton(files[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test
	public void trackballCaptureWithoutStoringTheOriginalDeletesIt() throws Exception {
		// With this off, the original must be deleted once the processed copy exists.
		main.settings.updateStoreOriginal(false);
		long now = SystemClock.uptimeMillis();
		// obtain(downTime, eventTime, action, x, y, metaState): a move of 1 along x, which starts
		// a capture just as the button does.
		main.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 0, 0));
		File[] files = pictures();
		File original = files[0], perfectShot = files[1];
		Choosing choosing = choosing();
		// A trackball move during the capture starts no second one.
		main.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 0, 0));
		// No second Choosing request was recorded.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		((LinearLayout) choosing.findViewById(R.id.layout_previews)).getChildAt(1).performClick();
		choosing.findViewById(R.id.b_OK).performClick();
		returnFrom(choosing);

		// The original is gone, so only the processed copy was scanned.
		assertFalse(original.exists());
		assertTrue(perfectShot.exists());
		assertEquals(Collections.singleton(perfectShot.getPath()), ShadowMediaScannerConnection.getSavedPaths());
	}
}
