/*
 * Holds camera and rectification settings in memory. The integer settings are saved as name/value
 * rows in an SQLite table, and the camera intrinsics are kept in a text file under the app
 * directory. The constructor creates the table and seeds any missing row with its default value.
 * It then calls loadSettings, which reads the rows back and reads the intrinsics file, writing
 * that file first if it is absent. Plain setters change memory only, each update method also
 * writes its one row, and storeSettings writes all eight rows.
 */
package ch.ethz.bachelorthesis.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Settings
  implements SettingConstants
{
  SQLiteDatabase db;
  /**
   * Stays null until setSupportedSizes is called, so getSize needs that call first.
   */
  ArrayList<Camera.Size> supportedSizes;
  List<String> supportedWhitebalances;
  /**
   * The SQL in the constructor spells the table name out literally, so renaming it means changing
   * both places.
   */
  private final String tableName = "Settings";
  private int flashMode;
  private int sizeIndex;
  private int storeGPS;
  private int storeOriginal;
  private int rectifyMode;
  /**
   * Corrections are kept as integer tenths: a setter given 1.25F stores Math.round(12.5) = 13, and
   * given -1.25F stores -12, because Math.round rounds halves up.
   */
  private int pitchCorrectionX;
  private int pitchCorrectionY;
  private int rollCorrection;
  /**
   * The intrinsics have no database row; they come from intrinsics.txt, whose header describes
   * them as fractions of the image width or height.
   */
  private double focalX;
  private double focalY;
  private double centerX;
  private double centerY;
  /**
   * Skew is written to the intrinsics file but is never read back from it.
   */
  private double skew = 0.0D;

  private String appDirectory = "";

  public Settings(SQLiteDatabase database, String androidDirectory)
  {
    this.appDirectory = androidDirectory;

    this.db = database;
    try {
      this.db.execSQL("CREATE TABLE IF NOT EXISTS Settings (name varchar(50) primary key, value integer);");
      // Must run before the inserts, which take their default values from these fields; without it
      // every seeded row would be 0.
      loadDefaults();
      // Because name is the primary key, INSERT OR IGNORE leaves an existing row untouched, so
      // saved values survive a restart and only missing keys get defaults.
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('flash'," + 
        this.flashMode + ")");
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('pitchCorrectionX'," + 
        this.pitchCorrectionX + ")");
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('pitchCorrectionY'," + 
        this.pitchCorrectionY + ")");
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('rollCorrection'," + 
        this.rollCorrection + ")");
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('rectifyMode'," + 
        this.rectifyMode + ")");
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('size'," + 
        this.sizeIndex + ")");
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('storeGPS'," + 
        this.storeGPS + ")");
      this.db.execSQL("INSERT OR IGNORE INTO Settings (name, value) values('storeOriginal'," + 
        this.storeOriginal + ")");
    }
    catch (SQLException e) {
      // An SQL error is only logged, and loadSettings still runs afterwards.
      Log.e("SQLite", "Database error: " + e.getMessage());
    }
    // Replaces the defaults with the stored values wherever a matching row exists.
    loadSettings();
  }

  public boolean loadSettings()
  {
    Cursor cursor = this.db.query(
      this.tableName, new String[] { "name", "value" }, null, null, null, null, null);

    int nameColumn = cursor.getColumnIndex("name");
    int valueColumn = cursor.getColumnIndex("value");
    // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and the
    // fields keep their current values.
    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {
      String name = cursor.getString(nameColumn);
      int value = cursor.getInt(valueColumn);
      if (name.equals(KEY_FLASH))
        this.flashMode = value;
      else if (name.equals(KEY_PITCH_CORRECTIONX))
        this.pitchCorrectionX = value;
      else if (name.equals(KEY_PITCH_CORRECTIONY))
        this.pitchCorrectionY = value;
      else if (name.equals(KEY_ROLL_CORRECTION))
        this.rollCorrection = value;
      else if (name.equals(KEY_RECTIFY_MODE))
        this.rectifyMode = value;
      else if (name.equals(KEY_SIZE))
        this.sizeIndex = value;
      else if (name.equals(KEY_GPS))
        this.storeGPS = value;
      else if (name.equals(KEY_ORIGINAL))
        this.storeOriginal = value;
      else {
        // Rows with names this class doesn't know are logged and skipped.
        Log.e("Settings", "unknown column '" + name + "' in table 'Settings'");
      }
      cursor.moveToNext();
    }
    cursor.close();

    File f = new File(this.appDirectory + "/intrinsics.txt");

    // The file is written only when missing, using the in-memory values, which are the defaults
    // when called from the constructor; edits made to an existing file are kept.
    if (!f.exists()) {
      try {
        FileWriter fstream = new FileWriter(f);

        PrintWriter out = new PrintWriter(fstream);
        out.println("Camera intrinsics from a calibration:");
        out.println("focalX=" + this.focalX);
        out.println("focalY=" + this.focalY);
        out.println("skew=" + this.skew);
        out.println("centerX=" + this.centerX);
        out.println("centerY=" + this.centerY);
        out.println();
        // The reader below finds each value by its line position, not by its name.
        out.println("IMPORTANT NOTICE: Do not reorder the above lines. Only change the values! Otherwise the file could not be read anymore.");
        out.println("");
        out.println("parameter format:");
        out.println("focalX: focal length in x-direction (in percentage of image width)");
        out.println("focalY: focal length in y-direction (in percentage of image width)");
        out.println("skew: pixel skew (should always be 0.0)");
        out.println("centerX: x-coordinate of the optical center (in percentage of image width)");
        out.println("centerY: y-coordinate of the optical center (in percentage of image height)");
        out.close();
      }
      catch (IOException ex)
      {
        Log.e("PerfectShot", ex.getMessage());
      }
    }

    boolean loaded = true;
    // try-with-resources closes the reader on both success and failure.
    try (BufferedReader br = new BufferedReader(new FileReader(f))) {

      // line order: header, focalX, focalY, skew (ignored), centerX, centerY
      br.readLine();
      // Takes the text after the first '=': "focalX=0.96" gives "0.96".
      this.focalX = Double.parseDouble(br.readLine().split("=")[1]);
      this.focalY = Double.parseDouble(br.readLine().split("=")[1]);
      // Skips the skew line, so skew keeps its in-memory value.
      br.readLine();
      this.centerX = Double.parseDouble(br.readLine().split("=")[1]);
      this.centerY = Double.parseDouble(br.readLine().split("=")[1]);
    } catch (FileNotFoundException ex) {
      Log.e("PerfectShot", ex.getMessage());
      loaded = false;
    } catch (IOException ex) {
      Log.e("PerfectShot", ex.getMessage());
      loaded = false;
    }
    // False only when reading the file fails; the database reads above do not affect the result.
    return loaded;
  }

  public void storeSettings()
  {
    // Only updates rows and never inserts them, so it relies on the constructor having seeded
    // every key; a missing row is silently not written.
    updateRow(KEY_FLASH, this.flashMode);
    updateRow(KEY_PITCH_CORRECTIONX, this.pitchCorrectionX);
    updateRow(KEY_PITCH_CORRECTIONY, this.pitchCorrectionY);
    updateRow(KEY_ROLL_CORRECTION, this.rollCorrection);
    updateRow(KEY_RECTIFY_MODE, this.rectifyMode);
    updateRow(KEY_SIZE, this.sizeIndex);
    updateRow(KEY_GPS, this.storeGPS);
    updateRow(KEY_ORIGINAL, this.storeOriginal);
  }

  public void restoreDefaults() {
    // The intrinsics are reset in memory too, but storeSettings writes only the database rows, so
    // intrinsics.txt keeps its old values.
    loadDefaults();
    storeSettings();
  }

  private void loadDefaults() {
    this.flashMode = FLASH_AUTO;
    this.pitchCorrectionX = 0;
    this.pitchCorrectionY = 0;
    this.rollCorrection = 0;
    this.rectifyMode = MODE_NORMAL;
    this.sizeIndex = SIZE_BIGGEST;
    this.storeGPS = GPS_ON;
    this.storeOriginal = ORIGINAL_YES;

    this.focalX = 0.96D;
    this.focalY = 0.96D;
    this.skew = 0.0D;
    this.centerX = 0.5D;
    this.centerY = 0.5D;
  }

  private void updateRow(String key, int value) {
    ContentValues content = new ContentValues();
    content.put("value", value);
    // The WHERE clause matches on the primary key, so at most one row changes.
    this.db.update(this.tableName, content, "name='" + key + "'", null);
  }

  public int getFlashMode()
  {
    return this.flashMode;
  }

  public void setFlashMode(int mode) {
    this.flashMode = mode;
  }

  public int getRectifyMode() {
    return this.rectifyMode;
  }

  public void setRectifyMode(int mode) {
    this.rectifyMode = mode;
  }

  public Camera.Size getSize() {
    // sizeIndex indexes the filtered 4:3 list, not the camera's full list; an index past its end
    // throws IndexOutOfBoundsException.
    return this.supportedSizes.get(this.sizeIndex);
  }

  public int getSizeIndex() {
    return this.sizeIndex;
  }

  public void setSize(int s) {
    this.sizeIndex = s;
  }

  public boolean getStoreGPS() {
    // Any stored value other than GPS_ON reads as false.
    return this.storeGPS == GPS_ON;
  }

  public void setStoreGPS(boolean gps) {
    if (gps)
      this.storeGPS = GPS_ON;
    else
      this.storeGPS = GPS_OFF;
  }

  public boolean getStoreOriginal()
  {
    return this.storeOriginal == ORIGINAL_YES;
  }

  public void setStoreOriginal(boolean original) {
    if (original)
      this.storeOriginal = ORIGINAL_YES;
    else
      this.storeOriginal = ORIGINAL_NO;
  }

  public float getPitchCorrectionX() {
    // Converts stored tenths back: 13 gives 1.3F.
    return this.pitchCorrectionX / 10.0F;
  }

  public void setPitchCorrectionX(float correction) {
    this.pitchCorrectionX = Math.round(10.0F * correction);
  }

  public float getPitchCorrectionY() {
    return this.pitchCorrectionY / 10.0F;
  }

  public void setPitchCorrectionY(float correction) {
    this.pitchCorrectionY = Math.round(10.0F * correction);
  }

  public float getRollCorrection() {
    return this.rollCorrection / 10.0F;
  }

  public void setRollCorrection(float correction) {
    this.rollCorrection = Math.round(10.0F * correction);
  }

  public void updateFlashMode(int mode)
  {
    // Each update method sets memory first, so the row gets the converted value, for example
    // tenths for the corrections.
    setFlashMode(mode);
    updateRow(KEY_FLASH, this.flashMode);
  }

  public void updateRectifyMode(int mode)
  {
    setRectifyMode(mode);
    updateRow(KEY_RECTIFY_MODE, this.rectifyMode);
  }

  public void updateSize(int s) {
    setSize(s);
    updateRow(KEY_SIZE, this.sizeIndex);
  }

  public void updateStoreGPS(boolean gps) {
    setStoreGPS(gps);
    updateRow(KEY_GPS, this.storeGPS);
  }

  public void updateStoreOriginal(boolean original) {
    setStoreOriginal(original);
    updateRow(KEY_ORIGINAL, this.storeOriginal);
  }

  public void updatePitchCorrectionX(float correction) {
    setPitchCorrectionX(correction);
    updateRow(KEY_PITCH_CORRECTIONX, this.pitchCorrectionX);
  }

  public void updatePitchCorrectionY(float correction) {
    setPitchCorrectionY(correction);
    updateRow(KEY_PITCH_CORRECTIONY, this.pitchCorrectionY);
  }

  public void updateRollCorrection(float correction) {
    setRollCorrection(correction);
    updateRow(KEY_ROLL_CORRECTION, this.rollCorrection);
  }

  public double getFocalX()
  {
    return this.focalX;
  }

  public void setFocalX(double focalX) {
    this.focalX = focalX;
  }

  public double getFocalY() {
    return this.focalY;
  }

  public void setFocalY(double focalY) {
    this.focalY = focalY;
  }

  public double getCenterX() {
    return this.centerX;
  }

  public void setCenterX(double centerX) {
    this.centerX = centerX;
  }

  public double getCenterY() {
    return this.centerY;
  }

  public void setCenterY(double centerY) {
    this.centerY = centerY;
  }

  public double getSkew() {
    return this.skew;
  }

  public void setSkew(double skew) {
    this.skew = skew;
  }

  public double[] getInstrinsics() {
    // Same order as the lines of the intrinsics file: focalX, focalY, skew, centerX, centerY.
    double[] result = { this.focalX, this.focalY, this.skew, 
      this.centerX, this.centerY };
    return result;
  }

  public List<String> getSupportedWhitebalances() {
    return this.supportedWhitebalances;
  }

  public void setSupportedWhitebalances(List<String> supportedWhiteBalances) {
    this.supportedWhitebalances = supportedWhiteBalances;
  }

  public ArrayList<Camera.Size> getSupportedSizes() {
    return this.supportedSizes;
  }

  // keeps only sizes with a 4:3 aspect ratio
  public void setSupportedSizes(List<Camera.Size> supportedSizes)
  {
    // A fresh list is made on each call, so null input leaves an empty list rather than null.
    this.supportedSizes = new ArrayList<>();
    if (supportedSizes != null) {
      // 4/3 as a float; with delta 0.005, ratios from about 1.3283 to 1.3383 pass, so 640x480
      // (1.3333) is kept and 1280x720 (1.7778) is dropped.
      float aspectRatio = 1.3333334F;
      float delta = 0.005F;
      for (Camera.Size s : supportedSizes) {
        // The cast avoids integer division, which would turn 640/480 into 1.
        float current = (float) s.width / s.height;
        if (current > aspectRatio + delta)
          continue;
        if (current < aspectRatio - delta)
          continue;
        this.supportedSizes.add(s);
      }
    }
  }

  public void setDB(SQLiteDatabase db) {
    // Swaps only the connection; the in-memory values are not reloaded.
    this.db = db;
  }

  public void printLog() {
    Log.d("Settings", "SETTNGS:");
    // Logs the raw stored integers, so pitch and roll appear in tenths.
    Log.d("Settings", "  flash = " + this.flashMode);
    Log.d("Settings", "  size = " + this.sizeIndex);
    Log.d("Settings", "  mode = " + this.rectifyMode);
    Log.d("Settings", "  GPS = " + this.storeGPS);
    Log.d("Settings", "  orig = " + this.storeOriginal);
    Log.d("Settings", "  pitchX = " + this.pitchCorrectionX);
    Log.d("Settings", "  pitchY = " + this.pitchCorrectionY);
    Log.d("Settings", "  roll = " + this.rollCorrection);
  }
}
