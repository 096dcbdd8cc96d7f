package brivaza.tnt.samsungdevicetest.chartLib;

/**
 * clone is shallow, which copies everything since both fields are primitives.
 */
public class BarStackSegment implements Cloneable {
    public int Color;	
    public float Value;

    /** 
     * Creates a BarStackSegment object with the value and color specified.
     *  
     * @param Value Value to be represented by the bar, e.g. 65.
     * @param Color Color of the bar, e.g. Color.BLACK.
     */	  	
    public BarStackSegment(int Value, int Color) {
        this.Value = Value;
        this.Color = Color;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
