package brivaza.tnt.samsungdevicetest.chartLib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PieGraphTest {

    @Test
    public void slicesRunClockwiseFromTheTopByTheirShareAndATapReportsOne() {
        PieGraph graph = new PieGraph(RuntimeEnvironment.getApplication());
        for (int value : new int[] {25, 75}) {
            PieSlice slice = new PieSlice();
            slice.setValue(value);
            graph.addSlice(slice);
        }
        List<Integer> tapped = new ArrayList<>();
        graph.setOnSliceClickedListener(tapped::add);
        // Ring of outer radius 98 and inner radius 48 around (100, 100).
        graph.layout(0, 0, 200, 200);
        graph.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        int[][] taps = {{150, 50}, {160, 110}, {50, 150}, {100, 100}, {40, 40}};
        for (int[] at : taps) {
            graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            graph.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0], at[1], 0));
        }
        // The first quarter (top right) is slice 0; right below 3 o'clock, the bottom left and the
        // top left belong to slice 1; the hole in the middle is none.
        assertEquals(Arrays.asList(0, 1, 1, 1), tapped);
    }
}
