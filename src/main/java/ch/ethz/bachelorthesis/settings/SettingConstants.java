/*
 * Names the rows of the Settings table and the integer codes stored under them: flash mode, size
 * index, GPS and original storage flags, and rectify mode.
 */
package ch.ethz.bachelorthesis.settings;

public interface SettingConstants
{
  public static final String KEY_FLASH = "flash";
  public static final int FLASH_OFF = 0;
  public static final int FLASH_ON = 1;
  public static final int FLASH_AUTO = 2;
  public static final String KEY_SIZE = "size";
  public static final int SIZE_BIGGEST = 0;
  public static final String KEY_GPS = "storeGPS";
  public static final int GPS_OFF = 0;
  public static final int GPS_ON = 1;
  public static final String KEY_ORIGINAL = "storeOriginal";
  public static final int ORIGINAL_NO = 0;
  public static final int ORIGINAL_YES = 1;
  public static final String KEY_RECTIFY_MODE = "rectifyMode";
  /**
   * The pitch and roll keys have no codes here, because their values are corrections stored in
   * tenths.
   */
  public static final String KEY_PITCH_CORRECTIONX = "pitchCorrectionX";
  public static final String KEY_PITCH_CORRECTIONY = "pitchCorrectionY";
  public static final String KEY_ROLL_CORRECTION = "rollCorrection";
  public static final int MODE_NORMAL = 0;
  public static final int MODE_DOCUMENT = 1;
}
