/*
 * Builds the list of hardware tests offered for this device from system features, sensors,
 * telephony, the vibrator and build names, and keeps it and each test's result in static state.
 * getInstance must run first to store the Context; initializeTestItems then builds the list,
 * numbers positions from 1 in the order items are added, and copies it into the static array. The
 * index-based getters and setTestResult read and write that array. clearAllTestItems drops the
 * array, Context and instance, so the next getInstance stores a fresh Context. All state is
 * static, so any TestItemManager object reads the same data.
 */
package brivaza.tnt.samsungdevicetest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class TestItemManager {
    /**
     * Set only by the first getInstance call; null before that and after clearAllTestItems, which
     * makes initializeTestItems return null.
     */
    private static Context mContext;

    /**
     * Null until initializeTestItems runs; the static getters index it from 0 to
     * getItemTestCount() - 1 in list order.
     */
    private static ItemTestInfo[] mItemTestInfo;
    private static TestItemManager mInstance;

    /**
     * These ids name a test whatever its place in the list; the numbers 5, 17, 18, 21, 22 and 31
     * are not used.
     */
    public static final int TEST_BT = 1;
    public static final int TEST_SIM = 2;
    public static final int TEST_SD = 3;
    public static final int TEST_LCD = 4;
    public static final int TEST_RECEIVER = 6;
    public static final int TEST_SPEAKER = 7;
    public static final int TEST_EAR_PHONE= 8;
    public static final int TEST_CAMERA= 9;
    public static final int TEST_FLASH= 10;
    public static final int TEST_USB_CHARGE= 11;
    public static final int TEST_PROX= 12;
    public static final int TEST_ACC= 13;
    public static final int TEST_LIGHT= 14;
    public static final int TEST_MOTOR= 15;
    public static final int TEST_DIMMING= 16;
    public static final int TEST_SENSORS = 19;
    public static final int TEST_BATTERY= 20;
    public static final int TEST_INTERNAL_STORAGE= 23;
    public static final int TEST_TSP_DOT= 24;
    public static final int TEST_TSP_GRID= 25;
    public static final int TEST_DEVICE_INFO= 26;
    public static final int TEST_FINGER_PRINT= 27;
    public static final int TEST_GYRO_SENSOR= 28;
    public static final int TEST_MAGNETIC_SENSOR= 29;
    public static final int TEST_BAROMETER_SENSOR= 30;
    public static final int TEST_MIC = 32;
    public static final int TEST_WIFI = 33;
    public static final int TEST_OCTA_COLOR = 34;


    /**
     * One entry of the test list. testResult starts at 0 and changes only through setTestResult.
     */
    public static class ItemTestInfo{
        private int test_id;
        private String test_name;
        private boolean enabled;
        private int position;
        private int testResult = 0;

        /**
         * position is stored as given; initializeTestItems passes 1-based values, so an item at
         * array index 0 has position 1.
         */
        public ItemTestInfo(int test_id, String test_name, int position, boolean enabled) {
            this.test_id = test_id;
            this.test_name = test_name;
            this.enabled = enabled;
            this.position = position;
        }

        /**
         * Private, but the outer class can call it; setTestResult is the only caller in this code.
         */
        private void setResult(int result){
            this.testResult = result;
        }

        public int getPosition() {
            return position;
        }

        public String getTest_name() {
            return test_name;
        }

        public int getTest_id() {
            return test_id;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Only the call that creates the instance stores its Context; later calls return the same
     * object and ignore their argument until clearAllTestItems resets both fields.
     */
    public static TestItemManager getInstance (Context context){
        if(mInstance == null){
            mInstance = new TestItemManager();
            mContext = context;
        }
        return mInstance;
    }

    /**
     * Each call builds fresh ItemTestInfo objects and replaces the static array, so results set
     * earlier start again at 0.
     */
    public static ArrayList<ItemTestInfo> initializeTestItems(){
        if(mContext == null) return null;
        ArrayList<ItemTestInfo> itemTestList = new ArrayList<>();
        // position grows only when an item is added, so positions stay contiguous however many
        // optional tests are skipped.
        int position = 1;

        if (mContext != null) {
            boolean isBTFeature = false;

            // Classic Bluetooth or Bluetooth LE is enough. This is the only item added even when
            // its feature is absent, carrying enabled = false; every other item is added only with
            // enabled true.
            isBTFeature =  mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
                    || mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

            itemTestList.add(new ItemTestInfo(TEST_BT, mContext.getString(R.string.bluetooth_test), position++, isBTFeature));
        }

        boolean isSIMEnable = false;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than none (for example GSM or CDMA) counts, and the SIM item is
        // skipped otherwise.
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
            isSIMEnable = true;
        }

        if (isSIMEnable) {
            itemTestList.add(new ItemTestInfo(TEST_SIM, mContext.getString(R.string.sim_test), position++, isSIMEnable));
        }

        // This substring test on Build.DEVICE is case-sensitive. The SD item is added only when
        // the name lacks "zero" and isSupportSDCard is false, and it is then enabled.
        boolean isZeroDevice = Build.DEVICE.contains("zero");
        if (!isZeroDevice && !isSupportSDCard()) {
            itemTestList.add(new ItemTestInfo(TEST_SD, mContext.getString(R.string.sd_card_test), position++, !isZeroDevice));
        }

        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            itemTestList.add(new ItemTestInfo(TEST_MIC, mContext.getString(R.string.mic_test), position++, true));
        }

        // These eight tests, through the camera, are added on every device; the two touch tests
        // share one string and differ only by the DOT or GRID suffix.
        itemTestList.add(new ItemTestInfo(TEST_LCD, mContext.getString(R.string.lcd_test), position++, true));
        itemTestList.add(new ItemTestInfo(TEST_TSP_DOT, mContext.getString(R.string.tsp_test) + " ( DOT )", position++, true));
        itemTestList.add(new ItemTestInfo(TEST_TSP_GRID, mContext.getString(R.string.tsp_test) + " ( GRID )", position++, true));
        itemTestList.add(new ItemTestInfo(TEST_DIMMING, mContext.getString(R.string.dimming_test), position++, true));

        itemTestList.add(new ItemTestInfo(TEST_RECEIVER, mContext.getString(R.string.rcv_test), position++, true));
        itemTestList.add(new ItemTestInfo(TEST_SPEAKER, mContext.getString(R.string.spk_test), position++, true));

        itemTestList.add(new ItemTestInfo(TEST_EAR_PHONE, mContext.getString(R.string.earphone_test), position++, true));
        itemTestList.add(new ItemTestInfo(TEST_CAMERA, mContext.getString(R.string.cam_test), position++, true));

        // The flash test depends on the camera flash feature, not on the camera test.
        boolean isFlashSupport = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (isFlashSupport) {
            itemTestList.add(new ItemTestInfo(TEST_FLASH, mContext.getString(R.string.flash_test), position++, true));
        }

        boolean isSensorEnabled = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        if (isSensorEnabled) {
            itemTestList.add(new ItemTestInfo(TEST_PROX, mContext.getString(R.string.prox_test), position++, true));
        }


        // isSensorEnabled is reused for each feature check; each check overwrites the previous
        // value before it is read.
        isSensorEnabled = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        if (isSensorEnabled) {
            itemTestList.add(new ItemTestInfo(TEST_ACC, mContext.getString(R.string.acc_test), position++, isSensorEnabled));
        }


        isSensorEnabled = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
        if (isSensorEnabled) {
            itemTestList.add(new ItemTestInfo(TEST_LIGHT, mContext.getString(R.string.light_test), position++, isSensorEnabled));
        }

        isSensorEnabled = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        if (isSensorEnabled) {
            itemTestList.add(new ItemTestInfo(TEST_GYRO_SENSOR, mContext.getString(R.string.gyro_test_name), position++, true));
        }


        // The magnetic and barometer tests are chosen by asking SensorManager for a default sensor
        // of that type, not by package features.
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            itemTestList.add(new ItemTestInfo(TEST_MAGNETIC_SENSOR, mContext.getString(R.string.magnetic_sensor), position++, true));
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
            itemTestList.add(new ItemTestInfo(TEST_BAROMETER_SENSOR, mContext.getString(R.string.barometer_sensor), position++, true));
        }

        isSensorEnabled = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        // The fingerprint test needs both the feature and API level 23 (M) or higher.
        if (isSensorEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            itemTestList.add(new ItemTestInfo(TEST_FINGER_PRINT, mContext.getString(R.string.finger_print_test_display), position++, true));
        }

        itemTestList.add(new ItemTestInfo(TEST_SENSORS, mContext.getString(R.string.sensors_test), position++, true));

        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The motor test is added only when the Vibrator service reports hardware.
        boolean isMotorEnable = vibrator.hasVibrator();
        if (isMotorEnable) {
            itemTestList.add(new ItemTestInfo(TEST_MOTOR, mContext.getString(R.string.motor_test), position++, isMotorEnable));
        }

        // USB charging, like the sensors test above, is always added.
        itemTestList.add(new ItemTestInfo(TEST_USB_CHARGE, mContext.getString(R.string.usb_charge_test), position++, true));

        boolean isWifiSensorEnabled = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_WIFI);
        if (isWifiSensorEnabled) {
            itemTestList.add(new ItemTestInfo(TEST_WIFI, mContext.getString(R.string.wifi_test_title), position++, true));
        }

        // These four are always added last, so the device information test always ends the list.
        itemTestList.add(new ItemTestInfo(TEST_BATTERY, mContext.getString(R.string.battery_test), position++, true));
        itemTestList.add(new ItemTestInfo(TEST_INTERNAL_STORAGE, mContext.getString(R.string.internal_storage), position++, true));
        itemTestList.add(new ItemTestInfo(TEST_OCTA_COLOR, mContext.getString(R.string.color_check_test_title), position++, true));
        itemTestList.add(new ItemTestInfo(TEST_DEVICE_INFO, mContext.getString(R.string.device_information_test), position++, true));


        // toArray makes a new array holding the same objects, so results set through the array are
        // also seen through the returned list.
        mItemTestInfo = itemTestList.toArray(new ItemTestInfo[0]);

        return itemTestList;
    }

    /**
     * After this, every static getter that indexes mItemTestInfo needs initializeTestItems to run
     * again, after getInstance.
     */
    public static void clearAllTestItems(){
        if(mItemTestInfo != null){
            mItemTestInfo = null;
        }
        mContext = null;
        mInstance = null;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public ItemTestInfo[] getAllTestItemInfo(){
        return mItemTestInfo;
    }


    public static String getTestItemName(int id){
        // id is an array index, not a TEST_ constant; this getter alone returns null before
        // initializeTestItems, while the ones below index the array directly.
        if(mItemTestInfo != null) return mItemTestInfo[id].test_name;
        return null;
    }

    public static int getTestItemID(int id){
        return mItemTestInfo[id].test_id;
    }

    public static int getItemTestCount(){
        return mItemTestInfo.length;
    }

    public static boolean getTestItemEnabled(int id){
        return mItemTestInfo[id].enabled;
    }

    /**
     * Stores the value on the shared ItemTestInfo; getTestResult returns it unchanged for the same
     * index.
     */
    public static void setTestResult(int id, int result){
        mItemTestInfo[id].setResult(result);
    }

    public static int getTestResult(int id){
        return mItemTestInfo[id].testResult;
    }

    // Models known to have an SD card slot
    private static boolean isSupportSDCard(){
        String model = Build.MODEL;
        String device = Build.DEVICE;
        // Only the model is upper-cased, so a model such as "sm-g9280" matches, while "noblelte"
        // must appear in the device name with exactly that case.
        return model.toUpperCase().contains("SM-G928") || device.contains("noblelte");
    }
}
