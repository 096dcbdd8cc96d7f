/*
 * Shows two rows of memory figures. The first is RAM used, free and total in MB, with a maker read
 * from a boot property. The second is internal storage sizes from the data partition, with a maker
 * and type read from sysfs files. onCreate builds each Memory item from the size helpers and
 * vendor lookups, sets its percentages and hands the list to MemoryAdapter2. UFS is assumed when
 * either the UFS unique-number file or the vendor file exists; otherwise eMMC paths are used.
 * getMemoryFwVer and readUniqueNumber are public helpers built on the same paths.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.customAdapters.MemoryAdapter2;
import brivaza.tnt.samsungdevicetest.testutil.Memory;
import brivaza.tnt.samsungdevicetest.testutil.SystemPropertiesReflection;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class MemoryTestActivity extends TestBaseActivity {

    private ListView listView;
    private String EMMC_UN = "/sys/block/mmcblk0/device/unique_number";
    private String EMMC_CID = "/sys/block/mmcblk0/device/cid";
    private String EMMC_NAME = "/sys/block/mmcblk0/device/name";
    private String UFS_VENDOR = "/sys/block/sda/device/vendor";
    private String RAM_PROPERY = "ro.boot.dram_info";
    private String UFS_UN_PATH = "/sys/class/scsi_host/host0/unique_number";
    private String EMMC_FW_VERSION = "/sys/block/mmcblk0/device/fwdate";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_test);
        listView = (ListView) findViewById(R.id.memory_listview);
        List<Memory> list = new ArrayList<>();

        String name1 = getString(R.string.memory_ram_header);
        long total = totalRamMemorySize();
        long free = freeRamMemorySize();
        // Used RAM is derived as total minus available, both in whole MB; for example, 3800 total
        // and 1500 free give 2300 MB used.
        long total_minus_free = total - free;

        String vendor_ram = getRamVendor();
        // RAM sizes are shown as plain MB strings, while storage sizes below go through
        // formatSize.
        Memory item = new Memory(name1, total_minus_free + " MB", free + " MB", total + " MB", vendor_ram, true, null);
        item.setFreePercentage(free, total);
        item.setUsedPercentage(total_minus_free, total);
        list.add(item);

        String name = getString(R.string.memory_internal_storage_header);
        long total_flash = getTotalInternalMemorySize();
        long free_flash = getAvailableInternalMemorySize();
        long total_minus_free_flash = total_flash - free_flash;
        String vendor_flash = getStorageVendor();
        // Uses the same file test as getStorageVendor, so the type and the vendor come from the
        // same storage family.
        String memoryType = isUFSStorage() ? "UFS" : "eMMC";

        Memory item2 = new Memory(name, formatSize(total_minus_free_flash), formatSize(free_flash), formatSize(total_flash), vendor_flash, true, memoryType);
        item2.setFreePercentage(free_flash, total_flash);
        item2.setUsedPercentage(total_minus_free_flash, total_flash);
        list.add(item2);

        MemoryAdapter2 adapter = new MemoryAdapter2(this, list);
        listView.setAdapter(adapter);
    }

    private long totalRamMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Dividing by 0x100000 (1,048,576) turns bytes into whole MB and drops any remainder;
        // 4,294,967,296 bytes give 4096.
        return mi.totalMem / 0x100000L;
    }

    private String getStorageVendor() {

        // Returned unchanged when nothing better is found: no CID file, or a CID whose prefix is
        // not listed.
        String vendor = "NG";

        // Either UFS file is enough to take the UFS branch; a null or empty vendor from it becomes
        // "NG".
        if (TntUtil.isExistFile(UFS_VENDOR) || TntUtil
                .isExistFile(UFS_UN_PATH)) {
            vendor = getUFSVendor();
            if (vendor == null || "".equals(vendor)) {
                return "NG";
            }
        } else {

            if (!TntUtil.isExistFile(EMMC_CID)) {
                return vendor;
            }
            String cid = TntUtil.read(EMMC_CID);
            // The CID needs more than two characters before its prefix is taken.
            if (cid == null || cid.length() <= 2) {
                return "NG";
            }
            // manufacturer ID is the first byte of the eMMC CID
            switch (cid.substring(0, 2)) {
                case "15":
                    vendor = "SAMSUNG";
                    break;
                case "13":
                    vendor = "MICRON";
                    break;
                case "FE":
                    vendor = "MICRON";
                    break;
                case "02":
                case "45":
                    vendor = "SANDISK";
                    break;
                case "11":
                    vendor = "TOSHIBA";
                    break;
                case "90":
                    vendor = "HYNIX";
                    break;
            }
        }
        return vendor;
    }

    private long freeRamMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem, converted to whole MB the same way as in totalRamMemorySize.
        return mi.availMem / 0x100000L;
    }



    private String getRamVendor() {
        String vendor = "NG";
        // Falls back to "none" when the property can't be read.
        String info = SystemPropertiesReflection.get(this, RAM_PROPERY, "none");
        if (!"".equals(info)) {
            String[] data = info.split(",");
            if (data.length <= 0) {
                return "NG";
            }
            try {
                // The first comma-separated field is read as hex: "01,..." becomes 0x01, which is
                // 1. A non-hex field, such as the "none" default, makes Integer.decode throw, and
                // the method returns "NG". An unlisted ID leaves "NG".
                String id = "0x" + data[0];
                switch (Integer.decode(id).intValue()) {
                    case 1:
                        vendor = "Samsung";
                        break;
                    case 255:
                        vendor = "Micron";
                        break;
                    case 5:
                        vendor = "Nanya";
                        break;
                    case 8:
                        vendor = "Winbond";
                        break;
                    case 6:
                        vendor = "SK Hynix";
                        break;
                    case 9:
                        vendor = "ESMT";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "NG";
            }
        }
        return vendor;
    }

    /**
     * Scales bytes by 1024 up to GB and prints two decimals in English format. For example,
     * 64,000,000,000 bytes give 62,500,000 KB, then 61,035.16 MB, then "59.60 GB". Sizes under
     * 1024 print with no unit, such as "512.00".
     */
    private String formatSize(long size) {
        String suffix = null;
        double fSize = size;

        if (fSize >= 1024) {
            suffix = " KB";
            fSize /= 1024;
            if (fSize >= 1024) {
                suffix = " MB";
                fSize /= 1024;
            }
            // This check is separate from the MB step, but it can only pass once MB has been
            // reached, since a value under 1024 never grows.
            if (fSize >= 1024) {
                suffix = " GB";
                fSize /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(String.format(Locale.ENGLISH, "%.2f", fSize));

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Total bytes are block count times block size, multiplied as longs so large partitions do
        // not overflow an int.
        long blockSize = stat.getBlockSizeLong();

        long totalBlocks = stat.getBlockCountLong();

        return totalBlocks * blockSize;
    }

    private long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();

        // Counts the blocks available to the app, which can be fewer than the free blocks.
        long availableBlocks = stat.getAvailableBlocksLong();

        return availableBlocks * blockSize;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only Back, finishes the screen with RESULT_OK before the default
        // handling runs.
        setResult(RESULT_OK);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the maker from the first two characters of the UFS unique number, ignoring case. An
     * unlisted prefix returns "", which getStorageVendor turns into "NG". A missing or short
     * number falls back to the vendor file.
     */
    private String getUFSVendor() {

        String id = "";
        String unique_number = readUFSUniqueNumber();

        if (unique_number != null && unique_number.length() > 2) {
            if (unique_number.substring(0, 2).equalsIgnoreCase("CE"))
                id = "SAMSUNG";
            else if (unique_number.substring(0, 2).equalsIgnoreCase("98"))
                id = "TOSHIBA";
            else if (unique_number.substring(0, 2).equalsIgnoreCase("AD"))
                id = "HYNIX";
        } else {
            id = TntUtil.read(UFS_VENDOR);
        }
        return id;
    }

    private boolean isUFSStorage() {
        // Either file alone marks the storage as UFS.
        return TntUtil.isExistFile(UFS_UN_PATH) || TntUtil.isExistFile(UFS_VENDOR);
    }
    /**
     * UFS devices report the maker from getUFSVendor instead of a firmware value. eMMC devices
     * keep the last four characters of the fwdate file, so a 10-character value yields its final
     * 4; a value of 4 or fewer characters, or null, is used as is.
     */
    public String getMemoryFwVer() {
        String version = "";
        if (TntUtil.isExistFile(UFS_UN_PATH)) {
            version = "UFS / " + getUFSVendor();
        } else {
            String emmc_date = TntUtil.read(EMMC_FW_VERSION);
            version = "EMMC / " + (emmc_date != null && emmc_date.length() > 4 ? emmc_date.substring(emmc_date.length() - 4, emmc_date.length()) : emmc_date);
        }
        return version;
    }
    private String readUFSUniqueNumber() {
        File file = new File(UFS_UN_PATH);
        // An absent file gives an empty string, which getUFSVendor treats as too short, so it
        // falls back to the vendor file.
        String unique_number = "";
        if (file.exists()) {
            unique_number = TntUtil.read(UFS_UN_PATH);
        }
        return unique_number;
    }
    /**
     * Picks the first source that exists: the UFS unique number, then the eMMC unique number, then
     * an ID built from the CID and name files. With none present it returns "Unknown".
     */
    public String readUniqueNumber() {
        String emmc_device_cid = EMMC_CID;
        String emmc_device_name = EMMC_NAME;
        String emmc_device_ufs = UFS_UN_PATH;
        String emmc_device_un = EMMC_UN;
        File emmc_file_cid = new File(emmc_device_cid);
        File emmc_file_ufs = new File(emmc_device_ufs);
        File emmc_file_un = new File(emmc_device_un);
        String string_cid = "";
        String unique_number = "";
        if(emmc_file_ufs.exists()) {
            unique_number = TntUtil.read(emmc_device_ufs);
        } else if(emmc_file_un.exists()) {
            unique_number = TntUtil.read(emmc_device_un);
        } else if(emmc_file_cid.exists()) {
            String cid = TntUtil.read(emmc_device_cid);
            String name = TntUtil.read(emmc_device_name);
            // Built as "c", then two characters of the name file at an offset chosen by the CID's
            // first two characters, then CID characters 18 to 29. A listed maker gives 15
            // characters and an unlisted one 13. The CID must have at least 30 characters.
            string_cid = string_cid + "c";
            String manufactureId = cid.substring(0, 2);
            if(manufactureId.equalsIgnoreCase("15")) { //Samsung
                string_cid = string_cid + name.substring(0, 2);
            } else if(manufactureId.equalsIgnoreCase("02") || manufactureId.equalsIgnoreCase("45")) { //sandisk
                string_cid = string_cid + name.substring(3, 5);
            } else if(manufactureId.equalsIgnoreCase("11") || manufactureId.equalsIgnoreCase("90")) { //toshiba, hynix
                string_cid = string_cid + name.substring(1, 3);
            } else if(manufactureId.equalsIgnoreCase("FE")) { //micron
                string_cid = string_cid + name.substring(4, 6);
            }
            // The three slices are contiguous and together cover CID characters 18 through 29.
            string_cid = string_cid + cid.substring(18, 20);
            string_cid = string_cid + cid.substring(20, 28);
            string_cid = string_cid + cid.substring(28, 30);
            unique_number = string_cid;
        } else
        {
            return "Unknown";
        }
        // The result is uppercased; a null read from the UFS or eMMC unique-number file gives
        // "NA".
        return unique_number != null ? unique_number.toUpperCase() : "NA";
    }

}
