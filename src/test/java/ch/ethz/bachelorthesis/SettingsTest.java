/*
 * Checks that SettingsActivity stores what the user sets and that MainActivity applies it. Every
 * test starts from Device.setUp and an existing pictures folder. open() passes the camera's 4:3
 * picture sizes as the supportedSizes extra, in the same form that MainActivity sends them.
 * change() makes four edits through the widgets, and the tests read them back in a new
 * SettingsActivity, in MainActivity's camera parameters and mode label, or, for intrinsics.txt, in
 * main.settings.
 */
package ch.ethz.bachelorthesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The 4:3 picture sizes of Robolectric's camera. */
	private static final String[] SIZES = { "320x240", "640x480", "800x600" };

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Device.setUp(context);
		Device.pictures().mkdirs();
	}

	private ActivityController<SettingsActivity> open(Intent intent) {
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	private ActivityController<SettingsActivity> open() {
		return open(new Intent(context, SettingsActivity.class).putExtra("supportedSizes", SIZES));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Flash on, the largest size, roll correction -1.5° and document mode, as the user sets them. */
	private static void change(SettingsActivity settings) {
		settings.findViewById(R.id.s_flash_on).performClick();
		settings.findViewById(R.id.s_sizeButton).performClick();
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// Before any change the first size, 320x240, is checked.
		assertEquals(0, sizes.getListView().getCheckedItemPosition());
		shadowOf(sizes).clickOnItem(2);
		assertEquals("800x600", text(settings, R.id.s_sizeChosenSize));
		SeekBar roll = (SeekBar) settings.findViewById(R.id.s_rollBar);
		// setProgress alone does not end tracking, so the stop callback is called next, as lifting
		// a finger would; the next open shows 65 as -1.5°.
		roll.setProgress(65);
		shadowOf(roll).getOnSeekBarChangeListener().onStopTrackingTouch(roll);
		settings.findViewById(R.id.s_modeBox).performClick();
	}

	@Test
	public void changesAreStoredAndShownOnTheNextOpen() {
		ActivityController<SettingsActivity> first = open().pause().resume();
		change(first.get());
		// Destroyed before the next open, so the new instance can only show values that were
		// stored.
		first.pause().stop().destroy();

		SettingsActivity again = open().get();
		assertTrue(((RadioButton) again.findViewById(R.id.s_flash_on)).isChecked());
		assertEquals("800x600", text(again, R.id.s_sizeChosenSize));
		assertEquals(65, ((SeekBar) again.findViewById(R.id.s_rollBar)).getProgress());
		assertEquals("-1.5\u00b0", text(again, R.id.s_rollValue));
		// Pitch was not touched and stays at 0°.
		assertEquals("0\u00b0", text(again, R.id.s_pitchXValue));
		assertTrue(((CheckBox) again.findViewById(R.id.s_modeBox)).isChecked());
	}

	@Test
	public void restoreDefaultsAsksFirst() {
		SettingsActivity settings = open().get();
		CheckBox gps = (CheckBox) settings.findViewById(R.id.s_gpsBox);
		// Unchecks GPS, which is on by default.
		gps.performClick();

		settings.findViewById(R.id.s_restoreButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		// Cancelling the dialog keeps the change.
		assertFalse(gps.isChecked());

		settings.findViewById(R.id.s_restoreButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(gps.isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.s_flash_auto)).isChecked());
		// A new instance also shows GPS on, so the defaults were stored and not only shown.
		assertTrue(((CheckBox) open().get().findViewById(R.id.s_gpsBox)).isChecked());
	}

	@Test
	public void mainScreenAndCameraFollowTheSettings() {
		ActivityController<MainActivity> controller = Device.startMain();
		MainActivity main = controller.get();
		// No mode is shown with the default settings.
		assertEquals("", text(main, R.id.t_mode));

		main.findViewById(R.id.b_settings).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertArrayEquals(SIZES, request.intent.getStringArrayExtra("supportedSizes"));
		controller.pause();
		ActivityController<SettingsActivity> settings = open(request.intent);
		change(settings.get());
		settings.pause().stop().destroy();
		// The result is cancelled and has no data, so the main screen must read the settings from
		// storage.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		// The surface is made again, as the window would do on return, and the camera parameters
		// are read after that.
		Device.createSurface(main);

		Camera.Parameters p = Device.camera(main).getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_ON, p.getFlashMode());
		assertEquals(800, p.getPictureSize().width);
		assertEquals("Document Mode", text(main, R.id.t_mode));
	}

	@Test
	public void editedIntrinsicsAreReadBack() throws Exception {
		// The first start writes intrinsics.txt with its defaults.
		Device.startMain();
		File file = new File(Device.pictures(), "intrinsics.txt");
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("focalX=0.96", "focalX=0.8"));

		// A second start reads the edited file back.
		MainActivity main = Device.startMain().get();
		assertEquals(0.8, main.settings.getInstrinsics()[0], 0);
		// Only the first value changed; the second still holds 0.96.
		assertEquals(0.96, main.settings.getInstrinsics()[1], 0);
	}
}
