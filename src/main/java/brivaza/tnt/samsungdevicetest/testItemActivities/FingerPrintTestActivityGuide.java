/*
 * Shows a fingerprint test guide screen that reads the sensor vendor and chip name from sysfs
 * through TntUtil.read, displays whichever can be read, and reports whether
 * FingerprintManagerCompat detects fingerprint hardware. When hardware is found, the start button
 * launches FingerPrintTestActivity for a result. That result is then turned into this activity's
 * own result: RESULT_OK passes through and any other code becomes TntUtil.RESULT_FAIL, finishing
 * either way. When no hardware is detected, the guide text is hidden and the start button is
 * relabelled so a click only closes the screen.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class FingerPrintTestActivityGuide extends AppCompatActivity{

    /**
     * Set in onCreate and read by the click listener, where this would refer to the anonymous
     * listener rather than the activity.
     */
    private Context mContext;
    private FingerprintManager manager;
    private FingerprintManagerCompat managerCompat;
    private ImageView imageViewStatus;

    /**
     * Sysfs paths read by the two getters below; a failed read yields null.
     */
    private String FINGERPRINT_VENDOR = "/sys/class/fingerprint/fingerprint/vendor";
    private String FINGERPRINT_CHIP_NAME =  "/sys/class/fingerprint/fingerprint/name";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.finger_print_test_guide);
        final Button start = ((Button) findViewById(R.id.fp_start_test));
        TextView vendorTitle = (TextView) findViewById(R.id.finger_print_info);
        TextView statusTitle = (TextView) findViewById(R.id.finger_print_status);
        imageViewStatus = (ImageView)findViewById(R.id.finger_print__img_status);

        // Four display cases follow: neither value (label hidden but still taking layout space),
        // chip name only, vendor only, or vendor and chip name on two lines.
        String vendor = getFINGERPRINT_VENDOR();
        if(vendor == null){
            String chipName = getFINGERPRINT_CHIP_NAME();

            //if both vendor and chipname can't be read
            if(chipName == null) vendorTitle.setVisibility(View.INVISIBLE);
            //if vendor can't be read but chipname can
            else vendorTitle.setText(getString(R.string.finger_print_chip_name_title) +" "+chipName);
        } else {
            vendorTitle.setText(getString(R.string.finger_print_vendor_title)+" "+vendor);
            //vendor can be read; append chip name if it can be read too
            String chipName = getFINGERPRINT_CHIP_NAME();
            if (chipName!=null){
                vendorTitle.setText(vendorTitle.getText()+"\n"+getString(R.string.finger_print_chip_name_title) +" "+chipName);
            }
        }

        mContext = this;
        managerCompat = FingerprintManagerCompat.from(mContext);

        //if the fingerprint sensor is not detected
        //disable test functionality
        if(!managerCompat.isHardwareDetected()) {
            statusTitle.setText(getString(R.string.finger_print_status_title)+ getString(R.string.finger_print_status_fail));
            statusTitle.setTextColor(Color.RED);
            imageViewStatus.setImageResource(R.drawable.ic_fingerprint_off_24dp);
            TextView g1 = (TextView) findViewById(R.id.finger_print_test_guide_1);
            TextView g2 =(TextView) findViewById(R.id.finger_print_test_guide_2);

            g1.setVisibility(View.INVISIBLE);
            g2.setVisibility(View.INVISIBLE);

            // The exit label is the only state the click listener checks, so it decides whether a
            // click finishes or starts the test.
            start.setText(getString(R.string.exit));

        }else{
            statusTitle.setText(getString(R.string.finger_print_status_title) + getString(R.string.finger_print_status_OK));
            imageViewStatus.setImageResource(R.drawable.ic_fingerprint_on_24dp);
        }

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by the button's current label: the exit text means no hardware was
                // detected, so the screen just closes with no result set.
                if(start.getText().equals(getString(R.string.exit))){
                    finish();
                }
                else{
                    Intent intent = new Intent(mContext, FingerPrintTestActivity.class);
                    // The request code must match the check in onActivityResult, or the result is
                    // never forwarded.
                    startActivityForResult(intent, TestItemManager.TEST_FINGER_PRINT);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and this activity stays open.
        if(requestCode == TestItemManager.TEST_FINGER_PRINT){
            // Any code other than RESULT_OK, including RESULT_CANCELED from a back press in the
            // test, is reported as RESULT_FAIL.
            if(resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK);
                finish();
            }else{
                setResult(TntUtil.RESULT_FAIL);
                finish();
            }
        }
    }

    /**
     * Returns the file's contents, or null if TntUtil.read throws; callers treat only null as
     * unreadable and show any other value as it is.
     */
    private String getFINGERPRINT_VENDOR(){
        try {
            return TntUtil.read(FINGERPRINT_VENDOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as the vendor getter, applied to the chip name path.
     */
    private String getFINGERPRINT_CHIP_NAME(){
        try {
            return TntUtil.read(FINGERPRINT_CHIP_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
