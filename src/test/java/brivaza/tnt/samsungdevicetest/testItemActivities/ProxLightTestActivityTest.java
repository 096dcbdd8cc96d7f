/*
 * Robolectric tests for ProxLightTestActivity, which serves the proximity check and the light
 * check. Each test adds fake sensors to the shadow SensorManager before opening the screen with a
 * testID extra. It then pushes readings through Screens.send, which idles the main looper so the
 * screen's posted updates are done before the asserts run. After each reading the test checks the
 * panel colour, the status and value texts and the shadow vibrator. The pass and fail buttons then
 * end the activity with a result code that is read from its shadow.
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
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/** One screen for two checks: proximity (testID 12) and light (testID 14). */
@RunWith(RobolectricTestRunner.class)
public class ProxLightTestActivityTest {

    /**
     * The cast assumes the panel's background is a plain ColorDrawable; any other drawable would
     * make this helper throw ClassCastException instead of failing an assert.
     */
    private static int panel(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.prox_light_ll).getBackground()).getColor();
    }

    /**
     * Reads Robolectric's vibrating flag for the shadow vibrator, so it reports whether the screen
     * started a vibration that it has not yet cancelled.
     */
    private static boolean vibrating(Activity activity) {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void proximityNearIsWorkingFarIsReleasedAndPassEndsOk() {
        // The sensor is added before open so the screen can find it when it starts; the float
        // power 0.75 is expected back as "0.75 mA".
        Sensor proximity = sensor(Sensor.TYPE_PROXIMITY, "Proximity P1", "Acme", 0.75f);
        ProxLightTestActivity activity = open(ProxLightTestActivity.class, TestItemManager.TEST_PROX);
        assertEquals(activity.getString(R.string.prox_sensor), text(activity, R.id.prox_light_test_name));
        assertEquals("Proximity P1", text(activity, R.id.prox_light_name_value));
        assertEquals("Acme", text(activity, R.id.prox_light_vendor_value));
        assertEquals("0.75 mA", text(activity, R.id.prox_light_sensor_power_value));

        // A proximity reading of 0 counts as near: green panel, working text and vibration. A
        // reading of 5 counts as far: black panel, release text and vibration stopped.
        send(proximity, 0f);
        assertEquals(Color.GREEN, panel(activity));
        assertEquals(activity.getString(R.string.prox_light_working), text(activity, R.id.prox_light_status));
        assertEquals("0", text(activity, R.id.prox_light_sensor_value_value));
        assertTrue(vibrating(activity));

        send(proximity, 5f);
        assertEquals(Color.BLACK, panel(activity));
        assertEquals(activity.getString(R.string.prox_light_release), text(activity, R.id.prox_light_status));
        assertEquals("5", text(activity, R.id.prox_light_sensor_value_value));
        assertFalse(vibrating(activity));

        activity.findViewById(R.id.prox_light_bt_pass).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void lightBelow15LuxIsWorkingAndFailEndsWithItsCode() {
        Sensor light = sensor(Sensor.TYPE_LIGHT, "Light L1", "Acme", 0.1f);
        ProxLightTestActivity activity = open(ProxLightTestActivity.class, TestItemManager.TEST_LIGHT);
        assertEquals(activity.getString(R.string.light_sensor), text(activity, R.id.prox_light_test_name));

        // 14.9 lux is below the 15 lux limit, so the panel turns green, and the value is
        // truncated, not rounded, to "14 lux". Exactly 15 is not below the limit and turns the
        // panel black.
        send(light, 14.9f);
        assertEquals(Color.GREEN, panel(activity));
        assertEquals("14 lux", text(activity, R.id.prox_light_sensor_value_value));
        send(light, 15f);
        assertEquals(Color.BLACK, panel(activity));
        assertEquals(activity.getString(R.string.prox_light_release), text(activity, R.id.prox_light_status));
        assertEquals("15 lux", text(activity, R.id.prox_light_sensor_value_value));

        activity.findViewById(R.id.prox_light_bt_fail).performClick();
        assertTrue(activity.isFinishing());
        // Fail on this screen finishes with result code -100, while the SD card screen's fail
        // gives -2.
        assertEquals(-100, shadowOf(activity).getResultCode());
    }

    @Test
    public void theLightCheckOnADeviceWithoutALightSensorShowsNoSensor() {
        // Only a proximity sensor exists, so the light check finds no sensor. The name stays
        // empty, no listener is registered, and proximity readings leave the status untouched.
        Sensor proximity = sensor(Sensor.TYPE_PROXIMITY, "Proximity P1", "Acme", 0.75f);
        ProxLightTestActivity activity = open(ProxLightTestActivity.class, TestItemManager.TEST_LIGHT);
        assertEquals("", text(activity, R.id.prox_light_name_value));
        assertFalse(shadowOf(Screens.sensorManager()).hasListener(activity));
        send(proximity, 0f);
        assertEquals("", text(activity, R.id.prox_light_status));
    }
}
