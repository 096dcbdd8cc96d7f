/*
 * Bridges FingerprintManager authentication callbacks to a Handler that the caller supplies.
 * startAuth begins a scan only when USE_FINGERPRINT is granted, and each outcome is posted as an
 * empty message whose what value tells the caller which event occurred. The CancellationSignal
 * field links startAuth and stopListening, so stopListening cancels the most recent scan.
 */
package brivaza.tnt.samsungdevicetest.testutil;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private CancellationSignal cancellationSignal;
    private Handler mHandler;

    public FingerPrintHandler(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    //this method help to start fingerprint scan
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject){
        // A new signal is created on each call, before the permission check, so stopListening
        // targets the latest start; without the permission no scan starts and the method returns
        // silently.
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        else {
            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }
    }

    /**
     * Error posts what=2, onAuthenticationFailed (a finger that did not match) posts 3 and success
     * posts 4, while help events post nothing, so the Handler has to tell these three values
     * apart.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString){
        super.onAuthenticationError(errorCode, errString);
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onAuthenticationFailed(){
        super.onAuthenticationFailed();
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString){
        super.onAuthenticationHelp(helpCode, helpString);

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result){
        super.onAuthenticationSucceeded(result);
        mHandler.sendEmptyMessage(4);
    }

    public void stopListening() {
        // The field is null until startAuth first runs, so calling this earlier does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
