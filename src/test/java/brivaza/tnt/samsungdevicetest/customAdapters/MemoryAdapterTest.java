/*
 * Checks under Robolectric that the memory list adapter binds a Memory item into a row's title,
 * used, free, total and vendor views. The single test first asks for a row with no view to
 * recycle, then hands that same row back as the convert view for the second item. So it also
 * proves a reused row is fully rebound: the first item's text is overwritten and the vendor row
 * hidden for the "NG" item is shown again.
 */
package brivaza.tnt.samsungdevicetest.customAdapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.Memory;

@RunWith(RobolectricTestRunner.class)
public class MemoryAdapterTest {

    /**
     * Casts the found view to TextView, so an id that names any other view type fails the test
     * with a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void fillsEachRowAndHidesTheVendorRowForNg() {
        MemoryAdapter adapter = new MemoryAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new Memory("RAM", "3072 MB", "1024 MB", "4096 MB", "NG", true, null),
                new Memory("Storage", "10.00 GB", "22.00 GB", "32.00 GB", "SAMSUNG", true, "UFS")));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        assertEquals("RAM", text(row, R.id.memory_title));
        assertEquals("3072 MB", text(row, R.id.memory_used_space));
        assertEquals("1024 MB", text(row, R.id.memory_free_space));
        assertEquals("4096 MB", text(row, R.id.memory_total_space));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.memory_row_vendor).getVisibility());

        // The same row reused for the next item shows its vendor again.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals("Storage", text(row, R.id.memory_title));
        assertEquals("SAMSUNG", text(row, R.id.memory_vendor));
        assertEquals(View.VISIBLE, row.findViewById(R.id.memory_row_vendor).getVisibility());
    }
}
