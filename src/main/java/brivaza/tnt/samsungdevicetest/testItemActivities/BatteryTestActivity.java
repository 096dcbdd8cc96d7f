/*
 * Reads battery broadcasts to fill in health, charge level, power source, status, technology,
 * temperature, voltage and an estimated capacity, and grades the result with a smiling or crying
 * image. The receiver is registered on resume and removed on pause, and every delivery runs
 * updateBatteryInformation, which recomputes the shared isPass flag. On the back key that flag
 * becomes the activity result, RESULT_OK or TntUtil.RESULT_FAIL. Capacity comes from
 * BatteryManager properties when available and otherwise from the internal power profile by
 * reflection.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class BatteryTestActivity extends AppCompatActivity {
    private TextView mHealth, mLevel, mPowerSource, mStatus, mTechnology, mTemp, mVol, mCa;
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryInformation(intent);
        }
    };
    private Context mContext;
    /**
     * Pass state shared between the receiver and onKeyDown; it stays false until a broadcast
     * reports a present battery in good health.
     */
    private boolean isPass;
    private ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_test);
        getSupportActionBar().setTitle(getString(R.string.battery_test_title));
        mHealth = (TextView) findViewById(R.id.battery_health_value);
        mLevel = (TextView) findViewById(R.id.battery_level_value);
        mPowerSource = (TextView) findViewById(R.id.battery_powwer_source_value);
        mStatus = (TextView) findViewById(R.id.battery_status_value);
        mTechnology = (TextView) findViewById(R.id.battery_technology_value);
        mTemp = (TextView) findViewById(R.id.battery_temp_value);
        mVol = (TextView) findViewById(R.id.battery_voltage_value);
        mCa = (TextView) findViewById(R.id.battery_capacity_value);
        imageView = (ImageView) findViewById(R.id.battery_imageView);
        // Kept so the capacity lookup inside the receiver callback can reach system services
        // through this activity.
        mContext = this;
    }

    protected void onResume() {
        super.onResume();
        // Registration happens on every resume and is matched by the unregister call in onPause.
        initializeBatteryIntentFilter();
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBatteryReceiver);
    }

    private void updateBatteryInformation(Intent battertIntent) {
        // A broadcast without this extra reads as absent, and then nothing on screen or in isPass
        // changes.
        boolean isPresent = battertIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        if (isPresent) {
            int health = battertIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // Only this switch can set isPass back to true, so each update starts from the health
            // verdict and the later checks can only clear it. An unrecognized health value keeps
            // whatever verdict the previous broadcast left.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    mHealth.setText(getString(R.string.battery_health_cold));
                    isPass = false;
                    break;

                case BatteryManager.BATTERY_HEALTH_DEAD:
                    mHealth.setText(getString(R.string.battery_heath_dead));
                    isPass = false;
                    break;

                case BatteryManager.BATTERY_HEALTH_GOOD:
                    mHealth.setText(getString(R.string.battery_health_good));
                    isPass = true;
                    break;

                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    mHealth.setText(getString(R.string.battery_health_overheat));
                    isPass = false;
                    break;

                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    mHealth.setText(getString(R.string.battery_heath_over_voltage));
                    isPass = false;
                    break;

                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    mHealth.setText(getString(R.string.battery_health_unspecified_failure));
                    isPass = false;
                    break;

                default:
                    mHealth.setText(getString(R.string.battery_health_good));
                    break;
            }

            int rawLevel = battertIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battertIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level;
            if (rawLevel != -1 && scale != -1) {
                // The float division keeps fractions before scaling: raw 45 on a scale of 100
                // gives 45 %, and raw 7 on a scale of 8 gives 87.5, truncated to 87 %.
                level = (int) ((float) rawLevel / scale * 100f);
                mLevel.setText(level + " % ");
            } else {
                mLevel.setText(getString(R.string.battery_unknown));
                isPass = false;
                level = 0;
            }

            int pluged = battertIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            String powerSource = "";
            // Zero, meaning not plugged in, and any other unlisted value both fall to the
            // on-battery label.
            switch (pluged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    powerSource = getString((R.string.battery_power_ac));
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    powerSource = getString(R.string.battery_power_usb_port);
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    powerSource = getString(R.string.battery_power_wireless);
                    break;
                default:
                    powerSource = getString(R.string.battery_power_battery);
                    break;
            }
            mPowerSource.setText(powerSource);

            int status = battertIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            String strStatus = "";

            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    strStatus = getString(R.string.battery_charging);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                // Not-charging is reported with the same label as discharging.
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    strStatus = getString(R.string.battery_discharging);
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    strStatus = getString(R.string.battery_full);
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    strStatus = getString(R.string.battery_unknown);
                    break;
            }
            mStatus.setText(strStatus);

            String technology = battertIntent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            if (!"".equals(technology)) {
                mTechnology.setText(technology);
            } else {
                mTechnology.setText(getString(R.string.battery_unknown));
            }

            // The extra is in tenths of a degree Celsius: 312 shows as 31.2 °C, and anything above
            // 600, that is 60.0 °C, marks the test failed. A reading of zero or below, including
            // the missing-extra default, also fails.
            int temp = battertIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            if (temp > 0) {
                if(temp > 600){
                    isPass = false;
                }
                float celcius = temp / 10f;
                Float fahrenheit = TntUtil.convertCelciusToF(celcius);
                mTemp.setText(celcius + " \u00b0C ( "
                        + String.format(Locale.ENGLISH, "%.1f", fahrenheit) + " \u00baF)");
            } else {
                mTemp.setText(getString(R.string.battery_unknown) + " (FAIL)");
                isPass = false;
            }

            // Millivolts; a missing extra defaults to 0 and fails the test.
            int voltage = battertIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            if (voltage > 0) {
                mVol.setText(voltage + " mV");
            } else {
                mVol.setText(getString(R.string.battery_unknown) + " (FAIL)");
                isPass = false;
            }

            // Capacity is only displayed and never affects isPass.
            double capacity = getBattteryCapacity(mContext);
            if (capacity > 0) {
                mCa.setText(capacity + " mA");
            } else {
                mCa.setText(getString(R.string.battery_unknown));
            }

            // The cry image appears whenever a check failed.
            if(!isPass){
                imageView.setImageResource(R.drawable.cry);
            } else {
                imageView.setImageResource(R.drawable.smile);
            }
        }

    }

    private void initializeBatteryIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state at once and the screen fills in without waiting for a change.
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, filter);
    }

    /**
     * Returns milliampere-hours. Below Lollipop it defers to the power-profile lookup, and on
     * newer versions it does the same when the property-based estimate is zero, unavailable or
     * above 10,000. An exception leaves the value computed so far, normally 0.
     */
    private double getBattteryCapacity(Context context) {
        double charge = 0;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return getBatteryCapacityRefleection(context);
            } else {
                BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                Integer chargeCounter = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                Integer capacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

                // getIntProperty returns Integer.MIN_VALUE when the property is unsupported, which
                // this treats as no estimate.
                if (chargeCounter == Integer.MIN_VALUE || capacity == Integer.MIN_VALUE) {
                    charge = 0;
                } else {
                    // The counter is in microampere-hours and the capacity in percent, so
                    // 2,400,000 at 80 gives 2,400 / 80 * 100 = 3,000 mAh. A capacity of 0 gives
                    // infinity, which takes the power-profile path.
                    charge = chargeCounter / 1000.0 / capacity * 100.0;
                }

                // fall back to the power profile when the estimate is missing or implausible
                if (charge == 0) {
                    return getBatteryCapacityRefleection(context);
                } else if (charge > 10000) {
                    return getBatteryCapacityRefleection(context);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charge;
    }

    private double getBatteryCapacityRefleection(Context context) {
        double batteryCapacity = 0;
        try {
            Object mPowerProfile_ = null;
            final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

            // PowerProfile is an internal platform class reached by reflection; it is built with
            // this context and asked for its configured capacity.
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(context);

            // The cast unboxes the returned object as a Double. Any failure along the way, from a
            // missing class to a wrong return type, is caught and yields 0.
            batteryCapacity =
                    (double) Class.forName(POWER_PROFILE_CLASS)
                            .getMethod("getBatteryCapacity")
                            .invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish, and the key is still passed to the superclass
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // If no usable broadcast has arrived yet, isPass is still false and the result is a
            // fail.
            if(isPass){
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(TntUtil.RESULT_FAIL);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
