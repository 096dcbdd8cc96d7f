/*
 * Mostly static helpers for the device tests. They read single-line files and sysfs values, switch
 * the window between immersive and normal system UI, and count SIM slots. They also classify the
 * device by screen size, sales code, country and network signature, and format temperatures and
 * elapsed times. Property reads go through SystemPropertiesReflection, so a missing property
 * yields the given default rather than an error.
 */
package brivaza.tnt.samsungdevicetest.testutil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

public class TntUtil {

    public static final int RESULT_FAIL = -2;
    public static final int KEY_CODE_BIXBY = 1082;
    public static final String TESTPREFERENCES = "SDC";
    public static final String LCD_GUIDE = "lcd_test";
    public static final int TABLET_DP_THRESHOLD = 600;
    private static final String RIL_DEBUG_NTC = "ril.debug.ntc";
    private static final String COUNTRY_CODE = "ro.csc.country_code";
    private static final String COUNTRY_ISO_CODE = "ro.csc.countryiso_code";

    /**
     * Returns only the first line of the file, trimmed. It returns null when the file is empty,
     * missing or unreadable; closing the BufferedReader also closes the wrapped FileReader.
     */
    public static String read(String fileName) {

        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader(fileName);
            if (fr == null)
                return null;

            reader = new BufferedReader(fr);
            if (reader == null) {
                return null;
            }
            String line = reader.readLine();
            return line != null ? line.trim() : line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return null;
    }

    /**
     * A null path gives false instead of reaching the File constructor.
     */
    public static boolean isExistFile(String filePath) {
        if (filePath != null) {
            return new File(filePath).exists();
        }
        return false;
    }

    /**
     * IMMERSIVE together with HIDE_NAVIGATION keeps the navigation bar hidden until the user
     * swipes from an edge, and LAYOUT_FULLSCREEN lets content draw under the status bar area.
     */
    public static void hideSystemUI(Window window) {
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOption);
    }
    public static void showSystemUI(Window window) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag that hideSystemUI set.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * The two radio properties are checked first: "2" slots or the "dsds" config gives 2, and any
     * other value that was actually read gives 1. When neither property is set, the count comes
     * from the telephony APIs available at the running API level. Any exception gives 0.
     */
    public static int getSimSlotCount(Context context) {
        try {
            String sim = "ro.multisim.simslotcount";
            String dualSim = "persist.radio.multisim.config";
            String simVlcnt = SystemPropertiesReflection.get(context, sim, "-1");
            String dual = SystemPropertiesReflection.get(context, dualSim, "-1");
            // reference comparison: true when both properties fell back to the default
            if (simVlcnt == "-1" && dual == "-1") {
                // API 23 and up use getPhoneCount, API 22 uses the maximum active subscription
                // count, and older levels map TelephonyInfo's dual-SIM check to 2 or 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return telephonyManager.getPhoneCount();
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    return subscriptionManager.getActiveSubscriptionInfoCountMax();
                } else {
                    return TelephonyInfo.getInstance(context).isDualSIM() ? 2 : 1;
                }
            } else if ("2".equals(simVlcnt) || ("dsds").equals(dual)) {
                return 2;
            } else
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Computes the smallest screen width in dp as min pixels * 160 / densityDpi with integer
     * division. A 1600x2560 screen at 320 dpi gives 800 dp and counts as a tablet, while 1080x2220
     * at 480 dpi gives 360 dp and does not.
     */
    public boolean isTablet(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        int widthDP  = (Math.min(metrics.widthPixels, metrics.heightPixels)) * DisplayMetrics.DENSITY_DEFAULT / dpi;

        return widthDP >= TABLET_DP_THRESHOLD;
    }

    /**
     * get BatteryLife
     */
    public static int getBatteryLife() {
        // Parses the first line of the sysfs node as an int. A missing or unreadable file, an
        // empty file or non-numeric text all leave the result at 0.
        BufferedReader reader = null;
        int batteryLife = 0;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/class/power_supply/battery/fg_asoc")));
            String batteryLifeStr = reader.readLine();
            batteryLife = Integer.parseInt(batteryLifeStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return batteryLife;

    }

    public static String getDeviceName(Context context) {
        // Settings.Global.getString returns null when the setting has no value.
        return Settings.Global.getString(context.getContentResolver(), "device_name");
    }

    /**
     * Compares the sales code case-sensitively against three fixed codes.
     */
    public static boolean isLDUModel(Context context) {
        String salesCode = readSalesCode(context);
        return "PAP".equals(salesCode) || "FOP".equals(salesCode) || "LDU".equals(salesCode);
    }

    /**
     * ro.csc.sales_code is tried first; when it is "FAC" in any case, or unset and therefore
     * defaulted to "FAC", ril.sales_code is read instead, again defaulting to "FAC". "NG" is
     * returned only if an exception escapes the property reads.
     */
    public static String readSalesCode(Context context) {
        try {
            String cscCode;
            cscCode = SystemPropertiesReflection.get(context,"ro.csc.sales_code", "FAC");
            return "FAC".equalsIgnoreCase(cscCode) ? SystemPropertiesReflection.get(context, "ril.sales_code", "FAC") : cscCode;
        } catch (Exception exc) {
            exc.printStackTrace();
            return "NG";
        }
    }

    public static String getCountry(Context context) {
        return SystemPropertiesReflection.get(context, COUNTRY_CODE,"");
    }

    public static String getCountryIsoCode(Context context) {
        return SystemPropertiesReflection.get(context, COUNTRY_ISO_CODE,"");
    }

    public static boolean isUsaGlobalModel(Context context) {
        return isGlobalModel(context) && "USA".equals(getCountry(context)) ;
    }
    /**
     * The network signature must have at least four comma-separated fields, and only the third is
     * checked for "GLB": "a,b,XGLB,d" gives true, while "a,b,GLB" has three fields and gives
     * false.
     */
    public static boolean isGlobalModel(Context context) {
        String networkSign = SystemPropertiesReflection.get(context, RIL_DEBUG_NTC, "");
        if (!"".equals(networkSign)) {
            String[] split = networkSign.split(",");
            if (split.length >= 4) {
                return split[2].contains("GLB");
            }
        }
        return false;
    }
    public static boolean isChinaOpen(Context context) {
        String salesCode = readSalesCode(context);
        return "CHN".equals(salesCode) || "CHC".equals(salesCode);
    }
    public static boolean isChinaCTCModel(Context context) {
        return "CTC".equals(readSalesCode(context));
    }
    public static boolean isChinaCMCCModel(Context context) {
        String salesCode = readSalesCode(context);
        return "CHM".equals(salesCode) || "CBK".equals(salesCode);
    }

    /**
     * For example, 37 gives 333 / 5 + 32 = 98.6.
     */
    public static float convertCelciusToF(float celcius){
        return (celcius*9)/5 + 32;
    }

    /**
     * Hours do not wrap at 24: 3725 seconds gives "01:02:05", and 90000 gives "25:00:00".
     */
    public static String formatEllapseSecond(int second) {
        return getTwoDecimalsValue(second / (60 * 60)) + ":"
                + getTwoDecimalsValue((second / 60) % 60) + ":"
                + getTwoDecimalsValue(second % 60);
    }
    /**
     * Only 0 through 9 get a leading zero; a negative value such as -5 stays "-5".
     */
    private static String getTwoDecimalsValue(int value) {
        if (value >= 0 && value <= 9) {
            return "0" + value;
        } else {
            return value + "";
        }
    }
    /**
     * Uses the one-argument get, so a failed read gives the empty string, and the result is then
     * false. Otherwise the device counts as a tablet only when ro.build.characteristics contains
     * "tablet".
     */
    public boolean isTablet_Samsung(Context context) {
        String characteristics = SystemPropertiesReflection.get(context, "ro.build.characteristics");
        if(characteristics!= null && characteristics.length()>0){
            return characteristics.contains("tablet");
        }
        return !(characteristics == null || !characteristics.contains("tablet"));
    }
}
