/*
 * Holds one storage area's display data. The title, vendor, type, status and the used, free and
 * total sizes are preformatted strings fixed by the constructor, while the used and free
 * percentages are set afterwards through the setters and stay 0 until one runs.
 */
package brivaza.tnt.samsungdevicetest.testutil;

/**
 * Internal/External Memory information object
 */
public class Memory {
    /**
     * Memory title
     */
    private String title;
    /**
     * Used memory
     */
    private String usedSpace;
    /**
     * Remaining memory
     */
    private String freeSpace;
    /**
     * Total space
     */
    private String totalSpace;
    private String vendor;
    /**
     * Status
     */
    private boolean status;
    /**
     * Memory type
     */
    private String type;

    /**
     * These are whole-number percentages; the getters widen them to float, so fractional parts are
     * never kept.
     */
    private long usedPercentage;
    private long freePercentage;

    public Memory(String title, String usedSpace, String freeSpace, String totalSpace, String vendor, boolean status, String type) {
        this.title = title;
        this.usedSpace = usedSpace;
        this.freeSpace = freeSpace;
        this.totalSpace = totalSpace;
        this.vendor = vendor;
        this.status = status;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getUsedSpace() {
        return usedSpace;
    }

    public String getFreeSpace() {
        return freeSpace;
    }

    public String getTotalSpace() {
        return totalSpace;
    }

    public String getVendor() {
        return vendor;
    }

    public void setFreePercentage(long freeMemory, long totalMemory) {
        // The value is computed in float and truncated toward zero by the cast: 37 free of 120
        // total gives 30.83, stored as 30.
        float percentage = freeMemory * 100.0F / totalMemory;
        freePercentage = (long) percentage;
    }

    public void setUsedPercentage(long usedMemory, long totalMemory)
    {
        float percentage = usedMemory * 100.0F / totalMemory;
        usedPercentage = (long) percentage;
    }

    /**
     * Stores an already computed percentage as given, with no range check.
     */
    public void setUsedPercentage(long usedPercentage)
    {
        this.usedPercentage = usedPercentage;
    }

    public float getFreePercentage()
    {
        return freePercentage;
    }

    public float getUsedPercentage()
    {
        return usedPercentage;
    }

    public boolean getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
