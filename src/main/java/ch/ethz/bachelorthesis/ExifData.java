/*
 * Holds the metadata of one photo and writes it into that image file's EXIF tags. The metadata is
 * the device make and model, timestamp, size, orientation, flash, white balance, a GPS position,
 * three orientation angles and five camera intrinsics. Callers fill the fields through setters and
 * then call writeToFile with the image path. GPS tags are written only when a non-null Location
 * was set. The angles and intrinsics are packed into the user comment as key=value pairs.
 */
package ch.ethz.bachelorthesis;

import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

public class ExifData implements ExifConstants {

	private Location location;
	/**
	 * There are no setters for make and model, so every file is tagged with the running device's
	 * brand and model.
	 */
	private String make = Build.BRAND;
	private String model = Build.MODEL;
	/**
	 * Stays null until setDate is called, and writeToFile passes it on unchanged to the three date
	 * tags.
	 */
	private String dateTime;
	private String exifVersion = "0220";
	
	private int width, height;
	private int flash;
	private int whiteBalance;
	private int orientation;


	// 3D position
	private double altitude, latitude, longitude;

	// Orientation (IMU)
	private float yaw, pitch, roll;

	// Camera
	private double focalX, focalY, skew, centerX, centerY;

	
	public String getDate(){
		
		return dateTime;		
		
	}
	
	
	public void setDate(Date date){
		
		// Produces the colon-separated date and 24-hour time layout used by the EXIF date tags.
		dateTime = DateFormat.format("yyyy:MM:dd kk:mm:ss", date).toString();
		
	}
	
	
	public int getWidth(){
		
		return width;
		
	}
	
	
	public void setWidth(int width){
		
		this.width = width;
		
	}
	
	
	public int getHeight(){
		
		return height;
		
	}
	
	
	public void setHeight(int height){
		
		this.height = height;
		
	}
	
	
	public int getOrientation(){
		
		return orientation;
		
	}
	
	
	public void setOrientation(int orientation){
		
		this.orientation = orientation;
		
	}
	
	
	public int getFlash(){
		
		return flash;
		
	}
	
	
	public void setFlash(int flash){
		
		this.flash = flash;
		
	}
	
	
	public int getWhiteBalance(){
		
		return whiteBalance;
		
	}
	
	
	public void setWhiteBalance(int whiteBalance){
		
		this.whiteBalance = whiteBalance;
		
	}
	
	
	public Location getLocation() {
		
		return location;
		
	}


	public void setLocation(Location location) {
		
		// Null zeroes the coordinates and clears the stored location, so writeToFile, which
		// decides on GPS tags from that field, writes none.
		if (location == null){
			
			this.location = null;
			altitude = 0;
			latitude = 0;
			longitude = 0;
			
		}
		else {
			
			this.location = location;
			this.altitude = location.getAltitude();
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
			
		}
		
	}
	
	
	
	public double getAltitude() {
		
		return altitude;
		
	}


	/**
	 * Setting coordinates directly does not make writeToFile write GPS tags; that also needs a
	 * non-null location from setLocation.
	 */
	public void setAltitude(double altitude) {
		
		this.altitude = altitude;
		
	}


	public double getLatitude() {
		
		return latitude;
		
	}


	public void setLatitude(double latitude) {
		
		this.latitude = latitude;
		
	}


	public double getLongitude() {
		
		return longitude;
		
	}


	public void setLongitude(double longitude) {
		
		this.longitude = longitude;
		
	}


	public float getYaw() {
		
		return yaw;
		
	}


	public void setYaw(float yaw) {
		
		this.yaw = yaw;
		
	}


	public float getPitch() {
		
		return pitch;
		
	}


	public void setPitch(float pitch) {
		
		this.pitch = pitch;
		
	}


	public float getRoll() {
		
		return roll;
		
	}


	public void setRoll(float roll) {
		
		this.roll = roll;
		
	}


	/**
	 * Builds a new array on each call, in the order yaw, pitch, roll.
	 */
	public float[] getAngles() {
		
		float[] res = {yaw, pitch, roll};
		
		return res;
		
	}


	public void setAngles(float yaw, float pitch, float roll) {
		
		this.yaw = yaw;
		this.pitch = pitch;
		this.roll = roll;
		
	}


	public double getFocalX() {
		
		return focalX;
		
	}


	public void setFocalX(double focalX) {
		
		this.focalX = focalX;
		
	}


	public double getFocalY() {
		
		return focalY;
		
	}


	public void setFocalY(double focalY) {
		
		this.focalY = focalY;
		
	}


	public double getSkew() {
		
		return skew;
		
	}


	public void setSkew(double skew) {
		
		this.skew = skew;
		
	}


	public double getCenterX() {
		
		return centerX;
		
	}


	public void setCenterX(double centerX) {
		
		this.centerX = centerX;
		
	}


	public double getCenterY() {
		
		return centerY;
		
	}


	public void setCenterY(double centerY) {
		
		this.centerY = centerY;
		
	}


	/**
	 * Returns the values in the same order that setIntrinsics reads them.
	 */
	public double[] getInstrinsics() {
		
		double[] ret = {focalX, focalY, skew, centerX, centerY};
		
		return ret;
		
	}


	/**
	 * Needs at least five elements in the order focalX, focalY, skew, centerX, centerY; a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public void setIntrinsics(double[] intrinsics) {
		
		this.focalX = intrinsics[0];
		this.focalY = intrinsics[1];
		this.skew = intrinsics[2];
		this.centerX = intrinsics[3];
		this.centerY = intrinsics[4];
		
	}


	/**
	 * Returns true once saveAttributes has written the tags into the file. An IOException is
	 * logged and makes the result false.
	 */
	public boolean writeToFile(String filename){
		
		boolean success = true;
		
		try {
			
			ExifInterface exif = new ExifInterface(filename);
			
		    exif.setAttribute("Make", make);
		    exif.setAttribute("Model", model);

			// Size, orientation, flash and white balance are written as decimal strings of their
			// int fields.
			exif.setAttribute("ImageLength", Integer.toString(height));
			exif.setAttribute("ImageWidth", Integer.toString(width));

			exif.setAttribute("Orientation", Integer.toString(orientation));
			
			exif.setAttribute("DateTime", dateTime);  
			exif.setAttribute("DateTimeOriginal", dateTime);  
			exif.setAttribute("DateTimeDigitized", dateTime); 
			
			// Metering mode and light source are always written as unknown.
			exif.setAttribute("MeteringMode", Integer.toString(METERING_UNKNOWN));  
			exif.setAttribute("LightSource", Integer.toString(LIGHT_SOURCE_UNKNOWN)); 
			
			exif.setAttribute("Flash", Integer.toString(flash));  
			exif.setAttribute("WhiteBalance", Integer.toString(whiteBalance)); 

			if (location != null){

				String[] stringVals;
				int sec;

				// EXIF stores unsigned values; the hemisphere goes into the ref tag
				stringVals = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS).split(":");
				// Seconds become a rational over 32768. Latitude -47.5 gives 47 degrees, 30
				// minutes, 0 seconds: "47/1,30/1,0/32768" with ref "S". The seconds are formatted
				// in the device's locale, so a decimal comma is read as a point.
				sec = (int) (Double.parseDouble(stringVals[2].replace(',', '.'))*32768);
				// Whole degrees and minutes go over 1. Seconds of 12.5 become 409600/32768.
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, stringVals[0] 
						+ "/1," + stringVals[1] + "/1," + sec + "/32768");
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");

				// Longitude uses the same steps: 8.25 gives "8/1,15/1,0/32768" with ref "E".
				stringVals = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");
				sec = (int) (Double.parseDouble(stringVals[2].replace(',', '.'))*32768);				
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, stringVals[0] 
						+ "/1," + stringVals[1] + "/1," + sec + "/32768");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");

			}
						
			
			// User comment tag contains the 3 angles and 5 intrinsic parameters
			exif.setAttribute(ExifInterface.TAG_USER_COMMENT,
					"ASCII000;"
					+ "yaw=" + yaw + ";"
					+ "pitch=" + pitch + ";"
					+ "roll=" + roll + ";"
					+ "focalX=" + focalX + ";"
					+ "focalY=" + focalY + ";"
					+ "skew=" + skew + ";"
					+ "centerX=" + centerX + ";"
					+ "centerY=" + centerY + ";");
			

			// setAttribute only changes values in memory; the image file changes only when this
			// call succeeds.
			exif.saveAttributes();
			
		}
		catch (IOException e){
			
			Log.e("EXIF", e.getMessage());
			success = false;
			
		}
		
		return success;
		
	}
	
	
	
}
