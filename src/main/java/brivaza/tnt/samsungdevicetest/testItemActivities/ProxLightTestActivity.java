/*
 * Tests either the proximity or the light sensor, chosen by the "testID" intent extra, and lets
 * the operator judge the result with pass and fail buttons. onCreate picks the sensor and views.
 * onResume registers this activity as the listener and fills in name, vendor and power, and
 * onPause unregisters it and stops vibration. onSensorChanged classes each reading and isWorking
 * draws it: a covered or dark sensor turns the panel green and starts a repeating vibration,
 * otherwise the panel turns black and vibration stops. Pass returns RESULT_OK and fail returns
 * -100 to the caller.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

public class ProxLightTestActivity extends TestBaseActivity
    implements SensorEventListener {
  private TextView mTestName;
  private TextView mSensorName;
  private TextView mStatus;
  private TextView mVendor;
  private TextView mPowerConsumption;
  private LinearLayout mLL;
  private TextView mValues;
  private Vibrator mVibrator;
  private SensorManager sensorManager;
  private Sensor mSensor;

  private String strSensorName;
  private String strVendor;
  private String strPower;
  private int testID;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.prox_light_test);
    mTestName = (TextView) findViewById(R.id.prox_light_test_name);
    mSensorName = (TextView) findViewById(R.id.prox_light_name_value);
    mVendor = (TextView) findViewById(R.id.prox_light_vendor_value);
    mStatus = (TextView) findViewById(R.id.prox_light_status);
    Button bt_pass = (Button) findViewById(R.id.prox_light_bt_pass);
    Button bt_fail = (Button) findViewById(R.id.prox_light_bt_fail);
    // The activity handles both buttons in its onClick override below.
    bt_pass.setOnClickListener(this);
    bt_fail.setOnClickListener(this);
    mLL = (LinearLayout) findViewById(R.id.prox_light_ll);
    mValues = (TextView) findViewById(R.id.prox_light_sensor_value_value);
    mPowerConsumption = (TextView) findViewById(R.id.prox_light_sensor_power_value);
    Intent intent = getIntent();
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    // A missing extra gives -1. If testID matches neither test, mSensor stays null, so no listener
    // is registered and the info fields stay empty.
    testID = intent.getIntExtra("testID", -1);
    if (testID == TestItemManager.TEST_PROX) {
      mTestName.setText(getString(R.string.prox_sensor));
      // getDefaultSensor returns null on a device without that sensor type, and the same null
      // checks then apply.
      mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    } else if (testID == TestItemManager.TEST_LIGHT) {
      mTestName.setText(getString(R.string.light_sensor));
      mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }
    mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The listener is registered on each resume and removed in onPause, so readings arrive only
    // while the screen is in front.
    if (sensorManager != null && mSensor != null) {
      sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    getSensorInfo();
  }

  private void getSensorInfo() {
    if (mSensor != null) {
      strSensorName = mSensor.getName();
      strVendor = mSensor.getVendor();
      // getPower reports milliamps; for example 0.75 is shown as "0.75 mA".
      strPower = mSensor.getPower() + " mA";
      mSensorName.setText(strSensorName);
      mVendor.setText(strVendor);
      mPowerConsumption.setText(strPower);
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Only the first value of the event is used, and it is truncated to int before comparison.
    float values = event.values[0];
    if (testID == TestItemManager.TEST_PROX) {
      int intValues = (int) values;
      // Proximity counts as working only when the truncated value is 0; for example 0.0 is working
      // and 5.0 is released.
      if (intValues == 0)
        isWorking(TestItemManager.TEST_PROX, true, intValues);
      else
        isWorking(TestItemManager.TEST_PROX, false, intValues);
    } else if (testID == TestItemManager.TEST_LIGHT) {
      int intValues = (int) values;
      // Light below 15 lux counts as working; for example 14.9 truncates to 14 and passes, while
      // 15.0 does not.
      if (intValues < 15) {
        isWorking(TestItemManager.TEST_LIGHT, true, intValues);
      } else {
        isWorking(TestItemManager.TEST_LIGHT, false, intValues);
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }


  @Override
  protected void onPause() {
    super.onPause();
    if (sensorManager != null && mSensor != null)
      sensorManager.unregisterListener(this);
    mVibrator.cancel();
  }

  private void isWorking(int whatSensor, boolean isWork, int value) {
    if (isWork) {
      if (whatSensor == TestItemManager.TEST_PROX) {
        mLL.setBackgroundColor(Color.GREEN);
        if (mVibrator != null) {
          // No delay, then 3000 ms on. Repeat index 0 keeps the pattern looping until cancel() is
          // called, and each working reading restarts it.
          long[] pattern = {0, 3000};
          mVibrator.vibrate(pattern, 0);
        }
        mStatus.setText(getString(R.string.prox_light_working));
        mValues.setText(value + "");

      } else if (whatSensor == TestItemManager.TEST_LIGHT) {
        mLL.setBackgroundColor(Color.GREEN);
        if (mVibrator != null) {
          long[] pattern = {0, 3000};
          mVibrator.vibrate(pattern, 0);
        }
        mStatus.setText(getString(R.string.prox_light_working));
        mValues.setText(value + " lux");
      }

    } else if (!isWork) {
      if (whatSensor == TestItemManager.TEST_PROX) {
        mLL.setBackgroundColor(Color.BLACK);
        if (mVibrator != null) {
          mVibrator.cancel();
        }
        mStatus.setText(getString(R.string.prox_light_release));
        mValues.setText(value + "");
      } else {

        mLL.setBackgroundColor(Color.BLACK);
        if (mVibrator != null) {
          mVibrator.cancel();
        }
        mStatus.setText(getString(R.string.prox_light_release));
        mValues.setText(value + " lux");

      }
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.prox_light_bt_pass:
        // Vibration is cancelled before finishing so it does not continue after the result is
        // returned.
        if (mVibrator != null)
          mVibrator.cancel();
        setResult(RESULT_OK);
        finish();
        break;
      case R.id.prox_light_bt_fail:
        if (mVibrator != null)
          mVibrator.cancel();
        // -100 is the result code the caller receives for a fail.
        setResult(-100);
        finish();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared after super.onDestroy; onPause has already unregistered the listener and cancelled
    // vibration.
    sensorManager = null;
    mSensor = null;
    mVibrator = null;
  }


}
