/*
 * Robolectric tests for SDCardActivity, driven by the shadow StorageManager's volume list and by
 * media broadcasts. volumes rebuilds the list, and media sends a mount or unmount intent for the
 * card path and idles the looper so the screen's receiver runs. After each change the tests check
 * the status text, the image alpha and the latest toast. One test forces SDK_INT down to M to
 * reach the pre-Nougat path, which reads removable and mounted flags per file from
 * ShadowEnvironment. formatSize is private and static, so it is called through reflection.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

@RunWith(RobolectricTestRunner.class)
public class SDCardActivityTest {
    /**
     * Assigned by each test through Screens.open; status reads from whichever screen was opened
     * last.
     */
    private SDCardActivity activity;

    /** No volume at all, or the internal one and a second one. */
    private static void volumes(boolean second, boolean removable) {
        // The list is reset first so that each call replaces the volumes rather than adding to
        // them; with second false the device ends up with no volumes at all.
        ShadowStorageManager storage = shadowOf((StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE));
        storage.resetStorageVolumeList();
        if (!second) return;
        UserHandle user = UserHandle.getUserHandleForUid(0);
        // Only the second volume's removable flag varies. The internal volume is always primary
        // and emulated, so the tests check that the screen tells the two apart by that flag.
        storage.addStorageVolume(new StorageVolumeBuilder("emulated", new File("/storage/emulated/0"),
                "Internal", user, Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        storage.addStorageVolume(new StorageVolumeBuilder("sd", new File("/storage/1234-ABCD"),
                "SD card", user, Environment.MEDIA_MOUNTED).setIsRemovable(removable).build());
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.sd_status_value)).getText().toString();
    }

    private void media(String action) {
        // The URI path matches the second volume's directory, /storage/1234-ABCD.
        Screens.broadcast(new Intent(action, Uri.parse("file:///storage/1234-ABCD")));
    }

    @Test
    public void followsTheCardInAndOutAndPasses() {
        activity = Screens.open(SDCardActivity.class, TestItemManager.TEST_SD);
        assertEquals(activity.getString(R.string.sd_status_removed), status());
        // With no card the SD image is dimmed to alpha 0.1; once a card is inserted it goes to 1.
        assertEquals(0.1f, activity.findViewById(R.id.sd_image).getAlpha(), 0f);

        // The volume list is changed before the broadcast, so when the receiver looks again the
        // card is already there or already gone.
        volumes(true, true);
        media(Intent.ACTION_MEDIA_MOUNTED);
        assertEquals(activity.getString(R.string.sd_status_inserted), status());
        assertEquals(activity.getString(R.string.sd_action_inserted), ShadowToast.getTextOfLatestToast());
        assertEquals(1f, activity.findViewById(R.id.sd_image).getAlpha(), 0f);

        volumes(false, false);
        media(Intent.ACTION_MEDIA_UNMOUNTED);
        assertEquals(activity.getString(R.string.sd_status_removed), status());
        assertEquals(activity.getString(R.string.sd_action_removed), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.sd_bt_pass).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCardInsideIsSeenAtStartAndFailGuideAndExitWork() {
        // A card present before open is reported at start, without any broadcast.
        volumes(true, true);
        activity = Screens.open(SDCardActivity.class, TestItemManager.TEST_SD);
        assertEquals(activity.getString(R.string.sd_status_inserted), status());
        shadowOf(activity).clickMenuItem(R.id.bt_guide);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.sd_bt_fail).performClick();
        // Fail here gives result code -2.
        assertEquals(-2, shadowOf(activity).getResultCode());

        // The mistake: a second volume that is not removable (adopted as internal) is no card.
        volumes(true, false);
        activity = Screens.open(SDCardActivity.class, TestItemManager.TEST_SD);
        assertEquals(activity.getString(R.string.sd_status_removed), status());
        // The exit menu item finishes with RESULT_CANCELED, unlike pass (RESULT_OK) and fail (-2).
        shadowOf(activity).clickMenuItem(R.id.bt_exit);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void beforeNougatOnlyAMountedRemovableVolumeIsACard() {
        activity = Screens.open(SDCardActivity.class, TestItemManager.TEST_SD);
        volumes(true, true);
        File card = new File("/storage/1234-ABCD");
        // On the M path the volume's removable flag is not enough; the per-file removable and
        // mounted flags from ShadowEnvironment must also be set for the card to count.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static final, so it is changed by reflection and restored in finally;
        // otherwise later tests in the same runner would see M.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            media(Intent.ACTION_MEDIA_MOUNTED);
            assertEquals(activity.getString(R.string.sd_status_inserted), status());
            // The volume list still holds the card, so the change to "removed" can only come from
            // this per-file state flipping to unmounted.
            ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_UNMOUNTED);
            media(Intent.ACTION_MEDIA_UNMOUNTED);
            assertEquals(activity.getString(R.string.sd_status_removed), status());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void sizesAreTruncatedToKbOrMbWithCommas() throws Exception {
        // Traced: 999 is under 1024 and keeps no unit; 2047/1024 = 1.999 truncates to 1KB; 1048575
        // bytes is 1023.999 KB, shown as "1,023KB"; 64,000,000,000/1,048,576 = 61035.16, shown as
        // "61,035MB". Thousands get comma separators.
        Method format = SDCardActivity.class.getDeclaredMethod("formatSize", long.class);
        format.setAccessible(true);
        assertEquals("999", format.invoke(null, 999L));
        assertEquals("1KB", format.invoke(null, 2047L));
        assertEquals("1,023KB", format.invoke(null, 1024L * 1024 - 1));
        assertEquals("61,035MB", format.invoke(null, 64_000_000_000L));
        assertEquals("1,234,567MB", format.invoke(null, 1234567L * 1024 * 1024));
    }
}
