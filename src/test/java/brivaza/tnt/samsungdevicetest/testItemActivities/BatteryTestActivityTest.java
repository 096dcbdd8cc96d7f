/*
 * Feeds ACTION_BATTERY_CHANGED intents to the battery screen and checks both the shown fields and
 * the pass or fail verdict. The verdict appears as a smile or cry face and becomes the result code
 * on Back. The charge counter and capacity are set on the BatteryManager shadow before each screen
 * opens. good() is the baseline, and each failure case changes one extra on a fresh copy of it, so
 * that field alone causes the failure.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryTestActivityTest {
    private BatteryTestActivity activity;

    @Before
    public void setUp() {
        BatteryManager manager = (BatteryManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BATTERY_SERVICE);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3000000);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        activity = Screens.open(BatteryTestActivity.class, TestItemManager.TEST_BATTERY);
    }

    /**
     * Returns a new intent on each call, so callers may change or remove extras without affecting
     * other cases.
     */
    private static Intent good() {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
    }

    private int face() {
        ImageView image = activity.findViewById(R.id.battery_imageView);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fillsEveryFieldAndAGoodBatteryPasses() {
        Screens.broadcast(good());
        assertEquals("Good", Screens.text(activity, R.id.battery_health_value));
        assertEquals("57 % ", Screens.text(activity, R.id.battery_level_value));
        assertEquals("AC charger", Screens.text(activity, R.id.battery_powwer_source_value));
        assertEquals("Charging", Screens.text(activity, R.id.battery_status_value));
        assertEquals("Li-ion", Screens.text(activity, R.id.battery_technology_value));
        // The temperature extra is in tenths of a degree: 315 is 31.5 °C, and 31.5 × 1.8 + 32
        // gives 88.7 °F.
        assertEquals("31.5 \u00b0C ( 88.7 \u00baF)", Screens.text(activity, R.id.battery_temp_value));
        assertEquals("4000 mV", Screens.text(activity, R.id.battery_voltage_value));
        // The charge counter of 3000000 set in setUp reads back as 3000.0 mA.
        assertEquals("3000.0 mA", Screens.text(activity, R.id.battery_capacity_value));
        assertEquals(R.drawable.smile, face());

        Screens.back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aBroadcastWithNoLevelFails() {
        Intent noLevel = good();
        noLevel.removeExtra(BatteryManager.EXTRA_LEVEL);
        Screens.broadcast(noLevel);
        assertEquals("Unknown", Screens.text(activity, R.id.battery_level_value));
        assertEquals(R.drawable.cry, face());
        Screens.back(activity);
        // -2 is the failing result code, as opposed to RESULT_OK for a pass.
        assertEquals(-2, shadowOf(activity).getResultCode());
    }

    @Test
    public void healthTemperatureAndVoltageEachFailTheBattery() {
        // An overheat or unknown health, a temperature of 601 (60.1 °C) or 0, and a voltage of 0
        // each fail.
        Intent[] bad = {
                good().putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT),
                good().putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
                good().putExtra(BatteryManager.EXTRA_TEMPERATURE, 601),
                good().putExtra(BatteryManager.EXTRA_TEMPERATURE, 0),
                good().putExtra(BatteryManager.EXTRA_VOLTAGE, 0)};
        for (Intent intent : bad) {
            // A good broadcast first restores the smile. This shows that a later good reading
            // clears an earlier failure, and that the next cry comes from the one changed extra.
            Screens.broadcast(good());
            assertEquals(R.drawable.smile, face());
            Screens.broadcast(intent);
            // The intent's text is the failure message, naming the case that did not fail.
            assertEquals(intent.toString(), R.drawable.cry, face());
        }
        // Power plug broadcasts carry no battery details and change nothing.
        Screens.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The voltage row still shows the result of the last bad broadcast, whose voltage was 0.
        assertEquals("Unknown (FAIL)", Screens.text(activity, R.id.battery_voltage_value));

        // An unlisted health code shows Good but keeps the last verdict.
        Screens.broadcast(good().putExtra(BatteryManager.EXTRA_HEALTH, 99));
        assertEquals("Good", Screens.text(activity, R.id.battery_health_value));
        assertEquals(R.drawable.cry, face());
        Screens.back(activity);
        assertEquals(-2, shadowOf(activity).getResultCode());
    }
}
