/*
 * Checks that onDataReceivedImpl turns a level into one of four steps (0, 0.2, 0.6 or 1) and
 * writes the same step into both the fft and the record array.
 */
package brivaza.tnt.samsungdevicetest.audioRecord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VisualizerHandlerTest {

    @Test
    public void mapsTheLevelOver100ToFourSteps() {
        VisualizerHandler handler = new VisualizerHandler();
        float[] levels = {40, 50, 55, 65, 70, 90};
        float[] expected = {0, 0, 0.2f, 0.6f, 0.6f, 1};
        for (int i = 0; i < levels.length; i++) {
            float[] fft = new float[1];
            float[] record = new float[1];
            handler.onDataReceivedImpl(levels[i], 1, fft, record);
            // A delta of 0f demands exact float equality, e.g. level 55 must give exactly 0.2f.
            assertEquals("level " + levels[i], expected[i], fft[0], 0f);
            assertEquals("level " + levels[i], expected[i], record[0], 0f);
        }
    }
}
