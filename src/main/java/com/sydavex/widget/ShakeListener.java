/*
 * Accelerometer shake detector. start registers for readings, and onSensorChanged compares each
 * reading with the last kept one, taken at least 70 ms earlier. It fires onShake when the change
 * over time reaches SPEED_STEP times level; stop unregisters.
 */
package com.sydavex.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device from the accelerometer. The level sets how hard the shake must
 * be: 1 reacts to a light movement, 2 to a real shake.
 */
public class ShakeListener implements SensorEventListener {
	/** speed needed per level */
	private static final int SPEED_STEP = 1500;
	/** minimum time between two samples, in ms */
	private static final int UPDATE_INTERVAL_TIME = 70;

	private final Context mContext;
	private final int speedThreshold;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;
	private boolean hasLast;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context, int level) {
		mContext = context;
		// Level 1 needs 1500 and level 2 needs 3000; level 0 fires on every kept reading.
		speedThreshold = SPEED_STEP * level;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				// Reset so the first reading after a restart is not compared with one from an
				// earlier run.
				hasLast = false;
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Event timestamps are in nanoseconds; this converts them to milliseconds.
		long now = event.timestamp / 1000000;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!hasLast) {
			// first sample after start: nothing to compare with
			hasLast = true;
			lastUpdateTime = now;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		long timeInterval = now - lastUpdateTime;
		// Readings that come too soon are skipped without becoming the new reference, so the next
		// comparison still spans 70 ms or more.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The size of the change divided by the elapsed ms, times 10000: a change of 12 over 80 ms
		// gives 1500, which is enough for level 1.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		if (speed >= speedThreshold && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
