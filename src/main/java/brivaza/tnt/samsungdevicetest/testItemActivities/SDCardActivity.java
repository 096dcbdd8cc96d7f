/*
 * Shows whether a removable storage card is present so a tester can mark the card test as passed
 * or failed. Both onResume and a broadcast receiver for media mount and unmount call isSDCardExits
 * and paint the same inserted or removed state, so the status follows card changes while the
 * screen is open. onResume also toasts the card's total size from getExternalSdCardSize, which
 * finds a removable directory under /storage and formats its StatFs capacity. The receiver is
 * registered in onCreate and unregistered in onDestroy. The menu offers exit and a guide dialog.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class SDCardActivity extends TestBaseActivity {

    /**
     * Context used for the receiver's toasts; cleared in onDestroy only after the receiver is
     * unregistered.
     */
    private Context mContext;
    /**
     * Path read by getExternalMemory through TntUtil.read.
     */
    private static final String EXTERNAL_MEMORY_STATUS = "/sys/class/sec/sdcard/status";
    private ImageView mImageView;
    private TextView mStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard_test);
        mContext = this;
        mStatus = (TextView) findViewById(R.id.sd_status_value);
        Button cmdPass = (Button) findViewById(R.id.sd_bt_pass);
        cmdPass.setOnClickListener(this);
        Button cmdFail = (Button) findViewById(R.id.sd_bt_fail);
        cmdFail.setOnClickListener(this);
        mImageView = (ImageView) findViewById(R.id.sd_image);
        getSupportActionBar().setTitle(getString(R.string.sd_card_test));

        // Registered in onCreate and kept until onDestroy, so changes are seen for the whole life
        // of the activity, not just while it is in front.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: data URI, so without this scheme the filter would
        // match none of them.
        iFilter.addDataScheme("file");
        iFilter.setPriority(1000);
        registerReceiver(mSDReceiver, iFilter);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the state on every resume; the receiver only reacts to later mount changes.
        if (isSDCardExits()) {
            mStatus.setTextColor(Color.GREEN);
            mImageView.setAlpha(1f);
            mStatus.setText(getString(R.string.sd_status_inserted));
        } else {
            mStatus.setTextColor(Color.DKGRAY);
            // Alpha 0.1 leaves the card image faint to show it is absent.
            mImageView.setAlpha(0.1f);
            mStatus.setText(getString(R.string.sd_status_removed));
        }
        // An empty string means no removable entry was found under /storage, and then no toast is
        // shown. The size is computed twice, once for the check and once for the text.
        if (!"".equals(getExternalSdCardSize())) {
            Toast.makeText(this, getExternalSdCardSize(), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bluetooth, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.bt_exit:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.bt_guide:
                initPopup();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Unregistered before mContext is cleared, so no later broadcast reaches the toast code
        // with a null context.
        unregisterReceiver(mSDReceiver);
        mContext = null;
        super.onDestroy();

    }


    private String getExternalMemory() {
        return TntUtil.read(EXTERNAL_MEMORY_STATUS);
    }


    /**
     * Repeats the onResume status update and adds a toast, so the tester sees each insert or
     * removal as it happens.
     */
    private BroadcastReceiver mSDReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdAction = intent.getAction();
            if (sdAction.equals(Intent.ACTION_MEDIA_MOUNTED) || sdAction.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

                if (isSDCardExits()) {
                    mStatus.setTextColor(Color.GREEN);
                    mImageView.setAlpha(1f);
                    mStatus.setText(getString(R.string.sd_status_inserted));
                    Toast.makeText(mContext, getString(R.string.sd_action_inserted), Toast.LENGTH_SHORT).show();
                } else {
                    mStatus.setTextColor(Color.DKGRAY);
                    mImageView.setAlpha(0.1f);
                    mStatus.setText(getString(R.string.sd_status_removed));
                    Toast.makeText(mContext, getString(R.string.sd_action_removed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * On Android N and later, a card counts as present when there are at least two storage volumes
     * and the second one reports removable; the first volume is taken to be built-in storage.
     * Before N, reflective volume paths are tried first, then a count of app storage directories.
     * Any exception, such as a missing storage service, gives false.
     */
    private boolean isSDCardExits() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //API 24=N nougat
                StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = sm.getStorageVolumes();
                // A null list or a single volume means no card.
                if (volumes != null && volumes.size() > 1) {
                    StorageVolume SDCard = volumes.get(1);
                    return SDCard.isRemovable();
                }
                return false;
            } else {
                StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                try {
                    // getVolumePaths is reached by reflection. If it is absent or fails, the
                    // exception is printed and the directory count below decides.
                    Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
                    String[] paths = (String[]) getVolumePathsMethod.invoke(sm);

                    // With two or more paths, any path that contains neither EMULATED nor PRIVATE,
                    // in any letter case, and is a removable volume mounted (read-only too) counts as a card.
                    if (paths.length >= 2) {
                        for (int i = 0; i < paths.length; i++) {
                            if (paths[i].toUpperCase().indexOf("EMULATED") == -1 && paths[i].toUpperCase().indexOf("PRIVATE") == -1
                                    && Environment.getExternalStorageState(new File(paths[i])).startsWith(Environment.MEDIA_MOUNTED)
                                    && Environment.isExternalStorageRemovable(new File(paths[i])))
                                return true;
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                // Two or more app storage directories means a second volume is mounted; an
                // unmounted volume leaves a null entry, which does not count.
                int dirs = 0;
                for (File dir : getExternalFilesDirs(null))
                    if (dir != null) dirs++;
                if (dirs >= 2) return true;
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Pass and fail only set the result; the card state itself does not decide the
            // outcome.
            case R.id.sd_bt_pass:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.sd_bt_fail:
                setResult(TntUtil.RESULT_FAIL);
                finish();
                break;
        }
    }


    /**
     * Scans the top-level entries of /storage and takes the first one that
     * isExternalStorageRemovable reports as removable. That check runs only on Lollipop and later,
     * so earlier releases always get an empty string. A null listing or no removable entry also
     * gives an empty string. A per-entry exception, such as IllegalArgumentException for a path
     * that is not a storage volume, is printed and the scan goes on.
     */
    private static String getExternalSdCardSize() {
        String path = "";
        String size = "";
        File[] external_file = new File("/storage").listFiles();
        if (external_file != null) {
            for (File file : external_file) {
                if (file.exists()) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (Environment.isExternalStorageRemovable(file)) {
                                path = file.getAbsolutePath();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!path.isEmpty()) {
            File exSdCardFile = new File(path);
            if (exSdCardFile.exists()) {
                size = totalSize(exSdCardFile);
            }
        }
        return size;
    }

    private static String totalSize(File file) {
        StatFs stat = new StatFs(file.getPath());
        // Block size and block count are both longs, so their product does not overflow for large
        // cards.
        return formatSize(stat.getBlockSizeLong() * stat.getBlockCountLong());
    }

    /**
     * Divides by 1024 at most twice, so MB is the largest unit. For example, 3221225472 bytes
     * gives 3145728 KB, then 3072 MB, shown as 3,072MB; 500 stays 500 with no suffix, and 2048
     * becomes 2KB. Remainders are dropped.
     */
    private static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Inserts commas every three digits from the right. For "1048576", offsets 4 then 1 give
        // "1,048,576".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    private void initPopup() {
        // Full-screen light theme with a transparent window background shows the guide layout;
        // tapping outside dismisses it.
        final Dialog dialog = new Dialog(SDCardActivity.this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.sdcard_test_guide);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


    }

}
