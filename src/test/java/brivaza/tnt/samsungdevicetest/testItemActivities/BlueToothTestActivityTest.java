/*
 * Exercises the Bluetooth screen's on, scan and off steps against Robolectric's adapter, package
 * manager and looper, checking button enablement, the result text and the final result code. setUp
 * makes the device report classic and LE support, sets a firmware property and enables the
 * adapter; opening the screen is expected to switch the adapter off. State moves by button clicks
 * plus the broadcasts Android would send: STATE_ON after turning on and ACTION_FOUND during
 * discovery. Tests send those by hand, in that order. Scan timeouts are reached by idling the main
 * looper rather than waiting.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

@RunWith(RobolectricTestRunner.class)
public class BlueToothTestActivityTest {
    private BlueToothTestActivity activity;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("persist.bluetooth_fw_ver", "bcm4359c0");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled here so the first test can see the screen turn it off when it opens.
        shadowOf(adapter).setEnabled(true);
    }

    private void open() {
        activity = Screens.open(BlueToothTestActivity.class, TestItemManager.TEST_BT);
    }

    private void click(int id) {
        // checkedPerformClick throws when the view is hidden or disabled, and returns true only
        // when a click listener ran, so each click also asserts the button was usable.
        assertTrue(shadowOf((View) activity.findViewById(id)).checkedPerformClick());
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.bt_txt_result)).getText().toString();
    }

    private void turnOn() {
        click(R.id.bt_bt_on);
        assertTrue(adapter.isEnabled());
        // The adapter is on at once, but Scan stays disabled until the STATE_ON broadcast below
        // arrives.
        assertFalse(enabled(R.id.bt_bt_scan));
        Screens.broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    @Test
    public void turnOnScanAndTurnOffPass() {
        open();
        assertFalse("switched off at start", adapter.isEnabled());
        // Setting both FEATURE_BLUETOOTH and FEATURE_BLUETOOTH_LE in setUp gives this combined
        // text, trailing space included.
        assertEquals("Classic BR/EDR + Bluetooth Low Energy (LE) ",
                ((TextView) activity.findViewById(R.id.bt_phonetype_value)).getText().toString());
        assertEquals("Vendor: Broadcom", ((TextView) activity.findViewById(R.id.bt_vendor)).getText().toString());

        turnOn();
        assertEquals(activity.getString(R.string.bt_turn_on_ok_text), result());
        assertFalse(enabled(R.id.bt_bt_on));
        assertTrue(enabled(R.id.bt_bt_scan));

        // The mistake: scanning before the location permission is granted.
        click(R.id.bt_bt_scan);
        assertEquals(activity.getString(R.string.bt_scan_no_permission), result());
        assertFalse(adapter.isDiscovering());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is granted on the shadow and also reported to the callback with request
        // code 1, so both the live check and the callback see it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        click(R.id.bt_bt_scan);
        assertTrue(adapter.isDiscovering());
        assertEquals(activity.getString(R.string.bt_scanning_time), result());

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Buds");
        Screens.broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView list = activity.findViewById(R.id.bt_list_found_device);
        assertEquals(1, list.getAdapter().getCount());
        // A single found device is listed as name and address, ends discovery, and disables Scan
        // with the success text.
        assertEquals("Buds (00:11:22:33:44:55 )", list.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.bt_scan_ok), result());
        assertFalse(adapter.isDiscovering());
        assertFalse(enabled(R.id.bt_bt_scan));

        click(R.id.bt_bt_off);
        assertFalse(adapter.isEnabled());
        // Turning off after a successful scan gives the pass text and, on Back, RESULT_OK.
        assertEquals(activity.getString(R.string.result_pass), result());

        Screens.back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aScanThatFindsNothingMayBeRetriedOnceThenTheTestFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        turnOn();
        click(R.id.bt_bt_scan);
        // Idling ten seconds of looper time lets the scan's timeout run with no device found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(activity.getString(R.string.bt_not_found_devices), result());
        // The first empty scan allows one retry: Scan is enabled again and Off stays disabled.
        assertTrue(enabled(R.id.bt_bt_scan));
        assertFalse(enabled(R.id.bt_bt_off));

        click(R.id.bt_bt_scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(activity.getString(R.string.bt_scan_fail), result());
        // The second empty scan fails the test: Scan is disabled and only Off remains.
        assertFalse(enabled(R.id.bt_bt_scan));
        assertTrue(enabled(R.id.bt_bt_off));

        click(R.id.bt_bt_off);
        assertEquals(activity.getString(R.string.bt_turn_off_ok), result());
        assertTrue(enabled(R.id.bt_bt_on));
        shadowOf(activity).clickMenuItem(R.id.bt_exit);
        assertTrue(activity.isFinishing());
        // Leaving through the exit menu after the failed scan gives result code -2.
        assertEquals(-2, shadowOf(activity).getResultCode());
    }

    @Test
    public void theGuidePagesThroughTheThreeSteps() {
        open();
        shadowOf(activity).clickMenuItem(R.id.bt_guide);
        Dialog guide = ShadowDialog.getLatestDialog();
        TextView text = guide.findViewById(R.id.bt_guide_text_title);
        Button back = guide.findViewById(R.id.bt_guide_back);
        Button next = guide.findViewById(R.id.bt_guide_next);
        // On the first of the three pages Back is invisible; Next steps forward and Back returns.
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(activity.getString(R.string.bt_guide_1), text.getText().toString());

        next.performClick();
        assertEquals(activity.getString(R.string.bt_guide_2), text.getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.bt_bt_scan_guide).getVisibility());
        back.performClick();
        assertEquals(activity.getString(R.string.bt_guide_1), text.getText().toString());
        assertEquals(View.INVISIBLE, back.getVisibility());

        next.performClick();
        next.performClick();
        assertEquals(activity.getString(R.string.bt_guide_3), text.getText().toString());
        // On the last page Next reads as skip, and pressing it closes the dialog while the screen
        // stays open.
        assertEquals(activity.getString(R.string.bt_guide_skip), next.getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.bt_bt_off_guide).getVisibility());
        next.performClick();
        assertFalse(guide.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAnAdapterTheErrorDialogsExitFailsTheTest() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Built directly rather than through Screens.open, so the screen starts with no test item
        // extra and with Bluetooth reported as unsupported.
        ActivityController<BlueToothTestActivity> screen = Robolectric.buildActivity(BlueToothTestActivity.class).setup();
        // Back keeps the error up: behind it every button needs the adapter.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-2, shadowOf(screen.get()).getResultCode());
        // Runs the screen through pause, stop and destroy so its teardown also executes without an
        // adapter.
        screen.pause().stop().destroy();
    }
}
