/*
 * Tracks whether something is near the proximity sensor and runs a callback on each reading.
 * startListening registers this object with the sensor manager, and stopListening unregisters it.
 * Between the two, onSensorChanged updates isNear and then runs the listener, which can read
 * isNear().
 */
package app.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximitySensor implements SensorEventListener {
    public boolean isNear;
    public final Runnable listener;
    public final SensorManager sensorManager;
    public Sensor proximitySensor;

    public ProximitySensor(Context context, Runnable listener) {
        this.listener = listener;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public static ProximitySensor create(Context context, Runnable listener) {
        return new ProximitySensor(context, listener);
    }

    public boolean isNear() {
        return isNear;
    }

    public void startListening() {
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this, proximitySensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Near means any reading below the sensor's maximum range: with a 5 cm range, 0 is near
        // and 5 is far.
        isNear = event.values[0] < proximitySensor.getMaximumRange();
        if(listener != null) {
            // Runs on every reading, not only when the near state changes.
            listener.run();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
