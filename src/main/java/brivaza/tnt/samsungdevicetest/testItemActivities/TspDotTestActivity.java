/*
 * Runs a touch-screen dot test on a full-screen custom view that draws on two screen-sized
 * bitmaps. While a finger is down, a translucent green circle follows it on the white bottom
 * layer, and each old circle is erased by painting white over it. On lift, a cross is left at the
 * lift point on a transparent top layer, so crosses pile up as a record of taps. The volume and
 * back keys open a confirm dialog whose OK button ends the activity with RESULT_OK, and every key
 * press is consumed.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class TspDotTestActivity extends TestBaseActivity {
    /**
     * The view reads this field at each draw, so the circle radius actually used is the value set
     * in onCreate (30), not this initializer, and the same holds for both dirty rectangles.
     */
    private int mCircleSize = 70;
    /**
     * Full length of each cross arm; drawCross halves it with integer division, so 30 gives 15
     * pixels either side of the centre.
     */
    private int mCrossSize = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TntUtil.hideSystemUI(this.getWindow());
        setContentView(new MyView(this));
        mCircleSize = 30;
        mCrossSize = 30;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                ||keyCode == KeyEvent.KEYCODE_VOLUME_UP
                ||keyCode == KeyEvent.KEYCODE_BACK){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage(getString(R.string.lcd_confirm_message));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TspDotTestActivity.this.setResult(RESULT_OK);
                    TspDotTestActivity.this.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The system bars are hidden again here because this activity's
                    // onWindowFocusChanged does not re-hide them.
                    TntUtil.hideSystemUI(TspDotTestActivity.this.getWindow());
                }
            });
            builder.setIcon(R.drawable.ic_directions_run_black_24dp);
            // Non-cancelable, so only the two buttons close the dialog, and pressing back while it
            // shows does not dismiss it.
            builder.setCancelable(false);
            builder.show();
        }
        // Returns true for every key, not only the three handled ones, so no key reaches default
        // handling, including back's default finish.
        return true;
    }

    public class MyView extends View {

        private Bitmap bitmapCircle;
        private Canvas canvasCircle;

        private Bitmap bitmapCross;
        private Canvas canvasCross;

        private float mTouchedX = 0;
        private float mTouchedY = 0;

        private int mScreenWidth;
        private int mScreenHeight;

        /**
         * Set by ACTION_DOWN; MOVE and UP are ignored until a DOWN has been seen.
         */
        private boolean isTouchDown;

        public MyView(Context context) {
            super(context);
            this.setKeepScreenOn(true);
            WindowManager windowManager;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point p = new Point();
            display.getRealSize(p);
            mScreenWidth = p.x;
            mScreenHeight = p.y;

            // Bottom layer: an opaque white background that holds the moving circle.
            bitmapCircle = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            canvasCircle = new Canvas(bitmapCircle);
            canvasCircle.drawColor(Color.WHITE);

            // The top layer starts transparent, so in onDraw only the crosses drawn on it cover
            // the circle layer.
            bitmapCross = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            canvasCross = new Canvas(bitmapCross);
            isTouchDown = false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Order matters: crosses are drawn after circles, so erasing a circle with white never
            // hides a cross.
            canvas.drawBitmap(bitmapCircle, 0, 0, null);
            canvas.drawBitmap(bitmapCross, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getAction() keeps the pointer index bits, so a second finger's down or up matches no
            // case; coordinates come from the first pointer.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchedX = event.getX();
                    mTouchedY = event.getY();
                    drawCircle(mTouchedX, mTouchedY, false);
                    isTouchDown = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isTouchDown) {
                        // Erase the circle at the previous position before drawing the new one, so
                        // only one circle shows at a time.
                        drawCircle(mTouchedX, mTouchedY, true);

                        mTouchedX = event.getX();
                        mTouchedY = event.getY();
                        drawCircle(mTouchedX, mTouchedY, false);
                        isTouchDown = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (isTouchDown) {
                        // Erase the last circle at the last move position, then mark the lift
                        // point, which may differ from it.
                        drawCircle(mTouchedX, mTouchedY, true);
                        mTouchedX = event.getX();
                        mTouchedY = event.getY();
                        drawCross(mTouchedX, mTouchedY);
                        isTouchDown = false;
                    }
                    break;
            }
            return true;
        }

        /**
         * With isClear, the same circle is painted opaque white, covering the green circle (alpha
         * 100 of 255) drawn there before. Only its bounding box, padded by a pixel, is then
         * redrawn. Example: radius 30 at (100, 200) invalidates (69, 169)-(131, 231).
         */
        private void drawCircle(float x, float y, boolean isClear) {
            Paint paint = new Paint();
            if (isClear) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setARGB(100, 0, 160, 107);
            }
            canvasCircle.drawCircle(x, y, mCircleSize, paint);
            invalidate(new Rect((int) x - mCircleSize - 1, (int) y - mCircleSize - 1, (int) x + mCircleSize + 1, (int) y + mCircleSize + 1));
        }

        private void drawCross(float x, float y) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(0, 178, 191));
            int mCrossSizeH = mCrossSize / 2;
            int mCrossSizeV = mCrossSize / 2;
            // First diagonal, top-left to bottom-right; the next line draws the other diagonal to
            // form an X.
            canvasCross.drawLine(x - mCrossSizeV, y - mCrossSizeH, x + mCrossSizeV, y + mCrossSizeH, paint);
            canvasCross.drawLine(x - mCrossSizeV, y + mCrossSizeH, x + mCrossSizeV, y - mCrossSizeH, paint);
            // The dirty box uses the circle radius, so it covers the cross only while half the
            // cross size is at most mCircleSize; with 30 and 30, the 15-pixel arms fit.
            invalidate(new Rect((int) x - mCircleSize - 1, (int) y - mCircleSize - 1, (int) x + mCircleSize + 1, (int) y + mCircleSize + 1));
        }
    }
}
