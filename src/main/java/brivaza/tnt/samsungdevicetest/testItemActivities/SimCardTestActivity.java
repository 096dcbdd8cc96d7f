/*
 * Shows the device's SIM slot count and phone type, then reports for each slot whether a SIM card
 * is present and which operator name it carries. onCreate reads the slot count, picks which
 * board-family rules apply, and registers a receiver for SIM state broadcasts. On Android M and
 * later the slot count is read only once READ_PHONE_STATE is granted. onResume, the receiver and
 * the delayed handler messages behind the two check buttons all refresh the status labels through
 * isSim1Exist, isSim2Exist and getNetworkOperator. The shared field no_of_sim steers most of these
 * branches, and the pass, fail and exit actions end the activity with different result codes.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.SystemPropertiesReflection;
import brivaza.tnt.samsungdevicetest.testutil.TelephonyInfo;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class SimCardTestActivity extends TestBaseActivity {
    private TelephonyManager tm;
    private TextView mPhoneType, mSimSlot, mSim1Status, mSim2Status;
    /**
     * Stays 0 until getSimSlotCount runs. On M and later without the permission it stays 0, so
     * onResume takes the single-slot branch and the receiver ignores broadcasts.
     */
    private int no_of_sim = 0;
    private TableLayout mTableLayoutSim2;
    private IntentFilter mIntentFilter;
    private String PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    private ProgressDialog progressDialog;

    private String modelName = "";
    private String board = "";
    private String platform = "";
    // Constant
    private final String SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private SubscriptionManager sM;
    /**
     * Computed once in onCreate from modelName, board and platform. When any flag is true, both
     * presence checks read the ril.* properties instead of gsm.sim.state.
     */
    private boolean isHawai, isJava, isCapri, isEOS2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simcard_test);

        getSupportActionBar().setTitle(getString(R.string.sim_test_2));

        mPhoneType = (TextView) findViewById(R.id.sim_phonetype);
        mSimSlot = (TextView) findViewById(R.id.sim_sim_number);
        mSim1Status = (TextView) findViewById(R.id.sim_sim_status_1);
        mSim2Status = (TextView) findViewById(R.id.sim_sim_status_2);

        Button mCheckSim1Button = (Button) findViewById(R.id.sim_sim_button_check_1);
        mCheckSim1Button.setOnClickListener(this);
        Button mCheckSim2Button = (Button) findViewById(R.id.sim_sim_button_check_2);
        mCheckSim2Button.setOnClickListener(this);
        mTableLayoutSim2 = (TableLayout) findViewById(R.id.sim_table_layout_sim_2);

        Button mPassButton = (Button) findViewById(R.id.sim_sim_button_pass);
        mPassButton.setOnClickListener(this);
        Button mFailButton = (Button) findViewById(R.id.sim_sim_button_fail);
        mFailButton.setOnClickListener(this);

        // Telephony manager
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // SubscriptionManager of android api level 22
        try {
            // The SubscriptionManager is fetched only on API 22, and getSimSlotCount uses it only
            // in its own API 22 branch.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                sM = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        } catch (Exception ex) {
            sM = null;
        }

        // If the permission request is still pending, these steps are skipped here and
        // onRequestPermissionsResult runs the same three steps once the user grants it. Below M
        // the permission comes with the install, so they run directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPhoneStatePermission();

            if (hasPhoneStatePers) {
                no_of_sim = getSimSlotCount();
                mSimSlot.append("   " + no_of_sim);

                mPhoneType.append("  " + getPhoneType());

                // Only a count of exactly 1 hides the second slot's row. A count of 0 from a
                // failed read leaves it visible.
                if (no_of_sim == 1)
                    mTableLayoutSim2.setVisibility(View.GONE);
            }
        } else {
            no_of_sim = getSimSlotCount();
            mSimSlot.append("   " + no_of_sim);

            mPhoneType.append("  " + getPhoneType());

            if (no_of_sim == 1)
                mTableLayoutSim2.setVisibility(View.GONE);
        }

        // These fields must be filled before the is* checks below, which read them. Until then
        // they hold empty strings.
        modelName = Build.MODEL;
        board = Build.BOARD;
        platform = SystemPropertiesReflection.get(this, "ro.board.platform");

        isHawai = isHawai();
        isJava = isJava();
        isCapri = isCapri();
        isEOS2 = isEOS2();

        // Registered here and unregistered in onDestroy, so broadcasts reach the receiver for the
        // whole activity lifetime, including while it is paused.
        mIntentFilter = new IntentFilter(SIM_STATE_CHANGED);
        registerReceiver(mSimChangeReceiver, mIntentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bluetooth, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bt_exit:
                // Exit reports RESULT_CANCELED, so the caller can tell it apart from the pass and
                // fail buttons.
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.bt_guide:
                initPopup();
                break;

            default:
                break;
        }

        return true;
    }

    private BroadcastReceiver mSimChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only dual-slot devices refresh on a broadcast. A single-slot label changes only in
            // onResume or through its check button.
            if (intent.getAction().equals(SIM_STATE_CHANGED) && no_of_sim > 1) {
                if (isSim1Exist()) {
                    mSim1Status.setText(getString(R.string.sim_ready_2) + "\n( " + getNetworkOperator(0) + " ) ");
                } else {
                    mSim1Status.setText(getString(R.string.sim_absent_2));
                }

                if (isSim2Exist()) {
                    mSim2Status.setText(getString(R.string.sim_ready_2) + "\n( " + getNetworkOperator(1) + " )");
                } else {
                    mSim2Status.setText(getString(R.string.sim_absent_2));
                }
            }

        }
    };

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PHONE_STATE_MSG = 1;

    /**
     * Set true either at once by checkPhoneStatePermission or later by onRequestPermissionsResult.
     * onCreate reads it right after the check.
     */
    private boolean hasPhoneStatePers = false;

    @Override
    protected void onResume() {
        super.onResume();
        // With no_of_sim at 0 or 1 only the first label is refreshed. The second label keeps its
        // layout text.
        if (no_of_sim > 1) {
            if (isSim1Exist()) {
                mSim1Status.setText(getString(R.string.sim_ready_2) + "\n( " + getNetworkOperator(0) + " )");
            } else {
                mSim1Status.setText(getString(R.string.sim_absent_2));
            }

            if (isSim2Exist()) {
                mSim2Status.setText(getString(R.string.sim_ready_2) + "\n( " + getNetworkOperator(1) + " )");
            } else {
                mSim2Status.setText(getString(R.string.sim_absent_2));
            }
        } else {
            if (isSim1Exist()) {
                mSim1Status.setText(getString(R.string.sim_ready_2) + "\n( " + getNetworkOperator(0) + " )");
            } else {
                mSim1Status.setText(getString(R.string.sim_absent_2));
            }
        }
    }

    /**
     * Get number of SIM slots
     *
     * @return simSlotCount
     */
    private int getSimSlotCount() {
        try {
            // "-1" marks a property as unset. Example: simslotcount "2" gives 2; simslotcount "-1"
            // with config "dsds" gives 2; simslotcount "1" gives 1. Any other set value gives 1
            // without the API fallbacks.
            String simSlotCount = SystemPropertiesReflection.get(this, "ro.multisim.simslotcount", "-1");
            String multiSimConfig = SystemPropertiesReflection.get(this, "persist.radio.multisim.config", "-1");

            if (!"-1".equals(simSlotCount) || !"-1".equals(multiSimConfig)) {
                if ("2".equals(simSlotCount) || "dsds".equals(multiSimConfig)) {
                    return 2;
                }

                return 1;
            }

            // Reached only when both properties are unset. The result then comes from the platform
            // API that matches the SDK level, and older releases ask TelephonyInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return tm.getPhoneCount();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return sM.getActiveSubscriptionInfoCountMax();
            } else if (TelephonyInfo.getInstance(this).isDualSIM()) {
                return 2;
            }

            return 1;
        } catch (Exception ex) {
            // Any exception yields 0. onResume then treats the device as single-slot, while the
            // second table stays visible.
            return 0;
        }
    }

    /**
     * Get phone type
     *
     * @return phone type
     */
    private String getPhoneType() {
        String phoneType = "USA Global";

        // The USA Global check returns before the TelephonyManager is queried, so such models
        // never report GSM or CDMA.
        if (TntUtil.isUsaGlobalModel(this))
            return phoneType;

        switch (tm.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "GSM";
                break;

            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = "CDMA";
                break;

            // Every other phone-type constant is shown as "NONE".
            default:
                phoneType = "NONE";
                break;
        }

        return phoneType;
    }

    /**
     * Check READ_PHONE_STATE permission
     */
    private void checkPhoneStatePermission() {
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(this, PHONE_STATE_PERMISSION);
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. hasPhoneStatePers stays false, so onCreate skips the
            // slot setup, and the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{PHONE_STATE_PERMISSION}, PHONE_STATE_MSG);
        } else {
            hasPhoneStatePers = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PHONE_STATE_MSG) {
            // One denied entry is enough: a dialog whose OK button finishes the activity is shown,
            // and the return skips the slot setup.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasPhoneStatePers = false;

                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.sim_permission_denied))
                            .setMessage(getString(R.string.sim_permission_denied_content))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    return;
                }
            }

            hasPhoneStatePers = true;

            no_of_sim = getSimSlotCount();
            // append adds to the label's layout text rather than replacing it. Each path that
            // reaches this setup adds the count once.
            mSimSlot.append("   " + no_of_sim);

            mPhoneType.append("  " + getPhoneType());

            if (no_of_sim == 1)
                mTableLayoutSim2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sim_sim_button_fail:
                // RESULT_FAIL (-2) marks failure, distinct from RESULT_OK (pass) and RESULT_CANCELED
                // (exit).
                setResult(TntUtil.RESULT_FAIL);
                finish();
                break;

            case R.id.sim_sim_button_pass:
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.sim_sim_button_check_1:
                // The dialog cannot be cancelled, so it stays until handleMessage dismisses it one
                // second later. The message code picks the slot to re-check. Clearing the label
                // makes the refresh visible.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.checking));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The one-second delay gives the indeterminate dialog time to show before
                // handleMessage re-reads the slot.
                handler.sendEmptyMessageDelayed(SIM1_CHECK_RETURN, 1000);
                mSim1Status.setText("");
                break;

            case R.id.sim_sim_button_check_2:
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.checking));
                progressDialog.setCancelable(false);
                progressDialog.show();
                handler.sendEmptyMessageDelayed(SIM2_CHECK_RETURN, 1000);
                mSim2Status.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * In the family branch, ril.MSIMM chooses which ICC type describes slot 1: "0" reads
     * ril.ICC_TYPE, "1" reads ril.ICC_TYPE2, and any type other than "0" counts as present.
     * Example: MSIMM "1" with ICC_TYPE2 "2" gives true. An MSIMM value other than "0" or "1" gives
     * false.
     */
    private boolean isSim1Exist() {
        boolean exist = false;

        if (isHawai || isEOS2 || isCapri || isJava) {
            String typesim = SystemPropertiesReflection.get(this, "ril.ICC_TYPE", "0");
            String typesim2 = SystemPropertiesReflection.get(this, "ril.ICC_TYPE2", "0");
            String simslotinuse = SystemPropertiesReflection.get(this, "ril.MSIMM", "0");

            if (simslotinuse.equals("0") && !typesim.equals("0"))
                exist = true;
            if (simslotinuse.equals("1") && !typesim2.equals("0"))
                exist = true;

        } else {
            // For several slots, only READY or LOADED count as present, so PIN_REQUIRED, ABSENT or
            // NOT_DEFINED all give false.
            if (no_of_sim > 1) {
                String simState = getMultiSimState(0);

                if ("READY".equals(simState) || "LOADED".equals(simState)) {
                    exist = true;
                } else {
                    exist = false;
                }
            } else {
                // For a single slot the whole gsm.sim.state value is compared, and anything but
                // "ABSENT" counts as present. Only an unset property ("none") falls back to the
                // TelephonyManager state, where PIN or PUK locked cards count as present.
                String simState = getSimState();
                if ("none".equals(simState)) {
                    int state = tm.getSimState();
                    switch (state) {
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                        case TelephonyManager.SIM_STATE_NOT_READY:
                        case TelephonyManager.SIM_STATE_ABSENT:
                            exist = false;
                            break;
                        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        case TelephonyManager.SIM_STATE_READY:
                        default:
                            exist = true;
                            break;
                    }

                } else {
                    if ("ABSENT".equals(simState)) {
                        exist = false;
                    } else {
                        exist = true;
                    }
                }
            }
        }

        return exist;
    }

    /**
     * Mirrors isSim1Exist with the ICC types swapped: MSIMM "0" reads ril.ICC_TYPE2 and "1" reads
     * ril.ICC_TYPE. The other branch reads index 1 of the multi-SIM state whatever no_of_sim is.
     */
    private boolean isSim2Exist() {
        boolean exist = false;

        if (isHawai || isJava || isEOS2 || isCapri) {
            String typesim = SystemPropertiesReflection.get(this, "ril.ICC_TYPE", "0");
            String typesim2 = SystemPropertiesReflection.get(this, "ril.ICC_TYPE2", "0");
            String simslotinuse = SystemPropertiesReflection.get(this, "ril.MSIMM", "0");

            if (simslotinuse.equals("0") && !typesim2.equals("0"))
                exist = true;
            if (simslotinuse.equals("1") && !typesim.equals("0"))
                exist = true;

        } else {
            String simState = getMultiSimState(1);

            if ("READY".equals(simState) || "LOADED".equals(simState)) {
                exist = true;
            }
        }

        return exist;
    }

    /**
     * Model codes are matched as substrings of the upper-cased model. Failing that, a board or
     * platform containing "HAWAI" in any case matches.
     */
    private boolean isHawai() {
        String tModel = modelName.toUpperCase();

        if (
                tModel.contains("GT-I8191N") ||
                        tModel.contains("GT-S7270") ||
                        tModel.contains("GT-S7272") ||
                        tModel.contains("GT-S7273T") ||
                        tModel.contains("GT-S7580") ||
                        tModel.contains("GT-S7582") ||
                        tModel.contains("SM-G310") ||
                        tModel.contains("SM-G350")
                )
            return true;


        if ((board.toUpperCase()).contains("HAWAI") || (platform.toUpperCase()).contains("HAWAI")) {
            return true;
        }

        return false;
    }

    private boolean isCapri() {
        String tModel = modelName.toUpperCase();

        if (
                tModel.contains("GT-I9150") ||
                        tModel.contains("GT-I9152")
                ) {
            return true;
        }

        // This platform test is case-sensitive and looks for lowercase "capri".
        return platform.contains("capri");
    }

    private boolean isJava() {
        modelName.toUpperCase();

        // These codes are matched against modelName as stored, so this test is case-sensitive,
        // while the platform test below ignores case.
        if (
                modelName.contains("GT-I9060") ||
                        modelName.contains("GT-I9063T") ||
                        modelName.contains("GT-I9082C") ||
                        modelName.contains("SM-G353H")
                )
            return true;


        return (platform.toUpperCase()).contains("JAVA");
    }

    private boolean isEOS2() {
        // Prefix match on the platform value, case-sensitive.
        if (platform.startsWith("EOS2") || platform.startsWith("u2"))
            return true;

        return false;
    }

    /**
     * gsm.sim.state holds comma-separated per-slot states. Example: "READY,ABSENT" at index 1
     * gives "ABSENT", and "READY" at index 1 gives "NOT_DEFINED". When the property is unset,
     * TelephonyInfo's readiness flags are mapped to READY or ABSENT, and index must then be 0 or
     * 1.
     */
    private String getMultiSimState(int index) {
        String allState = SystemPropertiesReflection.get(this, "gsm.sim.state", "none");
        String simState[] = new String[2];

        if ("none".equals(allState)) {
            TelephonyInfo info = TelephonyInfo.getInstance(this);

            if (info.isSIM1Ready()) {
                simState[0] = "READY";
            } else {
                simState[0] = "ABSENT";
            }

            if (info.isSIM2Ready()) {
                simState[1] = "READY";
            } else {
                simState[1] = "ABSENT";
            }

            allState = simState[index];
        } else {
            simState = allState.split(",");
            if (simState.length > index) {
                allState = simState[index];
            } else {
                allState = "NOT_DEFINED";
            }
        }

        return allState;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mSimChangeReceiver);

        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        // Drops any pending check message, so handleMessage never runs after the activity is torn
        // down.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    private static final int SIM1_CHECK_RETURN = 0;
    private static final int SIM2_CHECK_RETURN = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs there and may update the views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SIM1_CHECK_RETURN:
                    // Dismisses the dialog currently held in progressDialog, which is the one the
                    // latest check button press created.
                    progressDialog.dismiss();

                    if (isSim1Exist()) {
                        mSim1Status.setText(getString(R.string.sim_ready_2) + "\n( " + getNetworkOperator(0) + " )");
                    } else {
                        mSim1Status.setText(getString(R.string.sim_absent_2));
                    }
                    break;

                case SIM2_CHECK_RETURN:
                    progressDialog.dismiss();

                    if (isSim2Exist()) {
                        mSim2Status.setText(getString(R.string.sim_ready_2) + "\n( " + getNetworkOperator(1) + " )");
                    } else {
                        mSim2Status.setText(getString(R.string.sim_absent_2));
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private String getSimState() {
        return SystemPropertiesReflection.get(this, "gsm.sim.state", "none");
    }

    /**
     * On dual-slot devices gsm.sim.operator.alpha is split by commas. Example: "OpA,OpB" at slot 1
     * gives "OpB", and "OpA" at slot 1 gives "". A single-slot device shows the whole value
     * unsplit. When the property is unset, getNetworkOperator's numeric operator code is shown for
     * either slot.
     */
    private String getNetworkOperator(int slot) {
        String operator;

        if (no_of_sim > 1) {
            String operator_alpha = SystemPropertiesReflection.get(this, "gsm.sim.operator.alpha", "none");

            if ("none".equals(operator_alpha)) {
                operator = tm.getNetworkOperator();
            } else {
                String operators[] = operator_alpha.split(",");
                if (operators.length > slot) {
                    operator = operators[slot];
                } else {
                    operator = "";
                }
            }
        } else {
            String operator_alpha = SystemPropertiesReflection.get(this, "gsm.sim.operator.alpha", "none");
            if ("none".equals(operator_alpha)) {
                operator = tm.getNetworkOperator();
            } else {
                operator = operator_alpha;
            }
        }

        return operator;
    }

    /**
     * Opens the guide layout full-screen without a title on a transparent background. A touch
     * outside its content closes it.
     */
    private void initPopup() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.simcard_test_guide);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
