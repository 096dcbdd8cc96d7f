/*
 * Robolectric tests drive MainActivity through its list, its search box and its result callback.
 * Before each test the TestItemManager items are cleared and the Bluetooth feature is switched on,
 * so every launch builds its list from a known starting point. Rows are read back as text by
 * building each row view from the adapter, and tests find a row by the end of its name.
 */
package brivaza.tnt.samsungdevicetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import brivaza.tnt.samsungdevicetest.testItemActivities.BatteryTestActivity;

/**
 * The start screen, launched as the launcher does: it lists this device's tests, filters them,
 * opens the tapped one with its "testID" and stores the result that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // TestItemManager is used through static calls, so this keeps items and results stored by
        // one test from carrying into the next.
        TestItemManager.clearAllTestItems();
        // With the feature on, the Bluetooth row is enabled; the second test turns it off before
        // launching, since the list is built in onCreate.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() runs the activity through create, start and resume, so the list and search box
        // exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Builds a fresh row view with no recycled view and reads its name text, which looks like "1.
     * Bluetooth Test".
     */
    private static String rowText(ListView list, int index) {
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(R.id.test_name))
                .getText().toString();
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched by suffix so the "N. " number in front is ignored.
            if (rowText(list, i).endsWith(name)) return i;
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void listsFiltersOpensAndStoresTheResult() {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.main_test_list);
        int all = list.getAdapter().getCount();
        System.out.println("Start screen lists " + all + " tests:");
        for (int i = 0; i < all; i++) System.out.println("  " + rowText(list, i));
        assertEquals("1. Bluetooth Test", rowText(list, 0));
        // The unfiltered list shows every item the manager holds.
        assertEquals(TestItemManager.getItemTestCount(), all);

        ((EditText) activity.findViewById(R.id.main_search)).setText("BATT");
        // Setting the text fires the search watcher, which filters with "BATT".
        System.out.println("Filter \"BATT\" leaves " + list.getAdapter().getCount() + ": " + rowText(list, 0));
        assertEquals(1, list.getAdapter().getCount());
        String battery = rowText(list, 0);

        // Row 0 of the filtered list; MainActivity maps it through the adapter to the battery
        // item.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("Tapped \"" + battery + "\": opened " + started.getComponent().getShortClassName()
                + " with testID " + started.getIntExtra("testID", 0));
        assertEquals(BatteryTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TestItemManager.TEST_BATTERY, started.getIntExtra("testID", 0));

        // The number before the first dot is the item's position and the request code. A row "7.
        // X" gives 7, and the result should land at index 6.
        int position = Integer.parseInt(battery.substring(0, battery.indexOf('.')));
        // -2 is neither RESULT_OK nor RESULT_CANCELED, so its arriving unchanged shows the code is
        // stored as is.
        shadowOf(activity).receiveResult(started, -2, null);
        System.out.println("The screen ended with -2: stored result " + TestItemManager.getTestResult(position - 1));
        assertEquals(-2, TestItemManager.getTestResult(position - 1));

        ((EditText) activity.findViewById(R.id.main_search)).setText("");
        // An empty filter brings back the full count.
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void aTestWithoutAScreenOrDisabledShowsUnavailable() {
        // Switched off before launch so the Bluetooth item is built disabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.main_test_list);
        String unavailable = activity.getString(R.string.unavailable);

        shadowOf(list).performItemClick(indexOf(list, "Bluetooth Test"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());

        // Cleared so the second check cannot pass on the first toast.
        ShadowToast.reset();
        shadowOf(list).performItemClick(indexOf(list, "Dimming Test"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSdCardTestIsEnabledWhereItIsListed() {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.main_test_list);
        // Clicks by name, so this works wherever the SD card row sits in the list.
        shadowOf(list).performItemClick(indexOf(list, "SD Card Test"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TestItemManager.TEST_SD, started.getIntExtra("testID", 0));
    }
}
