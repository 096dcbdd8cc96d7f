/*
 * Drives the accelerometer screen with fake sensor events and checks the sensor details, the
 * scaled axis texts and the arrow drawable chosen from them. Each test builds the sensor before
 * opening the screen, then pushes readings one at a time and reads the result back after each. The
 * arrow assertions therefore also cover what a reading leaves unchanged.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.open;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.send;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.sensor;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/** The accelerometer check: sensor info, the scaled X/Y/Z and an arrow for the tilt. */
@RunWith(RobolectricTestRunner.class)
public class AccTestActivityTest {

    /**
     * Compares by the drawable resource id the shadow records, not by pixels.
     */
    private static int arrow(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.acc_imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSensorItsReadingAndTheArrowOfTheTilt() {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER, "Accel A1", "Acme", 0.25f);
        AccTestActivity activity = open(AccTestActivity.class, TestItemManager.TEST_ACC);
        assertEquals("Accel A1", text(activity, R.id.acc_name_value));
        assertEquals("Acme", text(activity, R.id.acc_vendor_value));
        assertEquals("0.25 mA", text(activity, R.id.acc_power_value));

        // Each raw value is truncated toward zero and multiplied by -24, so -4.5 gives 96, 0.5
        // gives 0 and 9.8 gives -216; X at 96 is past the ±90 band and positive, so the arrow
        // points right.
        send(accelerometer, -4.5f, 0.5f, 9.8f);
        assertEquals("X = 96 m/s2", text(activity, R.id.acc_x_value));
        assertEquals("Y = 0 m/s2", text(activity, R.id.acc_y_value));
        assertEquals("Z = -216 m/s2", text(activity, R.id.acc_z_value));
        assertEquals(R.drawable.ic_arrow_right_blue_24dp, arrow(activity));
    }

    @Test
    public void theDominantAxisPicksTheArrowAndASmallTiltKeepsIt() {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER, "Accel A1", "Acme", 0.25f);
        AccTestActivity activity = open(AccTestActivity.class, TestItemManager.TEST_ACC);
        // Scaled X=-120 and Y=-96: X has the larger magnitude and is negative, so the arrow points
        // left; the next two readings give Y=120 for down, then Y=-120 against X=-96 for up.
        send(accelerometer, 5f, 4f, 0f);
        assertEquals(R.drawable.ic_arrow_left_black_24dp, arrow(activity));
        send(accelerometer, 0f, -5f, 0f);
        assertEquals(R.drawable.ic_arrow_downward_green_24dp, arrow(activity));
        send(accelerometer, 4f, 5f, 0f);
        assertEquals(R.drawable.ic_arrow_upward_purple_24dp, arrow(activity));
        // Equal magnitudes go to the Y branch.
        send(accelerometer, -4f, -4f, 0f);
        assertEquals(R.drawable.ic_arrow_downward_green_24dp, arrow(activity));
        // 3.9 truncates to 3, scaled to -72: inside the ±90 dead band, so the arrow stays.
        send(accelerometer, 3.9f, 0f, 0f);
        assertEquals("X = -72 m/s2", text(activity, R.id.acc_x_value));
        assertEquals(R.drawable.ic_arrow_downward_green_24dp, arrow(activity));
    }

    @Test
    public void withoutAnAccelerometerTheScreenOpensEmpty() {
        AccTestActivity activity = open(AccTestActivity.class, TestItemManager.TEST_ACC);
        assertEquals("", text(activity, R.id.acc_name_value));
        // With no reading ever sent, the arrow is still the upward drawable.
        assertEquals(R.drawable.ic_arrow_upward_purple_24dp, arrow(activity));
    }
}
