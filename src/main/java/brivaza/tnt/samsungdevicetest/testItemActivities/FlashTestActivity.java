/*
 * Runs a flash test that turns the rear camera torch on at start, toggles it when the image is
 * tapped, and finishes with a pass or fail result from two buttons. The API level picks the path.
 * From Android M it calls CameraManager.setTorchMode with the first back-facing camera2 ID. Below
 * M it opens the legacy Camera, sets torch flash mode and starts a preview. isTorchOn is shared by
 * the tap handler, the on/off methods and onDestroy, which turns the torch off if it is still on.
 * The camera2 ID is looked up once and cached, while the legacy index is looked up again on each
 * turn-on.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class FlashTestActivity extends TestBaseActivity {

    private ImageView imageView;
    /**
     * Set true only after a turn-on succeeds; it decides the tap toggle direction and whether
     * onDestroy must switch the torch off.
     */
    private boolean isTorchOn =false;

    private TextView mStatus;
    private Button mPass,mFail;

    /**
     * Non-null only while the legacy path holds the camera open for the torch.
     */
    private Camera mRearCam =null;
    /**
     * Obtained from Lollipop on, but torch calls use it only from M, because setTorchMode needs
     * that level.
     */
    private CameraManager mCameraManager;

    //back camera ids
    private String cameID2;
    /**
     * Legacy camera index from getRearCameraIDUsingCamera1, which gives -1 when no back camera
     * exists.
     */
    private int cameID1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.flash_test);

        mStatus = (TextView)findViewById(R.id.flash_status);

        imageView = (ImageView)findViewById(R.id.flash_img);
        // The image and both buttons use this activity as their listener; onClick below overrides
        // the base handler and calls it first.
        imageView.setOnClickListener(this);

        mPass = (Button)findViewById(R.id.flash_bt_pass);
        mFail = (Button)findViewById(R.id.flash_bt_fail);

        mPass.setOnClickListener(this);
        mFail.setOnClickListener(this);

        getSupportActionBar().setTitle(getString(R.string.flash_test_title));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCameraManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
        }

        // On Lollipop and Lollipop MR1 the manager exists, but the legacy Camera path is still
        // used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            turnOnFlashUsingCamera2();
        }else{
            turnOnFlashUsingCamera1();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // A tap reverses the current torch state, using the same API-level split as onCreate.
            case R.id.flash_img : if(isTorchOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    turnOffFlashUsingCamera2();
                } else {
                    turnOffFlashUsingCamera1();
                }
            }
            else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    turnOnFlashUsingCamera2();
                } else {
                    turnOnFlashUsingCamera1();
                }
            }
                break;
            // Pass and fail both finish right away; onDestroy then turns the torch off if it is
            // on.
            case R.id.flash_bt_pass : setResult(RESULT_OK);finish();break;
            case R.id.flash_bt_fail : setResult(TntUtil.RESULT_FAIL);finish();break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void turnOnFlashUsingCamera2(){
        //get the id for back camera
        if(cameID2 == null) cameID2 = getRearCameraIDUsingCamera2();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try{
                if(mCameraManager!=null) {
                    // With no back-facing camera the test cannot run, so it reports failure and
                    // closes instead of attempting the torch.
                    if (cameID2 == null) {
                        Toast.makeText(this, getString(R.string.flash_camera_fail), Toast.LENGTH_SHORT).show();
                        setResult(TntUtil.RESULT_FAIL);
                        finish();
                        return;
                    }
                    // CameraAccessException, for example when the camera is in use elsewhere, goes
                    // to the catch and leaves the torch marked off.
                    mCameraManager.setTorchMode(cameID2,true);
                    imageView.setImageResource(R.drawable.ic_flash_on_green_24dp);
                    mStatus.setText(getString(R.string.flash_status_on));
                    isTorchOn=true;
                }
            } catch (CameraAccessException e) {
                Toast.makeText(this,getString(R.string.camera_accessexception),Toast.LENGTH_SHORT).show();
                imageView.setImageResource(R.drawable.ic_flash_off_black_24dp);
                isTorchOn=false;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void turnOffFlashUsingCamera2(){
        //get the id for back camera
        if(cameID2 == null) cameID2 = getRearCameraIDUsingCamera2();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try{
                if(mCameraManager!=null) {
                    // Clears isTorchOn only after setTorchMode returns; on an exception the catch
                    // clears it and leaves the icon unchanged.
                    mCameraManager.setTorchMode(cameID2,false);
                    imageView.setImageResource(R.drawable.ic_flash_off_black_24dp);
                    mStatus.setText(getString(R.string.flash_status_off));
                    isTorchOn=false;
                }
            } catch (CameraAccessException e) {
                Toast.makeText(this,getString(R.string.camera_accessexception),Toast.LENGTH_SHORT).show();
                isTorchOn=false;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void turnOnFlashUsingCamera1(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try{
                // Looked up again on every turn-on because the camera is released on each
                // turn-off.
                cameID1 = getRearCameraIDUsingCamera1();
                // The opened camera is kept in mRearCam until turnOffFlashUsingCamera1 releases
                // it. Torch mode is applied through the parameters and takes effect with the
                // preview running. Any exception here leaves the torch marked off and releases
                // the camera if it was opened.
                mRearCam = Camera.open(cameID1);
                Camera.Parameters params = mRearCam.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mRearCam.setParameters(params);
                mRearCam.startPreview();

                imageView.setImageResource(R.drawable.ic_flash_on_green_24dp);
                mStatus.setText(getString(R.string.flash_status_on));
                isTorchOn=true;
            } catch (Exception e) {
                Toast.makeText(this,getString(R.string.camera_accessexception),Toast.LENGTH_SHORT).show();
                isTorchOn=false;
                if(mRearCam!=null) {
                    mRearCam.release();
                    mRearCam = null;
                }
                imageView.setImageResource(R.drawable.ic_flash_off_black_24dp);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void turnOffFlashUsingCamera1(){
        try{
            // Acts only while a legacy camera is held; otherwise the state and UI are left
            // unchanged.
            if(mRearCam!=null) {
                // Cleared before stopPreview so the flag is false even if stopping or releasing
                // throws.
                isTorchOn=false;
                mRearCam.stopPreview();
                mRearCam.release();
                mRearCam = null;
                imageView.setImageResource(R.drawable.ic_flash_off_black_24dp);
                mStatus.setText(getString(R.string.flash_status_off));
            }
        } catch (Exception e) {
            Toast.makeText(this,getString(R.string.camera_accessexception),Toast.LENGTH_SHORT).show();
            isTorchOn=false;
            imageView.setImageResource(R.drawable.ic_flash_off_black_24dp);
        }
    }

    /**
     * Returns the id of the first back-facing camera, or null if there is none, no manager or a
     * CameraAccessException.
     */
    private String getRearCameraIDUsingCamera2(){
        String str_camID=null;
        //find the first back camera
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                if(mCameraManager!=null){
                    // Takes the first ID in list order whose LENS_FACING is BACK; for example,
                    // with "0" front and "1" back it returns "1".
                    for (String id: mCameraManager.getCameraIdList()) {
                        CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(id);

                        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraMetadata.LENS_FACING_BACK) {
                            continue;
                        }
                        str_camID =id;
                        break;
                    }
                }

            } catch (CameraAccessException e) {
                // The lookup fails as a whole, so the caller sees null and treats it as having no
                // back camera.
                Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
                str_camID=null;
            }
        }
        return str_camID;
    }

    /**
     * Returns the first index whose facing is back, or -1 when none match; for example, cameras 0
     * front and 1 back give 1.
     */
    private int getRearCameraIDUsingCamera1(){
        int id=-1;
        int numberOfCams = Camera.getNumberOfCameras();
        //find the first back camera
            for (int i=0;i<numberOfCams;)
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo( i, info );
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    return i;
                }
                i++;
            }
        return id;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a torch still marked on is switched off; on the legacy path this also stops the
        // preview and releases the held camera.
        if(isTorchOn){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                turnOffFlashUsingCamera2();
            } else {
                turnOffFlashUsingCamera1();
            }
        }
        // Dropped after the off call, which still needs it.
        mCameraManager=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pausing does not touch the torch, so it stays on while the activity is in the background
     * until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
