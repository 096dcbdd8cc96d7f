/*
 * Robolectric tests send synthetic touch and key events to the dot and grid touch screens and
 * check what is drawn, which dialog appears and the result code. stroke turns a list of x, y pairs
 * into one gesture, and touchRows builds such gestures through the grid's cell centres. drawingOf
 * and reflection on the view's canvas fields let the dot test read back the drawn circles and
 * lines. Dialog buttons are pressed through LcdTestActivityTest.press, and the main looper is
 * idled before a dialog is looked up.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import brivaza.tnt.samsungdevicetest.TestItemManager;

/**
 * The two touch checks: the dot screen draws where the finger goes, the grid screen passes once
 * all 12 x 16 cells are touched.
 */
@RunWith(RobolectricTestRunner.class)
public class TspTestActivityTest {

    private static <T extends Activity> T open(Class<T> screen, int testID) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("testID", testID);
        return Robolectric.buildActivity(screen, start).setup().get();
    }

    private static View drawingOf(Activity activity) {
        // The first child of the content frame is the view the screen set as its content, here the
        // drawing view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** One finger stroke through the given points, in the screen's coordinates, lifted at the last. */
    private static void stroke(Activity activity, float... xy) {
        // Values are read in x, y pairs, so an odd count overruns at xy[i + 1]. Time grows 20 ms
        // per point because i steps by 2: two points give down at t, move at t + 20 and up at t +
        // 40.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void aTouchDrawsACircleUnderTheFingerAndACrossWhereItLiftsAndAVolumeKeyConfirmsOk() {
        TspDotTestActivity dot = open(TspDotTestActivity.class, TestItemManager.TEST_TSP_DOT);
        View view = drawingOf(dot);
        int[] at = new int[2];
        // Events reach the activity in window coordinates while the view draws in its own, so each
        // expected position below subtracts this offset.
        view.getLocationInWindow(at);
        stroke(dot, 100, 150, 140, 170);
        // The drawing goes to the view's two layers: circles, then crosses above them.
        ShadowCanvas circles = shadowOf((Canvas) ReflectionHelpers.getField(view, "canvasCircle"));
        ShadowCanvas crosses = shadowOf((Canvas) ReflectionHelpers.getField(view, "canvasCross"));
        // Each of the two points gives two circles of radius 30, a translucent green one and then
        // a white one, marked 1 and 0 in the third column of expected.
        assertEquals(4, circles.getCirclePaintHistoryCount());
        float[][] expected = {{100, 150, 1}, {100, 150, 0}, {140, 170, 1}, {140, 170, 0}};
        for (int i = 0; i < 4; i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = circles.getDrawnCircle(i);
            assertEquals(expected[i][0] - at[0], circle.centerX, 0);
            assertEquals(expected[i][1] - at[1], circle.centerY, 0);
            assertEquals(30, circle.radius, 0);
            assertEquals(expected[i][2] == 1 ? Color.argb(100, 0, 160, 107) : Color.WHITE, circle.paint.getColor());
        }
        // Only the lift point gets a cross: two lines of half-size 15 around it. The first,
        // top-left to bottom-right, is checked.
        assertEquals(2, crosses.getLinePaintHistoryCount());
        ShadowCanvas.LinePaintHistoryEvent line = crosses.getDrawnLine(0);
        assertEquals(140 - at[0] - 15, line.startX, 0);
        assertEquals(170 - at[1] - 15, line.startY, 0);
        assertEquals(140 - at[0] + 15, line.stopX, 0);
        assertEquals(170 - at[1] + 15, line.stopY, 0);
        assertEquals(Color.rgb(0, 178, 191), line.paint.getColor());

        // A mistake: a volume key pressed by chance is cancelled and the test goes on.
        dot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Any volume key opens a confirm dialog. Its negative button leaves the screen running,
        // while the positive button after the second key finishes it with RESULT_OK.
        LcdTestActivityTest.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dot.isFinishing());
        dot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        LcdTestActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dot).getResultCode());
    }

    /** Touches every cell of rows from..to, one stroke per row, leaving out the last cells of the last row. */
    private static void touchRows(Activity grid, int from, int to, int leaveOut) {
        // Assumes a 320 by 470 touch area split 12 by 16, so cells are about 26.67 by 29.375 and
        // row 0, column 0 is touched at about (13.3, 14.7).
        float cellWidth = 320f / 12, cellHeight = 470f / 16;
        for (int row = from; row <= to; row++) {
            // Only the last row is cut short: leaveOut 1 skips its column 11.
            int columns = row == to ? 12 - leaveOut : 12;
            float[] xy = new float[columns * 2];
            for (int column = 0; column < columns; column++) {
                xy[column * 2] = (column + 0.5f) * cellWidth;
                xy[column * 2 + 1] = (row + 0.5f) * cellHeight;
            }
            stroke(grid, xy);
        }
    }

    @Test
    public void touchingEveryOneOfTheTwelveBySixteenCellsShowsThePassDialogAndGivesResultOk() {
        TspGridTestActivity grid = open(TspGridTestActivity.class, TestItemManager.TEST_TSP_GRID);
        touchRows(grid, 0, 15, 0);
        // Idling runs work posted to the main thread, so a pass dialog posted after the last touch
        // is shown before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog pass = ShadowDialog.getLatestDialog();
        assertTrue(pass.isShowing());
        LcdTestActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
    }

    @Test
    public void oneMissedCellGivesNoPassUntilAStrokeToTheScreenEdgeFillsTheLastCell() {
        TspGridTestActivity grid = open(TspGridTestActivity.class, TestItemManager.TEST_TSP_GRID);
        touchRows(grid, 0, 15, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With cell row 15, column 11 left out, no dialog has been made at all.
        assertNull(ShadowDialog.getLatestDialog());

        // A finger dragged onto the corner gives x = width and y = height: the last cell, not past it.
        stroke(grid, 300, 460, 320, 470);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Leaving through a key is an exit, not a pass.
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Accepting the back key's confirm dialog finishes with RESULT_CANCELED rather than the OK
        // a pass gives.
        LcdTestActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
    }
}
