package ch.ethz.bachelorthesis;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

/** The device's sensors: a listener that is already attached to a sensor is refused, as on a phone. */
@Implements(SensorManager.class)
public class DeviceSensors extends ShadowSensorManager {

	@Implementation
	@Override
	protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
		return !hasListener(listener, sensor) && super.registerListener(listener, sensor, rate);
	}
}
