/*
 * Start screen of the device test app. The items from TestItemManager feed a CustomAdapter shown
 * in a ListView. The search box refilters that same adapter on every keystroke. A tap looks up the
 * screen for the item's TEST_ id and starts it for a result, and onActivityResult later writes
 * that result back through TestItemManager. The adapter field is the state that the list listener
 * and the search watcher share, so a tap resolves against the rows currently shown.
 */
package brivaza.tnt.samsungdevicetest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import brivaza.tnt.samsungdevicetest.customAdapters.CustomAdapter;
import brivaza.tnt.samsungdevicetest.testItemActivities.AccTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.BatteryTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.BlueToothTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.DeviceInfoActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.FingerPrintTestActivityGuide;
import brivaza.tnt.samsungdevicetest.testItemActivities.FlashTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.LcdTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.MemoryTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.MicTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.OuterColorCheckActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.ProxLightTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.ReceiverActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.SDCardActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.SensorListTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.SensorTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.SimCardTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.SpkActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.TspDotTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.TspGridTestActivity;
import brivaza.tnt.samsungdevicetest.testItemActivities.UsbandChargeTest;

/**
 * The start screen: lists this device's tests, filters them by the typed text and opens the
 * tapped test with its TEST_ id as the "testID" extra. The request code is the item's position,
 * so the result that comes back is stored at position - 1.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Shared by the click listener, which reads items from it, and the search watcher, which
     * filters it; both run after onCreate has set it.
     */
    private CustomAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Called only for its side effect, before initializeTestItems builds the list. It is given
        // the application context, not the activity.
        TestItemManager.getInstance(getApplicationContext());
        mAdapter = new CustomAdapter(this, TestItemManager.initializeTestItems());

        ListView list = (ListView) findViewById(R.id.main_test_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current, possibly filtered rows. After the filter
                // "BATT" leaves one row, position 0 is the battery item, not the first test
                // overall.
                TestItemManager.ItemTestInfo item = (TestItemManager.ItemTestInfo) mAdapter.getItem(position);
                Class<?> screen = getTestScreen(item.getTest_id());
                // A disabled item and an id with no screen both stop here with a toast and no
                // launch, so onActivityResult never runs and no result is stored for them.
                if (!item.isEnabled() || screen == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(MainActivity.this, screen);
                // Several ids share one screen class (proximity and light, and the three sensor
                // ids), so between their launches only this extra differs.
                intent.putExtra("testID", item.getTest_id());
                // The request code is the item's own position, not the tapped row, so it stays
                // right while the list is filtered. onActivityResult subtracts 1, so position 3 is
                // stored at index 2.
                startActivityForResult(intent, item.getPosition());
            }
        });

        EditText search = (EditText) findViewById(R.id.main_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is passed on each change, not just the typed characters,
                // so deleting back to an empty string filters with "" again.
                mAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is stored unchanged, so RESULT_CANCELED from Back and any custom code a
        // screen sets, such as -2, are kept alike. The first row, "1. ...", has position 1 and so
        // lands at index 0.
        TestItemManager.setTestResult(requestCode - 1, resultCode);
    }

    /**
     * The screen that runs a TEST_ id, or null for the tests that have no screen.
     */
    private static Class<?> getTestScreen(int testId) {
        // Any TEST_ id not named here falls to default and returns null, which the click listener
        // turns into the "unavailable" toast.
        switch (testId) {
            case TestItemManager.TEST_BT: return BlueToothTestActivity.class;
            case TestItemManager.TEST_SIM: return SimCardTestActivity.class;
            case TestItemManager.TEST_SD: return SDCardActivity.class;
            case TestItemManager.TEST_MIC: return MicTestActivity.class;
            case TestItemManager.TEST_LCD: return LcdTestActivity.class;
            case TestItemManager.TEST_TSP_DOT: return TspDotTestActivity.class;
            case TestItemManager.TEST_TSP_GRID: return TspGridTestActivity.class;
            case TestItemManager.TEST_RECEIVER: return ReceiverActivity.class;
            case TestItemManager.TEST_SPEAKER: return SpkActivity.class;
            case TestItemManager.TEST_FLASH: return FlashTestActivity.class;
            // Fall-through: proximity and light open one screen.
            case TestItemManager.TEST_PROX:
            case TestItemManager.TEST_LIGHT: return ProxLightTestActivity.class;
            case TestItemManager.TEST_ACC: return AccTestActivity.class;
            // Fall-through: the three sensor ids share one screen.
            case TestItemManager.TEST_GYRO_SENSOR:
            case TestItemManager.TEST_MAGNETIC_SENSOR:
            case TestItemManager.TEST_BAROMETER_SENSOR: return SensorTestActivity.class;
            case TestItemManager.TEST_FINGER_PRINT: return FingerPrintTestActivityGuide.class;
            case TestItemManager.TEST_SENSORS: return SensorListTestActivity.class;
            case TestItemManager.TEST_USB_CHARGE: return UsbandChargeTest.class;
            case TestItemManager.TEST_BATTERY: return BatteryTestActivity.class;
            case TestItemManager.TEST_INTERNAL_STORAGE: return MemoryTestActivity.class;
            case TestItemManager.TEST_OCTA_COLOR: return OuterColorCheckActivity.class;
            case TestItemManager.TEST_DEVICE_INFO: return DeviceInfoActivity.class;
            default: return null;
        }
    }
}
