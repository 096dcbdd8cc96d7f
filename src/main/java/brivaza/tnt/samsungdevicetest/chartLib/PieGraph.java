/*
 * Draws a ring chart in which each PieSlice gets a share of 360 degrees equal to its value divided
 * by the sum of all values. onDraw builds each slice's outline, draws it, and stores that path and
 * a bounding region on the slice. onTouchEvent hit-tests against those stored paths, so touches
 * only resolve against the shapes from the last draw. A press records the pressed index, and
 * onDraw highlights that slice when a listener is set. A release over the same slice sends its
 * index to the listener, and any release clears the selection.
 */
package brivaza.tnt.samsungdevicetest.chartLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PieGraph extends View {
    /**
     * setSlices swaps in the caller's list and getSlices hands out this live list, so outside
     * edits show only after update() or another redraw.
     */
    private ArrayList<PieSlice> 	slices = new ArrayList<PieSlice>();
    private Paint				paint = new Paint();
    private Path 					path = new Path();
    /**
     * -1 means no slice is pressed; ACTION_DOWN sets it and every ACTION_UP resets it.
     */
    private int 				indexSelected = -1;
    private OnSliceClickedListener listener;

    /**
     * Ring width in pixels, taken off the outer radius to get the inner radius.
     */
    private int 				thickness = 50;

    public PieGraph(Context context) {
        super(context);
    }

    public PieGraph(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * For callers that edited the list from getSlices() directly; postInvalidate can be called off
     * the UI thread.
     */
    public void update() {
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        paint.reset();
        paint.setAntiAlias(true);

        path.reset();

        // getWidth()/2 is integer division done before widening, so a width of 301 gives cx 150.
        float cx = getWidth()/2;
        float cy = getHeight()/2;
        // The outer radius is half the smaller side less a 2 px margin: a 200x300 view gives
        // radius 98 and, with the default thickness, inner radius 48.
        float radius = (cx < cy) ? cx : cy;

        radius -= 2;
        float ir = radius - thickness;

        // Calculate total
        int total = 0;
        for(PieSlice slice : slices) {
            total += slice.getValue();
        }

        // Draw slices
        float startAngle = 270f;
        for(int i = 0, count = slices.size(); i < count; i++) {
            PieSlice slice = slices.get(i);
            Path slicePath = new Path();
            paint.setColor(slice.getColor());

            // Values 30 and 70 give 108 and 252 degrees.
            float degrees = ((float) slice.getValue() / (float) total) * 360F;

            RectF frame = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            // Both arcs cover only startAngle+2 to startAngle+degrees. This leaves a 2 degree gap
            // before each slice, which separates neighbouring slices.
            slicePath.arcTo(frame, startAngle + 2f, degrees - 2f);
            RectF frame2 = new RectF(cx-ir, cy-ir, cx+ir, cy+ir);
            // The negative sweep traces the inner arc backwards from the slice end to
            // startAngle+2, so after close() the path is one ring segment.
            slicePath.arcTo(frame2, startAngle + degrees, -(degrees-2f));
            slicePath.close();

            slice.setPath(slicePath);
            // The path and a square clip over the whole outer circle are kept for the hit test in
            // onTouchEvent.
            slice.setRegion(new Region((int)(cx - radius), (int)(cy - radius), (int)(cx + radius), (int)(cy + radius)));
            canvas.drawPath(slicePath, paint);
            if (indexSelected == i && listener != null) {
                path.reset();
                paint.setColor(slice.getColor());
                paint.setColor(Color.parseColor("#33B5E5"));
                paint.setAlpha(100);
                // The highlight reaches 4 px past both ring edges and also covers the leading gap,
                // spanning degrees+2 from startAngle. A lone slice gets a full disc of radius+2
                // instead.
                if (slices.size() > 1) {
                    RectF frame3 = new RectF(cx - radius - 4, cy - radius - 4, cx + radius + 4, cy + radius + 4);
                    path.arcTo(frame3, startAngle, degrees + 2f);
                    RectF frame4 = new RectF(cx-ir+4, cy-ir+4, cx+ir-4, cy+ir-4);
                    path.arcTo(frame4, startAngle + degrees + 2f, -(degrees + 2f));
                    path.close();
                } else {
                    path.addCircle(cx, cy, radius + 2f, Path.Direction.CW);
                }

                canvas.drawPath(path, paint);
                // Restores full alpha so the next slice is drawn opaque.
                paint.setAlpha(255);
            }
            Bitmap icon = slice.getIcon();
            if(icon != null) {
                // Degrees are turned into radians with *2π/360, and the icon is centred at the
                // slice's middle angle, halfway between the two radii.
                float mid = startAngle + degrees/2;
                double x = Math.cos(mid * Math.PI * 2 / 360) * (ir + radius) / 2;
                double y = Math.sin(mid * Math.PI * 2 / 360 ) * (ir + radius) / 2;
                canvas.drawBitmap(icon,cx - icon.getWidth()/2 + (float)x,cy - icon.getHeight()/2 + (float)y,null);
            }

            // The next slice starts where this one ended.
            startAngle += degrees;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Region  r;
        Point 	point  = new Point();

        point.x = (int) event.getX();
        point.y = (int) event.getY();

        int index	=	0;

        // Hit-testing intersects each stored path with its square clip. The slice order is the
        // same as in onDraw, so index matches indexSelected.
        for(PieSlice slice : slices) {
            r = new Region();
            r.setPath(slice.getPath(), slice.getRegion());
            // A release fires the listener only if it lands on the slice that was pressed.
            // Dragging off and releasing elsewhere fires nothing, because the selection is cleared
            // after the loop.
            if(r.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN) {
                indexSelected = index;
            } else if(event.getAction() == MotionEvent.ACTION_UP && r.contains(point.x, point.y) && listener != null) {
                if(indexSelected == index) listener.onClick(indexSelected);
            }
            index++;
        }
        if(event.getAction() == MotionEvent.ACTION_UP) indexSelected = -1;
        // Only press and release redraw, to show or clear the highlight. Move events change
        // nothing visible.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) postInvalidate();

        // Returning true keeps the view receiving the rest of the gesture, including ACTION_UP.
        return true;
    }

    public ArrayList<PieSlice> getSlices() {
        return slices;
    }

    public void setSlices(ArrayList<PieSlice> slices) {
        this.slices = slices;
        postInvalidate();
    }

    public PieSlice getSlice (int index) {
        return slices.get(index);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        postInvalidate();
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        this.listener = listener;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        postInvalidate();
    }

    /**
     * Empties the same list object in place, so any list reference taken from getSlices is emptied
     * as well.
     */
    public void removeSlices() {
        for(int i = slices.size() - 1 ; i >= 0 ; i--) slices.remove(i);
        postInvalidate();
    }

    /**
     * The index passed in is the slice's position in the slices list.
     */
    public interface OnSliceClickedListener {
        void onClick(int index);
    }

}
