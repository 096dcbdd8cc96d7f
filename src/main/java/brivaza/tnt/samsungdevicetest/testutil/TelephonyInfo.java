package brivaza.tnt.samsungdevicetest.testutil;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Per-slot device id and SIM state for slots 0 and 1. One instance is kept for the application
 * context, and every call asks TelephonyManager again, so a permission granted or a SIM inserted
 * later is seen. Reads that are denied or not supported give null for ids and "not ready" for
 * states.
 */
public class TelephonyInfo {

    private static TelephonyInfo mInstance;

    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The first call fixes the instance. The application context is kept, so passing an activity
     * does not leak it.
     */
    public static synchronized TelephonyInfo getInstance(Context context) {
        if (mInstance == null) {
            Context appContext = context.getApplicationContext();
            mInstance = new TelephonyInfo(appContext != null ? appContext : context);
        }
        return mInstance;
    }

    /**
     * Device id (IMEI, or MEID on CDMA below API 26) of slot 0, or null.
     */
    public String getDeviceIdSIM1() {
        return getDeviceIdBySlot(0);
    }

    /**
     * Device id of slot 1, or null when there is no second slot or it cannot be read.
     */
    public String getDeviceIdSIM2() {
        return getDeviceIdBySlot(1);
    }

    public boolean isSIM1Ready() {
        return getSimStateBySlot(0) == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isSIM2Ready() {
        return getSimStateBySlot(1) == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * From API 23 the phone count decides; below that, a readable id for slot 1 means two slots.
     */
    public boolean isDualSIM() {
        if (telephonyManager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return telephonyManager.getPhoneCount() >= 2;
        }
        return getDeviceIdSIM2() != null;
    }

    /**
     * API 26 and up read the IMEI of the slot, API 23 to 25 the slot's device id. Lower levels try
     * the hidden per-slot methods by reflection, and slot 0 finally falls back to getDeviceId().
     * A SecurityException (no READ_PHONE_STATE, or a non-privileged app on API 29 and up) gives
     * null.
     */
    @SuppressWarnings("deprecation")
    private String getDeviceIdBySlot(int slot) {
        if (telephonyManager == null) return null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei(slot);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return telephonyManager.getDeviceId(slot);
            }
            Object id = invokeBySlot("getDeviceId", slot);
            if (id == null) id = invokeBySlot("getDeviceIdGemini", slot);
            if (id == null && slot == 0) id = telephonyManager.getDeviceId();
            return id == null ? null : id.toString();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * API 26 and up read the slot's state. Below that, slot 0 uses getSimState() and slot 1 the
     * hidden per-slot methods by reflection; SIM_STATE_UNKNOWN when none can be read.
     */
    private int getSimStateBySlot(int slot) {
        if (telephonyManager == null) return TelephonyManager.SIM_STATE_UNKNOWN;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getSimState(slot);
            }
            if (slot == 0) {
                return telephonyManager.getSimState();
            }
            Object state = invokeBySlot("getSimState", slot);
            if (state == null) state = invokeBySlot("getSimStateGemini", slot);
            if (state instanceof Integer) return (Integer) state;
        } catch (SecurityException e) {
            // Falls through to unknown.
        }
        return TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Calls a TelephonyManager method that takes a slot index. Returns null when the method is
     * missing or fails; a SecurityException it throws is passed on.
     */
    private Object invokeBySlot(String methodName, int slot) {
        try {
            Method method = telephonyManager.getClass().getMethod(methodName, int.class);
            return method.invoke(telephonyManager, slot);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof SecurityException) throw (SecurityException) e.getCause();
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
