/*
 * Robolectric checks of the memory screen's two list rows, fed with fixed values. setUp gives the
 * ActivityManager 4096 MB of total RAM with 1024 MB free, and gives the data directory a fixed
 * StatFs. row builds a row straight from the adapter and text reads one field of it. ring checks
 * the two slice colours of the row's pie chart and returns their values. ramVendor sets the DRAM
 * info property, opens a fresh screen and reads the RAM row's vendor, or returns null when that
 * row is hidden.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.List;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;
import brivaza.tnt.samsungdevicetest.chartLib.PieGraph;
import brivaza.tnt.samsungdevicetest.chartLib.PieSlice;

/** The memory check (testID 23): a RAM row and an internal storage row, each with its usage ring. */
@RunWith(RobolectricTestRunner.class)
public class MemoryTestActivityTest {

    @Before
    public void setUp() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting left by 20 multiplies by 1048576, so 4096L << 20 is 4096 MB in bytes.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // 4096-byte blocks: 1 GB in all, 3 blocks (12 KB) free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 3, 3);
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.memory_listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<Integer> ring(View row) {
        List<PieSlice> slices = ((PieGraph) row.findViewById(R.id.memory_image_piechart)).getSlices();
        // The first slice, light gray, holds the free share and the second holds the used share,
        // as the values asserted below show.
        assertEquals(Color.parseColor("#C2C2C2"), slices.get(0).getColor());
        assertEquals(Color.parseColor("#D2A6C7"), slices.get(1).getColor());
        return Arrays.asList(slices.get(0).getValue(), slices.get(1).getValue());
    }

    private static String ramVendor(String dramInfo) {
        // With null the property is left as it was, so a test that wants it unset must reset it
        // first.
        if (dramInfo != null) ShadowSystemProperties.override("ro.boot.dram_info", dramInfo);
        View ram = row(open(MemoryTestActivity.class, TestItemManager.TEST_INTERNAL_STORAGE), 0);
        return ram.findViewById(R.id.memory_row_vendor).getVisibility() == View.GONE ? null : text(ram, R.id.memory_vendor);
    }

    @Test
    public void showsRamAndStorageWithUsageRingsAndBackEndsOk() {
        ShadowSystemProperties.override("ro.boot.dram_info", "01,5,2,4");
        MemoryTestActivity activity = open(MemoryTestActivity.class, TestItemManager.TEST_INTERNAL_STORAGE);
        assertEquals(2, ((ListView) activity.findViewById(R.id.memory_listview)).getAdapter().getCount());

        View ram = row(activity, 0);
        assertEquals(activity.getString(R.string.memory_ram_header), text(ram, R.id.memory_title));
        // Used is total minus free: 4096 - 1024 = 3072 MB.
        assertEquals("3072 MB", text(ram, R.id.memory_used_space));
        assertEquals("1024 MB", text(ram, R.id.memory_free_space));
        assertEquals("4096 MB", text(ram, R.id.memory_total_space));
        // The first field of the property, "01", names the RAM maker.
        assertEquals("Samsung", text(ram, R.id.memory_vendor));
        assertEquals(View.GONE, ram.findViewById(R.id.type_row).getVisibility());
        assertEquals(activity.getString(R.string.memory_good), text(ram, R.id.memory_status));
        // 1024 free of 4096 is 25 % free and 75 % used.
        assertEquals(Arrays.asList(25, 75), ring(ram));

        View storage = row(activity, 1);
        assertEquals(activity.getString(R.string.memory_internal_storage_header), text(storage, R.id.memory_title));
        // Used is 262141 blocks of 4096 bytes, 1073729536 bytes or 1023.988... MB, shown with two
        // decimals. Free is 3 blocks, 12288 bytes, shown as 12.00 KB. Each value gets its own
        // unit.
        assertEquals("1023.99 MB", text(storage, R.id.memory_used_space));
        assertEquals("12.00 KB", text(storage, R.id.memory_free_space));
        assertEquals("1.00 GB", text(storage, R.id.memory_total_space));
        // The type comes from this machine's /sys: UFS when it has the UFS files, else eMMC.
        assertTrue(Arrays.asList("UFS", "eMMC").contains(text(storage, R.id.memory_type)));
        // 12 KB of 1 GB is about 0.001 %, shown as 0, and the used 99.99 % shows as 99, so the
        // shares are cut down, not rounded.
        assertEquals(Arrays.asList(0, 99), ring(storage));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theRamVendorIsTheHexMakerCodeOfDramInfo() {
        // The first field is read as hex: "ff" and "6" map to the names asserted here.
        assertEquals("Micron", ramVendor("ff,1"));
        assertEquals("SK Hynix", ramVendor("6"));
        // An unknown code, a value that is not hex and an unset property hide the vendor row.
        assertEquals(null, ramVendor("7,1"));
        assertEquals(null, ramVendor("zz,1"));
        // The override from the previous call stays in place until it is reset.
        ShadowSystemProperties.reset();
        assertEquals(null, ramVendor(null));
    }
}
