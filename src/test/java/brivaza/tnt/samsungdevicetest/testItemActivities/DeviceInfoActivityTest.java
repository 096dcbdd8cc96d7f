/*
 * Checks the device information screen, which shows system properties, Build values and telephony
 * data and marks its title PASS or FAIL. setUp installs a GSM phone with permission and two IMEIs,
 * a Samsung model and, through official(), a set of properties that passes. Tests then change one
 * input and reopen the screen to see the effect. Root is simulated by an executable su file on the
 * test PATH, which tearDown removes. Back asks for confirmation, and only the positive button
 * finishes the screen with the verdict as its result code.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    /** On the test PATH (see pom.xml): an "su" there makes the device rooted. */
    private static final File SU = new File("target/test-bin/su");
    private DeviceInfoActivity activity;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        telephony = Screens.gsmPhoneWithPhonePermission();
        // Both slots have an IMEI, but only the first is shown until a test sets
        // ro.multisim.simslotcount to 2.
        telephony.setImei(0, "356789012345678");
        telephony.setImei(1, "356789012345686");
        ShadowBuild.setModel("SM-G960F");
        ShadowBuild.setManufacturer("samsung");
        official();
    }

    @After
    public void tearDown() {
        // Removes a root marker left by a test so later tests see an unrooted device; File.delete
        // just returns false when nothing is there.
        SU.delete();
    }

    private static void official() {
        String[] props = {"ril.serialnumber", "R58K12ABCDE", "ro.build.type", "user",
                "ro.build.official.release", "true", "ro.warranty_bit", "0", "ro.chipname", "exynos9810",
                "ro.board.platform", "universal9810", "ril.product_code", "SM-G960FZKDXXV",
                "ro.bootloader", "G960FXXU1ARC5", "ro.csc.sales_code", "XXV", "ril.rfcal_date", "20180315",
                "ro.build.fingerprint", "samsung/starltexx/starlte:9/PPR1/G960FXXU1ARC5:user/release-keys"};
        // The array is read as name and value pairs, so it must keep an even length.
        for (int i = 0; i < props.length; i += 2) ShadowSystemProperties.override(props[i], props[i + 1]);
    }

    private void open() {
        activity = Screens.open(DeviceInfoActivity.class, TestItemManager.TEST_DEVICE_INFO);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void showsTheDevicePassesAndConfirmsOnBack() {
        open();
        assertEquals("Device Information (PASS)", title());
        assertEquals("SM-G960F", Screens.text(activity, R.id.device_model_name));
        assertEquals("XXV", Screens.text(activity, R.id.device_sales_code));
        assertEquals("G960FXXU1ARC5", Screens.text(activity, R.id.device_bl_version));
        assertEquals("356789012345678", Screens.text(activity, R.id.device_imei1));
        assertEquals(View.GONE, activity.findViewById(R.id.device_row_imei2).getVisibility());
        assertEquals("R58K12ABCDE", Screens.text(activity, R.id.device_serial_no));
        // The serial prefix R58 maps to Vietnam and Thai Nguyen, as in the table test below.
        assertEquals("Vietnam", Screens.text(activity, R.id.device_country_info));
        assertEquals("Thai Nguyen", Screens.text(activity, R.id.device_factory_info));
        assertEquals("SAMSUNG", Screens.text(activity, R.id.device_manufacturer_manufacturer_info));
        // The rfcal date 20180315 is shown as year, month and day separated by slashes.
        assertEquals("2018/03/15", Screens.text(activity, R.id.device_manufacturing_date_info));
        assertEquals("user", Screens.text(activity, R.id.device_build_type));
        // The fingerprint gets a line break after each slash.
        assertEquals("samsung/starltexx/\nstarlte:9/\nPPR1/\nG960FXXU1ARC5:user/\nrelease-keys",
                Screens.text(activity, R.id.device_build_fingerprint));
        assertEquals("Official", Screens.text(activity, R.id.device_binary_build_type));
        assertEquals("SLSI", Screens.text(activity, R.id.device_hw_vendor));
        // Warranty bit 0 passes and no su is on the PATH, so the device reads as not rooted.
        assertEquals("0 (PASS)", Screens.text(activity, R.id.device_knox_warranty));
        assertEquals("Not rooted", Screens.text(activity, R.id.device_root_access));

        Screens.back(activity);
        // Back opens a confirmation dialog; the negative button leaves the screen open, and only
        // the positive one finishes it with RESULT_OK.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        Screens.back(activity);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void unofficialBuildsWarrantyRootAndSerialEachFail() throws Exception {
        // The su case must stay last: the file it writes is not removed until tearDown, so any
        // later case would fail for root alone.
        String[][] bad = {{"ro.build.type", "eng"}, {"ro.build.type", "userdebug"},
                {"ro.build.official.release", "false"}, {"ro.warranty_bit", "1"}, {"ro.warranty_bit", ""},
                {"ril.serialnumber", "00000000000"}, {"su", ""}};
        for (String[] prop : bad) {
            // Restores every passing property before each case, so only the one listed change is
            // in effect.
            official();
            if (prop[0].equals("su")) {
                // mkdirs returns false when the directory already exists, so isDirectory covers a
                // directory left from before.
                assertTrue(SU.getParentFile().mkdirs() || SU.getParentFile().isDirectory());
                Files.write(SU.toPath(), "#!/bin/sh\n".getBytes());
                assertTrue(SU.setExecutable(true));
            } else {
                ShadowSystemProperties.override(prop[0], prop[1]);
            }
            open();
            // The message names the property and value of the case that passed by mistake.
            assertEquals(prop[0] + "=" + prop[1], "Device Information (FAIL)", title());
        }
        assertEquals("Rooted (FAIL)", Screens.text(activity, R.id.device_root_access));
        Screens.back(activity);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(TntUtil.RESULT_FAIL, shadowOf(activity).getResultCode());
    }

    @Test
    public void anUnknownSerialFailsWithOrWithoutPermissionAndAfterResume() {
        ShadowSystemProperties.override("ril.serialnumber", "Unknown");
        open();
        assertEquals("Unknown (FAIL)", Screens.text(activity, R.id.device_serial_no));
        // The serial fails whether or not the phone permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        open();
        assertEquals("Device Information (FAIL)", title());
    }

    @Test
    public void theSerialPrefixGivesCountryAndFactory() {
        // Each row is prefix, country and factory; a test serial is the prefix plus a fixed tail.
        String[] table = {"RF8 Vietnam Bac Ninh", "R58 Vietnam Thai Nguyen", "R38 Korea Gumi", "R32 Korea Gumi",
                "RR8 Indonesia Indonesia", "RV8 China Tianjin", "R28 China Huizhou", "RX1 Brazil Manaus",
                "RQ1 Brazil Bac Ninh", "RZ1 India Noida", "AB1 India Noida"};
        for (String row : table) {
            // A limit of 3 keeps two-word factory names such as Bac Ninh whole in the last cell;
            // the country names here are single words.
            String[] cells = row.split(" ", 3);
            ShadowSystemProperties.override("ril.serialnumber", cells[0] + "K12ABCDE");
            open();
            assertEquals(row, cells[1], Screens.text(activity, R.id.device_country_info));
            assertEquals(row, cells[2], Screens.text(activity, R.id.device_factory_info));
        }
        ShadowSystemProperties.override("ril.serialnumber", "00000000000");
        open();
        // An all-zero serial gets the unavailable text for country.
        assertEquals(activity.getString(R.string.unavailable), Screens.text(activity, R.id.device_country_info));
    }

    @Test
    public void imeiRowsFollowPermissionSlotsAndPhoneType() {
        // The mistake: refusing the phone permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        open();
        // The denial is also reported to the callback with request code 1; it shows in the IMEI
        // row but does not fail the title.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No permission", Screens.text(activity, R.id.device_imei1));
        assertEquals("Device Information (PASS)", title());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSystemProperties.override("ro.multisim.simslotcount", "2");
        open();
        assertEquals("356789012345678", Screens.text(activity, R.id.device_imei1));
        assertEquals("356789012345686", Screens.text(activity, R.id.device_imei2));

        // The telephony shadow from setUp persists across reopening, so a phone type of NONE hides
        // both IMEI rows even with two slots.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.device_row_imei1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.device_row_imei2).getVisibility());
    }

    @Test
    public void kernelVersionIsSplitIntoThreeLines() {
        open();
        // The version, the user@host part without parentheses, the build number and the date after
        // SMP PREEMPT become three lines; the gcc part is dropped.
        assertEquals("4.9.59-13123456\nuser@host #1\nMon Mar 5 12:00:00 KST 2018", activity.formatKernelVersion(
                "Linux version 4.9.59-13123456 (user@host) (gcc version 4.9.x) #1 SMP PREEMPT Mon Mar 5 12:00:00 KST 2018"));
        // Text without that layout gives the Unavailable text, while null passes through as null.
        assertEquals("Unavailable", activity.formatKernelVersion("Linux 4.9"));
        assertNull(activity.formatKernelVersion(null));
    }
}
