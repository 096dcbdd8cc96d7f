/*
 * Runs an interactive Bluetooth self-test in which the user turns the radio on, scans for nearby
 * devices and turns it off again. onCreate fills in the device name, the supported Bluetooth types
 * and a firmware string with a vendor label, switches the adapter off, asks for coarse location
 * permission and registers a receiver for device-found and adapter-state broadcasts. Button
 * handlers and that receiver post message codes to one Handler, which moves the dialogs, buttons
 * and result text from step to step. Three boolean flags, shared by the handler, the buttons and
 * both exit paths, decide whether Back or the exit menu item finishes with RESULT_OK or
 * TntUtil.RESULT_FAIL.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.SystemPropertiesReflection;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

/**
 * The test expects the order turn on, scan, turn off, and the handler enables each next button
 * only after the previous step's outcome is known. A pass needs isTurnONTestOK, isScanOK and
 * isTurnOffTestOK all true at exit time.
 */
public class BlueToothTestActivity extends TestBaseActivity {

    private BluetoothAdapter btAdapter;
    private Button mTurnOn, mTurnOff, mScan;
    private ListView mListDevices;
    private TextView mName, mTxtResult, mType, mFirmware, mVendor;
    private Context mContext;
    /**
     * Backing list for mAdapter; each entry reads "name (address )", and it is emptied at the
     * start of every scan.
     */
    private ArrayList<String> listFoundDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private Handler mHandler;
    private BroadcastReceiver mReceiver;
    /**
     * Replaced by a new dialog on each turnOn or scanDevices call and null before the first one,
     * which is why most handler cases check it for null before dismissing.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled only as a side effect of updateBluetoothFirmware, and read in onCreate right after
     * that call to pick the vendor label.
     */
    private String bluetoothVendor;
    /**
     * Compared against msg.what, so all values must stay distinct.
     */
    private final byte MSG_BT_SCAN = 1;
    private final byte MSG_BT_ON = 2;
    private final byte MSG_BT_OFF = 3;
    private final byte MSG_FINISH = 4;
    private final byte MSG_BT_ON_SUCCESS = 6;
    private final byte MSG_BT_SCAN_PERMISSION_NOT_GRANTED = 5;
    /**
     * Posted once for every device the receiver reports, so it can arrive many times during a
     * single scan.
     */
    private final byte MSG_BT_SCAN_OK = 0;

    private static final String[] BT_PERMISSION_GROUP = {android.Manifest.permission.ACCESS_COARSE_LOCATION};
    private final String BT_PERMISSION_COARSE = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Request code that onRequestPermissionsResult compares against, so it has to match the value
     * passed to requestPermissions.
     */
    private int REQUEST_BT_PERMISSION = 1;
    /**
     * Scan attempts since the last turn-off. Once it reaches 2, further scan presses fail at once;
     * turnOff sets it back to 0.
     */
    private int noOfScan = 0;

    public BlueToothTestActivity() {
        // The Handler is built in the constructor so it already exists when onCreate registers the
        // receiver. Its no-argument form binds it to the looper of the thread that constructs the
        // activity, so every case below runs there, one message at a time.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The first device found ends the scan: this posts MSG_BT_SCAN, which shows
                    // the pass, cancels discovery and removes the pending 10 s timeout. A device
                    // reported after that posts again and simply shows the same pass.
                    case MSG_BT_SCAN_OK:
                        isScanOK = true;
                        mHandler.sendEmptyMessage(MSG_BT_SCAN);
                        break;
                    // Posted only by turnOn when enable() returns false, one second later. The
                    // flag is false by then, so the dialog is closed and Scan stays disabled.
                    case MSG_BT_ON:
                        if (isTurnONTestOK) {
                            progressDialog.dismiss();
                            mScan.setEnabled(true);
                        } else {
                            progressDialog.dismiss();
                        }
                        break;
                    // Arrives from three places: the first found device, the 10 s timeout set in
                    // scanDevices, or straight away when scan is pressed after two attempts.
                    case MSG_BT_SCAN:
                        if (isScanOK) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(mContext, mContext.getString(R.string.bt_scan_ok), Toast.LENGTH_SHORT).show();
                            mTxtResult.setText(mContext.getString(R.string.bt_scan_ok));
                            //SCAN only one time is finished
                            mScan.setEnabled(false);
                            mTurnOff.setEnabled(true);
                        } else {
                            // Example: after the first empty scan noOfScan is 1, so Scan is
                            // enabled again for a retry. After the second empty scan it is 2, so
                            // the else branch ends the step as failed and moves on to Turn off.
                            if (noOfScan < 2) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(mContext, mContext.getString(R.string.bt_scan_fail), Toast.LENGTH_SHORT).show();
                                mTxtResult.setText(getString(R.string.bt_not_found_devices));
                                mScan.setEnabled(true);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(mContext, mContext.getString(R.string.bt_scan_fail), Toast.LENGTH_SHORT).show();
                                mTxtResult.setText(R.string.bt_scan_fail);
                                mScan.setEnabled(false);
                                mTurnOff.setEnabled(true);
                            }
                        }
                        // Drops a still-queued timeout, or a duplicate from extra found devices,
                        // so an outcome already shown is not worked out again later.
                        mHandler.removeMessages(MSG_BT_SCAN);
                        if (btAdapter.isDiscovering()) {
                            btAdapter.cancelDiscovery();
                        }
                        break;
                    // Sent by turnOff for both results. Pass text appears only when all three
                    // flags are true at this point.
                    case MSG_BT_OFF:
                        mTxtResult.setTextSize(20);
                        if (isTurnOffTestOK) {
                            mTurnOn.setEnabled(true);
                            if (isTurnONTestOK && isScanOK) {
                                mTxtResult.setText(getString(R.string.result_pass));
                                mTxtResult.setTextColor(Color.BLUE);
                                Toast.makeText(mContext, mContext.getString(R.string.bt_turn_off_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                // The radio turned off but an earlier step failed, so only Turn on
                                // stays usable and the user can start a new round.
                                mTurnOff.setEnabled(false);
                                mTxtResult.setText(getString(R.string.bt_turn_off_ok));
                            }
                        } else {
                            mTurnOn.setEnabled(true);
                            mTurnOff.setEnabled(false);
                            mTxtResult.setText(getString(R.string.result_fail));
                            Toast.makeText(mContext, mContext.getString(R.string.bt_not_turn_off), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Posted by scanDevices while permission is missing and by
                    // onRequestPermissionsResult on a denial; Turn off is enabled so the user can
                    // still finish the round.
                    case MSG_BT_SCAN_PERMISSION_NOT_GRANTED:
                        mTurnOff.setEnabled(true);
                        mTxtResult.setText(getString(R.string.bt_scan_no_permission));

                        break;
                    // Posted by the receiver when the adapter reaches STATE_ON. This is what
                    // closes the progress dialog that turnOn leaves open after a successful
                    // enable() and what unlocks Scan.
                    case MSG_BT_ON_SUCCESS:
                        isTurnONTestOK = true;
                        if (isTurnONTestOK) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            mScan.setEnabled(true);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        break;

                }
            }
        };
    }

    /**
     * Each later step depends on btAdapter, so everything after the null check runs only when an
     * adapter exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_test);
        mContext = this;
        mType = (TextView) findViewById(R.id.bt_phonetype_value);
        mFirmware = (TextView) findViewById(R.id.bt_firmware_value);
        mVendor = (TextView) findViewById(R.id.bt_vendor);
        mTxtResult = (TextView) findViewById(R.id.bt_txt_result);
        mName = (TextView) findViewById(R.id.bt_phonename_value);
        mTurnOn = (Button) findViewById(R.id.bt_bt_on);
        mTurnOn.setOnClickListener(this);
        mTurnOff = (Button) findViewById(R.id.bt_bt_off);
        mTurnOff.setOnClickListener(this);
        mScan = (Button) findViewById(R.id.bt_bt_scan);
        mScan.setOnClickListener(this);
        mListDevices = (ListView) findViewById(R.id.bt_list_found_device);

        // Returns null on hardware with no Bluetooth, which leads to the error dialog below.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.bt_error_title))
                    .setMessage(getString(R.string.bt_error_detail))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(TntUtil.RESULT_FAIL);
                            finish();
                        }
                    });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            // Without an adapter nothing below can run; Exit is the only way on.
            return;
        } else {
            // Starts the test with the radio off, so the Turn on step actually has to enable it.
            if(btAdapter.isEnabled()){
                btAdapter.disable();
            }
        }

        // The adapter keeps a reference to listFoundDevices, so the receiver adds to that list and
        // then calls notifyDataSetChanged to refresh the view.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listFoundDevices);
        mListDevices.setAdapter(mAdapter);
        getSupportActionBar().setTitle(getString(R.string.bluetooth_test_2));
        String name = btAdapter.getName();
        // An empty adapter name falls back to the device name from TntUtil.
        if ("".equals(name)) {
            name = TntUtil.getDeviceName(this);
        }
        mName.setText(name);
        // Example: with both features the text is "Classic BR/EDR + Bluetooth Low Energy (LE) ",
        // with only LE it is "Bluetooth Low Energy (LE)", and with neither mType keeps its layout
        // text.
        String typeBT = "";
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            typeBT = "Classic BR/EDR";
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (!"".equals(typeBT))
                typeBT += " + Bluetooth Low Energy (LE) ";
            else
                typeBT = "Bluetooth Low Energy (LE)";
        }
        if (!"".equals(typeBT)) {
            mType.setText(typeBT);
        }

        // Cleared before the call because updateBluetoothFirmware sets it only on some paths.
        bluetoothVendor = "";
        String firmware = updateBluetoothFirmware();
        if ("".equals(firmware) || firmware == null) {
            mFirmware.setText(" " + getString(R.string.bt_undefined));
            mVendor.append(" " + getString(R.string.bt_undefined));
        } else {
            mFirmware.setText(firmware);
            // Checks run in order: a lowercase prefix, then two case-insensitive substrings, then
            // the label set by updateBluetoothFirmware, and a fixed default when none of them
            // match. Each result is appended to the label text already in mVendor.
            if (firmware.startsWith("bcm")) {
                mVendor.append(" Broadcom");
            } else if (firmware.toUpperCase().contains("CNSS")) {
                mVendor.append("Qualcomm");
            } else if (firmware.toUpperCase().contains("-QCA")) {
                mVendor.append("Qualcomm");
            } else if (!"".equals(bluetoothVendor)) {
                mVendor.append(" " + bluetoothVendor);
            } else {
                mVendor.append(" SLSI");
            }
        }

        // The permission answer arrives later in onRequestPermissionsResult; until then
        // isBTGranted stays false and Scan reports the missing permission.
        checkBTPermssion();


        // Runs on the main thread and only posts to mHandler, so state changes happen through the
        // handler's message order.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // The message is handled only after onReceive returns, so the device is
                    // already in the list when the pass is shown.
                    mHandler.sendEmptyMessage(MSG_BT_SCAN_OK);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices that report no name are listed as "No name" with their address.
                    if (device.getName() == null) {
                        listFoundDevices.add("No name" + " (" + device.getAddress() + " )");
                    } else {
                        listFoundDevices.add(device.getName() + " (" + device.getAddress() + " )");
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Only the transition to STATE_ON matters here; the -1 default means an intent
                    // without the extra never matches.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        mHandler.sendEmptyMessage(MSG_BT_ON_SUCCESS);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Never reached on the no-adapter path because onCreate returns early, so mReceiver stays
        // null there, and onDestroy checks for that before unregistering.
        registerReceiver(mReceiver, filter);

    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons maps to one test step; the guide dialog's buttons use their
        // own listeners.
        switch (v.getId()) {
            case R.id.bt_bt_on:
                turnOn();
                break;
            case R.id.bt_bt_off:
                turnOff();
                break;
            case R.id.bt_bt_scan:
                scanDevices();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the exit menu item: RESULT_OK only when all three steps passed, otherwise
        // TntUtil.RESULT_FAIL. The super call still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTurnONTestOK == true && isTurnOffTestOK == true && isScanOK == true) {
                setResult(RESULT_OK);
                this.finish();
            } else {
                setResult(TntUtil.RESULT_FAIL);
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A true return from enable() only means the request was accepted. The progress dialog stays
     * up until the STATE_ON broadcast turns into MSG_BT_ON_SUCCESS, while a false return closes it
     * through MSG_BT_ON one second later.
     */
    private void turnOn() {
        if (!btAdapter.isEnabled()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            mTxtResult.setTextColor(Color.BLACK);
            if (btAdapter.enable()) {
                Toast.makeText(this, getString(R.string.bt_turn_on_ok_popup), Toast.LENGTH_SHORT).show();
                mTxtResult.setText(getString(R.string.bt_turn_on_ok_text));
                mTurnOn.setEnabled(false);
                isTurnONTestOK = true;
            } else {
                Toast.makeText(this, getString(R.string.bt_working_fail) + "\n" + getString(R.string.bt_not_turn_on), Toast.LENGTH_SHORT).show();
                mTxtResult.setText(getString(R.string.bt_result));
                isTurnONTestOK = false;
                mHandler.sendEmptyMessageDelayed(MSG_BT_ON, 1000);
            }

        } else {
            Toast.makeText(this, getString(R.string.bt_already_turned_on), Toast.LENGTH_SHORT).show();
            mTxtResult.setText(getString(R.string.bt_turn_on_ok_text));
        }
    }

    /**
     * Written by checkBTPermssion and onRequestPermissionsResult, and read only by scanDevices.
     */
    boolean isBTGranted = false;

    private void scanDevices() {

        if (isBTGranted == true) {
            // Third and later presses in a round skip discovery and go straight to the final scan
            // failure.
            if (noOfScan >= 2) {
                isScanOK = false;
                mHandler.sendEmptyMessage(MSG_BT_SCAN);
            } else {
                // The count goes up before the adapter check, so a press while the radio is off
                // still uses up one of the two attempts.
                noOfScan++;
                isScanOK = false;
                if (listFoundDevices != null)
                    listFoundDevices.clear();
                mAdapter.clear();
                if (!btAdapter.isEnabled()) {
                    Toast.makeText(this, getString(R.string.bt_request_enabled), Toast.LENGTH_SHORT).show();
                    mTxtResult.setText(getString(R.string.bt_request_enabled));
                    isScanOK = false;
                } else {
                    mTxtResult.setText(getString(R.string.bt_scanning_time));
                    // Any discovery still running is cancelled so that the new scan gets a full
                    // 10-second window.
                    if (btAdapter.isDiscovering()) {
                        btAdapter.cancelDiscovery();
                    }
                    mScan.setEnabled(false);
                    btAdapter.startDiscovery();
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.bt_scanning_time));
                    progressDialog.show();
                    // Scan timeout of 10 s; the handler removes it if a found device ends the scan
                    // first.
                    mHandler.sendEmptyMessageDelayed(MSG_BT_SCAN, 10 * 1000);
                }
            }
        } else {
            mHandler.sendEmptyMessage(MSG_BT_SCAN_PERMISSION_NOT_GRANTED);
        }
    }

    /**
     * Resets the attempt count so the next round gets two scans again. If the adapter is already
     * off, nothing else happens and the flags stay as they are.
     */
    private void turnOff() {
        noOfScan = 0;
        if (btAdapter.isEnabled()) {
            if (btAdapter.disable()) {
                // ArrayAdapter keeps the list it was given as its storage, so this empties
                // listFoundDevices as well as the view.
                mAdapter.clear();
                Toast.makeText(this, getString(R.string.bt_turn_off_ok), Toast.LENGTH_SHORT).show();

                mTurnOff.setEnabled(false);
                isTurnOffTestOK = true;
                mHandler.sendEmptyMessage(MSG_BT_OFF);
            } else {
                Toast.makeText(this, getString(R.string.bt_working_fail) + ".BT" + getString(R.string.bt_not_turn_off), Toast.LENGTH_SHORT).show();
                mTxtResult.setText(getString(R.string.bt_result));
                isTurnOffTestOK = false;
                mHandler.sendEmptyMessage(MSG_BT_OFF);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bluetooth, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bt_guide:
                initPopup();
                break;
            case R.id.bt_exit:
                // Same pass rule as the Back key; finish() runs whatever result was set.
                if (isTurnONTestOK && isTurnOffTestOK && isScanOK) {
                    setResult(RESULT_OK);
                } else {
                    setResult(TntUtil.RESULT_FAIL);
                }
                finish();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Current page of the guide dialog, 0 to 2; a value of 3 closes the dialog and sets it back to
     * 0.
     */
    int action_steps = 0;

    /**
     * Shows a three-page guide, one page per test step, driven by action_steps. Back and Next show
     * or hide copies of the step buttons to point at the button meant for each page.
     */
    private void initPopup() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.temp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        action_steps = 0;

        final Button back = (Button) dialog.findViewById(R.id.bt_guide_back);
        Button next = (Button) dialog.findViewById(R.id.bt_guide_next);
        final Button turnon = (Button) dialog.findViewById(R.id.bt_bt_on_guide);
        final Button turnoff = (Button) dialog.findViewById(R.id.bt_bt_off_guide);
        final Button scan = (Button) dialog.findViewById(R.id.bt_bt_scan_guide);
        final TextView txt = (TextView) dialog.findViewById(R.id.bt_guide_text_title);

        back.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back is hidden on page 0, so from the UI it only moves 1 to 0 or 2 to 1 and the
                // count does not drop below zero.
                action_steps--;
                if (action_steps == 0) {
                    turnon.setVisibility(View.VISIBLE);
                    txt.setText(getString(R.string.bt_guide_1));
                    back.setVisibility(View.INVISIBLE);
                    scan.setVisibility(View.INVISIBLE);

                } else if (action_steps == 1) {
                    turnoff.setVisibility(View.INVISIBLE);
                    scan.setVisibility(View.VISIBLE);
                    next.setText(getString(R.string.bt_guide_next_bt));
                    txt.setText(getString(R.string.bt_guide_2));
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next moves 0 to 1 and 1 to 2, and a press on page 2 (value 3) closes the dialog.
                action_steps++;
                if (action_steps == 2) {

                    next.setText(getString(R.string.bt_guide_skip));
                    turnoff.setVisibility(View.VISIBLE);
                    txt.setText(getString(R.string.bt_guide_3));
                    scan.setVisibility(View.INVISIBLE);
                } else if (action_steps == 3) {

                    dialog.dismiss();
                    action_steps = 0;
                } else if (action_steps == 1) {

                    scan.setVisibility(View.VISIBLE);
                    txt.setText(getString(R.string.bt_guide_2));
                    turnon.setVisibility(View.INVISIBLE);
                    back.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Both branches send the same request, and the answer comes back in onRequestPermissionsResult
     * with REQUEST_BT_PERMISSION.
     */
    protected void checkBTPermssion() {
        if (ContextCompat.checkSelfPermission(this, BT_PERMISSION_COARSE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    BT_PERMISSION_COARSE)) {
                ActivityCompat.requestPermissions(this, BT_PERMISSION_GROUP, REQUEST_BT_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, BT_PERMISSION_GROUP, REQUEST_BT_PERMISSION);
            }
        } else {
            isBTGranted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first entry that is not granted marks permission as denied and returns; the
        // permission is treated as granted only when every entry was granted.
        if (requestCode == REQUEST_BT_PERMISSION) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isBTGranted = false;
                    Toast.makeText(this, permissions[i] + " " + getString(R.string.permission_not_allowed), Toast.LENGTH_LONG).show();
                    mHandler.sendEmptyMessage(MSG_BT_SCAN_PERMISSION_NOT_GRANTED);
                    return;
                }
            }
            isBTGranted = true;
            // A queued not-granted notice is dropped once the permission is granted.
            mHandler.removeMessages(MSG_BT_SCAN_PERMISSION_NOT_GRANTED);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first so that no broadcast posts to mHandler after it is
        // set to null below.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        // Make sure we're not doing discovery anymore
        if (btAdapter != null && btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        // Leaves the device with Bluetooth off when the test screen closes.
        if (btAdapter != null && btAdapter.isEnabled()) {
            btAdapter.disable();
        }
        // Queued messages are removed so the found-device, timeout and turn-on callbacks do not run
        // after destroy.
        mHandler.removeMessages(MSG_BT_SCAN_OK);
        mHandler.removeMessages(MSG_BT_SCAN);
        mHandler.removeMessages(MSG_BT_ON);
        mHandler.removeMessages(MSG_BT_OFF);
        btAdapter = null;
        mReceiver = null;
        progressDialog = null;
        mHandler = null;
        super.onDestroy();
    }

    boolean isTurnONTestOK = false, isTurnOffTestOK = false, isScanOK = false;

    /**
     * Returns a firmware description and may set bluetoothVendor along the way. If
     * persist.bluetooth_fw_ver is readable it is returned at once; otherwise the first existing
     * directory, checked in the order f1, f3, f2, f4, decides the next lookup, and if that still
     * gives "Error" three more properties are tried in turn. When nothing is found the method
     * returns "Error".
     */
    private String updateBluetoothFirmware() {
        File f1 = new File("/vendor/firmware");
        File f2 = new File("/system/etc/firmware");
        File f3 = new File("/etc/firmware/mrvl/");
        File f4 = new File("/etc/firmware/");
        // File.list() returns null when the path is missing or not a directory, so the branches
        // below check both exists() and the listed array.
        String[] tempList = f1.list();
        String[] tempList3 = f3.list();
        String[] tempList4 = f4.list();

        String firmware = SystemPropertiesReflection.get(this, "persist.bluetooth_fw_ver", "Error");
        if (!"Error".equals(firmware)) {
            return firmware;
        }
        // The property read here has just returned "Error" at the top, so in practice the loop
        // picks the first file name ending in ".hcd", and firmware stays "Error" if there is none.
        if (f1.exists() && tempList != null) {
            firmware = SystemPropertiesReflection.get(this, "persist.bluetooth_fw_ver", "Error");
            if ("Error".equals(firmware)) {
                for (int i = 0; i < tempList.length; i++) {
                    if (tempList[i].endsWith(".hcd")) {
                        firmware = tempList[i];
                        break;
                    }
                }
            }
        } else if (f3.exists() && tempList3 != null) {
            firmware = SystemPropertiesReflection.get(this, "persist.sys.bt.driver.version", "Error");
            bluetoothVendor = "Marvel";
        } else if (f2.exists()) {
            firmware = SystemPropertiesReflection.get(this, "persist.bluetooth_fw_ver", "Error");
        } else if (f4.exists() && tempList4 != null) {
            firmware = SystemPropertiesReflection.get(this, "bluetooth.fw.ver", "Error");
            bluetoothVendor = "Spreadtrum";
        }

        // Fallback chain: bluetooth.fw.ver, then persist.sys.bt.driver.version, then
        // init.svc.wcnss-service. The first readable one wins and sets the matching vendor label.
        if (firmware.equals("Error")) {
            firmware = SystemPropertiesReflection.get(this, "bluetooth.fw.ver", "Error");
            if (!"Error".equals(firmware)) {
                bluetoothVendor = "Spreadtrum";
            } else {
                firmware = SystemPropertiesReflection.get(this, "persist.sys.bt.driver.version", "Error");
                if (!"Error".equals(firmware)) {
                    bluetoothVendor = "Marvel";
                } else {
                    firmware = SystemPropertiesReflection.get(this, "init.svc.wcnss-service", "Error");
                    if (!"Error".equals(firmware)) {
                        bluetoothVendor = "WCNSS";
                    }
                }
            }
        }

        return firmware;
    }


}
