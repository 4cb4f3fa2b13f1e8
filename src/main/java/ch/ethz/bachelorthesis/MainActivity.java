package ch.ethz.bachelorthesis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.ethz.bachelorthesis.jni.Processor;
import ch.ethz.bachelorthesis.settings.SettingConstants;
import ch.ethz.bachelorthesis.settings.Settings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/** 
 * 
 * This is the main app class.
 * 
 */
public class MainActivity extends Activity
{
	// *******************************
	// Global Variables
	// *******************************

	// UI Elements
	private TextView infoTextView;
	/**
	 * Shown when the capture starts and cancelled only when the Choosing activity returns.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Created on the UI thread, so the autofocus runnables posted by postautofocus run there.
	 */
	private Handler handler = new Handler();

	// Camera
	private Preview mPreview;

	// Locations
	private String pictureDirName;
	private String previewDirName;

	// Image processing
	private Processor mProcessor = new Processor();
	/**
	 * True from the end of capture until the chosen image is processed. While it is set, focus
	 * results do not overwrite the info text.
	 */
	private boolean processing;
	private int imageWidth;
	private int imageHeight;
	private int previewHeight;
	private int previewWidth;

	private OwnMediaScannerConnection msc;

	Settings settings;
	Thread processingThread;
	Thread previewThread;

	// Database
	SQLiteDatabase db;

	// Preview data
	private int nPreviews;
	/**
	 * Filled by the preview thread from the angles file, one entry per preview. Index i matches
	 * the preview index returned by Choosing.
	 */
	private float[] pitchs;
	private float[] rolls;
	private int[] codes;
	private int[] orients;
	private String previewName;

	// Sensors
	private IMUReader imuReader;
	private LocationManager locationManager;
	private Location location;
	private SensorManager sensorManager;

	// Exif data
	private ExifData exifData;
	/**
	 * Fixed in the shutter callback, corrected by the settings offsets and kept in radians.
	 */
	private float yaw, pitch, roll;
	private int orientationCode;

	private String origFileName;
	
	public String appName;

	// *******************************
	// Constants
	// *******************************

	// Activity result constants
	private static final int REQUEST_CODE_CHOOSING = 99;
	private static final int REQUEST_CODE_SETTINGS = 88;

	// Warping codes
	private static final char WARPING_CODE_NO = 0;
	/**
	 * Values returned by Processor.processMainImage.
	 */
	private static final char WARPING_CODE_BOTH = 1;
	private static final char WARPING_CODE_PITCH = 2;
	private static final char WARPING_CODE_ROLL = 3;

	// *******************************
	// Event Listeners
	// *******************************

	Camera.AutoFocusCallback autocallback = new Camera.AutoFocusCallback()
	{
		
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			if (success == true)
			{
				((Button) findViewById(R.id.b_focus))
						.setTextColor(getResources().getColor(R.color.ready));
				if (!processing) changeInfoText("ready");
			} else
			{
				((Button) findViewById(R.id.b_focus))
						.setTextColor(getResources().getColor(R.color.busy));
				// Retries autofocus every 500 ms until it succeeds. There is no limit on attempts.
				postautofocus(500);
			}
		}
	};

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter()
		{
			// Reads the angles at the shutter moment and then stops the sensors, so the values
			// used for warping and EXIF stay fixed while the picture is saved. The sensors are
			// attached again in onResume.
			float[] orientation = imuReader.getAngles();
			orientationCode = imuReader.getOrientationCode();
			unregisterSensors();
			yaw = orientation[0];
			pitch = orientation[1];
			
			// Orientation codes 1 and 3 use the Y pitch correction with opposite signs. Every
			// other code uses the X correction. Corrections are stored in degrees.
			if(orientationCode == ExifInterface.ORIENTATION_NORMAL)
			{
				pitch += (float) Math.toRadians(settings.getPitchCorrectionY());
			}
			else if(orientationCode == ExifInterface.ORIENTATION_ROTATE_180)
			{
				pitch -= (float) Math.toRadians(settings.getPitchCorrectionY());
			}
			else
			{
				pitch += (float) Math.toRadians(settings.getPitchCorrectionX());
			}
			
			roll = orientation[2] + (float) Math.toRadians(settings.getRollCorrection());

			if (settings.getStoreGPS())
			{
				// This is null when no GPS fix is known yet. It is only stored when GPS storing is
				// enabled.
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

		}
	};

	private DialogInterface.OnClickListener onClickFinisher = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			MainActivity.this.finish();
		}
	};

	// *******************************
	// Override methods and callbacks
	// *******************************

	/** 
	 * Creates the activity. Sets up UI elements, the camera preview and connection to the sensor hardware
	 */
	@Override
	public void onCreate(Bundle SavedInstanceState)
	{
		super.onCreate(SavedInstanceState);
		
		appName = getString(R.string.app_name);

		// Setup view configuration and UI
		setFullscreen();
		disableScreenTurnOff();
		setContentView(R.layout.main);
		setScreenBrightness(1f);

		Display display = getWindowManager().getDefaultDisplay();
		previewHeight = display.getHeight();
		// The preview is 4:3 at the full display height, e.g. 480 gives 640. Multiplying before
		// dividing avoids losing precision in integer division.
		previewWidth = previewHeight * 4 / 3;

		// The database must be open and the directories set before Settings is built from them.
		setupDatabase();
		setupDirectories();
		settings = new Settings(db, pictureDirName);

		// Setup Camera
		// The activity is its context, because Preview shows its dialogs there.
		mPreview = new Preview(this, previewHeight, previewWidth,
				null, settings);
		setupDisplay();

		infoTextView = (TextView) findViewById(R.id.t_info);

		// Setup sensors
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		imuReader = new IMUReader();

		// Setup Location
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Add event lsteners
		registerSensorEventListeners();

		processing = false;
	}

	/** 
	 * Is called when the activity pauses.
	 * Releases the camera, so that other apps can use it and unregisters the sensors
	 */
	@Override
	public void onPause()
	{

		// Released on pause so other apps can open the camera. Preview opens it again when its
		// surface is created.
		mPreview.releaseCamera();
		unregisterSensors();
		super.onPause();
	}

	/** 
	 * Called when the main activity or another activity returns to the foreground.
	 * Restores a few UI elements and reconnects to the sensor hardware
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		((Button) findViewById(R.id.b_capture)).setClickable(true);
		((Button) findViewById(R.id.b_focus)).setTextColor(Color.WHITE);

		// set the mode text
		if (settings.getRectifyMode() == SettingConstants.MODE_DOCUMENT)
		{
			((TextView) findViewById(R.id.t_mode)).setText("Document Mode");
		} else
		{
			((TextView) findViewById(R.id.t_mode)).setText("");
		}

		// refresh directories (check for mounting errors)
		setupDirectories();

		// Sensors were detached at the shutter and on pause. This reattaches them, including after
		// returning from Choosing.
		registerSensorEventListeners();
	}

	/** 
	 * Called when the activity is destroyed. Disconnects from the Camera hardware, hardware sensors and
	 * closes the sqlite database connection
	 */
	@Override
	public void onDestroy()
	{
		mPreview.releaseCamera();
		// Settings was built with this database, so settings must not be used after this point.
		db.close();
		unregisterSensors();
		super.onDestroy();
	}

	/** 
	 * Called when the focus button is pressed. Starts the auto focus
	 * @param v : the view that was clicked on
	 */

	public void onFocusClick(View v)
	{
		postautofocus(0);
		((Button) v).setTextColor(Color.WHITE);
		if (!processing) infoTextView.setText("focusing");
		infoTextView.setTextColor(getResources().getColor(R.color.busy));
	}

	/** 
	 * Dispatches trackball events. Any trackball event triggers a capture,
	 * just like a click on the capture button.
	 * @param ev : The movement of the trackball
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev)
	{
		// Every trackball event, including plain movement, is consumed. It starts a capture only
		// while the capture button is clickable, as a click would.
		View captureButton = findViewById(R.id.b_capture);
		if (captureButton.isClickable()) onCaptureClick(captureButton);
		return true;
	}

	/** 
	 * Call when the capture button is clicked. Takes the image, stores it to the SD card
	 * and starts the preview thread to show previews
	 * @param v : the camera button that was clicked on
	 */
	public void onCaptureClick(View v)
	{
		// Does nothing without a mounted SD card. Here the dialog offers only Exit.
		if (checkSDCard(false))
		{
			Button captureButton = ((Button) v);
			// Stays unclickable until onResume runs after the Choosing activity returns.
			captureButton.setClickable(false);
			infoTextView.setText("busy");
			infoTextView.setTextColor(getResources().getColor(R.color.busy));
			((Button) findViewById(R.id.b_focus)).setTextColor(Color.WHITE);
			Camera camera = mPreview.getCamera();
			exifData = new ExifData();
			Date now = new Date();
			String dateString = DateFormat.format("yyMMdd-kkmmss",
					now).toString();
			// The name has one-second resolution: yyMMdd-kkmmss with a 24-hour clock.
			origFileName = "IMG_" + dateString;
			File origPicture = new File(pictureDirName, origFileName + ".jpg");
			// Prefix for the preview files of this capture. The angles file is read from this
			// prefix plus "angles.txt".
			previewName = previewDirName + "/prev_";

			Camera.Parameters p = camera.getParameters();

			// Full picture size, passed to the processor for the main image and written to EXIF.
			Camera.Size pSize = p.getPictureSize();
			imageWidth = pSize.width;
			imageHeight = pSize.height;

			Camera.PictureCallback jpecallback = getNewJpegPictureCallback(origPicture
					.getAbsolutePath());
			
			// Sleep for 0.4 seconds
			try
			{
				// Blocks the UI thread for 400 ms before the capture is started.
				Thread.sleep(400);
			} catch (InterruptedException e)
			{
				Log.e(appName, e.getMessage());
			}
			
			progressDialog = ProgressDialog.show(this, "",
				    "Processing. Please wait...", true);

			// Callback order: the shutter callback fixes the angles, then the JPEG callback saves
			// the file and starts the previews.
			camera.takePicture(shutterCallback, null, jpecallback);
		}
	}

	/**
	 * This method is called after the image has been taken, linearized and previews have been created.
	 * Sets everything to the state which can receive touch-events, starts the Choosing activity, which
	 * displays the previews and allows to pick a preview
	 */
	private void choose()
	{
		try
		{
			// Waits until the preview thread has filled nPreviews and the angle arrays, which
			// Choosing and returnedFromChoosing rely on.
			previewThread.join();
		} catch (InterruptedException e)
		{
			Log.e(appName, e.getMessage());
		}
		processing = false;

		Intent choosingIntent = new Intent(getApplicationContext(),
				Choosing.class);

		choosingIntent.putExtra("nPreviews", nPreviews);
		choosingIntent.putExtra("baseName", previewName);

		startActivityForResult(choosingIntent, REQUEST_CODE_CHOOSING);
	}

	/**
	 * Starts the SettingsActivity
	 * @param v : The settings button
	 */
	public void openSettings(View v)
	{
		Intent settingsIntent = new Intent(getApplicationContext(),
				SettingsActivity.class);

		// Sizes are passed as "WxH" strings, e.g. 2048x1536, because the intent carries a String
		// array.
		List<Camera.Size> sizesL = settings.getSupportedSizes();
		String[] sizes = new String[sizesL.size()];

		for (int i = 0; i < sizesL.size(); i++)
		{
			Camera.Size s = sizesL.get(i);
			sizes[i] = s.width + "x" + s.height;
		}

		settingsIntent.putExtra("supportedSizes", sizes);

		startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS);
	}

	/**
	 * Called when there is data to process. Calls "returnedFromChoosing()" 
	 * in case of data from the Choosing activity and "returnedFromSettings()" 
	 * in case of data from the SettingsActivity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Unknown request codes are ignored.
		switch (requestCode)
		{
		case REQUEST_CODE_CHOOSING:
			returnedFromChoosing(resultCode, data);
			break;

		case REQUEST_CODE_SETTINGS:
			returnedFromSettings(resultCode, data);
		}
	}

	/**
	 * This method is called when the previews are picked in the 
	 * Choosing activity.
	 * 
	 * @param resultCode : Code of the request
	 * @param data : Data to process
	 */
	private void returnedFromChoosing(int resultCode, Intent data)
	{
		// Closes the dialog opened at capture time, whatever the result.
		progressDialog.cancel();
		int chosenIndex;
		
		// catch errors
		if (resultCode != RESULT_OK)
		{
			// A cancelled or failed choice is treated like choosing no preview.
			chosenIndex = -1;
		} else
		{
			chosenIndex = data.getIntExtra("chosenIndex", -1);
		}

		// Built for every result so the gallery is scanned either way. connect() leads to
		// updateGallery.
		msc = new OwnMediaScannerConnection(getBaseContext(), null,
				pictureDirName + "/" + origFileName);

		// Index 0 and out-of-range values skip processing. Only indexes 1 to nPreviews-1 are
		// applied to the main image.
		if (chosenIndex >= 1 && chosenIndex < nPreviews && checkSDCard(false))
		{
			processing = true;
			final int index = chosenIndex;
			
			processingThread = new Thread()
			{
				@Override
				public void run()
				{

					// Runs on a worker thread. The EXIF below is written into
					// origFileName-perfectShot.jpg, so that file must exist after this call.
					char code = mProcessor.processMainImage(pictureDirName
							+ "/" + origFileName, index, imageWidth,
							imageHeight);

					switch (code)
					{
					// There is no break here: a both-warped image gets the remaining roll and also
					// a zero pitch.
					case WARPING_CODE_BOTH:
						// The measured roll minus the chosen preview's roll from the angles file,
						// e.g. 0.10 - 0.08 = 0.02 rad.
						exifData.setRoll(roll - rolls[index]);

					case WARPING_CODE_PITCH:
						exifData.setPitch(0);
						break;

					case WARPING_CODE_ROLL:
						exifData.setRoll(roll - rolls[index]);
						break;
					}

					// The orientation of the chosen preview replaces the one stored at capture.
					exifData.setOrientation(orients[index]);

					// write exif data to the perfectshot file
					if (index != 0)
					{
						exifData
								.writeToFile(pictureDirName + "/"
										+ origFileName + "-perfectShot.jpg");
					}

					// remove the original picture if it should not be kept
					if (index != 0
							&& settings.getStoreOriginal() == false)
					{
						// The original is deleted only after the processed copy has received its
						// EXIF.
						File origFile = new File(pictureDirName, origFileName + ".jpg");
						origFile.delete();
					}


					// Connects only after the files are final, because the scan checks which of
					// the two files exist.
					msc.connect();

					processing = false;
					// Called from the worker thread. changeInfoText posts the change to the UI
					// thread.
					changeInfoText("ready");
				}
			};
			processingThread.start();

		} else
		{

			changeInfoText("ready");
			msc.connect();
		}
		
		
	}

	private void returnedFromSettings(int resultCode, Intent data)
	{
		// Runs for any result code, including cancel.
		settings.loadSettings();
		mPreview.setCameraSettings(settings);
	}

	// *******************************
	// Helpers
	// *******************************

	
	/**
	 * Attaches all used sensors to the SensorEventListener classes
	 */
	private boolean registerSensorEventListeners()
	{
		// A listener that is still attached (onCreate, then onResume) would be refused, so it is
		// detached first.
		unregisterSensors();

		// Both sensors feed the same IMUReader.
		boolean worked = sensorManager.registerListener(imuReader, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

		if (!worked)
		{
			// A missing accelerometer ends the activity once the dialog is confirmed. A missing
			// magnetometer is only logged.
			ExceptionDialog
					.showDialog(
							this,
							"Couldn't attach Accelerometer. Probably your phone doesn't have the required sensors.",
							onClickFinisher);
		}

		
		
		// The &= keeps the result false if either sensor failed.
		worked &= sensorManager.registerListener(imuReader,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_NORMAL);

		if (!worked)
		{
			Log.e(appName, "Sensor could not be attached!");
		}

			
		
		return worked;
	}

	/**
	 * Disconnects used sensors
	 */
	private void unregisterSensors()
	{
		sensorManager.unregisterListener(imuReader);
	}

	private void updateGallery(String filename)
	{
		// filename has no extension. The original and the processed file are each scanned only if
		// present.
		File file0 = new File(filename + ".jpg");
		File file1 = new File(filename + "-perfectShot.jpg");

		if (file0.exists()) MediaScannerConnection.scanFile(getBaseContext(), new String[] { file0.getAbsolutePath() }, null, null);
		if (file1.exists()) MediaScannerConnection.scanFile(getBaseContext(), new String[] { file1.getAbsolutePath() }, null, null);
	}

	private void setExif(String filename)
	{
		// Uses the fields set in onShutter, so it must run after the shutter callback. The data is
		// written to the original file.
		exifData.setDate(new Date());
		exifData.setWidth(imageWidth);
		exifData.setHeight(imageHeight);
		exifData.setOrientation(orientationCode);
		exifData.setAngles(yaw, pitch, roll);
		exifData.setIntrinsics(settings.getInstrinsics());
		// auto white balance
		exifData.setWhiteBalance(0);

		if (settings.getStoreGPS()) exifData.setLocation(location);

		exifData.writeToFile(filename);
	}

	/**
	 * Start postponed auto focus after taking a picture
	 * @param dt : delay in milliseconds
	 */
	public void postautofocus(int dt)
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the UI thread through the handler. A retry that comes while the activity
				// is paused finds the camera released and is dropped; onResume shows Focus as idle.
				Camera camera = mPreview.getCamera();
				if (camera != null) camera.autoFocus(autocallback);
			}
		}, dt);
	}

	/**
	 * Disable screen off on sleep or timeout
	 */
	public void disableScreenTurnOff()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	/**
	 * Set screen orientation to landscape and disable auto orientation
	 */
	public void setOrientation()
	{
		// set screen to landscape and disable auto rotation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Removes title and status bar to get a full screen
	 */
	public void setFullscreen()
	{
		// remove title bar and notification bar (fullscreen)
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Set the brightness of the screen
	 * @param brightness: The brightness of the sreen from 0.0 to 1.0
	 */
	public void setScreenBrightness(float brightness)
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = brightness;
	}

	
	
	/**
	 * The ready message is always displayed after some changes to keep the user
	 * aware that the app can be used.
	 */
	public void changeInfoText(final String text)
	{
		// Any thread may call this. The text is always shown in the ready colour, whatever it
		// says.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				infoTextView.setText(text);
				infoTextView.setTextColor(getResources()
						.getColor(R.color.ready));
			}
		});
	}

	/**
	 * Postponed callback, called when the picture was shot. Stores the picture to the SD card,
	 * then starts the preview thread
	 * @param filename : The absolute location where the file is to be stored
	 */
	private Camera.PictureCallback getNewJpegPictureCallback(final String filename)
	{
		return new Camera.PictureCallback()
		{
			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				// Writes the whole JPEG to filename. On failure a dialog that ends the activity
				// is shown, and nothing else runs.
				try (BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(filename)))
				{
					bos.write(data, 0, data.length);
					bos.flush();

				} catch (FileNotFoundException e)
				{
					ExceptionDialog.showDialog(MainActivity.this,
							"Sorry, there was an error.", onClickFinisher);
					Log.e(appName, e.getMessage());
					return;

				} catch (IOException e)
				{
					ExceptionDialog.showDialog(MainActivity.this,
							"Sorry, there was an error with the SD card.",
							onClickFinisher);
					Log.e(appName, e.getMessage());
					return;
				}

				// Add exif data
				Camera.Parameters p = camera.getParameters();
				String wb_mode = p.getWhiteBalance();
				String f_mode = p.getFlashMode();

				// EXIF flash values: 9 = fired (on), 16 = off, 24 = auto
				if (f_mode != null && f_mode.equals(Camera.Parameters.FLASH_MODE_ON))
				{
					exifData.setFlash(ExifConstants.FLASH_FIRED_ON);
				} else if(f_mode != null && f_mode.equals(Camera.Parameters.FLASH_MODE_OFF))
				{
					exifData.setFlash(ExifConstants.FLASH_NOT_FIRED_OFF);
				}
				else
				{
					exifData.setFlash(ExifConstants.FLASH_NOT_FIRED_AUTO);
				}

				// EXIF white balance values: 0 = auto, 1 = manual
				if (wb_mode != null && wb_mode
						.equals(Camera.Parameters.WHITE_BALANCE_AUTO))
				{
					exifData.setWhiteBalance(0);
				}
				else
				{
					exifData.setWhiteBalance(1);
				}
				
				setExif(filename);

				previewThread = new Thread()
				{
					@Override
					public void run()
					{
						// Previews are rendered at 1.2 times the preview size, e.g. 640x480
						// becomes 768x576. The processor returns how many it made.
						nPreviews = mProcessor
								.processPreview(pitch, roll, orientationCode,
										filename, previewName,
										(int) (previewWidth * 1.2),
										(int) (previewHeight * 1.2),
										settings.getInstrinsics(),
										settings.getRectifyMode());

						pitchs = new float[nPreviews];
						rolls = new float[nPreviews];
						codes = new int[nPreviews];
						orients = new int[nPreviews];

						// One line per preview with fields separated by ':'. Field 0 is not read;
						// fields 1 to 4 are pitch, roll, warping code and orientation.
						String anglesFilename = previewName + "angles.txt";
						File anglesFile = new File(anglesFilename);
						BufferedReader reader;
						try
						{
							reader = new BufferedReader(new FileReader(
									anglesFile));
							for (int i = 0; i < nPreviews; i++)
							{
								// Reads exactly nPreviews lines.
								String[] tmp = reader.readLine().split(":");
								pitchs[i] = Float.parseFloat(tmp[1]);
								rolls[i] = Float.parseFloat(tmp[2]);
								codes[i] = Integer.parseInt(tmp[3]);
								orients[i] = Integer.parseInt(tmp[4]);
							}
							reader.close();

						} catch (FileNotFoundException e)
						{
							ExceptionDialog
									.showDialog(MainActivity.this,
											"Sorry, there was an error.",
											onClickFinisher);
							Log.e(appName, e.getMessage());

						} catch (IOException e)
						{
							ExceptionDialog
									.showDialog(
											MainActivity.this,
											"Sorry, there was an error with the SD card.",
											onClickFinisher);
							Log.e(appName, e.getMessage());
						}

						// The UI thread is not held up while the previews are made.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								choose();
							}
						});
					}
				};
				
				previewThread.start();
				
				
				// Set before choose() so that focus callbacks do not show "ready" while the user
				// picks a preview.
				processing = true;
			}
		};
	}

	/**
	 * Start the Info dialog
	 * @param v : The info button
	 */
	public void openInfo(View v)
	{
		ExceptionDialog
				.showDialog(
						this,
						"Credits:\n\nProgramming: Alex Example\nConcept: Sam Placeholder"
								+ "\n\nThis App was developed at ETH Zurich.");
	}

	// *******************************
	// Setup
	// *******************************

	/** 
	 * Opens the PerfectShot database to store the settings. If it does not exist
	 * it is created
	 */
	private void setupDatabase()
	{
		// Private database; Settings reads and writes through it.
		db = openOrCreateDatabase("PerfectShot", MODE_PRIVATE, null);
	}

	/** 
	 * Sets the picture and preview directories. If they do not exist,
	 * they are created.
	 */
	private void setupDirectories()
	{

		// If the card is unmounted, this shows the Ignore/Exit dialog but still builds the paths.
		checkSDCard(true);

		// Location to save the pictures
		File mRootDir = new File(
				Environment.getExternalStorageDirectory(),
				getString(R.string.app_name));

		// Location to save previews
		File previewDir = new File(mRootDir, "previews");

		if (mRootDir.exists() == false)
		{
			mRootDir.mkdirs();
		}

		if (previewDir.exists() == false)
		{
			previewDir.mkdirs();
			// The .nomedia file keeps the media scanner from listing previews in the gallery. It
			// is only created together with a new previews directory.
			File noMedia = new File(previewDir, ".nomedia");
			try
			{
				noMedia.createNewFile();
			} catch (IOException e)
			{
				Log.e(appName, e.getMessage());
			}
		}

		pictureDirName = mRootDir.getAbsolutePath();
		previewDirName = previewDir.getAbsolutePath();
	}

	/**
	 * Checks whether the SD card is available. If it is not available, a dialog is
	 * shown with an option to exit the application.
	 * 
	 * Note that not beeing able to use the SD card does not necessary mean
	 * that the app can not be run.
	 * 
	 * @return Whether or not the sd card is mounted
	 */
	private boolean checkSDCard(boolean canBeIgnored)
	{
		boolean mounted = true;

		// Only MEDIA_MOUNTED counts as available; a read-only mount does not.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) != true)
		{
			mounted = false;
			if (canBeIgnored)
			{
				// Ignore gets no listener. Only Exit finishes the activity.
				ExceptionDialog
						.showDialog(
								this,
								"The SD card is not mounted! Unable to store images.",
								"Ignore", "Exit", null, onClickFinisher);

			} else
			{
				ExceptionDialog
						.showDialog(
								this,
								"The SD card is not mounted! Unable to store images.",
								"Exit", onClickFinisher);
			}
		}

		return mounted;
	}

	/** 
	 * This method displays the camera preview and sets it fullscreen.
	 */
	private void setupDisplay()
	{

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The view is 8 px narrower and 6 px lower than the 4:3 size. Preview.surfaceChanged adds
		// these back, e.g. 632x474 becomes 640x480.
		params.height = previewHeight - 6;
		params.width = previewWidth - 8;

		FrameLayout vidlay = (FrameLayout) findViewById(R.id.vidlay);
		vidlay.addView(mPreview, params);
	}

	/** 
	 * This class is used to notify the MediaScannerConnection, that a new file was added.
	 */
	class OwnMediaScannerConnection extends MediaScannerConnection
	{
		String filename;

		public OwnMediaScannerConnection(Context context,
				MediaScannerConnection.MediaScannerConnectionClient client, String filename)
		{
			super(context, client);
			this.filename = filename;
		}

		@Override
		public void connect()
		{
			// Android 10 and later never call onServiceConnected, and the static scanFile in
			// updateGallery needs no connection, so the files are scanned right away.
			updateGallery(filename);
		}
	}
}
