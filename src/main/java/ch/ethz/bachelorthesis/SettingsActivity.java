/*
 * Builds a full-screen screen that reads stored camera preferences through a Settings object
 * backed by a private SQLite database, shows them in widgets, and writes each change back.
 * onCreate opens the database, attaches a listener to each widget, then calls setupSettings to
 * load the stored values into those widgets; the restore dialog calls setupSettings again after
 * resetting. The angle seek bars change the in-memory value while dragging and persist it only on
 * release. Picture sizes come from an intent extra and are looked up by the stored size index.
 */
package ch.ethz.bachelorthesis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.ethz.bachelorthesis.settings.SettingConstants;
import ch.ethz.bachelorthesis.settings.Settings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class SettingsActivity extends Activity implements SettingConstants {

	/**
	 * Shared with the Settings object for every read and write; opened in onCreate and closed in
	 * onPause when finishing and in onDestroy.
	 */
	SQLiteDatabase db;
	
	private Settings settings;
	
	AlertDialog sizeDialog, restoreDialog;
	
	TextView sizeChosen;
	
	SeekBar pitchXBar, pitchYBar, rollBar;
	TextView pitchXValue, pitchYValue, rollValue;
	CheckBox modeBox, origBox, gpsBox;
	
	String[] stringSizes;

	List<String> whitebalances;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.settings);
		
		File appDir = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_name));
		
		db = openOrCreateDatabase("PerfectShot", MODE_PRIVATE, null);
		
		settings = new Settings(db,appDir.getAbsolutePath());
		
		RadioGroup rflash = (RadioGroup) findViewById(R.id.s_flash);
		
		// flash modes are stored as 0 = off, 1 = on, 2 = auto
		rflash.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
			// Any other checked id matches no case and stores nothing.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.s_flash_off:
					settings.updateFlashMode(FLASH_OFF);
					break;
				case R.id.s_flash_on:
					settings.updateFlashMode(FLASH_ON);
					break;
				case R.id.s_flash_auto:
					settings.updateFlashMode(FLASH_AUTO);
					break;
				}
				
			}
		});
		
		// The caller must pass this extra with an entry at the stored size index, because both the
		// dialog and setupSettings index into it.
		stringSizes = getIntent().getStringArrayExtra("supportedSizes");
		
		sizeChosen = (TextView) findViewById(R.id.s_sizeChosenSize);
		
		AlertDialog.Builder sizeBuilder = new AlertDialog.Builder(this);
		sizeBuilder.setTitle("Picture Size:");
		// The dialog preselects the stored index. Picking an item persists that index, shows its
		// label and closes the dialog.
		sizeBuilder.setSingleChoiceItems(stringSizes,settings.getSizeIndex(),new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int item) {
				settings.updateSize(item);
				sizeChosen.setText(stringSizes[item]);
				dialog.cancel();
			}
		});
		
		sizeDialog = sizeBuilder.create();
		
		pitchXBar=(SeekBar)findViewById(R.id.s_pitchXBar);
		pitchXValue=(TextView)findViewById(R.id.s_pitchXValue);
		pitchXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// During a drag only the in-memory value is set, so the label follows the thumb.
				// For example, progress 25 gives 2.5 and shows "2.5°". The database write waits
				// for onStopTrackingTouch.
				settings.setPitchCorrectionX(convertAngleFromSeekBar(progress));
				pitchXValue.setText(convertAngleToString(settings.getPitchCorrectionX()));
				
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reads the final thumb position and persists it once the drag ends.
				settings.updatePitchCorrectionX(convertAngleFromSeekBar(seekBar.getProgress()));
			}
		});
		
		pitchYBar = (SeekBar) findViewById(R.id.s_pitchYBar);
		pitchYValue=(TextView)findViewById(R.id.s_pitchYValue);
		pitchYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				settings.setPitchCorrectionY(convertAngleFromSeekBar(progress));
				pitchYValue.setText(convertAngleToString(settings.getPitchCorrectionY()));
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				settings.updatePitchCorrectionY(convertAngleFromSeekBar(seekBar.getProgress()));
			}
		});
		
		rollBar = (SeekBar) findViewById(R.id.s_rollBar);
		rollValue=(TextView)findViewById(R.id.s_rollValue);
		rollBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				settings.setRollCorrection(convertAngleFromSeekBar(progress));
				rollValue.setText(convertAngleToString(settings.getRollCorrection()));
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				settings.updateRollCorrection(convertAngleFromSeekBar(seekBar.getProgress()));
			}
		});
		
		modeBox = (CheckBox) findViewById(R.id.s_modeBox);
		modeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// A checked box stores document mode and an unchecked box stores normal mode.
			// setupSettings applies the reverse mapping.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					settings.updateRectifyMode(MODE_DOCUMENT);
				} else {
					settings.updateRectifyMode(MODE_NORMAL);
				}
				
			}
		});
		
		origBox = (CheckBox) findViewById(R.id.s_origBox);
		origBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.updateStoreOriginal(isChecked);
			}
		});
		
		gpsBox = (CheckBox) findViewById(R.id.s_gpsBox);
		gpsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.updateStoreGPS(isChecked);
			}
		});
		
		// Runs after the listeners are attached, so checked-state changes made while loading can
		// fire them and write the same values back.
		setupSettings();
		
		AlertDialog.Builder restoreBuilder = new AlertDialog.Builder(this);
		restoreBuilder.setMessage("Are you sure you want to restore defaults?");
		restoreBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		restoreBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				// Resets the stored values, then reloads every widget so the screen matches the
				// defaults.
				settings.restoreDefaults();
				setupSettings();
			}
		});
		
		restoreDialog = restoreBuilder.create();
	}
	

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Closed only when the screen is left. A pause that resumes keeps it open for the
		// widgets' updates; onDestroy closes it in any case.
		if (isFinishing()) db.close();		
		super.onPause();
	}
	
	public void changeSize(View v) {
		// The dialog was built once in onCreate, so it keeps the preselected index from that
		// moment.
		sizeDialog.show();
	}
	
	public void restoreDefaults(View v) {
		restoreDialog.show();
	}
	
	private void setupSettings(){
		
		// A stored flash value outside the three constants leaves every radio button as it was.
		switch (settings.getFlashMode()) {
		case FLASH_OFF:
			((RadioButton) findViewById(R.id.s_flash_off)).setChecked(true);
			break;
		case FLASH_ON:
			((RadioButton) findViewById(R.id.s_flash_on)).setChecked(true);
			break;
		case FLASH_AUTO:
			((RadioButton) findViewById(R.id.s_flash_auto)).setChecked(true);
			break;
		}
		// The label is looked up by the stored index in the array passed by the caller.
		sizeChosen.setText(stringSizes[settings.getSizeIndex()]);
		
		float valueX = settings.getPitchCorrectionX();
		pitchXValue.setText(convertAngleToString(valueX));
		// setProgress can fire onProgressChanged, which sets the same angle in memory again.
		pitchXBar.setProgress(convertAngleToSeekBar(valueX));
		
		float valueY = settings.getPitchCorrectionY();
		pitchYValue.setText(convertAngleToString(valueY));
		pitchYBar.setProgress(convertAngleToSeekBar(valueY));
		
		float valueR = settings.getRollCorrection();
		rollValue.setText(convertAngleToString(valueR));
		rollBar.setProgress(convertAngleToSeekBar(valueR));
		
		int mode = settings.getRectifyMode();
		if (mode==MODE_DOCUMENT) {
			modeBox.setChecked(true);
		} else {
			modeBox.setChecked(false);
		}
		
		origBox.setChecked(settings.getStoreOriginal());
		
		gpsBox.setChecked(settings.getStoreGPS());
	}
	
	// seek bar position 50 is 0 degrees, one step is a tenth of a degree, inverted
	private int convertAngleToSeekBar(float angle) {
		// The angle is negated, scaled by 10 and rounded. For example, 2.5 gives round(-25)+50 =
		// 25, and -1.34 gives round(13.4)+50 = 63, so anything finer than a tenth of a degree is
		// lost.
		return Math.round(-angle*10)+50;
	}
	
	private float convertAngleFromSeekBar(int angleInt) {
		// This inverts the mapping above. For example, 25 gives -(25-50)/10 = 2.5, and 63 gives
		// -1.3 rather than the -1.34 that was stored.
		return -(angleInt-50)/10f;
	}
	
	private String convertAngleToString(float angle) {
		// Keeps at most two decimals and drops trailing zeros, then appends a degree sign. For
		// example, 2.5 becomes "2.5°" and 0 becomes "0°".
		return new DecimalFormat("#.##").format(angle) + "\u00b0";
	}
	
	
	
}
