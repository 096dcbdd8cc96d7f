// Stand-in for com.cleveroad.audiovisualization.DbmHandler: base class that turns received audio data into per-layer level arrays through onDataReceivedImpl; nothing is rendered.
package com.cleveroad.audiovisualization;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Arrays;

public abstract class DbmHandler<T> {

    private float[] dBmArray = new float[1];
    private float[] ampsArray = new float[1];

    /** Called by GLAudioVisualizationView.linkTo with the view's number of layers. */
    void setUp(int layersCount) {
        int count = Math.max(layersCount, 1);
        dBmArray = new float[count];
        ampsArray = new float[count];
    }

    /** Feeds one piece of audio data through onDataReceivedImpl into the level arrays. */
    public final void onDataReceived(T data) {
        onDataReceivedImpl(data, dBmArray.length, dBmArray, ampsArray);
    }

    /** Fills dBmArray and ampsArray (one value per layer) from data. */
    protected abstract void onDataReceivedImpl(T data, int layersCount, float[] dBmArray, float[] ampsArray);

    /** Sets every level back to zero. */
    protected void calmDownAndStopRendering() {
        Arrays.fill(dBmArray, 0f);
        Arrays.fill(ampsArray, 0f);
    }

    /** Nothing to free in this stand-in. */
    public void release() {
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * Returns a handler for the player's audio session. The real library wraps an
         * android.media.audiofx.Visualizer here; this stand-in does not create one (it needs native
         * audio effects, which are unavailable under Robolectric), so it only stores the session id
         * and nothing feeds it data.
         */
        public static DbmHandler<byte[]> newVisualizerHandler(Context context, MediaPlayer mediaPlayer) {
            return new VisualizerStandInHandler(mediaPlayer.getAudioSessionId());
        }
    }

    /** Handler for a player's audio session; turns 8-bit waveform data into a 0..1 peak level. */
    private static final class VisualizerStandInHandler extends DbmHandler<byte[]> {

        private final int audioSessionId;

        VisualizerStandInHandler(int audioSessionId) {
            this.audioSessionId = audioSessionId;
        }

        @Override
        protected void onDataReceivedImpl(byte[] waveform, int layersCount, float[] dBmArray, float[] ampsArray) {
            int peak = 0;
            for (byte b : waveform) {
                // Visualizer waveform bytes are unsigned 8-bit samples centred on 128.
                peak = Math.max(peak, Math.abs((b & 0xFF) - 128));
            }
            float level = Math.min(peak / 128f, 1f);
            Arrays.fill(dBmArray, level);
            Arrays.fill(ampsArray, level);
        }
    }
}
