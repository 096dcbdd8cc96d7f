package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.FingerPrintHandler;

/**
 * Fingerprint scan started by FingerPrintTestActivityGuide. A matching finger finishes with
 * RESULT_OK. A finger that does not match shows a message and the sensor keeps listening; after an
 * error the sensor stops, and tapping the message starts it again. Back leaves RESULT_CANCELED.
 */
public class FingerPrintTestActivity extends AppCompatActivity {

    // Message codes sent by FingerPrintHandler.
    private static final int MSG_AUTH_ERROR = 2;
    private static final int MSG_AUTH_FAILED = 3;
    private static final int MSG_AUTH_SUCCEEDED = 4;

    private TextView mStatus;
    private FingerprintManager mManager;
    private FingerPrintHandler mFingerPrintHandler;
    /**
     * True between startListening and the end of that scan. An error that arrives while it is false
     * comes from our own cancel in onPause and is ignored.
     */
    private boolean isListening = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_SUCCEEDED:
                    isListening = false;
                    setResult(RESULT_OK);
                    finish();
                    break;
                case MSG_AUTH_FAILED:
                    // Not a match: the scan goes on, so the user simply tries again.
                    Toast.makeText(FingerPrintTestActivity.this,
                            getString(R.string.finger_print_not_matched), Toast.LENGTH_SHORT).show();
                    mStatus.setText(getString(R.string.finger_print_not_matched));
                    break;
                case MSG_AUTH_ERROR:
                    // The scan has ended (e.g. lockout or timeout). It is not restarted here, or a
                    // lockout would repeat at once; the user taps the message to retry.
                    if (isListening) {
                        isListening = false;
                        mStatus.setText(getString(R.string.finger_print_error));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.finger_print_test_display));

        mStatus = new TextView(this);
        mStatus.setGravity(Gravity.CENTER);
        mStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mStatus.setText(getString(R.string.finger_print_touch_sensor));
        mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isListening) {
                    startListening();
                }
            }
        });
        setContentView(mStatus);

        // FingerprintManager exists only from Marshmallow; the guide does not start this screen
        // without a detected sensor, so this only guards a direct start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        mManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        mFingerPrintHandler = new FingerPrintHandler(this, mHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the cancel, so the error the cancel reports is ignored.
        isListening = false;
        if (mFingerPrintHandler != null) {
            mFingerPrintHandler.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mFingerPrintHandler = null;
        mManager = null;
    }

    /**
     * Starts a scan without a CryptoObject. Does nothing when the manager is missing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startListening() {
        if (mManager == null || mFingerPrintHandler == null) return;
        isListening = true;
        mStatus.setText(getString(R.string.finger_print_touch_sensor));
        mFingerPrintHandler.startAuth(mManager, null);
    }
}
