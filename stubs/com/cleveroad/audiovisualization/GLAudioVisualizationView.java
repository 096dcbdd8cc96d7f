// Stand-in for com.cleveroad.audiovisualization.GLAudioVisualizationView: a plain View in place of the OpenGL wave renderer; it keeps its Builder settings and the linked DbmHandler but draws nothing.
package com.cleveroad.audiovisualization;

import android.content.Context;
import android.view.View;

/**
 * A plain View here, unlike the library's class, which renders the waves with OpenGL. This stub
 * draws nothing but its background colour.
 */
public class GLAudioVisualizationView extends View {

    private final Builder settings;
    private DbmHandler<?> handler;
    private boolean resumed;

    private GLAudioVisualizationView(Builder builder) {
        super(builder.context);
        this.settings = builder;
        setBackgroundColor(builder.backgroundColor);
    }

    /** Links the handler that supplies the levels, replacing any earlier one. */
    public void linkTo(DbmHandler<?> dbmHandler) {
        if (handler != null && handler != dbmHandler) {
            handler.release();
        }
        handler = dbmHandler;
        if (handler != null) {
            handler.setUp(settings.layersCount);
        }
    }

    public void onResume() {
        // Only sets a flag; the library also resumes its GL render thread.
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Releases and unlinks the current handler, if any. */
    public void release() {
        if (handler != null) {
            handler.release();
            handler = null;
        }
    }

    public static class Builder {

        private final Context context;
        private int layersCount = 1;
        private int wavesCount;
        private int wavesHeight;
        private int wavesFooterHeight;
        private int bubblesPerLayer;
        private int bubblesSize;
        private boolean bubblesRandomizeSize;
        private int backgroundColor;
        private int[] layerColors;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayersCount(int layersCount) {
            this.layersCount = layersCount;
            return this;
        }

        public Builder setWavesCount(int wavesCount) {
            this.wavesCount = wavesCount;
            return this;
        }

        /** Takes a dimension resource id. */
        public Builder setWavesHeight(int wavesHeightRes) {
            this.wavesHeight = wavesHeightRes;
            return this;
        }

        /** Takes a dimension resource id. */
        public Builder setWavesFooterHeight(int wavesFooterHeightRes) {
            this.wavesFooterHeight = wavesFooterHeightRes;
            return this;
        }

        public Builder setBubblesPerLayer(int bubblesPerLayer) {
            this.bubblesPerLayer = bubblesPerLayer;
            return this;
        }

        /** Takes a dimension resource id. */
        public Builder setBubblesSize(int bubblesSizeRes) {
            this.bubblesSize = bubblesSizeRes;
            return this;
        }

        public Builder setBubblesRandomizeSize(boolean randomize) {
            this.bubblesRandomizeSize = randomize;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setLayerColors(int[] layerColors) {
            this.layerColors = layerColors;
            return this;
        }

        public GLAudioVisualizationView build() {
            return new GLAudioVisualizationView(this);
        }
    }
}
