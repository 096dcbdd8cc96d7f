/*
 * Robolectric tests feed battery and USB broadcasts to the UsbandChargeTest screen through Screens
 * and check which status views are visible, the vibration and the latest toast. battery and usb
 * build the two intents, and shown reads visibility from the activity field each test sets first.
 * The second test sends sticky battery broadcasts before opening the screen, so the state at start
 * comes from the last sticky intent.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

@RunWith(RobolectricTestRunner.class)
public class UsbandChargeTestTest {
    private UsbandChargeTest activity;

    private static Intent battery(int plugged) {
        // plugged is BatteryManager's EXTRA_PLUGGED key; 0 means running on battery, the unplugged
        // case.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged);
    }

    private static Intent usb(boolean connected) {
        return new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", connected);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsChargerAndUsbPluggedAndUnplugged() {
        activity = Screens.open(UsbandChargeTest.class, TestItemManager.TEST_USB_CHARGE);
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE));

        // The mistake: unplugging what was never plugged in shows nothing.
        Screens.broadcast(battery(0));
        Screens.broadcast(usb(false));
        assertFalse(shown(R.id.charge_status_disconnected));
        assertFalse(shown(R.id.usb_status_disconnected));
        assertFalse(vibrator.isVibrating());

        Screens.broadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(shown(R.id.charge_status_connected));
        assertTrue(vibrator.isVibrating());
        // Plugging in a charger vibrates for 1000 ms and shows a toast.
        assertEquals(1000, vibrator.getMilliseconds());
        assertEquals("Charger connected", ShadowToast.getTextOfLatestToast());
        Screens.broadcast(battery(0));
        assertTrue(shown(R.id.charge_status_disconnected));

        assertFalse(shown(R.id.usb_status_connected));
        Screens.broadcast(usb(true));
        assertTrue(shown(R.id.usb_status_connected));
        assertEquals("USB connected", ShadowToast.getTextOfLatestToast());
        Screens.broadcast(usb(false));
        assertTrue(shown(R.id.usb_status_disconnected));
        assertEquals("USB disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChargerPluggedBeforeStartShowsAtOnceButUsbPowerIsNoCharger() {
        // The system keeps a sticky broadcast and hands it to a receiver when it registers, so the
        // screen sees the charger at start without a new broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        activity = Screens.open(UsbandChargeTest.class, TestItemManager.TEST_USB_CHARGE);
        assertTrue(shown(R.id.charge_status_connected));

        // This newer sticky intent for the same action replaces the AC one. The screen opened next
        // reads BATTERY_PLUGGED_USB and leaves the charger view hidden.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
        activity = Screens.open(UsbandChargeTest.class, TestItemManager.TEST_USB_CHARGE);
        assertFalse(shown(R.id.charge_status_connected));
    }
}
