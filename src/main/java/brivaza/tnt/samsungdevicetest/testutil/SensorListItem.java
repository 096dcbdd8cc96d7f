package brivaza.tnt.samsungdevicetest.testutil;

/**
 * One row of the sensor list. All texts are ready for display; value is the live reading and stays
 * null until the first event, so the row hides it until then.
 */
public class SensorListItem {
    private String name;
    private String vendor;
    private String powerConsumption;
    private String maxRange;
    private String resolution;
    private boolean status;
    private String value;

    public SensorListItem(String name, String vendor, String powerConsumption, String maxRange,
                          String resolution, boolean status) {
        this.name = name;
        this.vendor = vendor;
        this.powerConsumption = powerConsumption;
        this.maxRange = maxRange;
        this.resolution = resolution;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public String getPowerConsumption() {
        return powerConsumption;
    }

    public String getMaxRange() {
        return maxRange;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * True when the sensor is working.
     */
    public boolean getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
