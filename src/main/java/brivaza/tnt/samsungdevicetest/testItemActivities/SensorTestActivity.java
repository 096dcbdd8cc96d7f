package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Locale;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

public class SensorTestActivity extends TestBaseActivity implements SensorEventListener {
    //global variables
    private TextView mX;//axis-x of sensor
    private TextView mY;//axis-y of sensor
    private TextView mZ;//axis-z of sensor
    private TextView mName;//name of sensor
    private TextView mVendor;//vendor's sensor
    private TextView mPowerConsumption;//power consumption
    public static final int TYPE_BIO = 41;//bio-data
    private SensorManager sensorManager;//service to get infomation of sensors

    private int testID;//index-key of bundle to select the type of sensor (28 gyroscope, 29 magnetic, 30 barometer)
    private LineChart mLineChart;//line chart to plot the value of sensor
    private boolean isPlot = true;//allow the plot

    private static final int UPDATE_SENSORS_VALUES = 100;//message to send the update event of value
    private static final int UPDATE_SENSORS_CHECK = 200;//message to send the update status of testing program
    private float[] mBuffer_Sensors_Values = null;//buffer to hold value of sensors
    private boolean isPass = false;//flag of status of testing program
    private Sensor mSensor;//sensor to get information
    private Thread mThread;//thread to plot the chart

    //handler to update automation and check the valid of value recived from sensor
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //update the value receive from sensor
                case UPDATE_SENSORS_VALUES:
                    if (testID == TestItemManager.TEST_GYRO_SENSOR) {
                        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device
                        // locale is.
                        mX.setText("X = " + String.format(Locale.ENGLISH, "%.1f", mBuffer_Sensors_Values[0] ) + " rad/s");
                        mY.setText("Y = " + String.format(Locale.ENGLISH, "%.1f", mBuffer_Sensors_Values[1] ) + " rad/s");
                        mZ.setText("Z = " + String.format(Locale.ENGLISH, "%.1f", mBuffer_Sensors_Values[2]) + " rad/s");
                    } else if (testID == TestItemManager.TEST_MAGNETIC_SENSOR) {
                        mX.setText("X = " + String.format(Locale.ENGLISH, "%.1f", mBuffer_Sensors_Values[0]) + " \u03BCT");
                        mY.setText("Y = " + String.format(Locale.ENGLISH, "%.1f", mBuffer_Sensors_Values[1]) + " \u03BCT");
                        mZ.setText("Z = " + String.format(Locale.ENGLISH, "%.1f", mBuffer_Sensors_Values[2]) + " \u03BCT");
                    } else if (testID == TestItemManager.TEST_BAROMETER_SENSOR) {
                        // The barometer has a single value, so the Y field is hidden and X and Z
                        // share the row for pressure and altitude.
                        mY.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.weight = 0.5f;
                        mX.setLayoutParams(params);
                        params = new LinearLayout.LayoutParams(params);
                        params.rightMargin = 50;
                        mZ.setLayoutParams(params);
                        mX.setText(getString(R.string.barometer_sensor_presure) + " : " + String.format(Locale.ENGLISH, "%.2f", mBuffer_Sensors_Values[0]) + " hPa");
                        // Converts pressure to height with the standard sea-level pressure of
                        // 1013.25 hPa. For example, 1013.25 hPa gives 0 m and 900 hPa gives about
                        // 989 m.
                        mZ.setText(getString(R.string.barometer_sensor_altitue) + " : " + String.format(Locale.ENGLISH, "%.2f", SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, mBuffer_Sensors_Values[0])) + " m");
                    }
                    break;
                //check the valid of data receive from sensor
                case UPDATE_SENSORS_CHECK:
                    TextView result = (TextView) findViewById(R.id.sensors_result);
                    if (isPass) {
                        result.setTextColor(Color.BLUE);
                        result.setTextSize(20);
                        result.setText(getString(R.string.result_pass));
                    } else {
                        result.setTextColor(Color.RED);
                        result.setTextSize(20);
                        result.setText(getString(R.string.result_fail));
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide statusbar and title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sensors);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Defaults to -1 when the extra is missing. The branches below then leave mSensor null, so
        // no listener is registered.
        testID = getIntent().getIntExtra("testID", -1);
        //get controls
        mX = (TextView) findViewById(R.id.sensor_x_value);
        mY = (TextView) findViewById(R.id.sensor_y_value);
        mZ = (TextView) findViewById(R.id.sensor_z_value);
        mVendor = (TextView) findViewById(R.id.sensors_vendor_value);
        mName = (TextView) findViewById(R.id.sensors_name_value);
        mPowerConsumption = (TextView) findViewById(R.id.sensors_sensor_power_value);
        TextView title = (TextView) findViewById(R.id.test_name);
        //set title
        if (testID == TestItemManager.TEST_GYRO_SENSOR) {
            mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            title.setText(getString(R.string.sensors_gyroscope_name));
        } else if (testID == TestItemManager.TEST_MAGNETIC_SENSOR) {
            mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            title.setText(getString(R.string.magnetic_sensor));
        } else if (testID == TestItemManager.TEST_BAROMETER_SENSOR) {
            mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            title.setText(getString(R.string.barometer_sensor));
        }
        //get line chart and init parameters
        mLineChart = (LineChart) findViewById(R.id.sensor_chart);
        //set property of chart
        mLineChart.getDescription().setEnabled(false);//hide description text of chart
        mLineChart.setTouchEnabled(true);//enable touch gestures
        mLineChart.setDragEnabled(true);//enable dragging and scaling
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(true);//if disabled, x and y axis scale separately
        mLineChart.setDrawGridBackground(true);
        mLineChart.setBackgroundColor(Color.WHITE);// set an alternative background color
        //set data for chart
        LineData data = new LineData();//set data for chart
        data.setValueTextColor(Color.BLACK);
        mLineChart.setData(data);
        //set legend
        Legend legend = mLineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);//set form for legend
        legend.setTextColor(Color.WHITE);//set color-text for legend
        //set x-axis
        XAxis axisX = mLineChart.getXAxis();//get x-axis
        axisX.setTextColor(Color.BLACK);//set color-text for x-axis
        axisX.setDrawGridLines(true);
        axisX.setAvoidFirstLastClipping(true);
        axisX.setEnabled(true);
        axisX.setDrawLabels(true);
        axisX.setLabelCount(5);
        axisX.setDrawLabels(true);
        // Axis labels show one decimal place here and two on the y-axis.
        axisX.setValueFormatter(new DefaultAxisValueFormatter(1));
        //set y-axis-left
        YAxis axisLeft = mLineChart.getAxisLeft();//get y-axis
        axisLeft.setTextColor(Color.BLACK);//set color-text for y-axis
        axisLeft.setDrawGridLines(false);
        // The fixed ranges match each sensor's units: ±10 rad/s, ±150 µT and 100 to 1200 hPa. Six
        // forced labels split the range evenly, for example -10, -6, -2, 2, 6, 10 or 100, 320,
        // 540, 760, 980, 1200.
        if (testID == TestItemManager.TEST_GYRO_SENSOR) {
            axisLeft.setAxisMaximum(10);
            axisLeft.setAxisMinimum(-10);
            axisLeft.setLabelCount(6, true);
        } else if (testID == TestItemManager.TEST_MAGNETIC_SENSOR) {
            axisLeft.setAxisMaximum(150);
            axisLeft.setAxisMinimum(-150);
            axisLeft.setLabelCount(6, true);
        } else if (testID == TestItemManager.TEST_BAROMETER_SENSOR) {
            axisLeft.setAxisMaximum(1200);
            axisLeft.setAxisMinimum(100);
            axisLeft.setLabelCount(6, true);
        }
        axisLeft.setDrawGridLines(true);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        axisLeft.setValueFormatter(new DefaultAxisValueFormatter(2));
        //set y-axis-right
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        // The result appears 4 s after creation whether or not the sensor exists. With no sensor,
        // or an unknown testID, nothing sets isPass and the test shows fail.
        mHandler.sendEmptyMessageDelayed(UPDATE_SENSORS_CHECK, 4000);//send message to update result of test after 4s

    }//end onCreate()

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor is registered here and unregistered in onPause, so readings arrive only while
        // the activity is in the foreground. The plot thread runs from here until onPause.
        startPlot();
        if (mSensor != null) {
            sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            getSensorInfo(mSensor);//show information of sensors
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mThread!=null){
            mThread.interrupt();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Only pending value updates are dropped here. The pending result check is kept so the
        // verdict can still show after the activity resumes.
        if (mHandler.hasMessages(UPDATE_SENSORS_VALUES)) {
            mHandler.removeMessages(UPDATE_SENSORS_VALUES);
        }
    }

    @Override
    protected void onDestroy() {
        if (mThread != null) {
            mThread.interrupt();
        }
        sensorManager=null;
        mSensor=null;
        // Pending messages are removed before the handler is cleared, so no queued update runs
        // against views of a destroyed activity.
        if (mHandler.hasMessages(UPDATE_SENSORS_VALUES)) {
            mHandler.removeMessages(UPDATE_SENSORS_VALUES);
        }
        if (mHandler.hasMessages(UPDATE_SENSORS_CHECK)) {
            mHandler.removeMessages(UPDATE_SENSORS_CHECK);
        }
        mHandler=null;
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        switch (testID) {
            case TestItemManager.TEST_GYRO_SENSOR:
                // The plotting thread sets isPlot back to true about every 10 ms, so at most one
                // chart point is added per tick however fast the sensor reports. The text and pass
                // flag still update on every event.
                if (isPlot) {
                    addEntry(sensorEvent);
                    isPlot = false;
                }
                // The handler reads this buffer later on the main thread, so a copy keeps the
                // shown numbers from changing under it while the event is reused.
                mBuffer_Sensors_Values = sensorEvent.values.clone();
                mHandler.sendEmptyMessage(UPDATE_SENSORS_VALUES);
                // Any single event counts as a pass. The check posted in onCreate only asks
                // whether at least one reading arrived within its 4 s delay.
                isPass = true;
                break;
            case TestItemManager.TEST_MAGNETIC_SENSOR:
                if (isPlot) {
                    addEntry(sensorEvent);
                    isPlot = false;
                }
                mBuffer_Sensors_Values = sensorEvent.values.clone();
                mHandler.sendEmptyMessage(UPDATE_SENSORS_VALUES);
                isPass = true;
                break;
            case TestItemManager.TEST_BAROMETER_SENSOR:
                if (isPlot) {
                    addEntry(sensorEvent);
                    isPlot = false;
                }
                mBuffer_Sensors_Values = sensorEvent.values.clone();
                mHandler.sendEmptyMessage(UPDATE_SENSORS_VALUES);
                isPass = true;
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    //method to add values to dataset of chart
    private void addEntry(SensorEvent sensorEvent) {
        if (testID == TestItemManager.TEST_BAROMETER_SENSOR) {
            LineData data = mLineChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(1);
                    data.addDataSet(set);
                }
                // The x value is the sample index in the data set (0, 1, 2, ...). The barometer
                // uses only data set 0.
                data.addEntry(new Entry(set.getEntryCount(), sensorEvent.values[0]), 0);// add new value of sensor to index-dataSet

                data.notifyDataChanged();
                // let the chart know it's data has changed
                mLineChart.notifyDataSetChanged();
                // limit the number of visible entries
                mLineChart.setVisibleXRangeMaximum(30);
                mLineChart.moveViewToX(data.getEntryCount());
            }
        } else {
            LineData data = mLineChart.getData();
            if (data != null) {
                ILineDataSet set_x = data.getDataSetByIndex(0);
                ILineDataSet set_y = data.getDataSetByIndex(1);
                ILineDataSet set_z = data.getDataSetByIndex(2);
                if (set_x == null) {
                    set_x = createSet(1);
                    data.addDataSet(set_x);
                }
                if (set_y == null) {
                    set_y = createSet(2);
                    data.addDataSet(set_y);
                }
                if (set_z == null) {
                    set_z = createSet(3);
                    data.addDataSet(set_z);
                }
                // Data set indices 0, 1 and 2 hold X, Y and Z in the order they were created
                // above. Each new point takes the next index in its own set.
                data.addEntry(new Entry(set_x.getEntryCount(), sensorEvent.values[0]), 0);// add new value of sensor to index-dataSet
                data.addEntry(new Entry(set_y.getEntryCount(), sensorEvent.values[1]), 1);
                data.addEntry(new Entry(set_z.getEntryCount(), sensorEvent.values[2]), 2);

                data.notifyDataChanged();
                // let the chart know it's data has changed
                mLineChart.notifyDataSetChanged();
                // limit the number of visible entries
                mLineChart.setVisibleXRangeMaximum(30);
                mLineChart.moveViewToX(data.getEntryCount());
            }
        }
    }

    //method to create dataset
    private LineDataSet createSet() {
        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(1);
        set.setColor(Color.MAGENTA);
        set.setHighlightEnabled(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        return set;
    }

    //method to create dataset
    private LineDataSet createSet(int axis) {
        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        if (axis == 1){
            set.setColor(Color.MAGENTA);
            set.setLineWidth(1.5f);
        }else if(axis == 2){
            set.setColor(Color.GREEN);
            set.setLineWidth(1.5f);
        }else if(axis == 3){
            set.setColor(Color.BLUE);
            set.setLineWidth(1.5f);
        }
        set.setHighlightEnabled(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        return set;
    }

    //method to start the Thread to plot the line chart
    private void startPlot() {
        if (mThread != null) {
            mThread.interrupt();
        }
        // This loop only re-arms isPlot every 10 ms and never touches the chart itself. Chart
        // points are added from onSensorChanged. An interrupt (onPause, onDestroy) ends it.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    isPlot = true;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                        return;
                    }
                }
            }
        });

        mThread.start();
    }//end startPlot()


    //method to get infomation of sensors on smartphone
    private void getSensorInfo(Sensor sensor) {
        mVendor.setText(sensor.getVendor());
        mName.setText(sensor.getName());
        // Shows the sensor's reported power with two decimals.
        mPowerConsumption.setText(String.format(Locale.ENGLISH, "%.2f", sensor.getPower()) + " mA");

    }
}
