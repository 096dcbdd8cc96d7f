/*
 * Draws a bar chart, plain or stacked, into a cached bitmap, each bar's height being its share of
 * the sum of all bar values. setBars, update and touch down or up set shouldUpdate and call
 * postInvalidate; onDraw then redraws the bitmap and stores each bar's path and touch region.
 * onTouchEvent uses those to highlight the bar pressed and to call the listener with the index of
 * the bar under the finger on release.
 */
package brivaza.tnt.samsungdevicetest.chartLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import brivaza.tnt.samsungdevicetest.R;

public class BarGraph extends View {
	
	private Bitmap fullImage;
	private ArrayList<Bar> points = new ArrayList<Bar>();
	private Paint paint = new Paint();
	private Path path = new Path();
	private Rect barRect;
	private boolean showBarText = true;
	/**
	 * -1 means no bar is selected; the highlight is drawn only when a listener is set.
	 */
	private int indexSelected = -1;
	/**
	 * Without this flag onDraw reuses the cached bitmap and ignores changes to bars or selection.
	 */
	private boolean shouldUpdate = false;
	private String unit = "$";

	/**
	 * true draws the value then the unit; false draws the unit first.
	 */
	private Boolean append = false; // append unit to the value or prepend
	private Rect valueTextBounds = new Rect();
	private Rect unitTextBounds = new Rect();
	private OnBarClickedListener listener;

	public BarGraph(Context context) {
		super(context);
	}

	public BarGraph(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	//Show the value of each bar 
	public void setShowBarText(boolean show){
		showBarText = show;
	}
	
	public void setBars(ArrayList<Bar> points){
		this.points = points;
		shouldUpdate = true;
		postInvalidate();
	}
	
	public void update(){
		shouldUpdate = true;
		postInvalidate();
	}

	public void setUnit(String str) {
		this.unit = str;
	}

	public String getUnit() {
		return this.unit;
	}

	public void appendUnit(Boolean apend) {
		this.append = apend;
	}

	public Boolean isAppended() {
		return this.append;
	}
	
	public ArrayList<Bar> getBars(){
		return points;
	}
	
	@Override
	public void onDraw(Canvas canvas){
		// The bitmap takes the view's current size each time it is rebuilt.
		if (fullImage == null || shouldUpdate) {
			float sum;
			float availableScreen;
			fullImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas fullImageCanvas = new Canvas(fullImage);
			fullImageCanvas.drawColor(Color.TRANSPARENT);
			NinePatchDrawable popup = (NinePatchDrawable) getResources().getDrawable(R.drawable.popup_black);
			if(showBarText){
				paint.setTextSize(40);
				// Only the first character of unit is measured, to get the text height reserved
				// above bars. Example: height 500 and text height 30 leave 500 - 40 - 56 = 404 px
				// for bars.
				paint.getTextBounds(unit, 0, 1, unitTextBounds);
				availableScreen = getHeight() - 40 - (Math.abs(unitTextBounds.top - unitTextBounds.bottom) + 26);
			}else{
				availableScreen = getHeight() - 40;
			}
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(2);
			paint.setAlpha(50);
			paint.setAntiAlias(true);
			// The baseline sits 10 px below the bar bottoms, which end 40 px above the view
			// bottom.
			fullImageCanvas.drawLine(0, getHeight()-40+10, getWidth(), getHeight()-40+10, paint);
			// Each bar gets 14 px of gap. Example: width 720 with 4 bars gives (720 - 56) / 4 =
			// 166 px, and bar i starts at 7 + i * (166 + 14).
			float barWidth = (getWidth() - (points.size() * 14.0F))/points.size();
			// Heights are value / sum of all values, so a lone bar always fills the whole
			// available height.
			sum = 0;
			for (Bar r: points){
				sum+= r.getValue();
			}
			barRect = new Rect();
			path.reset();
			int i=0;
			for (Bar r: points){
				// Each bar gets its own path, so its highlight covers that bar alone.
				path = new Path();
				if(r.getStackedBar()){
					ArrayList<BarStackSegment> bsList= new ArrayList<BarStackSegment>();
					try {
						for(BarStackSegment bs : r.getStackedValues())
							bsList.add((BarStackSegment) bs.clone());
					} catch (CloneNotSupportedException e1) {
						e1.printStackTrace();
						continue;
					}
					// Segment values become running totals: 10, 20, 5 becomes 10, 30, 35, and the
					// reverse draws 35 first so the shorter segments paint over it.
					float sum2 = 0;
					for(BarStackSegment bs : bsList){
						sum2+=bs.Value;
						bs.Value = sum2;
					}
					Collections.reverse(bsList);
					
					for(BarStackSegment bs : bsList){
						barRect.set((int)(7+(i*barWidth)+(i*14)), (int)(getHeight()-40-(availableScreen*(bs.Value/sum))), (int)(7+((i+1)*barWidth)+(i*14)), getHeight()-40);
						path.addRect(new RectF(barRect.left-4, barRect.top-4, barRect.right+4, barRect.bottom+4), Path.Direction.CW);
						r.setPath(path);
						// The touch area is the whole stack (its tallest segment, drawn first) grown by 4 px on
						// each side.
						if (bs == bsList.get(0))
							r.setRegion(new Region(barRect.left-4, barRect.top-4, barRect.right+4, barRect.bottom+4));
						
						paint.setColor(bs.Color);
						paint.setAlpha(255);
						fullImageCanvas.drawRect(barRect, paint);
					}
				}else{
					barRect.set((int)(7+(i*barWidth)+(i*14)), (int)(getHeight()-40-(availableScreen*(r.getValue()/sum))), (int)(7+((i+1)*barWidth)+(i*14)), getHeight()-40);
					path.addRect(new RectF(barRect.left-4, barRect.top-4, barRect.right+4, barRect.bottom+4), Path.Direction.CW);
					r.setPath(path);
					r.setRegion(new Region(barRect.left-4, barRect.top-4, barRect.right+4, barRect.bottom+4));
					
					paint.setColor(r.getColor());
					paint.setAlpha(255);
					fullImageCanvas.drawRect(barRect, paint);
				}
				
				paint.setTextSize(20);
				// The name is centred under the bar at text size 20, 5 px above the view bottom.
				fullImageCanvas.drawText(r.getName(), (int)( ((barRect.left + barRect.right)/2) - (paint.measureText(r.getName())/2)), getHeight() - 5, paint);
				if(showBarText){
					paint.setTextSize(40);
					paint.setColor(Color.WHITE);
					paint.getTextBounds(unit + r.getValue(), 0, 1, valueTextBounds);
					if (popup != null){
						// The popup spans the value text plus 14 px on each side and rises from
						// the bar top by the text height plus 26 px.
						popup.setBounds(
							(int)( ((barRect.left + barRect.right)/2) - (paint.measureText(unit + r.getValue())/2)) -14,
							barRect.top + ((valueTextBounds.top - valueTextBounds.bottom)) - 26,
							(int)( ((barRect.left + barRect.right)/2) + (paint.measureText(unit + r.getValue())/2)) + 14,
							barRect.top
						);
					}
					popup.draw(fullImageCanvas);
					if (this.isAppended()) {
					fullImageCanvas.drawText(r.getValue() + unit,
						(int) (((barRect.left + barRect.right) / 2) - (paint.measureText(unit + r.getValue()) / 2)),
						barRect.top - 20, paint);
					} else {
					fullImageCanvas.drawText(unit + r.getValue(),
						(int) (((barRect.left + barRect.right) / 2) - (paint.measureText(unit + r.getValue()) / 2)),
						barRect.top - 20, paint);
					}
				}
				
				// The highlight is baked into the cached bitmap, which is why touch down and up
				// force a rebuild.
				if(indexSelected == i && listener != null){
					paint.setColor(Color.parseColor("#33B5E5"));
					paint.setAlpha(100);
					fullImageCanvas.drawPath(r.getPath(), paint);
					paint.setAlpha(255);
				}
				i+=1;
			}
			shouldUpdate = false;
		}
		canvas.drawBitmap(fullImage, 0, 0, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int i=0;
		Point point = new Point();
		point.x = (int)event.getX();
		point.y = (int)event.getY();
		
		for (Bar b: points){
			Region r = new Region();
			r.setPath(b.getPath(), b.getRegion());
			if(r.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN) {
				indexSelected = i;
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				if(r.contains(point.x, point.y) && listener != null){
					listener.onClick(i);
				}
				indexSelected = -1;
			}
			i+=1;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
			shouldUpdate = true;
			postInvalidate();
		}
		return true;
	}
	
	public void setOnBarClickedListener(OnBarClickedListener listener){
		this.listener = listener;
	}
	
	public interface OnBarClickedListener{
		public void onClick(int index);
	}

}
