/*
 * Robolectric tests for SimCardTestActivity. Before each test READ_PHONE_STATE is granted and the
 * shadow telephony is set to a GSM phone. Tests override system properties, then either open the
 * screen or press a slot's check button. The check shows a dialog that closes after one second of
 * looper time, and then the slot status is read again. A slot shows "Ready\n( operator )" or
 * "Absent". Where a property is set the tests expect it to win over TelephonyManager; after
 * ShadowSystemProperties.reset the values come from telephony. The pass, fail and exit actions end
 * the screen with their result codes.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

@RunWith(RobolectricTestRunner.class)
public class SimCardTestActivityTest {
    /**
     * Replaced on each open(), so a test that opens twice asserts on the newest screen only.
     */
    private SimCardTestActivity activity;
    /**
     * Kept from setUp so tests can change the phone type, the phone count and the SIM state later.
     */
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        telephony = Screens.gsmPhoneWithPhonePermission();
    }

    private static void prop(String key, String value) {
        // The override holds for later reads until ShadowSystemProperties.reset, which several
        // tests call to drop every override at once.
        ShadowSystemProperties.override(key, value);
    }

    private void open() {
        activity = Screens.open(SimCardTestActivity.class, TestItemManager.TEST_SIM);
    }

    private void check(int button) {
        activity.findViewById(button).performClick();
        // The dialog must be showing right after the click and gone after one second, so the
        // status asserted next comes from the recheck.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsEachSlotRechecksAndPasses() {
        // Per-slot values are comma-separated: slot 1 is READY with Viettel and slot 2 is ABSENT.
        // The trailing comma gives slot 2 an empty operator.
        prop("ro.multisim.simslotcount", "2");
        prop("gsm.sim.state", "READY,ABSENT");
        prop("gsm.sim.operator.alpha", "Viettel,");
        open();
        assertEquals("SIM slots:   2", Screens.text(activity, R.id.sim_sim_number));
        assertEquals("Phone type:  GSM", Screens.text(activity, R.id.sim_phonetype));
        assertEquals("Ready\n( Viettel )", Screens.text(activity, R.id.sim_sim_status_1));
        assertEquals("Absent", Screens.text(activity, R.id.sim_sim_status_2));

        // The new property values take effect for slot 2 only after its check button is pressed.
        prop("gsm.sim.state", "READY,LOADED");
        prop("gsm.sim.operator.alpha", "Viettel,Mobifone");
        check(R.id.sim_sim_button_check_2);
        assertEquals("Ready\n( Mobifone )", Screens.text(activity, R.id.sim_sim_status_2));

        activity.findViewById(R.id.sim_sim_button_pass).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void failExitAndGuide() {
        open();
        shadowOf(activity).clickMenuItem(R.id.bt_guide);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.sim_sim_button_fail).performClick();
        // Fail gives result code -2, and exit gives RESULT_CANCELED.
        assertEquals(-2, shadowOf(activity).getResultCode());

        open();
        shadowOf(activity).clickMenuItem(R.id.bt_exit);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusingThePhonePermissionEndsTheTest() {
        // With the permission denied, open asks for it and the slot label stays without a number.
        // A denied result opens a dialog whose positive button finishes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        open();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("SIM slots:", Screens.text(activity, R.id.sim_sim_number));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slotCountAndPhoneTypeComeFromPropertiesBeforeTelephony() {
        // "dsds" yields 2 slots, and the CDMA type comes from telephony. Then "ss" yields 1 slot
        // and hides the slot 2 table, while GLB in the third field of ril.debug.ntc together with
        // country code USA replaces the type. After reset, a telephony phone count of 2 and the
        // SIP type show as 2 slots and NONE.
        prop("persist.radio.multisim.config", "dsds");
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        open();
        assertEquals("SIM slots:   2", Screens.text(activity, R.id.sim_sim_number));
        assertEquals("Phone type:  CDMA", Screens.text(activity, R.id.sim_phonetype));

        prop("persist.radio.multisim.config", "ss");
        prop("ril.debug.ntc", "a,b,GLB,d");
        prop("ro.csc.country_code", "USA");
        open();
        assertEquals("SIM slots:   1", Screens.text(activity, R.id.sim_sim_number));
        assertEquals("Phone type:  USA Global", Screens.text(activity, R.id.sim_phonetype));
        assertEquals(View.GONE, activity.findViewById(R.id.sim_table_layout_sim_2).getVisibility());

        ShadowSystemProperties.reset();
        telephony.setPhoneCount(2);
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        open();
        assertEquals("SIM slots:   2", Screens.text(activity, R.id.sim_sim_number));
        assertEquals("Phone type:  NONE", Screens.text(activity, R.id.sim_phonetype));
    }

    @Test
    public void oneSlotReadsTheWholePropertyOrTelephony() {
        // With one slot the properties are not split: the state PIN_REQUIRED is shown as Ready,
        // and the operator is shown whole, comma included.
        prop("ro.multisim.simslotcount", "1");
        prop("gsm.sim.state", "PIN_REQUIRED");
        prop("gsm.sim.operator.alpha", "Viettel,Mobifone");
        open();
        assertEquals("Ready\n( Viettel,Mobifone )", Screens.text(activity, R.id.sim_sim_status_1));

        prop("gsm.sim.state", "ABSENT");
        check(R.id.sim_sim_button_check_1);
        assertEquals("Absent", Screens.text(activity, R.id.sim_sim_status_1));

        ShadowSystemProperties.reset();
        prop("ro.multisim.simslotcount", "1");
        // Without properties, telephony's READY state and network operator "45204" fill the slot,
        // and ABSENT clears it.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setNetworkOperator("45204");
        check(R.id.sim_sim_button_check_1);
        assertEquals("Ready\n( 45204 )", Screens.text(activity, R.id.sim_sim_status_1));
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        check(R.id.sim_sim_button_check_1);
        assertEquals("Absent", Screens.text(activity, R.id.sim_sim_status_1));
    }

    @Test
    public void twoSlotsCountOnlyReadyCardsAndFollowSimBroadcasts() {
        prop("ro.multisim.simslotcount", "2");
        // Only READY counts, so PIN_REQUIRED shows Absent. The operator property has a single
        // entry, so slot 2 shows an empty name "(  )".
        prop("gsm.sim.state", "PIN_REQUIRED,READY");
        prop("gsm.sim.operator.alpha", "Viettel");
        open();
        assertEquals("Absent", Screens.text(activity, R.id.sim_sim_status_1));
        assertEquals("Ready\n(  )", Screens.text(activity, R.id.sim_sim_status_2));

        // Unset, the state of each slot comes from TelephonyManager.
        ShadowSystemProperties.reset();
        prop("ro.multisim.simslotcount", "2");
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
        // The SIM_STATE_CHANGED broadcast alone makes the screen read both slots again, without a
        // check button.
        Screens.broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        assertEquals("Absent", Screens.text(activity, R.id.sim_sim_status_1));
        assertTrue(Screens.text(activity, R.id.sim_sim_status_2).startsWith("Ready"));
    }

    @Test
    public void broadcomChipsetsReadTheSlotInUseFromRil() {
        // With this model and ril.MSIMM 1, slot 1 shows Ready with the first operator and slot 2
        // shows Absent, the reverse of gsm.sim.state.
        ShadowBuild.setModel("GT-S7273T");
        prop("ro.multisim.simslotcount", "2");
        prop("gsm.sim.state", "ABSENT,READY");
        prop("gsm.sim.operator.alpha", "Viettel,Mobifone");
        prop("ril.MSIMM", "1");
        prop("ril.ICC_TYPE", "0");
        prop("ril.ICC_TYPE2", "2");
        open();
        assertEquals("Ready\n( Viettel )", Screens.text(activity, R.id.sim_sim_status_1));
        assertEquals("Absent", Screens.text(activity, R.id.sim_sim_status_2));

        // Changing only ril.ICC_TYPE to 1 makes slot 2 Ready after its recheck, so the ril values,
        // not gsm.sim.state, decide here.
        prop("ril.ICC_TYPE", "1");
        check(R.id.sim_sim_button_check_2);
        assertEquals("Ready\n( Mobifone )", Screens.text(activity, R.id.sim_sim_status_2));

        ShadowBuild.setModel("SM-A505F");
        // This model is not the one above, but the board alone still selects the ril path.
        // gsm.sim.state reads READY,ABSENT, yet slot 1 shows Absent and slot 2 shows Ready, with
        // ril.ICC_TYPE2 still 2.
        ShadowBuild.setBoard("hawaii_ss");
        prop("gsm.sim.state", "READY,ABSENT");
        prop("ril.MSIMM", "0");
        prop("ril.ICC_TYPE", "0");
        open();
        assertEquals("Absent", Screens.text(activity, R.id.sim_sim_status_1));
        assertEquals("Ready\n( Mobifone )", Screens.text(activity, R.id.sim_sim_status_2));
    }

    @Test
    public void leavingDuringACheckClosesItsDialogAndDropsTheCheck() {
        // The intent has no component; Robolectric fills in the activity class.
        ActivityController<SimCardTestActivity> screen = Robolectric.buildActivity(SimCardTestActivity.class,
                new Intent().putExtra("testID", TestItemManager.TEST_SIM)).setup();
        screen.get().findViewById(R.id.sim_sim_button_check_1).performClick();
        screen.pause().stop().destroy();
        // Destroying the screen during a check must dismiss its dialog. Idling past the one-second
        // delay then checks that the dropped recheck does not throw.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
