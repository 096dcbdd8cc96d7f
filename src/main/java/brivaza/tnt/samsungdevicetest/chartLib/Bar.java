package brivaza.tnt.samsungdevicetest.chartLib;

import android.graphics.Path;
import android.graphics.Region;

import java.util.ArrayList;

/**
 * One bar of a BarGraph: its name label, value and color, or a list of stacked segments. BarGraph
 * sets the path and region after drawing and uses them to find the touched bar.
 */
public class Bar {
    private int color;
    private String name = "";
    private float value;
    private ArrayList<BarStackSegment> stackedValues = new ArrayList<BarStackSegment>();
    private Path path;
    private Region region;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * True when the bar has segments, so it is drawn as a stack instead of in its own color.
     */
    public boolean getStackedBar() {
        return !stackedValues.isEmpty();
    }

    public ArrayList<BarStackSegment> getStackedValues() {
        return stackedValues;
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
