/*
 * Robolectric tests for SensorTestActivity in its gyroscope, magnetic and barometer modes. They
 * check the sensor info fields, the axis value texts, the LineChart data sets and a verdict in
 * sensors_result. The chart is fed by a plot thread stored in mThread, whose tick decides when a
 * reading may add a point. For that reason readings are spaced with a real sleep, while the 4 s
 * verdict is reached by advancing the main looper with idleFor.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.open;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.send;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.sensor;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/** Gyroscope (testID 28), magnetic (29) and barometer (30): info, values, chart and the 4 s verdict. */
@RunWith(RobolectricTestRunner.class)
public class SensorTestActivityTest {

    /**
     * getData may hold no entries; the magnetic test expects a total of 0 when no sensor is found.
     */
    private static LineData chart(Activity activity) {
        return ((LineChart) activity.findViewById(R.id.sensor_chart)).getData();
    }

    /** Waits past the screen's 10 ms plot tick, so the next reading may add a chart point. */
    private static void sendOnNextTick(Sensor sensor, float... values) throws InterruptedException {
        // A real sleep is used, not idleFor, because the tick is kept by a separate thread that
        // does not run on Robolectric's looper clock; 100 ms leaves a wide margin over 10 ms.
        Thread.sleep(100);
        send(sensor, values);
    }

    @Test
    public void gyroShowsInfoValuesOnePointPerReadingAndPassAfter4s() throws InterruptedException {
        Sensor gyro = sensor(Sensor.TYPE_GYROSCOPE, "Gyro G1", "Acme", 6.1f);
        SensorTestActivity activity = open(SensorTestActivity.class, TestItemManager.TEST_GYRO_SENSOR);
        assertEquals(activity.getString(R.string.sensors_gyroscope_name), text(activity, R.id.test_name));
        assertEquals("Gyro G1", text(activity, R.id.sensors_name_value));
        assertEquals("Acme", text(activity, R.id.sensors_vendor_value));
        // Power is shown with two decimals: 6.1 becomes "6.10 mA", and the barometer's 0.004
        // becomes "0.00 mA".
        assertEquals("6.10 mA", text(activity, R.id.sensors_sensor_power_value));

        sendOnNextTick(gyro, 0.5f, -1.5f, 2f);
        sendOnNextTick(gyro, 1f, 0f, -3.25f);
        // The texts round to one decimal (-3.25 as -3.3), but the chart keeps the raw value: the Z
        // point is -3.25 at x = 1, the index of the second reading.
        assertEquals("X = 1.0 rad/s", text(activity, R.id.sensor_x_value));
        assertEquals("Y = 0.0 rad/s", text(activity, R.id.sensor_y_value));
        assertEquals("Z = -3.3 rad/s", text(activity, R.id.sensor_z_value));
        LineData data = chart(activity);
        // There is one data set per axis, and each reading adds one point to all three sets.
        assertEquals(3, data.getDataSetCount());
        for (int axis = 0; axis < 3; axis++) assertEquals(2, data.getDataSetByIndex(axis).getEntryCount());
        assertEquals(-3.25f, data.getDataSetByIndex(2).getEntryForIndex(1).getY(), 0f);
        assertEquals(1f, data.getDataSetByIndex(2).getEntryForIndex(1).getX(), 0f);

        // No verdict after 3.9 s; the last 100 ms brings the looper to 4 s after open, when pass
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals("", text(activity, R.id.sensors_result));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(activity.getString(R.string.result_pass), text(activity, R.id.sensors_result));
    }

    @Test
    public void thePlotThreadEndsOnPauseAndPlotsAgainAfterResume() throws InterruptedException {
        Sensor gyro = sensor(Sensor.TYPE_GYROSCOPE, "Gyro G1", "Acme", 6.1f);
        ActivityController<SensorTestActivity> controller = Robolectric.buildActivity(SensorTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SensorTestActivity.class).putExtra("testID", TestItemManager.TEST_GYRO_SENSOR)).setup();
        // The thread is taken before pause. After pause and resume it must end within the 1 s
        // join, yet new readings still reach the chart, so plotting goes on after resume.
        Thread plot = ReflectionHelpers.getField(controller.get(), "mThread");
        controller.pause().resume();
        plot.join(1000);
        assertFalse(plot.isAlive());
        sendOnNextTick(gyro, 1f, 2f, 3f);
        sendOnNextTick(gyro, 1f, 2f, 3f);
        assertEquals(2, chart(controller.get()).getDataSetByIndex(0).getEntryCount());
        // The full teardown pauses the screen again, so the plot thread started by resume does not
        // outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void barometerShowsPressureAndAltitudeOnOneLine() throws InterruptedException {
        Sensor barometer = sensor(Sensor.TYPE_PRESSURE, "Baro B1", "Acme", 0.004f);
        SensorTestActivity activity = open(SensorTestActivity.class, TestItemManager.TEST_BAROMETER_SENSOR);
        assertEquals(activity.getString(R.string.barometer_sensor), text(activity, R.id.test_name));
        assertEquals("0.00 mA", text(activity, R.id.sensors_sensor_power_value));

        // Pressure is shown with two decimals. 1013.25 hPa gives an altitude of 0.00 m and 900 hPa
        // gives 988.65 m, both on the line that the X and Z views show.
        sendOnNextTick(barometer, 1013.25f);
        assertEquals("Pressure : 1013.25 hPa", text(activity, R.id.sensor_x_value));
        assertEquals("Altitude : 0.00 m", text(activity, R.id.sensor_z_value));
        // The barometer hides the Y line and charts a single data set, with one point per reading.
        assertEquals(View.GONE, activity.findViewById(R.id.sensor_y_value).getVisibility());
        sendOnNextTick(barometer, 900f);
        assertEquals("Pressure : 900.00 hPa", text(activity, R.id.sensor_x_value));
        assertEquals("Altitude : 988.65 m", text(activity, R.id.sensor_z_value));
        assertEquals(1, chart(activity).getDataSetCount());
        assertEquals(2, chart(activity).getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void theMagneticCheckWithoutAMagneticSensorFailsAfter4s() {
        // With no magnetic sensor the name stays empty, the verdict after 4 s is fail in red, and
        // the chart gets no entries.
        SensorTestActivity activity = open(SensorTestActivity.class, TestItemManager.TEST_MAGNETIC_SENSOR);
        assertEquals(activity.getString(R.string.magnetic_sensor), text(activity, R.id.test_name));
        assertEquals("", text(activity, R.id.sensors_name_value));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TextView result = activity.findViewById(R.id.sensors_result);
        assertEquals(activity.getString(R.string.result_fail), result.getText().toString());
        assertEquals(Color.RED, result.getCurrentTextColor());
        assertEquals(0, chart(activity).getEntryCount());
    }
}
