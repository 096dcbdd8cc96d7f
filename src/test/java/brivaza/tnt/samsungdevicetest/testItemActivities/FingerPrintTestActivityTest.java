/*
 * Tests the fingerprint guide and the scan screen it launches, with FingerprintManager and the
 * package feature faked through Robolectric. openGuide sets whether hardware exists and opens the
 * guide. start taps Start, captures the request the guide sent, and builds the scan screen from
 * that intent. Fingerprint outcomes are fired on the manager shadow, and the main looper is idled
 * so their callbacks run. The scan's result is then passed back to the guide with receiveResult,
 * as the system would on return, and the guide's own result code is checked.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.open;
import static brivaza.tnt.samsungdevicetest.testItemActivities.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/** The fingerprint guide (testID 27) and the scan screen it starts for request 27. */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintTestActivityTest {
    private Application app;
    /**
     * Set by start; receiveResult later needs this intent to route the scan's result to the guide.
     */
    private ShadowActivity.IntentForResult sent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    private ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private FingerPrintTestActivityGuide openGuide(boolean hardware) {
        // The package feature and the manager's hardware flag get the same value, so the guide
        // sees one consistent answer.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, hardware);
        fingerprints().setIsHardwareDetected(hardware);
        return open(FingerPrintTestActivityGuide.class, TestItemManager.TEST_FINGER_PRINT);
    }

    /** Taps Start on the guide and opens the scan screen it asks for. */
    private FingerPrintTestActivity start(FingerPrintTestActivityGuide guide) {
        guide.findViewById(R.id.fp_start_test).performClick();
        sent = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(27, sent.requestCode);
        // The scan screen is built from the guide's own intent, as the system would start it.
        return Robolectric.buildActivity(FingerPrintTestActivity.class, sent.intent).setup().get();
    }

    private static String status(FingerPrintTestActivity scan) {
        // The scan screen's status is the TextView that is the first child of its content view.
        return ((TextView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private void finger(boolean matches) {
        if (matches) fingerprints().authenticationSucceeds();
        else fingerprints().authenticationFails();
        // Idling runs posted main-looper work, so the authentication callback has taken effect
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMatchingFingerPassesThroughTheGuideToTheCaller() {
        FingerPrintTestActivityGuide guide = openGuide(true);
        assertEquals(guide.getString(R.string.finger_print_status_title) + guide.getString(R.string.finger_print_status_OK),
                text(guide, R.id.finger_print_status));
        FingerPrintTestActivity scan = start(guide);
        assertEquals(guide.getString(R.string.finger_print_touch_sensor), status(scan));

        finger(true);
        assertTrue(scan.isFinishing());
        // A match finishes the scan with RESULT_OK, and the guide, given that code, finishes with
        // RESULT_OK too.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(guide).receiveResult(sent.intent, shadowOf(scan).getResultCode(), null);
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }

    @Test
    public void aFingerThatDoesNotMatchDoesNotPass() {
        FingerPrintTestActivityGuide guide = openGuide(true);
        FingerPrintTestActivity scan = start(guide);
        finger(false);
        assertFalse(scan.isFinishing());
        assertEquals(scan.getString(R.string.finger_print_not_matched), ShadowToast.getTextOfLatestToast());
        // A mismatch keeps the scan open and shows the not-matched text both as a toast and in the
        // status.
        assertEquals(scan.getString(R.string.finger_print_not_matched), status(scan));

        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full Back key press, down then up, finishes the scan; the guide then ends with -2.
        assertTrue(scan.isFinishing());
        shadowOf(guide).receiveResult(sent.intent, shadowOf(scan).getResultCode(), null);
        assertEquals(-2, shadowOf(guide).getResultCode());
    }

    @Test
    public void withoutHardwareTheGuideSaysSoAndItsButtonExits() {
        FingerPrintTestActivityGuide guide = openGuide(false);
        assertEquals(guide.getString(R.string.finger_print_status_title) + guide.getString(R.string.finger_print_status_fail),
                text(guide, R.id.finger_print_status));
        assertEquals(guide.getString(R.string.exit), text(guide, R.id.fp_start_test));
        guide.findViewById(R.id.fp_start_test).performClick();
        // Without hardware the button reads Exit, starts no activity, and finishes the guide with
        // RESULT_CANCELED.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).getResultCode());
    }
}
