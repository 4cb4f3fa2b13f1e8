/*
 * Integer codes for the EXIF Flash, MeteringMode and LightSource tags. ExifData implements this
 * interface so it can use them without qualification.
 */
package ch.ethz.bachelorthesis;

public interface ExifConstants {

	/**
	 * The lowest bit of the Flash value records whether the flash fired, so every FIRED code is
	 * odd and every NOT_FIRED code is even.
	 */
	public static final int FLASH_FIRED = 0x0001;
	public static final int FLASH_NOT_FIRED = 0x0000;
	public static final int FLASH_FIRED_AUTO = 0x0019;
	public static final int FLASH_FIRED_ON = 0x0009;
	public static final int FLASH_NOT_FIRED_AUTO = 0x0018;
	public static final int FLASH_NOT_FIRED_OFF = 0x0010;
	
    public static final int METERING_UNKNOWN = 0;
    public static final int METERING_AVERAGE = 1;
    public static final int METERING_CENTER_WEIGHTED_AVERAGE = 2;
    public static final int METERING_SPOT = 3;
    public static final int METERING_MULTI_SPOT = 4;
    public static final int METERING_PATTERN = 5;
    public static final int METERING_PARTIAL = 6;
	
	public static final int LIGHT_SOURCE_UNKNOWN = 0;
	
}
