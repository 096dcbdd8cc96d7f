/*
 * Robolectric checks of the LCD list screen and of the full-screen colour screen it starts for a
 * result. openList opens the list. The colour screen it asked for is taken from the list's shadow
 * and run by openColour. returnTo then feeds that screen's result code and intent back to the
 * list, which is how a row's pass or fail reaches the list. rowColour and colourOf read
 * backgrounds, key and swipe send input, and press clicks a button of the newest dialog.
 * ShadowDialog keeps the newest dialog across screens, so openColour resets it before each colour
 * screen.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/**
 * The LCD check: a list of six colours and exit; each colour runs full screen in LCDItemsTestActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LcdTestActivityTest {

    /**
     * Opaque gray with each channel at 0x51, the colour of the sixth list entry.
     */
    private static final int GRAY_81 = 0xFF515151;

    private static LcdTestActivity openList() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LcdTestActivity.class)
                .putExtra("testID", TestItemManager.TEST_LCD);
        return Robolectric.buildActivity(LcdTestActivity.class, start).setup().get();
    }

    /** Runs the colour screen the list started, passing the guide when it shows. */
    private static LCDItemsTestActivity openColour(Intent started) {
        // Clears any dialog an earlier screen showed, so a null latest dialog below means this
        // screen showed no guide.
        ShadowDialog.reset();
        LCDItemsTestActivity colour = Robolectric.buildActivity(LCDItemsTestActivity.class, started).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null) {
            // Three Next taps step through the guide to its end and close it, as the guide test
            // below shows.
            for (int i = 0; i < 3; i++) guide.findViewById(R.id.lcd_guide_next).performClick();
        }
        return colour;
    }

    private static void returnTo(LcdTestActivity list, Intent started, Activity colour) {
        // Hands the colour screen's result to the list as if it came back for the started intent;
        // without this step the list never learns the outcome.
        shadowOf(list).receiveResult(started, shadowOf(colour).getResultCode(), shadowOf(colour).getResultIntent());
    }

    private static int colourOf(Activity colour) {
        return ((ColorDrawable) colour.findViewById(R.id.lcd_item_ll).getBackground()).getColor();
    }

    private static int rowColour(ListView rows, int position) {
        ColorDrawable background = (ColorDrawable) rows.getAdapter().getView(position, null, rows).getBackground();
        // A row with no background reads as 0, which the tests use for untested rows.
        return background == null ? 0 : background.getColor();
    }

    private static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Works with either the framework or the support-library AlertDialog, whichever the screen
     * built. It then runs the main looper so the click's posted work, and any dialog the click
     * opens, take effect before the next check. It fails with a cast or null error when no dialog
     * has been shown.
     */
    static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(Activity activity, float fromX, float toX, float fromY, float toY) {
        // Sends a down, a move to the midpoint and an up, spread over 100 ms from now. A swipe
        // from 300 to 50 travels 250 px to the left.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aConfirmedColourTurnsItsRowGreenAndAllPassedAfterGrayGivesResultOk() {
        LcdTestActivity list = openList();
        ListView rows = list.findViewById(R.id.lcd_test_listview);
        // Seven rows: the six colours, then Exit.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("1 . Red", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.test_name)).getText().toString());
        assertEquals("7 . Exit", ((TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.test_name)).getText().toString());

        // Opened from the start screen, the list starts the first colour at once.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        LCDItemsTestActivity colour = openColour(started);
        assertEquals(Color.RED, colourOf(colour));
        // Volume up confirms the colour through a dialog. Its positive button sets RESULT_OK and
        // puts the colour's index under LCD_CURRENT_TEST, 0 for red.
        key(colour, KeyEvent.KEYCODE_VOLUME_UP);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(colour).getResultCode());
        assertEquals(0, shadowOf(colour).getResultIntent().getIntExtra(LcdTestActivity.LCD_CURRENT_TEST, -1));
        returnTo(list, started, colour);
        assertEquals(0xFF00FF00, rowColour(rows, 0));
        assertEquals(0, rowColour(rows, 1));

        // Gray, left alone for 5 s, brings the final dialog; its pass passes all six.
        shadowOf(rows).performItemClick(5);
        started = shadowOf(list).getNextStartedActivityForResult().intent;
        colour = openColour(started);
        assertEquals(GRAY_81, colourOf(colour));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        press(DialogInterface.BUTTON_POSITIVE);
        returnTo(list, started, colour);
        for (int i = 0; i < 6; i++) assertEquals(0xFF00FF00, rowColour(rows, i));
        // Once all six have passed, the list shows a dialog of its own; its positive button
        // finishes the list with RESULT_OK.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void backFailsTheColourAndExitGivesMinusTwoUnlessAllSixPassed() {
        LcdTestActivity list = openList();
        ListView rows = list.findViewById(R.id.lcd_test_listview);
        // Consumes the red screen the list started when it opened, so the next call returns the
        // screen for row 1.
        shadowOf(list).getNextStartedActivityForResult();
        shadowOf(rows).performItemClick(1);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        // The colour screen's testID is the list position, not the list's own test id.
        assertEquals(1, started.getIntExtra("testID", -1));
        LCDItemsTestActivity colour = openColour(started);
        assertEquals(Color.GREEN, colourOf(colour));
        key(colour, KeyEvent.KEYCODE_BACK);
        assertTrue(colour.isFinishing());
        assertEquals(-2, shadowOf(colour).getResultCode());
        returnTo(list, started, colour);
        // A failed row takes a gray that differs from the 0 of an untested row.
        assertEquals(0xFF888888, rowColour(rows, 1));

        // The final dialog's fail fails all six.
        shadowOf(rows).performItemClick(5);
        started = shadowOf(list).getNextStartedActivityForResult().intent;
        colour = openColour(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-2, shadowOf(colour).getResultCode());
        returnTo(list, started, colour);
        for (int i = 0; i < 6; i++) assertEquals(0xFF888888, rowColour(rows, i));

        // With red untested and the other five failed, Exit ends the list with -2.
        shadowOf(rows).performItemClick(6);
        assertTrue(list.isFinishing());
        assertEquals(-2, shadowOf(list).getResultCode());
    }

    @Test
    public void aRecycledPassedOrFailedRowShowsNoColourForAnUntestedOrTheExitRow() {
        ListView rows = openList().findViewById(R.id.lcd_test_listview);
        // setTestItemResult is static. The value 1 marks row 0 passed and 2 marks row 1 failed.
        LcdTestActivity.setTestItemResult(0, 1);
        LcdTestActivity.setTestItemResult(1, 2);
        View passed = rows.getAdapter().getView(0, null, rows);
        // The coloured views are handed back as convertView, so an untested row and the Exit row
        // must clear the background the reused view carried.
        assertNull(rows.getAdapter().getView(2, passed, rows).getBackground());
        View failed = rows.getAdapter().getView(1, null, rows);
        assertNull(rows.getAdapter().getView(6, failed, rows).getBackground());
    }

    @Test
    public void swipesStepThroughTheSixColoursAndWrapWhileShortOrUpwardSwipesDoNot() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LCDItemsTestActivity.class).putExtra("testID", 0);
        LCDItemsTestActivity colour = openColour(start);
        // Each left swipe moves to the next colour, and after gray the sequence wraps to red.
        int[] next = {Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, GRAY_81, Color.RED};
        for (int expected : next) {
            swipe(colour, 300, 50, 200, 200);
            assertEquals(expected, colourOf(colour));
        }
        // A right swipe goes back one colour, from red to gray; the next left swipe returns to
        // red.
        swipe(colour, 50, 300, 200, 200);
        assertEquals(GRAY_81, colourOf(colour));
        // Gray was left, so its final dialog must not come.
        swipe(colour, 300, 50, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A mistake: a swipe of 150 px is too short to count, and a vertical one only shows the bars.
        swipe(colour, 300, 150, 200, 200);
        swipe(colour, 100, 100, 400, 50);
        assertEquals(Color.RED, colourOf(colour));
    }

    @Test
    public void grayPausedAndResumedBeforeOrAfterItsFinalDialogShowsThatDialogOnce() {
        // The flag is committed synchronously, so the screen can read it when setup creates it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SDC", 0).edit().putBoolean("lcd_test", true).commit();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LCDItemsTestActivity.class).putExtra("testID", 5);
        ActivityController<LCDItemsTestActivity> controller = Robolectric.buildActivity(LCDItemsTestActivity.class, start).setup();
        // Idles and then pauses and resumes at 2 s, 8 s and 14 s after the start: once before the
        // 5 s mark and twice after it. Across all of these exactly one dialog must be recorded.
        for (int seconds : new int[] {2, 6, 6}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            controller.pause().resume();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theGuideShowsOnEachResumeUntilFinishedOnce() {
        // testID 3 is white, the fourth colour.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LCDItemsTestActivity.class).putExtra("testID", 3);
        ActivityController<LCDItemsTestActivity> controller = Robolectric.buildActivity(LCDItemsTestActivity.class, start).setup();
        Dialog guide = ShadowDialog.getLatestDialog();
        TextView title = guide.findViewById(R.id.lcd_guide_title);
        TextView back = guide.findViewById(R.id.lcd_guide_back);
        assertTrue(guide.isShowing());
        assertEquals(Color.WHITE, colourOf(controller.get()));
        guide.findViewById(R.id.lcd_guide_next).performClick();
        assertEquals(controller.get().getString(R.string.lcd_guide_2), title.getText().toString());
        assertEquals("Back", back.getText().toString());
        back.performClick();
        assertEquals(controller.get().getString(R.string.lcd_guide_1), title.getText().toString());
        assertEquals("Skip", back.getText().toString());

        // Not finished yet: it shows again on the next resume.
        controller.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != guide && again.isShowing());
        for (int i = 0; i < 3; i++) again.findViewById(R.id.lcd_guide_next).performClick();
        assertFalse(again.isShowing());

        controller.pause().resume();
        // Once the guide is finished, a resume shows no new guide, so the latest dialog is still
        // the finished one.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }
}
