/*
 * Maps each loudness sample, scaled down by 100, to one of four levels and writes it to the first
 * slot of both arrays the audio visualizer supplies; stop ends rendering and prints any exception.
 */
package brivaza.tnt.samsungdevicetest.audioRecord;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler<Float> {

    @Override
    protected void onDataReceivedImpl(Float data, int px, float[] fftData, float[] recordData) {
        Float getdata=data/100;
        // For example, data 65 gives 0.65, which falls in the band above 0.6 up to 0.7 and becomes
        // 0.6.
        if (getdata <=0.5) {
            getdata=0f;
        } else if (getdata > 0.5 && getdata <=0.6) {
            getdata=0.2f;
        } else if (getdata > 0.6 && getdata <=0.7) {
            getdata=0.6f;
        } else if (getdata > 0.7) {
            getdata=1f;
        }

        try {
            fftData[0] = getdata;
            recordData[0] = getdata;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stop() {
        try {
            calmDownAndStopRendering();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
