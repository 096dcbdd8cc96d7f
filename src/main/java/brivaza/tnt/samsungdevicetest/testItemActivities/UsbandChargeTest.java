/*
 * Checks the charger and USB connection by listening for battery-change and USB-state broadcasts
 * for the activity's whole lifetime. Each plug or unplug it recognizes makes one of four status
 * labels visible and shows a toast; a connect also vibrates for one second. Two flags remember a
 * connect so a later disconnect can be reported. The labels are only ever made visible here, so
 * the screen keeps a record of each kind of event seen.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import brivaza.tnt.samsungdevicetest.R;

public class UsbandChargeTest extends TestBaseActivity {

    /**
     * Action of the USB state broadcast; its boolean "connected" extra gives the cable state.
     */
    private static final String INTENT_USB_STATE = "android.hardware.usb.action.USB_STATE";

    private TextView mUsbConnect;
    private TextView mUsbDisconnect;
    private TextView mChargeConnect;
    private TextView mChargeDisconnect;
    private Vibrator mVibrator;
    private Context mContext;

    private IntentFilter filter;
    /**
     * Lets a charger connect be handled once, and a disconnect only after a connect.
     */
    private boolean isChargeConnected = false;
    private boolean isUSBConnected = false;

    private BroadcastReceiver usbChargerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Only the AC charger value counts as a charger connect; a USB-powered or
                // unplugged state takes the else branch.
                if (intent.getIntExtra("plugged", 0) == BatteryManager.BATTERY_PLUGGED_AC) {
                    // Level and temperature changes repeat this broadcast; only a new plug counts.
                    if (isChargeConnected) return;
                    mChargeConnect.setVisibility(View.VISIBLE);
                    mVibrator.vibrate(1000);
                    isChargeConnected = true;
                    Toast.makeText(mContext, getString(R.string.usb_charge_charger) + " " + getString(R.string.ear_status_inserted)
                            , Toast.LENGTH_SHORT).show();
                } else {
                    // The unplug is reported once and only after a connect; clearing the flag lets
                    // the next AC plug be reported again.
                    if (isChargeConnected){
                        isChargeConnected = false;
                        Toast.makeText(mContext, getString(R.string.usb_charge_charger) + " " + getString(R.string.ear_status_remove)
                                , Toast.LENGTH_SHORT).show();
                       mChargeDisconnect.setVisibility(View.VISIBLE);
                    }
                }
            } else if (INTENT_USB_STATE.equals(action)) {
                // Unlike the charger branch, there is no repeat guard: every "connected" broadcast
                // shows the label, vibrates and toasts.
                if (intent.getExtras().getBoolean("connected")) {
                    mUsbConnect.setVisibility(View.VISIBLE);
                    mVibrator.vibrate(1000);
                    isUSBConnected = true;
                    Toast.makeText(mContext, getString(R.string.usb_charge_usb) + " " + getString(R.string.ear_status_inserted)
                            , Toast.LENGTH_SHORT).show();
                } else {
                    // isUSBConnected is set on connect and not cleared here, so after the first
                    // connect each disconnect broadcast repeats the label and toast.
                    if (isUSBConnected) {
                        mUsbDisconnect.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, getString(R.string.usb_charge_usb) + " " + getString(R.string.ear_status_remove)
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_charger_test);
        mUsbConnect = (TextView)this.findViewById(R.id.usb_status_connected);
        mUsbDisconnect = (TextView)this.findViewById(R.id.usb_status_disconnected);
        mChargeConnect = (TextView)this.findViewById(R.id.charge_status_connected);
        mChargeDisconnect = (TextView)this.findViewById(R.id.charge_status_disconnected);
        filter = new IntentFilter();
        filter.addAction(INTENT_USB_STATE);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mVibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        isChargeConnected = false;
        isUSBConnected = false;
        mContext = this;
        // Registered here and unregistered in onDestroy, so updates keep arriving while the
        // activity is paused. Registered last: a host may deliver the sticky battery broadcast
        // during this call, and the receiver needs mVibrator and mContext.
        registerReceiver(usbChargerReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbChargerReceiver);
        // Cleared after unregistering, so the receiver that reads it gets no more broadcasts.
        mContext = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
