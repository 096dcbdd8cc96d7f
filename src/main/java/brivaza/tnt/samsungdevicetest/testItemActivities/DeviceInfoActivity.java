/*
 * Gathers device identity, build, display, chipset and integrity facts from system properties,
 * files, the package manager and the telephony service, shows them in a full-screen table, and
 * grades the device as a whole. onCreate binds every view first and then runs one collector per
 * table section. The collectors share the view fields and a few string fields such as the model,
 * board, platform and serial number. Several checks (serial, build type, official-release flag,
 * warranty bit, su access) clear the shared isPass flag and gray their section, and onResume turns
 * that flag into a PASS or FAIL title. IMEI reading waits for the phone-state permission, so it
 * runs either inline or later from onRequestPermissionsResult, and pressing back asks for
 * confirmation before finishing with a result code chosen by isPass.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.SystemPropertiesReflection;
import brivaza.tnt.samsungdevicetest.testutil.TelephonyInfo;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class DeviceInfoActivity extends AppCompatActivity {

    private TextView mTotalApks;
    private TextView mSystemApks;
    private TextView mUserApks;
    private TextView mBl;
    private TextView mAP;
    private TextView mCP;
    private TextView mCSC;
    private TextView mRootAccess;
    private TextView mProductName;
    private TextView mDeviceName;
    private TextView mModelName;
    private TextView mSalesCode;
    private TextView mHW;
    private TextView mIMEI1;
    private TextView mIMEI2;
    private TextView mIMEI1Title;
    private TextView mSerial;
    private TextView mAndroidVer;
    private TextView mSDKVer;
    private TextView mPlatformVer;
    private TextView mKernelVersion;
    private TextView mSepver;
    private TableRow mSepVerRow;
    private TextView mAndroidSerial;
    private TextView mManufacturer;
    private TextView mCountry;
    private TextView mFactory;
    private TextView mKnox;
    private TextView mManuDate;
    private TextView mProudctCode;
    private TextView mOctalColor;
    private TextView mBuildType;
    private TextView mBuildChangeList;
    private TextView mBuildDate;
    private TextView mBuildVersion;
    private TextView mBuildNumber;
    private TextView mBuildFingerPrint;
    private TextView mBuildBinaryType;
    private TextView mLcdRes;
    private TextView mDensity;
    private TextView mUsableRes;
    private TextView mLcdDimen;
    private TextView mRefreshRate;
    private TextView mPlatform;
    private TextView mBoard;
    private TextView mApChipset;
    private TextView mCpChipset;
    private TextView mVendor;
    private TextView mIMEI2Title;

    private TableLayout mProductRow;
    private TableLayout mImeiSerialRow;
    private TableLayout mBuildInfoRow;
    private TableLayout mRootKnoxRow;
    private TableRow mBuildVersionRow;
    private TableRow imei2Row;
    private TableRow imei1Row;

    /**
     * Property keys read through SystemPropertiesReflection. The three-argument get calls supply a
     * fallback string, and the methods below compare the result against that fallback to decide
     * whether to try the next key.
     */
    private final String BOOTLOADER_VERSION = "ro.bootloader";
    private final String PDA_VERSION = "ro.build.PDA";
    private final String HIDDEN_VERSION = "ro.build.hidden";
    private final String CSC_VERSION = "ril.official_cscver";
    private final String CP_VERSION = "ril.sw_ver";
    private final String CP_VERSION_2 = "ril.sw_ver2";
    private final String HW_VERSION = "ril.hw_ver";

    /**
     * The serial is read from the EFS file first and from this property only when the file gives
     * null, an empty string or an exception.
     */
    private final String SERIAL_PROPERTIES = "ril.serialnumber";
    private final String SERIA_EFS_PATH = "/efs/FactoryApp/serial_no";

    private final String KNOX_WARRANTY = "ro.warranty_bit";
    private final String KNOX_WARRANTY_2 = "ro.boot.warranty_bit";
    private final String SW_BUILD_DATE = "ro.build.date";

    /**
     * EFS file paths read with TntUtil.read as fallbacks when the matching property is missing.
     */
    private final String RF_CAL_DATE_EFS = "/efs/FactoryApp/cal_date";
    private final String HW_VERSION_EFS = "/efs/FactoryApp/hw_ver";

    private final String RF_CAL_DATE_PROP = "ril.rfcal_date";

    private final String BUILD_TYPE = "ro.build.type";
    private final String BUILD_CHANGE_LIST = "ro.build.changelist";
    private final String BUILD_VERSION = "ro.build.hidden_ver";
    private final String BUILD_ANDROID_VERSION = "ro.build.version.release";
    private final String BUILD_ANDROID_SDK = "ro.build.version.sdk";
    private final String PLATFORM_VERSION_24 = "ro.build.version.sem";
    private final String PLATFORM_VERSION_LESS_24 = "ro.build.version.sdl";

    private final String HARDWARE_PLATFORM = "ro.board.platform";
    private final String HARDWARE_CHIPSET_NAME = "ro.chipname";
    private final String HARDWARE_MODEM_NAME = "ril.modem.board";
    private final String HARDWARE_MODEM_NAME_2 = "ril.modem.board2";

    private final String BUILD_ID = "ro.build.id";
    private final String BUILD_FINGERPRINT = "ro.build.fingerprint";
    private final String RIL_PRODUCT_CODE = "ril.product_code";
    private final String OFFICIAL_BUILD_PROP = "ro.build.official.release";
    private final String CAL_DATE_PATH_EFS = "/efs/FactoryApp/cal_date";
    private static final String FILENAME_PROC_VERSION = "/proc/version";
    private final String BUILD_CHARACTERISTICS = "ro.build.characteristics";
    private final String CARRIER = "ro.carrier";

    /**
     * Runtime permission needed by the TelephonyManager identifier calls; PHONE_STATE_MSG is the
     * request code matched in onRequestPermissionsResult.
     */
    public final String PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE";
    private final int PHONE_STATE_MSG = 1;

    private final String RIL_DEBUG_NTC = "ril.debug.ntc";
    private final String COUNTRY_CODE = "ro.csc.country_code";
    private final String COUNTRY_ISO_CODE = "ro.csc.countryiso_code";

    /**
     * Filled by getProductInfo and again by initializeHwInfo. The chipset predicates read them, so
     * they must be set before getHardwareChipsetInfo picks a vendor.
     */
    private String modelName;
    private String platform;
    private String apChipsetName;
    private String cpChipsetName;
    private String board;
    /**
     * Set in onCreate and again in onResume; getManufacturingInfo derives country and factory from
     * its prefix.
     */
    private String serialNumber;
    private boolean hasPhonePermission = false;

    /**
     * SIM slot count from TntUtil. One or fewer hides the second IMEI row, and more shows both
     * rows.
     */
    private int simSlotCount = 0;
    /**
     * Starts true and is only ever cleared, by any failing check. onResume and the back-confirm
     * dialog read it.
     */
    private boolean isPass = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the window rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.deviceinfo);

        // Every collector below writes into these view fields, so binding must come first; a
        // collector run earlier would dereference null views.
        initializeViews();

        // Must be known before the IMEI step, which picks one or two rows from it.
        simSlotCount = TntUtil.getSimSlotCount(this);

        getPackageInfo();
        getProductInfo();

        // Without the permission, the request is sent asynchronously and only the serial is read
        // now; the IMEI rows are filled later by onRequestPermissionsResult.
        if(checkPhoneStatePermission()) getIMEIandSerialNo();
        else serialNumber = getSerialNo();

        // Runs after the serial step because it classifies serialNumber, and reads the serial
        // again if it is still empty.
        getManufacturingInfo();
        getBuildInfo();
        getAndroidInfo();
        getLcdInfo();
        getHardwareChipsetInfo();
        getRootAndKnoxInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the serial again on every resume. Because all of onCreate's checks have already
        // run, the title below reflects all of them.
        serialNumber = getSerialNo();

        if(isPass) getSupportActionBar().setTitle(getString(R.string.device_information_test) + " (PASS)");
        else {
            getSupportActionBar().setTitle(getString(R.string.device_information_test) + " (FAIL)");
            // A failing run also grays the action bar, using the same gray as the failing table
            // sections.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#A0A0A0")));
        }
    }

    /**
     * Counts installed packages as total, system and user, so system plus user always equals
     * total. A package with a null versionName counts as user whatever its flags. Example: 200
     * packages, where 150 have a version name and FLAG_SYSTEM, 45 have a version name without it
     * and 5 have none, gives 200 total, 150 system and 50 user.
     */
    private void getPackageInfo() {
        List<PackageInfo> list = getPackageManager().getInstalledPackages(0);
        int system = 0, user = 0;
        int total = list.size();
        for (int i = 0; i < total; i++) {
            if (list.get(i).versionName != null) {
                if (isSystemPackage(list.get(i))) {
                    system += 1;
                } else {
                    user += 1;
                }
            } else {
                user += 1;
            }
        }

        mTotalApks.setText(total + "");
        mUserApks.setText(user + "");
        mSystemApks.setText(system + "");
    }

    /**
     * A package counts as system when its application flags carry FLAG_SYSTEM.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Fills the product table and also sets modelName, board and platform for the later chipset
     * checks.
     */
    private void getProductInfo() {
        modelName = Build.MODEL;
        board = Build.BOARD;
        platform = SystemPropertiesReflection.get(this, HARDWARE_PLATFORM);

        mDeviceName.setText(Build.DEVICE);
        mModelName.setText(Build.MODEL);
        mProductName.setText(Build.PRODUCT);

        // Three keys are tried in turn, moving on while the value equals FAC in any case. FAC is
        // also the default, so a missing key and a literal FAC are treated alike, and the last
        // key's value is shown even when it is FAC.
        String salesCode = SystemPropertiesReflection.get(this, "persist.omc.sales_code", "FAC");
        if("FAC".equalsIgnoreCase(salesCode)) {
            salesCode = SystemPropertiesReflection.get(this, "ro.csc.sales_code", "FAC");
            if("FAC".equalsIgnoreCase(salesCode))
                salesCode = SystemPropertiesReflection.get(this, "ril.sales_code", "FAC");
        }
        mSalesCode.setText(salesCode);

        mBl.setText(getBootloaderVersion());
        mAP.setText(getPDA_VERSION());
        mCSC.setText(getCSCVersion());
        mCP.setText(getCP_VERSION());

        TableRow hwRow = findViewById(R.id.hw_revision_row);
        // Wi-Fi tablets hide the hardware revision row instead of reading it.
        if(isTabletWifi()) hwRow.setVisibility(View.GONE);
        else {
            mHW.setText(getHWRevision());
        }
    }

    /**
     * Tries the bootloader key, then the PDA key, then falls back to Unknown.
     */
    private String getBootloaderVersion() {
        String bootloader = SystemPropertiesReflection.get(this, BOOTLOADER_VERSION, "none");
        if("none".equals(bootloader))
            bootloader = SystemPropertiesReflection.get(this, PDA_VERSION, "Unknown");
        return bootloader;
    }

    /**
     * Falls back from the PDA key to the hidden-build key when the first is missing.
     * getBuildNumber also uses this value.
     */
    private String getPDA_VERSION() {
        String pdaversion = SystemPropertiesReflection.get(this, PDA_VERSION, "none");
        if("none".equals(pdaversion))
            pdaversion = SystemPropertiesReflection.get(this, HIDDEN_VERSION, "Unknow");
        return pdaversion;
    }

    /**
     * Models whose lower-cased name contains m3 lose their first five characters, so ABCDEFGHIJ
     * becomes FGHIJ. Values of five characters or fewer are left as they are.
     */
    private String getCSCVersion() {
        String csc = SystemPropertiesReflection.get(this, CSC_VERSION, "Unknown");
        if(Build.MODEL.toLowerCase(Locale.ENGLISH).contains("m3")) {
            if(csc.length() > 5)
                csc = csc.substring(5, csc.length());
        }
        return csc;
    }

    /**
     * Tries the primary modem-version key, then the second one, then the PDA key, and stops at the
     * first value that is not Unknown.
     */
    private String getCP_VERSION() {
        String cp_version = SystemPropertiesReflection.get(this, CP_VERSION, "Unknown");
        if("Unknown".equals(cp_version)) {
            cp_version = SystemPropertiesReflection.get(this, CP_VERSION_2, "Unknown");
            if("Unknown".equals(cp_version))
                cp_version = SystemPropertiesReflection.get(this, PDA_VERSION, "Unknown");
        }
        return cp_version;
    }

    /**
     * Reads the property and, when it is missing, the EFS file. Whatever TntUtil.read returns is
     * passed on unchanged.
     */
    private String getHWRevision() {
        String hwrevision = SystemPropertiesReflection.get(this, HW_VERSION, "Unknown");
        if("Unknown".equals(hwrevision)) hwrevision = TntUtil.read(HW_VERSION_EFS);
        return hwrevision;
    }

    /**
     * Picks the identifier rows by phone type, region and SIM slot count. No radio hides both
     * rows, a global USA model shows IMEI and MEID, a CDMA phone shows one MEID row, and any other
     * phone shows one or two IMEI rows according to simSlotCount. It only runs after the
     * phone-state permission check has passed in onCreate or onRequestPermissionsResult.
     */
    private void getIMEIandSerialNo() {
        String meid = "";
        String deviceID = "";
        String imei1 = "";
        String imei2 = "";

        TelephonyManager mTeleMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyInfo mTeleInfo = TelephonyInfo.getInstance(this);

        final int phoneType = mTeleMag.getPhoneType();

        // The return value is not kept here; the call refreshes the serial text and its pass
        // check.
        getSerialNo();

        if(phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            imei1Row.setVisibility(View.GONE);
            imei2Row.setVisibility(View.GONE);
        } else {
            if(isUsaGlobalModel()) {
                mIMEI1Title.setText("IMEI");
                mIMEI2Title.setText("MEID");
                // On N and later both identifiers come from slot 0, and an empty result is
                // replaced by the device id or the SIM1 id. Any exception leaves whatever was read
                // so far, which may be empty.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    try {
                        meid = mTeleMag.getMeid(0);
                        imei1 = mTeleMag.getImei(0);

                        if("".equals(meid)) meid = mTeleMag.getDeviceId();
                        if("".equals(imei1)) imei1 = mTeleInfo.getDeviceIdSIM1();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mIMEI1.setText(imei1);
                    mIMEI2.setText(meid);

                } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Before N, the device id and the SIM1 id are compared. Equal values collapse
                    // to one IMEI row; different values fill both rows, SIM1 first.
                    try {
                        deviceID = mTeleMag.getDeviceId();
                        imei2 = mTeleInfo.getDeviceIdSIM1();

                        if(deviceID.equals(imei2)) {
                            imei2Row.setVisibility(View.GONE);
                            mIMEI1Title.setText("IMEI");
                            mIMEI1.setText(imei2);
                        } else {
                            mIMEI1.setText(imei2);
                            mIMEI2.setText(deviceID);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // CDMA phones show a single MEID row, preferring the SIM1 id and falling back to
                // the telephony service.
                if(isSupportedMEID()) {
                    imei2Row.setVisibility(View.GONE);
                    mIMEI1Title.setText(getString(R.string.device_meid));
                    String deviceId = mTeleInfo.getDeviceIdSIM1();

                    if("".equals(deviceId) || deviceId == null) {
                        deviceId = "";
                        // A SecurityException here leaves the id empty, so the row shows blank
                        // text.
                        try {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                deviceId = mTeleMag.getMeid(0);
                            } else {
                                deviceId = mTeleMag.getDeviceId();
                            }
                        } catch (SecurityException e) {
                        }
                    }
                    mIMEI1.setText(deviceId);
                } else {

                    // Slot-count based IMEI read through TelephonyInfo. Both branches return, so
                    // the block below runs only when this one throws.
                    try {
                        if(simSlotCount <= 1) {
                            imei2Row.setVisibility(View.GONE);
                            imei1 = mTeleInfo.getDeviceIdSIM1();
                            mIMEI1Title.setText("IMEI");
                            mIMEI1.setText(imei1);
                            return;
                        } else {
                            imei1 = mTeleInfo.getDeviceIdSIM1();
                            imei2 = mTeleInfo.getDeviceIdSIM2();
                            mIMEI1.setText(imei1);
                            mIMEI2.setText(imei2);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fallback through TelephonyManager by slot index: getImei on O and later,
                    // getDeviceId from M up to N, and nothing below M, where the strings stay
                    // empty.
                    try {
                        if (simSlotCount <= 1) {
                            imei2Row.setVisibility(View.GONE);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imei1 = mTeleMag.getImei(0);

                                mIMEI1Title.setText("IMEI");
                                mIMEI1.setText(imei1);
                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                imei1 = mTeleMag.getDeviceId(0);
                                mIMEI1Title.setText("IMEI");
                                mIMEI1.setText(imei1);
                            }
                        } else {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imei1 = mTeleMag.getImei(0);
                                imei2 = mTeleMag.getImei(1);
                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                imei1 = mTeleMag.getDeviceId(0);
                                imei2 = mTeleMag.getDeviceId(1);
                            }
                            mIMEI1.setText(imei1);
                            mIMEI2.setText(imei2);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIMEI1Title.setText("IMEI");
                        mIMEI1.setText("Unknown");
                        imei2Row.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A CDMA phone type is treated as MEID-based.
     */
    private boolean isSupportedMEID() {
        TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tele.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the
     * asynchronous request and returns false so the caller can fall back.
     */
    private boolean checkPhoneStatePermission() {
        if(!(ContextCompat.checkSelfPermission(this, PHONE_STATE_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{PHONE_STATE_PERMISSION}, PHONE_STATE_MSG);
            return false;
        } else {
            hasPhonePermission = true;
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PHONE_STATE_MSG: {
                // A single denied result marks the identifier rows as lacking permission,
                // refreshes the serial and stops. A slot count of exactly one hides the second
                // row, while zero or several keep both rows. Only when every result is granted are
                // the identifiers read.
                for(int i = 0; i < grantResults.length; i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if(simSlotCount == 1) {
                            imei2Row.setVisibility(View.GONE);
                            mIMEI1.setText(getString(R.string.device_no_permission));
                        } else {
                            mIMEI1.setText(getString(R.string.device_no_permission));
                            mIMEI2.setText(getString(R.string.device_no_permission));
                        }
                        hasPhonePermission = false;
                        getSerialNo();
                        return;
                    }
                }
                getIMEIandSerialNo();
            } break;
        }
    }

    /**
     * Tries the EFS serial file, then the property with Unknown as default; if reading the file
     * throws, only the property is used. The text is set on both paths before the check below.
     */
    private String getSerialNo() {
        String serial;
        try {
            serial = TntUtil.read(SERIA_EFS_PATH);
            if (serial == null || serial.equals("")) {
                serial = SystemPropertiesReflection.get(this, SERIAL_PROPERTIES, "Unknown");
            }
            mSerial.setText(serial);
        } catch (Exception e) {
            e.printStackTrace();
            serial = SystemPropertiesReflection.get(this, SERIAL_PROPERTIES, "Unknown");
            mSerial.setText(serial);
        }
        // Both "Unknown" in any case and the all-zero value count as failures.
        if("Unknown".equalsIgnoreCase(serial) || "00000000000".equalsIgnoreCase(serial)) {
            // A failed serial grays the whole IMEI and serial table, appends FAIL to the shown
            // text, turns it red and raises a short toast.
            isPass = false;
            mImeiSerialRow.setBackgroundColor(Color.parseColor("#A0A0A0"));
            mSerial.append(" (FAIL)");
            mSerial.setTextColor(Color.RED);
            Toast.makeText(this, getString(R.string.device_serial_incorrect), Toast.LENGTH_SHORT).show();
        }
        return serial;
    }

    /**
     * Shows the manufacturer upper-cased and maps the serial's prefix to a pair of country and
     * factory strings.
     */
    private void getManufacturingInfo() {
        mManufacturer.setText(Build.MANUFACTURER.toUpperCase());

        // Reads the serial again if it is still null or empty. If it stays empty, both fields show
        // the unknown string.
        if ("".equals(serialNumber) || serialNumber == null)
            serialNumber = getSerialNo();

        if (serialNumber == null || "".equals(serialNumber)) {
            mCountry.setText(getString(R.string.sim_unknown));
            mFactory.setText(getString(R.string.sim_unknown));
        } else {
            // The first matching prefix wins, so the order of branches matters. A serial that
            // matches no listed prefix falls into the last branch, which shows the same strings as
            // the RZ branch.
            if (serialNumber.startsWith("RF8")) {
                mCountry.setText(getString(R.string.device_country_vietnam));
                mFactory.setText(getString(R.string.device_factories_sev));
            } else if (serialNumber.startsWith("R58")) {
                mCountry.setText(getString(R.string.device_country_vietnam));
                mFactory.setText(getString(R.string.device_factories_sevt));
            } else if (serialNumber.startsWith("R38") || serialNumber.startsWith("R32")) {
                mCountry.setText(getString(R.string.device_country_korea));
                mFactory.setText(getString(R.string.device_factories_gumi));
            } else if (serialNumber.startsWith("RR8")) {
                mCountry.setText(getString(R.string.device_country_indonesia));
                mFactory.setText(getString(R.string.device_factories_sein));
            } else if (serialNumber.startsWith("RV8")) {
                mCountry.setText(getString(R.string.device_country_china));
                mFactory.setText(getString(R.string.device_factories_tstc));
            } else if (serialNumber.startsWith("R28")) {
                mCountry.setText(getString(R.string.device_country_china));
                mFactory.setText(getString(R.string.device_factories_sehz));
            } else if (serialNumber.startsWith("RX")) {
                mCountry.setText(getString(R.string.device_country_brasil));
                mFactory.setText(getString(R.string.device_factories_manus));
            } else if (serialNumber.startsWith("RQ")) {
                mCountry.setText(getString(R.string.device_country_brasil));
                mFactory.setText(getString(R.string.device_factories_sev));
            } else if (serialNumber.startsWith("RZ")) {
                mCountry.setText(getString(R.string.device_country_india));
                mFactory.setText(getString(R.string.device_factories_noida));
            } else if("00000000000".equals(serialNumber)) {
                mCountry.setText(getString(R.string.unavailable));
                mFactory.setText(getString(R.string.unavailable));
            } else {
                mCountry.setText(getString(R.string.device_country_india));
                mFactory.setText(getString(R.string.device_factories_noida));
            }
        }

        TableRow man_date_row = findViewById(R.id.manufacturing_date_row);
        // Same Wi-Fi tablet rule as the hardware revision row.
        if(isTabletWifi())
            man_date_row.setVisibility(View.GONE);
        else {
            mManuDate.setText(getManufacturingDate());
        }

        // One product code feeds both its own row and the color row.
        String productCode = getProductCode();
        mProudctCode.setText(productCode);
        mOctalColor.setText(getOctaColor(productCode));
    }

    /**
     * Reads the date property and switches to the EFS file when it is missing. A value that
     * contains a dot or is shorter than eight characters is shown as it is. Otherwise slashes go
     * after the fourth and sixth characters, so 12345678 becomes 1234/56/78, and any tail beyond
     * eight characters stays on the last part.
     */
    private String getManufacturingDate() {
        String manufacturing_date = SystemPropertiesReflection.get(this, RF_CAL_DATE_PROP, "Unknown");
        if("Unknown".equals(manufacturing_date) || "".equals(manufacturing_date) || manufacturing_date == null) {
            manufacturing_date = TntUtil.read(RF_CAL_DATE_EFS);
        } else if(manufacturing_date.contains(".")) {

        } else if (manufacturing_date.length() < 8) {

        } else {
            manufacturing_date = manufacturing_date.substring(0, 4) + "/" +
                    manufacturing_date.substring(4, 6) + "/" +
                    manufacturing_date.substring(6, manufacturing_date.length());

        }
        return manufacturing_date;
    }

    /**
     * Fills the build table. A development build type, or an official-release flag that is missing
     * or false, clears isPass and grays the section.
     */
    private void getBuildInfo() {
        //ro.build.type
        String type = SystemPropertiesReflection.get(this, BUILD_TYPE);
        // eng matches in any case, but userdebug matches only in lower case. Such builds keep
        // their type text and turn it red.
        if("eng".equalsIgnoreCase(type) || "userdebug".equals(type)) {
            isPass = false;
            mBuildInfoRow.setBackgroundColor(Color.parseColor("#A0A0A0"));
            mBuildType.setTextColor(Color.RED);
            Toast.makeText(this, getString(R.string.device_not_official), Toast.LENGTH_SHORT).show();
        }
        mBuildType.setText(type);

        //ro.build.changelist
        type = SystemPropertiesReflection.get(this, BUILD_CHANGE_LIST);
        mBuildChangeList.setText(type);

        //ro.build.date
        type = SystemPropertiesReflection.get(this, SW_BUILD_DATE);
        mBuildDate.setText(type);
        //ro.build.hidden_ver
        type = SystemPropertiesReflection.get(this, BUILD_VERSION, "Unknown");
        // A missing hidden version shows as an empty cell rather than as Unknown.
        if("Unknown".equals(type)) mBuildVersion.setText("");
        else mBuildVersion.setText(type);
        //ro.build.id + "." + pdaversion
        type = getBuildNumber();
        mBuildNumber.setText(type);
        //ro.build.fingerprint
        type = SystemPropertiesReflection.get(this, BUILD_FINGERPRINT, "Unavailable");
        // Wraps the fingerprint at slash boundaries: before each segment, a newline is added
        // whenever the text so far is longer than 15 characters, and since the text only grows,
        // every later segment gets one too. Example: a/bbbbbbbb/cccccccc/d builds a/ (2),
        // a/bbbbbbbb/ (11), a/bbbbbbbb/cccccccc/ (20), then a newline and d/.
        String[] segments = type.split("/");
        String wrapped = "";
        for(String val : segments) {
            if(wrapped.length() > 15) wrapped += "\n";
            wrapped += val + "/";
        }
        // Drops the slash added after the final segment. With the Unavailable default there is
        // only one segment, so the text comes back unchanged.
        mBuildFingerPrint.setText(wrapped.substring(0, wrapped.length() - 1));

        //ro.build.official.release
        String binary_type = SystemPropertiesReflection.get(this, OFFICIAL_BUILD_PROP, "false");

        if("true".equalsIgnoreCase(binary_type))mBuildBinaryType.setText(getString(R.string.device_build_official));
        else {
            isPass = false;
            mBuildBinaryType.setText(getString(R.string.device_build_custom) + " (FAIL)");
            mBuildInfoRow.setBackgroundColor(Color.parseColor("#A0A0A0"));
            mBuildBinaryType.setTextColor(Color.RED);
            Toast.makeText(this, getString(R.string.device_not_official), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * From N on, the platform version comes from one key and the extra version row is shown.
     * Before N that row is hidden and a different key supplies the platform version.
     */
    private void getAndroidInfo() {
        int sdk = Build.VERSION.SDK_INT;
        mSDKVer.setText(sdk + "");

        if(sdk >= Build.VERSION_CODES.N) {
            mPlatformVer.setText(SystemPropertiesReflection.get(this, PLATFORM_VERSION_24, "Unknown"));
            mSepver.setText(SystemPropertiesReflection.get(this, "ro.build.version.sep", "Unknown"));
        } else {
            mSepVerRow.setVisibility(View.GONE);
            mPlatformVer.setText(SystemPropertiesReflection.get(this, PLATFORM_VERSION_LESS_24, "Unknown"));
        }
        mAndroidVer.setText(SystemPropertiesReflection.get(this, BUILD_ANDROID_VERSION, "Unknown"));
        mAndroidSerial.setText(Build.SERIAL);
        mKernelVersion.setText(getLinuxVersion());
    }

    private void getLcdInfo() {
        // The system bars are hidden while measuring and shown again at the end of the method.
        TntUtil.hideSystemUI(getWindow());

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        Point realPx = new Point();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // getRealSize gives the full panel size, while the earlier getMetrics call fills only the
        // area available to the app. The resolution and diagonal use the real size; the sw value
        // uses the metrics.
        display.getRealSize(realPx);

        float refreshRate = display.getRefreshRate();

        int heightPixels = realPx.y;
        int widthPixels = realPx.x;
        int density = mDisplayMetrics.densityDpi;

        // Computes the diagonal in inches from pixels divided by physical dpi on each axis; the
        // int-by-float division keeps fractions. Example: 1080 x 1920 at 400 dpi on both axes
        // gives 2.7 and 4.8 inches, squares of 7.29 and 23.04, and a root of 30.33, about 5.51,
        // shown as 5.5 inches.
        double x = Math.pow(widthPixels / mDisplayMetrics.xdpi, 2);
        double y = Math.pow(heightPixels / mDisplayMetrics.ydpi, 2);
        double diagonalInches = Math.sqrt(x + y);

        mDensity.setText(density + " dpi");
        mLcdRes.setText(widthPixels + " x " + heightPixels);
        mLcdDimen.setText(String.format(Locale.ENGLISH, "%.1f", diagonalInches) + " inches");

        String densityType = "";
        // Buckets the density by the standard thresholds 160, 240, 320, 480 and 640 dpi, each
        // range closed below and open above. For example, 420 dpi is at least 320 and below 480,
        // so it reads xhdpi.
        if (density < DisplayMetrics.DENSITY_MEDIUM) {
            densityType = "ldpi";
        } else if (density < DisplayMetrics.DENSITY_HIGH) {
            densityType = "mdpi";
        } else if (density < DisplayMetrics.DENSITY_XHIGH) {
            densityType = "hdpi";
        } else if (density < DisplayMetrics.DENSITY_XXHIGH) {
            densityType = "xhdpi";
        } else if (density < DisplayMetrics.DENSITY_XXXHIGH) {
            densityType = "xxhdpi";
        } else densityType = "xxxhdpi";

        // Divides the usable width by scaledDensity, which also carries the user's font scale, and
        // truncates the result. For example, 1080 px at 2.625 gives sw411dp.
        mUsableRes.setText("sw" + (int) (mDisplayMetrics.widthPixels / mDisplayMetrics.scaledDensity) + "dp" + " -" + densityType);
        mRefreshRate.setText(String.format(Locale.ENGLISH, "%.1f", refreshRate) + " Hz");

        TntUtil.showSystemUI(getWindow());
    }

    /**
     * Matches the listed model numbers, or a board or platform containing the marker, after
     * upper-casing all three. Needs modelName, board and platform to be set first.
     */
    private boolean isHawai() {
        String upper = modelName.toUpperCase();
        if(upper.contains("GT-I8191N") || upper.contains("GT-S7270") || upper.contains("GT-S7272") || upper.contains("GT-S7273T") ||
                upper.contains("GT-S7580") ||  upper.contains("GT-S7582") || upper.contains("SM-G310") || upper.contains("SM-G350"))
            return true;
        if(board.toUpperCase().contains("HAWAI") || platform.toUpperCase().contains("HAWAI")) return true;
        return false;
    }

    /**
     * The model numbers are compared upper-cased, but the platform test is a case-sensitive
     * lower-case match.
     */
    private boolean isCapri() {
        String upper = modelName.toUpperCase();
        if(upper.contains("GT-I9150") || upper.contains("GT-I9152")) return true;
        if(platform.contains("capri")) return true;
        return false;
    }

    /**
     * The model numbers are matched case-sensitively, while the platform is upper-cased first.
     */
    private boolean isJava() {
        if(modelName.contains("GT-I9060") || modelName.contains("GT-I9063T") || modelName.contains("GT-I9082C") || modelName.contains("SM-G353H")) return true;
        if(platform.toUpperCase().contains("JAVA")) return true;
        return false;
    }

    /**
     * A case-sensitive test on the platform prefix only.
     */
    private boolean isEOS2() {
        if(platform.startsWith("EOS2") || platform.startsWith("u2")) return true;
        return false;
    }

    /**
     * Matches product-name prefixes first, then the upper-cased platform. It re-reads the shared
     * platform field from the property, after getHardwareChipsetInfo has already shown that field.
     */
    private boolean isSpreadTrumChipset() {
        boolean isRet = false;
        String product = Build.PRODUCT;
        platform = SystemPropertiesReflection.get(this, "ro.board.platform");
        if(product.startsWith("young23g")) isRet = true;
        else if(product.startsWith("vivalto")) isRet = true;
        else if(product.startsWith("pocket")) isRet = true;
        else if(product.startsWith("higgs2g")) isRet = true;
        else if(product.startsWith("corsicave3g")) isRet = true;
        else if(product.startsWith("kanas")) isRet = true;
        else if(platform.toUpperCase().startsWith("SCX35") || platform.toUpperCase().startsWith("SCX15")) isRet = true;

        return isRet;
    }

    /**
     * Also re-reads platform before matching two chip numbers in upper case.
     */
    private boolean isMediaTekChipset() {
        platform = SystemPropertiesReflection.get(this, "ro.board.platform");
        if(platform.toUpperCase().contains("MT6737") || platform.toUpperCase().contains("MT6757")) return true;
        return false;
    }

    /**
     * Tests product-name prefixes only.
     */
    private boolean isMarvelChipset() {
        boolean isRet = false;
        String product = Build.PRODUCT;
        if(product.startsWith("degasvelte")) isRet = true;
        else if(product.startsWith("ageralte")) isRet = true;
        else if(product.startsWith("degas3g")) isRet = true;
        else if(product.startsWith("degaswifi")) isRet = true;
        else if(product.startsWith("lt023g")) isRet = true;
        else if(product.startsWith("lt02wifi")) isRet = true;
        else if(product.startsWith("moutailte")) isRet = true;

        return isRet;
    }

    /**
     * True when any of the four platform-family checks match.
     */
    private boolean isBroadComChipset() {
        if(isJava() || isHawai() || isCapri() || isEOS2()) return true;
        return false;
    }

    /**
     * Reloads platform, model and board, and reads the AP and modem chip names. Modem names
     * combine: X and Y become X/Y, equal names stay single, and a missing second name leaves the
     * first. When the first name is still Unknown after that step, the AP chip name is used
     * instead.
     */
    private void initializeHwInfo() {
        platform = SystemPropertiesReflection.get(this, HARDWARE_PLATFORM, "Unknown");
        modelName = Build.MODEL;
        board = Build.BOARD;
        apChipsetName = SystemPropertiesReflection.get(this, HARDWARE_CHIPSET_NAME, "Unknown");

        cpChipsetName = SystemPropertiesReflection.get(this, HARDWARE_MODEM_NAME, "Unknown");

        String cpChipsetName_2 = SystemPropertiesReflection.get(this, HARDWARE_MODEM_NAME_2, "Unknown");
        if(!"Unknown".equals(cpChipsetName_2)) {
            if(!cpChipsetName_2.equals(cpChipsetName))
                cpChipsetName += "/" + cpChipsetName_2;
        }

        if("Unknown".equals(cpChipsetName)) cpChipsetName = apChipsetName;
    }

    private boolean isSLSI() {
        // Prefix test on either the platform or the AP chip name.
        if(platform.startsWith("exynos") || apChipsetName.startsWith("exynos")) return true;
        return false;
    }

    /**
     * Checks the platform, the AP chip name and the boot hardware property for any of several
     * family markers.
     */
    private boolean isQualcom() {
        final String bootHardv = SystemPropertiesReflection.get(this, "ro.boot.hardware", "Unknown");
        if(platform.startsWith("msm") || platform.toUpperCase().startsWith("APQ") || platform.toUpperCase().contains("SDM") || platform.toUpperCase().contains("SM8150")
                || apChipsetName.contains("msm") || apChipsetName.contains("apq") || apChipsetName.contains("sdm") || apChipsetName.toUpperCase().contains("SM8150")
                || apChipsetName.toUpperCase().startsWith("QSD") || bootHardv.contains("qcom"))
            return true;

        return false;
    }

    /**
     * Shows the raw hardware strings, then labels the vendor by the first predicate that matches
     * in this order. Earlier tests win when several could match, and no match gives the last
     * label.
     */
    private void getHardwareChipsetInfo() {
        initializeHwInfo();
        mPlatform.setText(platform);
        mBoard.setText(board);
        mApChipset.setText(apChipsetName);
        mCpChipset.setText(cpChipsetName);

        if(isSLSI()) mVendor.setText("SLSI");
        else if(isQualcom()) mVendor.setText("Qualcomm");
        else if(isMarvelChipset()) mVendor.setText("Marvel");
        else if(isBroadComChipset()) mVendor.setText("Broadcom");
        else if(isSpreadTrumChipset()) mVendor.setText("Spreadtrum");
        else if(isMediaTekChipset()) mVendor.setText("MediaTek");
        else mVendor.setText("Intel");
    }

    /**
     * Parses kernel version text into three lines: the release; the first parenthesized token;
     * then the build number followed by the rest of the text from the weekday name. Input that
     * does not match gives Unavailable, and an exception during matching is printed and null is
     * returned.
     */
    public String formatKernelVersion(String rawKernelVersion) {
        final String PROC_VERSION_REGEX =
                "Linux version (\\S+) \\((\\S+)\\).*(#\\d+).*" +
                        "((?:Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)";

        try {
            Matcher m = Pattern.compile(PROC_VERSION_REGEX).matcher(rawKernelVersion);
            if (!m.matches()) {
                return "Unavailable";
            }

            if (m.groupCount() < 4) {
                return "Unavailable";
            }
            return (new StringBuilder(m.group(1)).append("\n") .append(m.group(2)).append(" ").append(m.group(3)).append("\n").append(m.group(4))).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getLinuxVersion() {
        // Reads the kernel version file and passes its text to the parser above.
        return  formatKernelVersion(TntUtil.read(FILENAME_PROC_VERSION));
    }

    private String getBuildNumber() {
        // Joins the build id and the PDA version with a dot.
        return  SystemPropertiesReflection.get(this, BUILD_ID) + "." + getPDA_VERSION();
    }

    private String getProductCode() {
        // Returns NG when the property is missing; getOctaColor checks for that value.
        return SystemPropertiesReflection.get(this, RIL_PRODUCT_CODE, "NG");
    }

    /**
     * Takes the color code only when the product code is something other than NG, compared in any
     * case.
     */
    private String getOctaColor(String productCode) {
        String color = "Unavailable";
        if("NG".equalsIgnoreCase(productCode)) {
            return color;
        } else {
            String colorCode = getColorCode(productCode);
            if("K".equalsIgnoreCase(colorCode) || "".equalsIgnoreCase(colorCode)) {
                return "Unavailable";
            } else {
                return color;
            }
        }
    }

    /**
     * Takes the tenth character of the product code. A shorter code throws and gives K, while null
     * or empty gives an empty string.
     */
    private String getColorCode(String pro_code) {
        String ret = "";
        try{
            if(pro_code != null && !"".equals(pro_code))
                ret = pro_code.substring(9, 10);
        } catch (IndexOutOfBoundsException e) {
            ret = "K";
        }
        return ret;
    }

    /**
     * Reads the warranty bit from the first key, then from the boot key when the first is missing,
     * and trims the value. 0 passes, 1 fails, and anything else, including both keys missing,
     * fails as Unknown.
     */
    private void getRootAndKnoxInfo() {
        String knox_warranty = SystemPropertiesReflection.get(this, KNOX_WARRANTY, "-1");
        if(knox_warranty.trim().equals("-1")) knox_warranty = SystemPropertiesReflection.get(this, KNOX_WARRANTY_2, "-1");

        if(knox_warranty.trim().equals("0")) mKnox.setText("0 (PASS)");
        else if(knox_warranty.trim().equals("1")) {
            mKnox.setText("1 (FAIL)");
            mKnox.setTextColor(Color.RED);
            mRootKnoxRow.setBackgroundColor(Color.parseColor("#A0A0A0"));
            isPass = false;
        } else {
            mKnox.setText("Unknown" + " (FAIL)");
            mKnox.setTextColor(Color.RED);
            mRootKnoxRow.setBackgroundColor(Color.parseColor("#A0A0A0"));
            isPass = false;
        }

        // Root access separately grays the same section and clears isPass.
        if(isRooted()) {
            mRootAccess.setText(getString(R.string.device_root_has_root_access_yes));
            mRootAccess.setTextColor(Color.RED);
            mRootKnoxRow.setBackgroundColor(Color.parseColor("#A0A0A0"));
            isPass = false;
        } else mRootAccess.setText(getString(R.string.device_root_no_root_access));
    }

    /**
     * Treats the device as rooted when launching su succeeds and as not rooted when exec throws.
     * The started process is destroyed in finally before the method returns.
     */
    private boolean isRooted() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
        }
        catch (Exception e) {
            return false;
        }
        finally
        {
            if (process != null)
            {
                try
                {
                    process.destroy();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Every key press is reported as handled; only back opens the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle("Confirm");
            builder.setMessage(getString(R.string.lcd_confirm_message));
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            // A passing run returns RESULT_OK and a failing one returns RESULT_FAIL.
                            if (isPass)
                            {
                                setResult(RESULT_OK);
                                finish();
                            }
                            else
                            {
                                setResult(TntUtil.RESULT_FAIL);
                                finish();
                            }
                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            dialog.dismiss();
                        }
                    });
            builder.setIcon(R.drawable.ic_directions_run_black_24dp);
            // The dialog cannot be dismissed with back or an outside touch, so the user must pick
            // a button.
            builder.setCancelable(false);
            builder.show();
        }
        return true;
    }

    /**
     * Binds every view field by id; the collectors call methods on these views without null
     * checks.
     */
    private void initializeViews() {

        mTotalApks = findViewById(R.id.device_total_apk);
        mUserApks = findViewById(R.id.device_user_apk);
        mSystemApks = findViewById(R.id.device_system_apk);
        mProductName = findViewById(R.id.device_product_name);
        mDeviceName = findViewById(R.id.device_device_name);
        mModelName = findViewById(R.id.device_model_name);
        mSalesCode = findViewById(R.id.device_sales_code);

        mBl = findViewById(R.id.device_bl_version);
        mAP = findViewById(R.id.device_pda_version);
        mCP = findViewById(R.id.device_cp_version);
        mCSC = findViewById(R.id.device_csc_version);
        mHW = findViewById(R.id.device_hardware_revision);

        mIMEI1Title = findViewById(R.id.device_imei1_title);
        mIMEI1 = findViewById(R.id.device_imei1);
        mIMEI2 = findViewById(R.id.device_imei2);
        mSerial = findViewById(R.id.device_serial_no);

        mManufacturer = findViewById(R.id.device_manufacturer_manufacturer_info);
        mFactory = findViewById(R.id.device_factory_info);
        mCountry = findViewById(R.id.device_country_info);
        mManuDate = findViewById(R.id.device_manufacturing_date_info);
        mKnox = findViewById(R.id.device_knox_warranty);

        mProudctCode = findViewById(R.id.device_product_code);
        mOctalColor = findViewById(R.id.device_octa_color);

        mBuildType = findViewById(R.id.device_build_type);
        mBuildChangeList = findViewById(R.id.device_build_cl);
        mBuildDate = findViewById(R.id.device_build_date);
        mBuildVersion = findViewById(R.id.device_build_version);
        mBuildNumber = findViewById(R.id.device_build_number);
        mBuildFingerPrint = findViewById(R.id.device_build_fingerprint);
        mBuildBinaryType = findViewById(R.id.device_binary_build_type);

        mAndroidVer = findViewById(R.id.device_android_version);
        mSDKVer = findViewById(R.id.device_sdk_version);
        mPlatformVer = findViewById(R.id.device_android_platform_version);
        mSepver = findViewById(R.id.device_sep_version);
        mAndroidSerial = findViewById(R.id.device_android_serial);
        mKernelVersion = findViewById(R.id.device_android_kernel_version);

        mSepVerRow = findViewById(R.id.device_sep_row);

        imei1Row = findViewById(R.id.device_row_imei1);
        imei2Row = findViewById(R.id.device_row_imei2);

        mLcdRes = findViewById(R.id.device_lcd_resolution);
        mDensity = findViewById(R.id.device_lcd_density);
        mUsableRes = findViewById(R.id.device_lcd_sw_density_usable);
        mLcdDimen = findViewById(R.id.device_lcd_dimensions);
        mRefreshRate = findViewById(R.id.device_lcd_refresh_rate);

        mPlatform = findViewById(R.id.device_hw_platform);
        mBoard = findViewById(R.id.device_hw_board);
        mApChipset = findViewById(R.id.device_hw_ap_chipset);
        mCpChipset = findViewById(R.id.device_hw_cp_chip);
        mVendor = findViewById(R.id.device_hw_vendor);

        mRootAccess = findViewById(R.id.device_root_access);

        mProductRow = findViewById(R.id.product_info_row);
        mImeiSerialRow = findViewById(R.id.imei_serial_row);
        mBuildInfoRow = findViewById(R.id.build_info_row);
        mRootKnoxRow = findViewById(R.id.root_knox_row);

        mIMEI2Title = findViewById(R.id.device_imei2_title);
    }

    private String getCountry() {
        // Returns an empty string when the property is missing, so isUsaGlobalModel then fails its
        // exact match.
        return SystemPropertiesReflection.get(this, "ro.csc.country_code", "");
    }

    private String getCountryIsoCode() {
        return SystemPropertiesReflection.get(this, "ro.csc.countryiso_code", "");
    }

    private boolean isUsaGlobalModel() {
        // Requires both a global model and a country code exactly equal to USA, case-sensitive.
        if(isGlobalModel() && "USA".equals(getCountry())) return true;
        return false;
    }

    private boolean isGlobalModel() {
        // Splits the property on commas and needs at least four fields; the model is global when
        // the third field contains GLB. For a,b,xGLBx,c that gives true, while a,b,c has too few
        // fields and gives false.
        final String ticket = SystemPropertiesReflection.get(this, "ril.debug.ntc", "");
        if(!"".equals(ticket)) {
            String tickets[] = ticket.split(",");
            if(tickets.length >= 4) {
                if(tickets[2].contains("GLB")) return true;
                else return false;
            } else return false;
        } else return false;
    }

    private boolean isTabletWifi() {
        final String characteristics = SystemPropertiesReflection.get(this, BUILD_CHARACTERISTICS, "Unknown");
        final String carrier = SystemPropertiesReflection.get(this, CARRIER, "Unknonw");
        // True only when the characteristics are exactly tablet and the carrier value contains
        // wifi.
        if("tablet".equals(characteristics) && carrier.contains("wifi"))
            return true;
        return false;
    }

}
