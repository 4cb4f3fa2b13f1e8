package ch.ethz.bachelorthesis;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.ethz.bachelorthesis.settings.SettingConstants;
import ch.ethz.bachelorthesis.settings.Settings;

import java.io.IOException;

/** 
 * 
 * This class provides the camera preview in the center of the main application
 * screen.
 * 
 */

public class Preview extends SurfaceView implements SurfaceHolder.Callback
{
	SurfaceHolder mHolder;
	Camera mCamera;
	int preview_height;
	int preview_width;

	Camera.PreviewCallback previewCallback;
	Handler handler = new Handler();
	Settings settings;

	public Preview(Context context, int height, int width,
			Camera.PreviewCallback previewCallback, Settings settings)
	{
		super(context);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers are needed for camera preview surfaces on older Android versions.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		this.preview_height = height;
		this.preview_width = width;
		this.previewCallback = previewCallback;
		this.settings = settings;

	}

	public Preview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setDrawingCacheEnabled(true);

	}

	/**
	 * Initializes the camera hardware and assigns the preview
	 * @param holder : the surface holder that displays the preview
	 * @throws InterruptedException
	 */
	void initCamera(SurfaceHolder holder) throws InterruptedException
	{
		// Camera is shared with other activities, if it is not free, try it
		// again several times.

		if (mCamera == null)
		{

			// Up to five attempts 200 ms apart, about one second in total, because Camera.open
			// throws while another app holds the camera.
			for (int i = 0; i < 5; i++)
			{
				try
				{
					mCamera = Camera.open();
					break;
				} catch (RuntimeException e)
				{
					Thread.sleep(200);
				}
			}

			if (mCamera == null)
			{
				ExceptionDialog
						.showDialog(
								getContext(),
								"Camera not available. Close other Camera apps or restart your phone.");
				return;
			}

			try
			{
				// Attaches the preview to the surface before surfaceCreated starts the preview.
				mCamera.setPreviewDisplay(holder);
			} catch (IOException exception)
			{

				ExceptionDialog
						.showDialog(
								getContext(),
								"Camera not available. Close other Camera apps or restart your phone.");
				mCamera.release();
				mCamera = null;

			} catch (RuntimeException e)
			{
				Log.e("camera", e.getMessage());
			}
		}
	}

	/**
	 * Releases the camera. Is called, when the main activity is not visible and
	 * when the preview finds out that the camera is not available.
	 */
	public void releaseCamera()
	{
		if (mCamera != null)
		{

			// Clears the preview callback first so no frame is delivered after release.
			synchronized (mCamera)
			{
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
			}
		}
		// Null makes the next initCamera open the camera again.
		mCamera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// This implementation of Callback.surfaceCreated will get the camera.
		try
		{
			initCamera(mHolder);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
			return;
		}
		// Without a camera, initCamera has told the user and there is nothing to preview.
		if (mCamera == null) return;
		// Applies the constructor size first. surfaceChanged replaces it once the real surface
		// size is known. A size the camera rejects is logged, and its own size stays.
		Camera.Parameters p = mCamera.getParameters();
		p.setPreviewSize(preview_width, preview_height);
		setParameters(p);

		// Supported picture sizes are stored before the settings are applied, and the settings
		// screen lists them.
		settings.setSupportedSizes(p.getSupportedPictureSizes());
		setCameraSettings(settings);

		// Starts only after all parameters are set.
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		releaseCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// Now that the size is known, set up the preview size.
		if (mCamera == null) return;

		Camera.Parameters p = mCamera.getParameters();

		// Adds back the margins taken in MainActivity.setupDisplay, e.g. 632x474 becomes 640x480.
		p.setPreviewSize(w + 8, h + 6);

		// The preview size may only change while the preview is stopped. A size the camera
		// rejects is logged, and the preview goes on at the size it had.
		mCamera.stopPreview();
		setParameters(p);
		mCamera.startPreview();

	}

	public void setCameraSettings(Settings settings)
	{
		// Stored even without a camera, so surfaceCreated applies it later.
		this.settings = settings;

		if (mCamera != null)
		{

			Camera.Parameters p = mCamera.getParameters();
			// 0 = off, 1 = on, 2 = auto
			switch (settings.getFlashMode())
			{
			// Flash values other than 0 to 2 leave the camera's flash mode unchanged.
			case SettingConstants.FLASH_OFF:
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				break;

			case SettingConstants.FLASH_ON:
				p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				break;

			case SettingConstants.FLASH_AUTO:
				p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				break;
			}

			Camera.Size s = settings.getSize();
			p.setPictureSize(s.width, s.height);

			setParameters(p);
			
		}
	}

	/**
	 * If the camera rejects any value, none of the parameters are applied, and the error is only
	 * logged.
	 */
	private void setParameters(Camera.Parameters p)
	{
		try
		{
			mCamera.setParameters(p);
		}
		catch (RuntimeException e)
		{
			Log.e("Preview", e.getMessage());
		}
	}

	public Camera getCamera()
	{
		return mCamera;
	}

}
