/*
 * Displays the default accelerometer's name, vendor and power draw, plus scaled live X, Y and Z
 * readings, and swaps an arrow image to follow whichever horizontal axis is tilted furthest. The
 * activity listens only between onResume and onPause. Sensor callbacks update the views and the
 * remembered orientation directly.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import brivaza.tnt.samsungdevicetest.R;

public class AccTestActivity extends TestBaseActivity implements SensorEventListener {
    private TextView mSensorName, mVendor, mPowerConsumption, mX, mY, mZ;
    private String strSensorName, strVendor, strPower;
    private SensorManager sensorManager;
    private Sensor mSensor;
    /**
     * Multiplier applied, with its sign flipped, to each truncated axis reading before it is
     * displayed and compared with the ±90 thresholds in onSensorChanged.
     */
    private int m_rev_convert = 24;
    private AdView mAddView;
    private ImageView imageView;

    /**
     * Starts at UP, so if the first tilt is upward the layout's own image stays in place until
     * another direction is chosen.
     */
    private int currentOrientation = 0;
    private final int UP = 0;
    private final int DOWN = 1;
    private final int LEFT = 2;
    private final int RIGHT = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_test);

        mSensorName = (TextView) findViewById(R.id.acc_name_value);
        mVendor = (TextView) findViewById(R.id.acc_vendor_value);
        mPowerConsumption = (TextView) findViewById(R.id.acc_power_value);
        mX = (TextView) findViewById(R.id.acc_x_value);
        mY = (TextView) findViewById(R.id.acc_y_value);
        mZ = (TextView) findViewById(R.id.acc_z_value);
        imageView = (ImageView) findViewById(R.id.acc_imageView);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregisterListener in onPause, so readings arrive only
        // while the screen is in front.
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        getSensorInfo();
    }

    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager = null;
        mSensor = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The cast binds before the multiply, so the reading is truncated toward zero and then
            // scaled: 4.7 becomes 4 and then -96.
            int x = (int) event.values[0]  * (-m_rev_convert);
            int y = (int) event.values[1]  * (-m_rev_convert);
            int z = (int) event.values[2] * (-m_rev_convert);
            int[] acc = {x, y ,z};
            mX.setText("X = " + acc[0] + " m/s2");
            mY.setText("Y = " + acc[1] + " m/s2");
            mZ.setText("Z = " + acc[2] + " m/s2");
            // The axis with the larger scaled magnitude decides, and a tie goes to the Y branch.
            // Because 3 × 24 = 72 and 4 × 24 = 96, an axis must read at least 4 in magnitude to
            // pass the ±90 limits; otherwise the arrow stays as it was.
            if(Math.abs(acc[0]) > Math.abs(acc[1])){
                if(acc[0] < -90){
                    // Comparing with the stored direction means the image resource is set only
                    // when the direction actually changes, not on every event.
                    if(currentOrientation != LEFT){
                        currentOrientation = LEFT;
                        imageView.setImageResource(R.drawable.ic_arrow_left_black_24dp);
                    }
                } else if(acc[0] > 90){
                    if(currentOrientation != RIGHT){
                        currentOrientation = RIGHT;
                        imageView.setImageResource(R.drawable.ic_arrow_right_blue_24dp);
                    }
                }
            } else {
                if(acc[1] < -90){
                    if(currentOrientation != UP){
                        currentOrientation = UP;
                        imageView.setImageResource(R.drawable.ic_arrow_upward_purple_24dp);
                    }
                } else if(acc[1] > 90){
                    if(currentOrientation != DOWN){
                        currentOrientation = DOWN;
                        imageView.setImageResource(R.drawable.ic_arrow_downward_green_24dp);
                    }
                }
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void getSensorInfo(){
        // getDefaultSensor gives null on a device without an accelerometer, and then the info
        // fields keep their layout text.
        if(mSensor != null){
            strSensorName = mSensor.getName();
            strVendor = mSensor.getVendor();
            strPower = mSensor.getPower() + " mA";

            mSensorName.setText(strSensorName);
            mVendor.setText(strVendor);
            mPowerConsumption.setText(strPower);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }
}
