/*
 * Runs a full-screen LCD colour test that fills the screen with one of six colours, indexed 0 to
 * 5, starting from the testID extra. Horizontal flings step through the colours with wraparound,
 * and every colour shown is recorded as passed through LcdTestActivity.setTestItemResult. Vertical
 * flings show or hide the system bars. Showing colour 5 schedules a pass/fail dialog after 5 s,
 * whose pass button also marks every item passed. The back key returns RESULT_FAIL, and the
 * volume, power and Bixby keys open a confirm dialog that returns RESULT_OK, each with the current
 * colour index. Until the "lcd_test" flag in the "SDC" preferences is set, a three-page guide
 * dialog opens on every resume.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class LCDItemsTestActivity extends Activity implements GestureDetector.OnGestureListener{


    private LinearLayout mLL;
    private Context mContext;
    private SharedPreferences sharedPreferences;//GUIDE: used to keep track of whether the user chose not to display the GUIDE next time
    /**
     * Guide page index: 0 is the first page, -1 is reached by pressing back on page 0 (skip), and
     * 3 by pressing next on the last page; both ends save the flag and close the dialog.
     */
    private int action_steps =0;

    /**
     * Opaque gray with each RGB channel at 0x51, which is 81 out of 255.
     */
    private static final int COLOR_GRAY_81 = 0xFF515151;
    /**
     * Posted 5 s after colour 5 is shown, to open the final pass/fail dialog. It is cancelled if
     * the user swipes to another colour or the activity is destroyed. The dialog opens only once.
     */
    private final int MSG_LCD_FINAL_RESULT = 100;//when user pass ALL items and no further action -> final result
    private boolean isFinalResultShown = false;

    /**
     * Created with the activity on the main thread, so the delayed message builds and shows the
     * dialog on the UI thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_LCD_FINAL_RESULT && !isFinalResultShown){
                isFinalResultShown = true;
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
                builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
                builderSingle.setTitle(getString(R.string.lcd_test_result_title));

                builderSingle.setPositiveButton(getString(R.string.result_pass), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Reports 6 as LCD, one past the highest colour index, instead of the
                        // current colour.
                        intent.putExtra("LCD",6);

                        // Marks every item passed in LcdTestActivity before returning RESULT_OK.
                        LcdTestActivity.setAllItemPass();
                        setResult(Activity.RESULT_OK,intent);
                        finish();

                    }
                });
                builderSingle.setNegativeButton(getString(R.string.result_fail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("LCD",6);
                        setResult(TntUtil.RESULT_FAIL,intent);
                        finish();
                    }
                });
                // The user must pick pass or fail; the dialog cannot be dismissed.
                builderSingle.setCancelable(false);

                AlertDialog dialog = builderSingle.create();
                dialog.show();
            }
        }
    };
    /**
     * Index 0 to 5 of the colour on screen, or -1 when the testID extra is missing.
     */
    int currentTestID;

    //swipe
    private GestureDetector gestureDetector;
    /**
     * Minimum fling distance in pixels and minimum speed in pixels per second, applied to both
     * axes.
     */
    private final int SWIPE_THRESHOLD = 200;
    private final int SWIPE_THRESHOLD_VELOCITY = 100;

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Absolute distances; the horizontal test runs first, so a diagonal fling long and fast
        // enough on both axes counts as horizontal.
        float diffX = Math.abs(e1.getX() - e2.getX());
        float diffY = Math.abs(e1.getY() - e2.getY());
        //X pos
        if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && diffX > SWIPE_THRESHOLD) {
            // swipe from right to left
            if (e1.getX() - e2.getX() > SWIPE_THRESHOLD) {
                onSwipeLeft();
                return true;
            }
            // swipe from left to right
            else if (e2.getX() - e1.getX() > SWIPE_THRESHOLD) {
                onSwipeRight();
                return true;
            }
            return true;
        }
        // Y pos
        else if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && diffY > SWIPE_THRESHOLD) {
            if (e1.getY() - e2.getY() > SWIPE_THRESHOLD) { // on swipe up
                showSystemUI();
            }

            else if (e2.getY() - e1.getY() > SWIPE_THRESHOLD) { // on swipe down
                hideSystemUI();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch on the activity goes to the detector, and only onFling reacts.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lcd_item_test);

        mContext = this;
        sharedPreferences = getSharedPreferences("SDC", MODE_PRIVATE);

        // A missing extra leaves -1; changeBackgroundColor then shows no colour, and a left swipe
        // goes to 0 while a right swipe wraps to 5.
        currentTestID= getIntent().getIntExtra("testID",-1);

        mLL = (LinearLayout)findViewById(R.id.lcd_item_ll);
        gestureDetector = new GestureDetector(this,this);
    }

    private void initPopup(){
        // Theme_Light with a transparent window background lets the guide layout draw over the
        // colour screen.
        final Dialog dialog2 = new Dialog(mContext,android.R.style.Theme_Light);

        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog2.setContentView(R.layout.lcd_item_test_guide);
        // Dismissing by an outside touch saves no flag, so the guide reopens on the next resume.
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();

        final Button back = (Button) dialog2.findViewById(R.id.lcd_guide_back);
        final Button next = (Button) dialog2.findViewById(R.id.lcd_guide_next);
        final TextView txt = (TextView) dialog2.findViewById(R.id.lcd_guide_title);

        // Each new guide dialog starts at page 0, even if an earlier one was left on another page.
        action_steps =0;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from page 2 shows guide text 2 and restores the next label; from page
                // 1 it returns to text 1 with a skip label; from page 0 it skips.
                action_steps--;
                if (action_steps == 0){
                    back.setVisibility(View.VISIBLE);
                    back.setText(R.string.bt_guide_skip);
                    txt.setText(R.string.lcd_guide_1);

                }else if(action_steps == 1){
                    txt.setText(R.string.lcd_guide_2);
                    next.setText(R.string.bt_guide_next_bt);
                }else if(action_steps == -1){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("lcd_test",true);
                    editor.apply();
                    dialog2.dismiss();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: 0 to 1 shows text 2 and relabels back; 1 to 2 shows text 3 and labels
                // next as skip; 2 to 3 saves the flag and closes.
                action_steps++;
                //1st
                if(action_steps==1) {
                    //enable back button
                    back.setVisibility(View.VISIBLE);
                    txt.setText(R.string.lcd_guide_2);
                    back.setText(R.string.bt_guide_back_bt);
                }
                else if (action_steps == 2){
                    next.setText(R.string.bt_guide_skip);

                    txt.setText(R.string.lcd_guide_3);
                }else if (action_steps == 3){
                    dialog2.dismiss();

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("lcd_test",true);
                    editor.apply();
                    dialog2.dismiss();
                }
            }
        });
    }

    //hide the status and navigation bar
    private void hideSystemUI() {
        // Plain immersive mode: an edge swipe brings the bars back, and onWindowFocusChanged hides
        // them again when focus returns.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        );
    }

    //show the status and navigation bar again
    private void showSystemUI(){
        // The layout flags stay set so the colour area keeps its size while the bars overlay it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides the bars each time focus returns, such as after a dialog closes.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as a failure of the colour on screen.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.putExtra("LCD",currentTestID);
            setResult(TntUtil.RESULT_FAIL,intent);
            finish();
        }else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_POWER
                || keyCode==TntUtil.KEY_CODE_BIXBY){
            // The confirm dialog's OK returns RESULT_OK with the current colour index; cancel only
            // closes the dialog.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setCancelable(false);
            b.setIcon(R.drawable.ic_flight_black_24dp);
            b.setTitle("Confirm");
            b.setMessage(getString(R.string.lcd_confirm_message));
            b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("LCD",currentTestID);
                    setResult(Activity.RESULT_OK,intent);
                    finish();

                }
            });
            b.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.show();
        }
        // Every key is consumed, so no key keeps its default action, such as changing the volume.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the guide keeps returning until it is finished or skipped.
        boolean guideDone = sharedPreferences.getBoolean("lcd_test", false);
        if (!guideDone) {
            initPopup();
        }
        // Each resume reapplies and re-records the current colour. For colour 5 it posts the 5 s
        // final-result message again, in place of a pending one.
        changeBackgroundColor(currentTestID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending final-result message so no dialog is built after the activity is gone.
        mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
    }

    /**
     * Stores the id first, so ids outside 0 to 5 change nothing on screen but are still kept as
     * the current index.
     */
    private void changeBackgroundColor(int id){
        currentTestID = id;
        switch (id){
            case 0 : mLL.setBackgroundColor(Color.RED);
                LcdTestActivity.setTestItemResult(id,1);
                Toast.makeText(this, getString(R.string.lcd_red), Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
                break;
            case 1 : mLL.setBackgroundColor(Color.GREEN);
                LcdTestActivity.setTestItemResult(id,1);
                Toast.makeText(this, getString(R.string.lcd_green), Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
                break;
            case 2 : mLL.setBackgroundColor(Color.BLUE);
                LcdTestActivity.setTestItemResult(id,1);
                Toast.makeText(this, getString(R.string.lcd_blue), Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
                break;
            case 3 : mLL.setBackgroundColor(Color.WHITE);
                LcdTestActivity.setTestItemResult(id,1);
                Toast.makeText(this, getString(R.string.lcd_white), Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
                break;
            case 4 : mLL.setBackgroundColor(Color.BLACK);
                LcdTestActivity.setTestItemResult(id,1);
                Toast.makeText(this, getString(R.string.lcd_black), Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
                break;
            case 5 : mLL.setBackgroundColor(COLOR_GRAY_81);
                // Result 1 is recorded for each colour shown; the 5000 ms message then opens the
                // final dialog unless a swipe or onDestroy cancels it first.
                LcdTestActivity.setTestItemResult(id,1);
                Toast.makeText(this, getString(R.string.lcd_gray81), Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
                mHandler.sendEmptyMessageDelayed(MSG_LCD_FINAL_RESULT,5000);
                break;
            default:
                break;

        }

    }

    /**
     * A right swipe moves down one colour and wraps below 0; for example, 0 becomes 5.
     */
    private void onSwipeRight() {
        int nextID = currentTestID-1;
        if(currentTestID == 5){
            mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
        }
        // This also covers -1 from a missing extra, since -2 wraps to 5.
        if(nextID<0){
            nextID=5;
        }
        changeBackgroundColor(nextID);
    }

    /**
     * A left swipe moves up one colour and wraps past 5; for example, 5 becomes 0, which cancels
     * the pending final dialog.
     */
    private void onSwipeLeft() {
        int nextID = currentTestID+1;
        if(currentTestID == 5){
            mHandler.removeMessages(MSG_LCD_FINAL_RESULT);
        }
        if(nextID>5){
            nextID=0;
        }
        changeBackgroundColor(nextID);
    }
}
