package ch.ethz.bachelorthesis;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;

/**
 * Combines accelerometer and magnetometer events into smoothed yaw, pitch and roll. It must be
 * registered for both sensor types.
 */
public class IMUReader implements SensorEventListener {

	/**
	 * Exponential average weight: new = old*0.7 + sample*0.3. From 0, two samples of 10 give 3,
	 * then 5.1.
	 */
	private final float alpha = 0.3f;

	private float[] R = new float[16];
    private float[] I = new float[16];
    private float[] gravity = null;
    private float[] geomagnetic = null;
	private float[] values = new float[3];
    private float[] avgValues = new float[3];
    private float[] avgGravity = new float[3];

    public IMUReader() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Unreliable readings are dropped and never enter the averages.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            return;
        }

        switch(event.sensor.getType())
        {

            case Sensor.TYPE_ACCELEROMETER:
                // Copied because the framework may reuse the event's values array.
                gravity = event.values.clone();
                for (int i = 0; i < 3; i++) {
                    avgGravity[i] = avgGravity[i]*(1-alpha) + gravity[i]*alpha;
                }
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                break;

            default:
                return;

        }


        // If gravity and geomagnetic have both been modified, compute angles
        if(gravity != null && geomagnetic != null) {

            // Uses the latest raw samples; only the resulting angles are averaged.
            SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            SensorManager.getOrientation(R, values);

            // The angles wrap at plus and minus pi, so the average moves the shorter way round to
            // the sample and is wrapped back into that range.
            for (int i = 0; i < 3; i++) {
                avgValues[i] = (float) Math.IEEEremainder(avgValues[i]
                        + Math.IEEEremainder(values[i] - avgValues[i], 2*Math.PI)*alpha, 2*Math.PI);
            }

            // Cleared so the next angle update waits for a fresh sample from each sensor.
            gravity = null;
            geomagnetic = null;

        }

    }

    public float[] getAngles() {

        // Compute norm of the gravity vector
        double g = Math.sqrt(avgGravity[0]*avgGravity[0] + avgGravity[1]*avgGravity[1] + avgGravity[2]*avgGravity[2]);

        int oCode = getOrientationCode();

        // Calculate pitch angle from gravity vector and correct for orientation
        float ownPitch;

        if (oCode == ExifInterface.ORIENTATION_NORMAL){
            ownPitch = (float) -Math.asin(avgGravity[1]/ g);
        }
        else if (oCode == ExifInterface.ORIENTATION_ROTATE_180){
            ownPitch = (float) Math.asin(avgGravity[1]/ g) - (float) Math.PI*Math.signum(avgGravity[1]);
        }
        else if (oCode == ExifInterface.ORIENTATION_ROTATE_90){
            ownPitch = (float) -Math.acos(avgGravity[0]/ g);
        }
        else {  // ExifInterface.ORIENTATION_ROTATE_270
            ownPitch = (float) Math.acos(avgGravity[0]/ g);
        }

        // Calculate roll angle from gravity vector
        float ownRoll = (float) -Math.acos(avgGravity[2]/ g);

        // Return computed angles in array of size 3
        float[] res = {avgValues[0], ownPitch, ownRoll};

        return res;

    }

    /**
     * Picks an ExifInterface orientation from whichever of x or y gravity dominates. A tie,
     * including all zero, gives ROTATE_270.
     */
    public int getOrientationCode() {   // From ExifInterface

        float dx = avgGravity[0];
        float dy = avgGravity[1];

        int res;

        if (Math.abs(dx) > Math.abs(dy)) {  // We're closer to the sides than topside/upside down

            if (dx > 0) {
                res = ExifInterface.ORIENTATION_NORMAL;
            }
            else {
                res = ExifInterface.ORIENTATION_ROTATE_180;
            }

        }
        else {

            if (dy > 0) {
                res = ExifInterface.ORIENTATION_ROTATE_90;
            }
            else {
                res = ExifInterface.ORIENTATION_ROTATE_270;
            }

        }

        return res;

    }


}
