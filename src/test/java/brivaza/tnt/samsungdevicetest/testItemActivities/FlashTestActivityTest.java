/*
 * Robolectric checks of the flash screen against a shadow CameraManager that holds registered
 * cameras. Each test first registers cameras with addCamera and then starts the screen with open,
 * so the cameras already exist when setup runs onCreate and onResume. status reads the label that
 * the screen updates on each toggle. Torch state is read back from the same manager's shadow,
 * which shows what the screen asked the camera service to do. A nested shadow replaces the
 * manager's characteristics lookup in one test so that every lookup throws.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/**
 * The flash check: the rear camera's torch is on from the start, a tap on the image toggles it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashTestActivityTest {

    /**
     * Registers a camera under id with only LENS_FACING set. It returns the application's
     * CameraManager, the same instance the screen gets, so callers can query its shadow for torch
     * state. Calls add up: registering "0" and then "1" leaves both in the manager.
     */
    private static CameraManager addCamera(String id, int facing) {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(cameras).addCamera(id, characteristics);
        return cameras;
    }

    /**
     * Starts the screen with its testID extra and drives it through create, start and resume. The
     * controller is returned so a test can later pause, stop and destroy the screen.
     */
    private static ActivityController<FlashTestActivity> open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FlashTestActivity.class)
                .putExtra("testID", TestItemManager.TEST_FLASH);
        return Robolectric.buildActivity(FlashTestActivity.class, start).setup();
    }

    private static String status(Activity flash) {
        return ((TextView) flash.findViewById(R.id.flash_status)).getText().toString();
    }

    @Test
    public void theRearTorchIsOnAtStartATapTogglesItAndPassGivesResultOk() {
        // The front camera is registered first, under "0", so the screen can only pass this test
        // by choosing the camera by its facing rather than taking the first id.
        addCamera("0", CameraMetadata.LENS_FACING_FRONT);
        CameraManager cameras = addCamera("1", CameraMetadata.LENS_FACING_BACK);
        ActivityController<FlashTestActivity> controller = open();
        FlashTestActivity flash = controller.get();
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        assertEquals("Flash is on", status(flash));

        // Each tap flips the torch, and the label and image follow it; a second tap turns the
        // torch back on.
        flash.findViewById(R.id.flash_img).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        assertEquals("Flash is off", status(flash));
        assertEquals(R.drawable.ic_flash_off_black_24dp,
                shadowOf(((android.widget.ImageView) flash.findViewById(R.id.flash_img)).getDrawable()).getCreatedFromResId());
        flash.findViewById(R.id.flash_img).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("1"));

        flash.findViewById(R.id.flash_bt_pass).performClick();
        assertTrue(flash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flash).getResultCode());
        // Tearing the screen down after a pass must leave the torch off.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
    }

    @Test
    public void failGivesMinusTwoAndAPhoneWithoutARearCameraFailsAtOnce() {
        // A phone whose only camera faces the user has no torch to test: the check fails at once.
        addCamera("0", CameraMetadata.LENS_FACING_FRONT);
        // With no back-facing camera the screen toasts and finishes during setup with result code
        // -2, the same code the fail button gives below.
        FlashTestActivity flash = open().get();
        assertEquals(flash.getString(R.string.flash_camera_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(flash.isFinishing());
        assertEquals(-2, shadowOf(flash).getResultCode());

        // The second open sees both cameras, because the manager still holds the front camera
        // registered above.
        CameraManager cameras = addCamera("1", CameraMetadata.LENS_FACING_BACK);
        flash = open().get();
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        flash.findViewById(R.id.flash_bt_fail).performClick();
        assertTrue(flash.isFinishing());
        assertEquals(-2, shadowOf(flash).getResultCode());
    }

    /** Cameras the phone will not let the app read, as when a policy disables them. */
    @Implements(CameraManager.class)
    public static class DisabledCameras extends ShadowCameraManager {
        /**
         * Every characteristics lookup throws CameraAccessException with reason CAMERA_DISABLED,
         * whatever the id.
         */
        @Implementation
        @Override
        protected CameraCharacteristics getCameraCharacteristics(String id) {
            return DisabledCameras.<RuntimeException>raise(new CameraAccessException(CameraAccessException.CAMERA_DISABLED));
        }

        /**
         * Throws e unchanged as type E. With E inferred as RuntimeException at the call, the
         * checked CameraAccessException leaves getCameraCharacteristics even though that override
         * declares no throws clause. The cast to E is unchecked, so nothing wraps or converts e at
         * run time. The return type lets the call stand in a return statement.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> CameraCharacteristics raise(Exception e) throws E {
            throw (E) e;
        }
    }

    @Test
    @Config(shadows = DisabledCameras.class)
    public void aCameraAccessErrorWhileLookingForTheRearCameraFailsTheCheck() {
        // The only camera faces back, so the throwing lookup is the only thing that can make the
        // check fail.
        addCamera("0", CameraMetadata.LENS_FACING_BACK);
        FlashTestActivity flash = open().get();
        assertEquals(flash.getString(R.string.flash_camera_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(-2, shadowOf(flash).getResultCode());
    }
}
