package brivaza.tnt.samsungdevicetest.chartLib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;

/**
 * One slice of a PieGraph. Its angle is its value's share of the total of all slices. PieGraph
 * sets the path and region while drawing and uses them to find the touched slice.
 */
public class PieSlice {
    private int color = Color.BLACK;
    private int value;
    private Bitmap icon;
    private Path path;
    private Region region;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Drawn in the middle of the slice when not null.
     */
    public Bitmap getIcon() {
        return icon;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
