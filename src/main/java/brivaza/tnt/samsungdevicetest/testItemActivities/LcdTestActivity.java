/*
 * Lists six LCD colour tests plus an exit row, opens LCDItemsTestActivity for a chosen test and
 * records whether it passed or failed. Results live in a static array shared by every instance and
 * reset in onCreate. LcdCustomAdapter reads them through getItemTestResult, and onActivityResult
 * writes them using currentTestID, which onItemClick sets just before starting the item test. When
 * all six slots hold 1, a dialog offers to finish with RESULT_OK; the exit row finishes with
 * RESULT_OK or TntUtil.RESULT_FAIL depending on the same check.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class LcdTestActivity extends TestBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra key read from the returned Intent; a value of 6 there applies the outcome to all six
     * results at once.
     */
    public static final String LCD_CURRENT_TEST = "LCD";
    /**
     * Each constant is both a list position and the testID sent to the item test, so their order
     * must match itemtest and getItemName.
     */
    public static final int LCD_RED = 0;
    public static final int LCD_GREEN = 1;
    public static final int LCD_BLUE = 2;
    public static final int LCD_WHITE = 3;
    public static final int LCD_BLACK = 4;
    public static final int LCD_GRAY81 = 5;
    /**
     * Request code that onActivityResult matches to handle item-test results.
     */
    private static final int LCD_INTENT = 1000;
    /**
     * Seventh row, with no slot in the six-entry result array.
     */
    private static final int LCD_EXIT = 6;

    /**
     * Seven rows against six result slots; the adapter only uses this array's length and order.
     */
    private int[] itemtest = {LCD_RED, LCD_GREEN, LCD_BLUE, LCD_WHITE, LCD_BLACK, LCD_GRAY81, LCD_EXIT};
    // 0 = not tested yet, 1 = passed, 2 = failed
    private static int[] itemtest_result = {0, 0, 0, 0, 0, 0};

    private LcdTestActivity mActivity;
    private LcdCustomAdapter lcdCustomAdapter;
    private int currentTestID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // When launched with a testID extra, starts the item test right away, sending the
        // currentTestID field as its testID.
        if (intent.getIntExtra("testID", -1) != -1) {
            Intent i = new Intent(this, LCDItemsTestActivity.class);
            i.putExtra("testID", currentTestID);
            startActivityForResult(i, LCD_INTENT);
        }
        setContentView(R.layout.lcd_test);
        ListView lv = (ListView) findViewById(R.id.lcd_test_listview);
        mActivity = this;
        lcdCustomAdapter = new LcdCustomAdapter(mActivity, itemtest);
        lv.setAdapter(lcdCustomAdapter);
        lv.setOnItemClickListener(this);
        getSupportActionBar().setTitle(getString(R.string.lcd_title));

        // The result array is static and outlives activity instances, so this clears results left
        // by an earlier run.
        for (int i = 0; i < itemtest_result.length; i++) {
            itemtest_result[i] = 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bluetooth, menu);
        return true;
    }

    /**
     * Maps a position to its label string; any position outside 0 to 6 returns null.
     */
    public String getItemName(int position) {
        String name = null;
        switch (position) {
            case LCD_RED:
                name = getString(R.string.lcd_red);
                break;
            case LCD_GREEN:
                name = getString(R.string.lcd_green);
                break;
            case LCD_BLUE:
                name = getString(R.string.lcd_blue);
                break;
            case LCD_WHITE:
                name = getString(R.string.lcd_white);
                break;
            case LCD_BLACK:
                name = getString(R.string.lcd_black);
                break;
            case LCD_GRAY81:
                name = getString(R.string.lcd_gray81);
                break;
            case LCD_EXIT:
                name = getString(R.string.lcd_exit);
                break;
        }
        return name;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case LCD_RED:
            case LCD_GREEN:
            case LCD_BLUE:
            case LCD_WHITE:
            case LCD_BLACK:
            case LCD_GRAY81:
                // Stored so onActivityResult knows which slot the returning test belongs to.
                currentTestID = position;
                Intent lcd = new Intent(this, LCDItemsTestActivity.class);
                lcd.putExtra("testID", currentTestID);
                startActivityForResult(lcd, LCD_INTENT);
                break;
            case LCD_EXIT:
                // Passes only when all six results are 1; any untested or failed item finishes
                // with TntUtil.RESULT_FAIL.
                if (getAllItemPass()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(TntUtil.RESULT_FAIL);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mActivity = null;
        lcdCustomAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LCD_INTENT:
                if (resultCode == RESULT_OK) {
                    // Extra 6, the LCD_EXIT value, marks every item passed; any other value, or a
                    // missing extra read as -1, marks only currentTestID.
                    if (data.getIntExtra(LCD_CURRENT_TEST, -1) == 6) {
                        setAllItemPass();
                    } else {
                        itemtest_result[currentTestID] = 1;
                    }
                } else {
                    // Every resultCode other than RESULT_OK, including a cancel, counts as a
                    // failure here.
                    if (data.getIntExtra(LCD_CURRENT_TEST, -1) == 6) {
                        setAllItemFail();
                    } else {
                        itemtest_result[currentTestID] = 2;
                    }
                }
                // Redraws the rows so the new result colour shows.
                lcdCustomAdapter.notifyDataSetChanged();
                // The dialog is not cancelable: the positive button finishes with RESULT_OK, and
                // the negative button only closes the dialog and leaves the list open.
                if (getAllItemPass() == true) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.warning));
                    builder.setMessage(getString(R.string.lcd_test_pass_message));
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.ic_flight_black_24dp);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.bt_test), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
                break;
        }
    }

    /**
     * Position 6, the exit row, returns -1, so the adapter gives it no result colour.
     */
    public int getItemTestResult(int position) {
        if (position >= itemtest_result.length)
            return -1;
        return itemtest_result[position];
    }

    /**
     * Position must be 0 to 5, and result should be 0, 1 or 2 to match the adapter's colours.
     */
    public static void setTestItemResult(int position, int result) {
        itemtest_result[position] = result;
    }

    /**
     * One 0 or 2 anywhere is enough to return false; for example, results 1,1,1,1,1,0 give false.
     */
    private boolean getAllItemPass() {
        for (int i = 0; i < itemtest_result.length; i++) {
            if (itemtest_result[i] != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static, so it changes the shared array even without an instance.
     */
    public static void setAllItemPass() {
        for (int i = 0; i < itemtest_result.length; i++) {
            itemtest_result[i] = 1;
        }
    }

    private static void setAllItemFail() {
        for (int i = 0; i < itemtest_result.length; i++) {
            itemtest_result[i] = 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
