/*
 * Runs a touch-screen grid test. A full-screen view splits the real screen into 12 columns by 16
 * rows and fills each cell green the first time a touch sample lands in it. It also traces the
 * finger with a dashed black line on a separate transparent layer. Cell state lives in isDrawArea;
 * on each finger lift the view checks whether all 192 cells are filled and, if so, sends
 * MSG_FINISH_TEST to the activity's handler, which shows a pass dialog whose OK returns RESULT_OK.
 * The volume and back keys instead offer to quit with RESULT_CANCELED, and every key press is
 * consumed.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class TspGridTestActivity extends TestBaseActivity {
    /**
     * Row and column counts of the grid; drawing, hit-testing and the pass check all use them,
     * giving 192 cells.
     */
    private final int HEIGHT_BASIS = 16;
    private final int WIDTH_BASIS = 12;
    private final int MSG_FINISH_TEST = 0;
    /**
     * Set after setContentView; the handler reads it only when a message arrives, and a message
     * can only be sent after a finger lift.
     */
    private Context mContext;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TntUtil.hideSystemUI(this.getWindow());
        // mHandler is already set here, because field initializers run when the activity is
        // constructed, before onCreate.
        setContentView(new MyView(this, mHandler));

        mContext = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus comes back after a dialog closes, so the system bars are hidden again each time
        // the window regains focus.
        if (hasFocus) {
            TntUtil.hideSystemUI(getWindow());
        }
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
                    // Quitting by key counts as a failure: RESULT_CANCELED, unlike the pass
                    // dialog's RESULT_OK.
                    TspGridTestActivity.this.setResult(RESULT_CANCELED);
                    TspGridTestActivity.this.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    TntUtil.hideSystemUI(TspGridTestActivity.this.getWindow());
                }
            });
            builder.setIcon(R.drawable.ic_directions_run_black_24dp);
            builder.setCancelable(false);
            builder.show();
        }
        // Every key is consumed, so back never triggers its default finish.
        return true;
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity and handles
     * its messages there, where showing a dialog is allowed.
     */
    private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_FINISH_TEST:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.result));
                        builder.setMessage(mContext.getString(R.string.tsp_grid_result_pass));
                        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                TspGridTestActivity.this.setResult(RESULT_OK);
                                TspGridTestActivity.this.finish();
                            }
                        });
                        builder.setIcon(R.drawable.ic_directions_run_black_24dp);
                        builder.setCancelable(false);
                        builder.show();
                        // Drops any further MSG_FINISH_TEST already queued, for example from
                        // repeated lifts on a full grid, so those do not open more dialogs.
                        this.removeMessages(MSG_FINISH_TEST);
                        break;
                }
            }
        };

    public class MyView extends View {
        // bitmap used for drawing and bitmap canvas
        private Bitmap bitmapMatrix;
        private Canvas canvasMatrix;

        /**
         * Top layer, transparent at the start, holding the dashed finger trace; onDraw draws it
         * over the grid.
         */
        private Bitmap bitmapLine;
        private Canvas canvasLine;

        private int screenHeight;
        private int screenWidth;

        //touch variables
        private float mPreTouchedX = 0;
        /**
         * Previous sample, the start point of the next trace segment.
         */
        private float mPreTouchedY = 0;

        private float mTouchedX = 0;
        private float mTouchedY = 0;

        /**
         * Set by ACTION_DOWN; MOVE and UP do nothing until then.
         */
        private boolean isTouchDown;

        private Handler mHandler;

        //paints
        private Paint paintLine;
        private Paint paintClick;

        /**
         * Indexed [column][row]; an entry becomes true once a touch sample has filled that cell.
         * Only drawRect sets entries true, and initRect resets them.
         */
        private boolean isDrawArea[][] = new boolean[WIDTH_BASIS][HEIGHT_BASIS];

        public MyView(Context context, Handler mHandler) {
            super(context);
            this.setKeepScreenOn(true);
            WindowManager windowManager;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point p = new Point();
            display.getRealSize(p);
            screenHeight = p.y;
            screenWidth = p.x;

            bitmapMatrix = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvasMatrix = new Canvas(bitmapMatrix);
            // Opaque white background; grid lines and filled cells are drawn onto it.
            canvasMatrix.drawColor(Color.WHITE);


            bitmapLine = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvasLine = new Canvas(bitmapLine);
            setPaint();
            // Needs screenWidth and screenHeight set above, since the cell size is derived from
            // them.
            initRect();
            isTouchDown = false;
            this.mHandler = mHandler;
        }

        private void setPaint() {
            paintLine = new Paint();
            paintLine.setAntiAlias(true);
            paintLine.setDither(true);
            paintLine.setColor(Color.BLACK);
            paintLine.setStyle(Paint.Style.STROKE);
            paintLine.setStrokeJoin(Paint.Join.ROUND);
            paintLine.setStrokeCap(Paint.Cap.SQUARE);
            // The stroke is 5 pixels wide, which is why drawLine and drawPoint pad their dirty
            // boxes by 6 pixels.
            paintLine.setStrokeWidth(5);

            // Dashes of 5 pixels on and 5 off, starting 1 pixel into the pattern.
            PathEffect pathEffect = new DashPathEffect(new float[]{5, 5}, 1);
            paintLine.setPathEffect(pathEffect);
            paintLine.setColor(Color.BLACK);

            paintClick = new Paint();
            paintClick.setAntiAlias(false);
            paintClick.setColor(Color.GREEN);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmapMatrix, 0, 0, null);
            canvas.drawBitmap(bitmapLine, 0, 0, null);
        }

        private void drawLine(float x1, float y1, float x2, float y2) {
            canvasLine.drawLine(x1, y1, x2, y2, paintLine);
            int right = 0;
            int left = 0;
            int top = 0;
            int bottom = 0;
            // Builds the line's bounding box from unordered endpoints, so only that area plus the
            // stroke margin is redrawn.
            if (x1 >= x2) {
                right = (int)x1;
                left = (int)x2;
            } else {
                right = (int)x2;
                left = (int)x1;
            }
            if (y1 >= y2) {
                bottom = (int)y1;
                top = (int)y2;
            } else {
                bottom = (int)y2;
                top = (int)y1;
            }
            this.invalidate(new Rect(left - 6, top - 6, right + 6, bottom + 6));
        }

        private void drawPoint(float x1, float y1) {
            // Marks a tap whose lift point equals its last recorded sample.
            canvasLine.drawPoint(x1, y1, paintLine);
            this.invalidate(new Rect((int)x1 - 6, (int)y1 - 6, (int)x1 + 6, (int)y1 + 6));
        }

        private void initRect() {
            float heightCell = (float) screenHeight / HEIGHT_BASIS;
            float widthCell = (float) screenWidth / WIDTH_BASIS;
            Paint paintGridLine = new Paint();
            paintGridLine.setColor(Color.BLACK);
            // For each cell, the loop draws a horizontal line along the cell's top from its left
            // edge to the right screen edge, and a vertical line from its top down to the bottom.
            // The overlapping strokes leave one line on every row top and every column's left
            // edge. The cast applies to widthCell before the multiply, so columns sit at multiples
            // of the truncated width (83 pixels apart on a 1000-pixel-wide screen), while rows use
            // the unrounded height.
            for (int i = 0; i < HEIGHT_BASIS; i++) {
                int top = (int)(heightCell * i);
                for (int j = 0; j < WIDTH_BASIS; j++) {
                    canvasMatrix.drawLine((int) widthCell * j, top, screenWidth, top, paintGridLine);
                    canvasMatrix.drawLine((int) widthCell * j, top, (int) widthCell * j, screenHeight, paintGridLine);

                    // Resets every cell to unfilled.
                    isDrawArea[j][i] = false;
                }
            }
        }

        /**
         * Maps a point to its cell by dividing by the unrounded cell size, fills that cell once,
         * and redraws just its box. Example on a 1080x2220 screen: cells are 90 by 138.75, so
         * touch (500, 700) gives column 5, row 5 and fills (451, 694)-(540, 832), leaving the grid
         * line on the left and top edges visible.
         */
        private void drawRect(float x1, float y1, Paint paint) {
            float heightCell = (float) screenHeight / HEIGHT_BASIS;
            float widthCell = (float) screenWidth / WIDTH_BASIS;

            int indexWidth = (int) (x1 / widthCell);
            int indexHeight = (int) (y1 / heightCell);

            // A touch exactly at the right or bottom edge divides to 12 or 16, so it is clamped
            // into the last cell.
            if (indexWidth >= WIDTH_BASIS) {
                indexWidth = WIDTH_BASIS - 1;
            }
            if (indexHeight >= HEIGHT_BASIS) {
                indexHeight = HEIGHT_BASIS - 1;
            }


            float left = indexWidth * widthCell;
            float top = indexHeight * heightCell;
            // Repeat touches of a filled cell draw nothing and trigger no redraw.
            if (!isDrawArea[indexWidth][indexHeight]) {
                isDrawArea[indexWidth][indexHeight] = true;
                this.canvasMatrix.drawRect((int) left + 1, (int) top + 1, (int) (left + widthCell), (int) (top + heightCell), paint);
                this.invalidate(new Rect((int) (left - 1), (int) (top - 1), (int) (left + widthCell + 1), (int) (top + heightCell + 1)));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mTouchedX = event.getX();
                    mTouchedY = event.getY();

                    drawRect(mTouchedX, mTouchedY, paintClick);
                    isTouchDown = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isTouchDown) {
                        // get movement history of pixel
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            // Each batched sample is hit-tested and joined to the one before it,
                            // so fast swipes fill more cells than the final position alone would;
                            // a cell crossed between two samples stays unfilled.
                            mPreTouchedX = mTouchedX;
                            mPreTouchedY = mTouchedY;
                            mTouchedX = event.getHistoricalX(i);
                            mTouchedY = event.getHistoricalY(i);

                            drawRect(mTouchedX, mTouchedY, paintClick);
                            drawLine(mPreTouchedX, mPreTouchedY,
                                    mTouchedX, mTouchedY);
                        }

                        // draw line between the last recorded point and the current point
                        mPreTouchedX = mTouchedX;
                        mPreTouchedY = mTouchedY;
                        mTouchedX = event.getX();
                        mTouchedY = event.getY();

                        drawRect(mTouchedX, mTouchedY, paintClick);
                        drawLine(mPreTouchedX, mPreTouchedY, mTouchedX, mTouchedY);
                        isTouchDown = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // The lift position is not hit-tested; cells are filled only by down and move
                    // samples.
                    if (isTouchDown) {
                        mPreTouchedX = mTouchedX;
                        mPreTouchedY = mTouchedY;
                        mTouchedX = event.getX();
                        mTouchedY = event.getY();

                        // Equal coordinates mean the lift point matches the last recorded sample,
                        // as in a plain tap, so a dot is drawn there.
                        if (mPreTouchedX == mTouchedX && mPreTouchedY == mTouchedY) {
                            drawPoint(mTouchedX, mTouchedY);
                        }
                        isTouchDown = false;
                        // The pass check runs only on lift, so a grid completed mid-stroke is
                        // reported only after the finger is raised.
                        if (isPass()) {
                            // Uses the handler reference passed into the view's constructor.
                            mHandler.sendEmptyMessage(MSG_FINISH_TEST);
                        }
                    }
                    break;
            }
            return true;
        }
        /**
         * Scans all cells and returns false at the first unfilled one; it returns true only when
         * all 192 are filled.
         */
        private boolean isPass(){
            for (int i = 0; i < WIDTH_BASIS; i++){
                for (int j = 0; j < HEIGHT_BASIS; j++){
                    if (!isDrawArea[i][j]){
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
