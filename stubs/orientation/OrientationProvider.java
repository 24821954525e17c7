// Replacement for the compass helper (the app's y2.a_2, library not identified): the azimuth of the direction the
// back camera faces (phone held upright), from SensorManager's rotation vector, or else from the accelerometer plus
// the magnetic-field sensor, smoothed and passed to an OrientationListener.
package orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Turns rotation-vector readings, or paired accelerometer and magnetic-field readings, into an
 * azimuth from 0 to 360 degrees after remapping the axes for an upright phone. Each new reading is
 * blended in by the smoothing weight along the shorter way round the circle, unless it differs by
 * more than jumpThreshold, in which case it is taken as is. The result goes to the listener at
 * most once per minIntervalMs. start registers the sensors only once; stop unregisters them and
 * clears the have-reading flags.
 */
public class OrientationProvider implements SensorEventListener {
    private final SensorManager sensorManager;
    private final OrientationListener listener;
    private double smoothing = 1.0;
    private double jumpThreshold = 360.0;
    private double minIntervalMs = 0.0;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean haveGravity;
    private boolean haveGeomagnetic;
    private Double azimuth;
    private long lastReport;
    private boolean started;

    public OrientationProvider(Context context, OrientationListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    /**
     * smoothing: weight of a new reading in the low-pass filter (0..1, 1 = none); jumpThreshold: a change of more
     * degrees than this is taken at once, not smoothed; minIntervalMs: at most one callback per this many ms.
     */
    public void configure(double smoothing, double jumpThreshold, double minIntervalMs) {
        this.smoothing = Math.max(0.0, Math.min(1.0, smoothing));
        this.jumpThreshold = jumpThreshold;
        this.minIntervalMs = minIntervalMs;
    }

    public boolean isSupported() {
        return sensorManager != null && (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null
                || (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null));
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        started = true;
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_GAME);
        } else {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null && magnetic != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (started && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        started = false;
        haveGravity = false;
        haveGeomagnetic = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        int type = event.sensor != null ? event.sensor.getType() : Sensor.TYPE_ROTATION_VECTOR;
        if (type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
        } else {
            if (type == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, gravity, 0, 3);
                haveGravity = true;
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                haveGeomagnetic = true;
            }
            if (!haveGravity || !haveGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                return;
            }
        }
        // Upright phone: the camera axis (-Z of the device) becomes the reference direction.
        float[] remapped = new float[9];
        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
        float[] orientation = new float[3];
        SensorManager.getOrientation(remapped, orientation);
        double reading = (Math.toDegrees(orientation[0]) + 360.0) % 360.0;
        if (azimuth == null) {
            azimuth = reading;
        } else {
            double change = ((reading - azimuth) % 360.0 + 540.0) % 360.0 - 180.0;
            azimuth = Math.abs(change) > jumpThreshold ? reading : ((azimuth + smoothing * change) % 360.0 + 360.0) % 360.0;
        }
        long now = SystemClock.uptimeMillis();
        if (lastReport != 0 && now - lastReport < minIntervalMs) {
            return;
        }
        lastReport = now;
        listener.onOrientationChanged(azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
