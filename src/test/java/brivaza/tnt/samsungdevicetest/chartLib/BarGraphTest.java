package brivaza.tnt.samsungdevicetest.chartLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BarGraph in a 300 x 440 view: two bars 136 px wide, centred at x 75 and 225, standing on y 400. */
@RunWith(RobolectricTestRunner.class)
public class BarGraphTest {
    private final List<Integer> tapped = new ArrayList<>();

    private BarGraph drawn(boolean showBarText, float... values) {
        ArrayList<Bar> bars = new ArrayList<>();
        for (float value : values) {
            Bar bar = new Bar();
            bar.setName("Bar " + bars.size());
            bar.setValue(value);
            bar.setColor(Color.BLUE);
            bars.add(bar);
        }
        return drawn(showBarText, bars);
    }

    private BarGraph drawn(boolean showBarText, ArrayList<Bar> bars) {
        BarGraph graph = new BarGraph(RuntimeEnvironment.getApplication());
        graph.setBars(bars);
        graph.setShowBarText(showBarText);
        graph.setOnBarClickedListener(tapped::add);
        graph.layout(0, 0, 300, 440);
        graph.draw(new Canvas(Bitmap.createBitmap(300, 440, Bitmap.Config.ARGB_8888)));
        return graph;
    }

    private static void tap(BarGraph graph, int x, int y) {
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void drawsItsBarsAndReportsTheTappedOne() {
        BarGraph graph = drawn(true, 10, 30);
        tap(graph, 225, 390);
        tap(graph, 75, 390);
        assertEquals(Arrays.asList(1, 0), tapped);
    }

    @Test
    public void aBarIsAsTallAsItsShareOfTheTotalAndTapsAboveItMiss() {
        // Without value text 400 px are free: 10 of 40 is 100 px (top y 300), 30 of 40 is 300 px (top y 100);
        // the touch area reaches 4 px past each edge.
        BarGraph graph = drawn(false, 10, 30);
        tap(graph, 75, 291);
        tap(graph, 75, 297);
        tap(graph, 225, 91);
        tap(graph, 225, 97);
        tap(graph, 150, 390);
        assertEquals(Arrays.asList(0, 1), tapped);
    }

    @Test
    public void aStackIsAsTallAsAPlainBarOfItsTotalAndTappableOnItsTopSegment() {
        // 10 + 10 + 10 beside a plain 30: both take 200 of the 400 free px (top y 200); the stack's
        // top segment spans y 200..266.
        Bar stack = new Bar();
        stack.setValue(30);
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            stack.getStackedValues().add(new BarStackSegment(10, color));
        }
        Bar plain = new Bar();
        plain.setValue(30);
        BarGraph graph = drawn(false, new ArrayList<>(Arrays.asList(stack, plain)));
        tap(graph, 75, 190);
        tap(graph, 75, 205);
        tap(graph, 225, 190);
        tap(graph, 225, 205);
        assertEquals(Arrays.asList(0, 1), tapped);
    }

    @Test
    public void theHighlightOfAPressedBarCoversThatBarAlone() {
        // The highlight fills the pressed bar's path; here bar 1's, clipped to the whole view.
        BarGraph graph = drawn(false, 10, 30);
        Region highlight = new Region();
        highlight.setPath(graph.getBars().get(1).getPath(), new Region(0, 0, 300, 440));
        assertTrue(highlight.contains(225, 390));
        assertFalse(highlight.contains(75, 390));
    }
}
