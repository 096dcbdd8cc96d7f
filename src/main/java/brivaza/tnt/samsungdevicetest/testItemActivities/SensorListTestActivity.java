/*
 * Lists the device's sensors with name, vendor, power, range and resolution, and shows live
 * readings for some of the listed types. Accelerometer, magnetic field, proximity, gyroscope,
 * light and pressure sensors are left out of the list. onCreate walks the sensor list once, builds
 * a SensorListItem for each kept sensor for the adapter, and keeps both the Sensor and its item in
 * per-type fields. onResume registers this activity for each sensor of interest that was found,
 * and onPause unregisters it. onSensorChanged routes each event by type to an update method that
 * formats the values into the matching item and refreshes the list. Back returns RESULT_OK.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.customAdapters.SensorListAdapter;
import brivaza.tnt.samsungdevicetest.testutil.SensorListItem;

public class SensorListTestActivity extends TestBaseActivity implements SensorEventListener {
    private List<Sensor> mListSensor;
    /**
     * sensorName through strResolution are scratch values rewritten for each sensor in the
     * onCreate loop.
     */
    private String sensorName;
    private String strVendor;
    private String strPower;
    private String strMaxRange;
    private String strResolution;
    private boolean status;
    /**
     * Counts only the sensors added to the list, not every sensor the device reports.
     */
    private int totalSensor;
    private SensorManager sensorManager;
    /**
     * Sensor handles found in onCreate. Each stays null when the device lacks that type, and
     * onResume registers only the non-null ones.
     */
    private Sensor orientation;
    private Sensor ambientTemp;
    private Sensor gravity;
    private Sensor humidity;
    private Sensor temperature;
    private Sensor rotation;
    private Sensor acce_uncalibrated ;
    private Sensor gameRotation;
    private Sensor gyroScopeUnCalibrated;
    private Sensor stepCounter;


    /**
     * Items the update methods write readings into. Each is the same object added to mListItem for
     * the adapter, and stays null for types the device lacks or the list leaves out.
     */
    private SensorListItem gravityItem;
    private SensorListItem gyroScopeUnCalibratedItem;
    private SensorListItem ambientTempItem;
    private SensorListItem rotationVectorItem;
    private SensorListItem orientationitem;
    private SensorListItem humidityItem;
    private SensorListItem stepCounterItem;


    private TextView mTitle;

    private ListView mListView;
    private SensorListAdapter adapter;
    private List<SensorListItem> mListItem;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sensor_list_main);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mListView = (ListView) findViewById(R.id.sensor_list_main);
        mListItem = new ArrayList<SensorListItem>();
        totalSensor =0;
        // create sensor list
        mListSensor = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i = 0; i < mListSensor.size(); i++) {
            sensorName = mListSensor.get(i).getName();
            strVendor = mListSensor.get(i).getVendor();
            int type = mListSensor.get(i).getType();
            // When a device reports more than one sensor of a type, the later one overwrites the
            // field, so only it is registered.
            switch (type) {
                case Sensor.TYPE_GRAVITY:
                    gravity = mListSensor.get(i);
                    break;
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                    gyroScopeUnCalibrated = mListSensor.get(i);
                    break;
                case Sensor.TYPE_STEP_COUNTER:
                    stepCounter = mListSensor.get(i);
                    break;
                case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                    acce_uncalibrated = mListSensor.get(i);
                    break;
                case Sensor.TYPE_GAME_ROTATION_VECTOR:
                    gameRotation = mListSensor.get(i);
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    rotation = mListSensor.get(i);
                    break;
                case Sensor.TYPE_ORIENTATION:
                    orientation = mListSensor.get(i);
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    ambientTemp = mListSensor.get(i);
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    humidity = mListSensor.get(i);
                    break;
            }


            // Power is the value Sensor.getPower reports, with mA appended, for example 0.25
            // becomes "0.25 mA".
            strPower = mListSensor.get(i).getPower() + " mA";
            strMaxRange = "" + mListSensor.get(i).getMaximumRange();
            strResolution = "" + mListSensor.get(i).getResolution();
            // The six left-out types get no list row and are not counted in totalSensor.
            if (type != Sensor.TYPE_ACCELEROMETER && type != Sensor.TYPE_MAGNETIC_FIELD
                    && type != Sensor.TYPE_PROXIMITY && type != Sensor.TYPE_GYROSCOPE
                    && type !=Sensor.TYPE_LIGHT && type !=Sensor.TYPE_PRESSURE) {
                // Every row is created with status true, and nothing here changes it.
                SensorListItem mSensorItem = new SensorListItem(sensorName, strVendor, strPower, strMaxRange, strResolution, true);
                mListItem.add(mSensorItem);
                totalSensor ++;
                // As with the Sensor fields, a later sensor of the same type replaces the item
                // reference, so only its row receives readings.
                switch (type) {
                    case Sensor.TYPE_GRAVITY:
                        gravityItem = mSensorItem;
                        break;
                    case Sensor.TYPE_ROTATION_VECTOR:
                        rotationVectorItem = mSensorItem;
                        break;
                    case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                        gyroScopeUnCalibratedItem = mSensorItem;
                        break;
                    case Sensor.TYPE_STEP_COUNTER:
                        stepCounterItem = mSensorItem;
                        break;
                    case Sensor.TYPE_ORIENTATION:
                        orientationitem = mSensorItem;
                        break;
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        ambientTempItem = mSensorItem;
                        break;
                    case Sensor.TYPE_RELATIVE_HUMIDITY:
                        humidityItem = mSensorItem;
                        break;
                }
            }

        }

        adapter = new SensorListAdapter(this, mListItem);
        mListView.setAdapter(adapter);
        mTitle = (TextView)findViewById(R.id.sensor_list_title);
        // The good count repeats the listed count, and the bad count is the fixed text 0. For
        // example, 12 listed sensors give the title text, 12 on the first line, the good title
        // plus 12, and the bad title plus " 0".
        String strTitle = getString(R.string.sensor_list_title) + " "+totalSensor
                +"\n" +getString(R.string.sensor_list_good_working_title)+ totalSensor
                +"\n" + getString(R.string.sensor_list_bad_working_title)+ " 0";
        mTitle.setText(strTitle);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each registration is paired with the unregisterListener call in onPause, so the sensors
        // run only while the screen is in front.
        if (ambientTemp != null) {
            sensorManager.registerListener(this, ambientTemp, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (acce_uncalibrated != null) {
            sensorManager.registerListener(this, acce_uncalibrated, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (gameRotation != null) {
            sensorManager.registerListener(this, gameRotation, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (gravity != null) {
            sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (rotation != null) {
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientation != null) {
            sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (humidity != null) {
            sensorManager.registerListener(this, humidity, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (gyroScopeUnCalibrated != null) {
            sensorManager.registerListener(this, gyroScopeUnCalibrated, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (stepCounter != null) {
            sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    /**
     * The uncalibrated accelerometer and the game rotation vector are registered but have no case
     * here, so their events leave the list as it is.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        switch (type) {
            case Sensor.TYPE_GRAVITY:
                updateGravitySensor(event);
                break;
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                updateGyroScopeUncalibrated(event);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                updateRotationVector(event);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                updateStepCounter(event);
                break;
            case Sensor.TYPE_ORIENTATION:
                updateOrientation(event);
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                updateAmbientTemp(event);
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                updateHumidityItem(event);
                break;
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The test always reports success on back, whatever the readings showed.
        setResult(Activity.RESULT_OK);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key itself and reports success; other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(Activity.RESULT_OK);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters again before the handles and lists are cleared, so no event arrives after
        // the fields are null.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        sensorManager = null;
        mListSensor = null;
        mListItem = null;
        ambientTemp = null;
        gravity = null;
        orientation = null;
        humidity = null;
        temperature = null;
        rotation=null;
        acce_uncalibrated=null;
        gameRotation=null;
        gyroScopeUnCalibrated=null;
        stepCounter=null;
    }

    /**
     * Assumes three values from the gravity sensor in m/s2, each rounded to one decimal; 9.81
     * shows as 9.8.
     */
    private void updateGravitySensor(SensorEvent event) {
        float x_value = event.values[0];
        float y_value = event.values[1];
        float z_value = event.values[2];
        String value = "X =" + String.format(Locale.ENGLISH,"%.1f", x_value) + " m/s2    Y="  + String.format(Locale.ENGLISH,"%.1f", y_value) + " m/s2   Z=" + String.format(Locale.ENGLISH,"%.1f", z_value) + "  m/s2";
        if (gravityItem != null) {
            gravityItem.setValue(value);
            // setValue changes the object held in mListItem, and notifyDataSetChanged asks the
            // list view to redraw with it.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows only the first three values, the uncalibrated rates around X, Y and Z in rad/s, at one
     * decimal.
     */
    private void updateGyroScopeUncalibrated(SensorEvent event) {
        float x_value = event.values[0];
        float y_value = event.values[1];
        float z_value = event.values[2];
        String value = "X =" + String.format(Locale.ENGLISH,"%.1f", x_value) + " rad/s    Y="  + String.format(Locale.ENGLISH,"%.1f", y_value) + " rad/s   Z=" + String.format(Locale.ENGLISH,"%.1f", z_value) + " rad/s";
        if (gyroScopeUnCalibratedItem != null) {
            gyroScopeUnCalibratedItem.setValue(value);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the first three rotation vector components without units, rounded to one decimal.
     */
    private void updateRotationVector(SensorEvent event) {
        float x_value = event.values[0];
        float y_value = event.values[1];
        float z_value = event.values[2];
        String value = "X =" + String.format(Locale.ENGLISH,"%.1f", x_value) + "    Y="  + String.format(Locale.ENGLISH,"%.1f", y_value) + "   Z=" + String.format(Locale.ENGLISH,"%.1f", z_value) ;
        if (rotationVectorItem != null) {
            rotationVectorItem.setValue(value);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The step counter reports a float count in values[0]; the cast drops any fraction, so 42.0
     * shows as "Step =42".
     */
    private void updateStepCounter(SensorEvent event) {
        float steps = event.values[0];
        if (stepCounterItem != null) {
            stepCounterItem.setValue("Step ="+ (int)steps);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * X is rounded to a whole degree while Y and Z keep one decimal; 123.6, 4.25 and -7.0 show as
     * 124º, 4.3º and -7.0º.
     */
    private void updateOrientation(SensorEvent event) {
        float x_value = event.values[0];
        float y_value = event.values[1];
        float z_value = event.values[2];
        String value = "X =" + String.format(Locale.ENGLISH,"%.0f", x_value) + "º   Y="  + String.format(Locale.ENGLISH,"%.1f", y_value) + "º  Z=" + String.format(Locale.ENGLISH,"%.1f", z_value) + "º";
        if (orientationitem != null) {
            orientationitem.setValue(value);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The int cast truncates toward zero, so 23.9 shows as 23 °C and -0.5 as 0 °C.
     */
    private void updateAmbientTemp(SensorEvent event) {
        float mTemp = event.values[0];
        String strTemp = (int)mTemp+" °C";

        if (ambientTempItem !=null){
            ambientTempItem.setValue(strTemp);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Relative humidity is rounded half up to a whole percent, so 45.5 shows as "Humidity = 46 %".
     */
    private void updateHumidityItem(SensorEvent event){
        float humidity = event.values[0];
        String strText = "Humidity = " + String.format(Locale.ENGLISH,"%.0f", humidity)+" %";
        if(humidityItem !=null){
            humidityItem.setValue(strText);
            adapter.notifyDataSetChanged();
        }
    }
}
