/*
 * Feeds IMUReader ten pairs of flat accelerometer and compass readings, calling onSensorChanged
 * directly with no sensor manager, and checks that the heading stays at south while the compass
 * swings slightly east and west of it.
 */
package ch.ethz.bachelorthesis;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class IMUReaderTest {

	private static void send(IMUReader reader, int type, float... values) {
		reader.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
				.setValues(values).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
	}

	@Test
	public void headingThatSwingsAroundSouthStaysSouth() {
		IMUReader reader = new IMUReader();
		// Lying flat, facing a little east and a little west of south by turns.
		for (int i = 0; i < 10; i++) {
			send(reader, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
			send(reader, Sensor.TYPE_MAGNETIC_FIELD, i % 2 == 0 ? 2 : -2, -30, -20);
		}
		// Math.abs accepts both +π and -π, which both stand for south.
		assertEquals(Math.PI, Math.abs(reader.getAngles()[0]), 0.1);
	}
}
