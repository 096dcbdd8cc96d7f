/*
 * Robolectric tests for SensorListTestActivity. Ten fake sensors are added to the shadow
 * SensorManager before the screen opens. The list must hold eight of them, and every one the test
 * reads back is found by name through row. Readings are then sent to each listed sensor, and the
 * value text of its row is compared with the formatted string. The back key finishes the screen
 * with RESULT_OK; any other key leaves it open.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.open;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.send;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.sensor;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/** The sensor list (testID 19): every sensor the other checks do not cover, with live values. */
@RunWith(RobolectricTestRunner.class)
public class SensorListTestActivityTest {

    /** The row of the sensor with this name, as the list shows it. */
    private static View row(Activity activity, String name) {
        // Rows are built fresh from the adapter with getView(i, null, list), not taken from the
        // ListView's children, so a row can be found even if it was never laid out. Each call
        // shows the adapter's data at that moment.
        ListView list = activity.findViewById(R.id.sensor_list_main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.sensor_list_name)).getText().toString())) return row;
        }
        // A name that is missing fails the test with its name in the message, instead of returning
        // null.
        throw new AssertionError(name + " is not listed");
    }

    private static String value(Activity activity, String name) {
        TextView value = row(activity, name).findViewById(R.id.sensor_list_value_value);
        // null stands for a hidden value field: Gravity before its first reading, and Game
        // rotation even after one.
        return value.getVisibility() == View.VISIBLE ? value.getText().toString() : null;
    }

    /**
     * Both down and up are sent, in case the screen reacts only to one of the two actions.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void listsTheOtherSensorsWithLiveValuesAndCountsThem() {
        sensor(Sensor.TYPE_ACCELEROMETER, "Accel", "Acme", 0.2f);
        sensor(Sensor.TYPE_LIGHT, "Light", "Acme", 0.1f);
        Sensor gravity = sensor(Sensor.TYPE_GRAVITY, "Gravity", "Acme", 0.5f);
        // Range and resolution are set so the row shows them as "19.6" and "0.01"; resolution has
        // no shadow setter, so it is written into the mResolution field by reflection.
        shadowOf(gravity).setMaximumRange(19.6f);
        ReflectionHelpers.setField(gravity, "mResolution", 0.01f);
        Sensor steps = sensor(Sensor.TYPE_STEP_COUNTER, "Steps", "Acme", 0.3f);
        Sensor orientation = sensor(Sensor.TYPE_ORIENTATION, "Orientation", "Acme", 1f);
        Sensor temperature = sensor(Sensor.TYPE_AMBIENT_TEMPERATURE, "Temperature", "Acme", 0.1f);
        Sensor humidity = sensor(Sensor.TYPE_RELATIVE_HUMIDITY, "Humidity", "Acme", 0.1f);
        Sensor gyro = sensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, "Gyro raw", "Acme", 6f);
        Sensor game = sensor(Sensor.TYPE_GAME_ROTATION_VECTOR, "Game rotation", "Acme", 6f);
        Sensor rotation = sensor(Sensor.TYPE_ROTATION_VECTOR, "Rotation", "Acme", 6f);

        SensorListTestActivity activity = open(SensorListTestActivity.class, TestItemManager.TEST_SENSORS);
        assertEquals(8, ((ListView) activity.findViewById(R.id.sensor_list_main)).getAdapter().getCount());
        // All eight listed sensors count as working and none as not working. With no sensors, the
        // second test expects every count to be 0.
        assertEquals("Sensors: 8\nWorking: 8\nNot working: 0", text(activity, R.id.sensor_list_title));
        View gravityRow = row(activity, "Gravity");
        assertEquals("Acme", ((TextView) gravityRow.findViewById(R.id.sensor_list_vendor_value)).getText().toString());
        assertEquals("0.5 mA", ((TextView) gravityRow.findViewById(R.id.sensor_list_power_consumption_value)).getText().toString());
        assertEquals("19.6", ((TextView) gravityRow.findViewById(R.id.sensor_list_power_max_range_value)).getText().toString());
        assertEquals("0.01", ((TextView) gravityRow.findViewById(R.id.sensor_list_resolution_value)).getText().toString());
        assertEquals("Working", ((TextView) gravityRow.findViewById(R.id.sensor_list_status_value)).getText().toString());
        assertEquals(null, value(activity, "Gravity"));

        send(gravity, 0.04f, 9.81f, -1.25f);
        send(steps, 1234.9f);
        send(orientation, 123.4f, -5.67f, 0.04f);
        send(temperature, 23.9f);
        send(humidity, 45.6f);
        send(gyro, 0.1f, 0.2f, 0.3f, 0f, 0f, 0f);
        send(game, 0.1f, 0.2f, 0.3f, 1f);
        send(rotation, 0.7f, 0.8f, 0.9f, 1f);
        // Traced from the readings sent: gravity shows one decimal, with 0.04 as 0.0 and -1.25 as
        // -1.3; the step count 1234.9 is truncated to 1234; orientation X drops its decimals
        // (123.4 to 123); temperature 23.9 is truncated to 23 while humidity 45.6 is rounded to
        // 46; the raw gyroscope shows only the first three of its six values.
        assertEquals("X =0.0 m/s2    Y=9.8 m/s2   Z=-1.3  m/s2", value(activity, "Gravity"));
        assertEquals("Step =1234", value(activity, "Steps"));
        assertEquals("X =123º   Y=-5.7º  Z=0.0º", value(activity, "Orientation"));
        assertEquals("23 °C", value(activity, "Temperature"));
        assertEquals("Humidity = 46 %", value(activity, "Humidity"));
        assertEquals("X =0.1 rad/s    Y=0.2 rad/s   Z=0.3 rad/s", value(activity, "Gyro raw"));
        assertEquals(null, value(activity, "Game rotation"));
        assertEquals("X =0.7    Y=0.8   Z=0.9", value(activity, "Rotation"));

        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aKeyOtherThanBackKeepsTheList() {
        SensorListTestActivity activity = open(SensorListTestActivity.class, TestItemManager.TEST_SENSORS);
        assertEquals("Sensors: 0\nWorking: 0\nNot working: 0", text(activity, R.id.sensor_list_title));
        // Volume up is not back, so the screen must stay open.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(activity.isFinishing());
    }
}
