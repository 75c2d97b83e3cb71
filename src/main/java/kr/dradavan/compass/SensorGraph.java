/*
 * Keeps a ring of 300 field-strength samples, capped at 200, and turns them into a Path for the
 * metal view. addSample writes the next slot, and buildPath reads from oldest to newest. The scale
 * and position are taken from the view's graph image on the first build only, because needsLayout
 * is never set back to true here.
 */
package kr.dradavan.compass;

import android.graphics.Path;

class SensorGraph {
    final int sampleCount;
    final int maxValue;

    float   width, height, startX, baseY, stepX, scaleY;
    boolean needsLayout;

    final MetalView view;

    float[] samples;
    int     writeIndex;
    int     readStart;
    boolean full;

    Path    path;

    SensorGraph(MetalView view) {
        this.view = view;
        sampleCount = 300;
        maxValue = 200;

        samples = new float[sampleCount];
        writeIndex = 0;
        readStart = 1;
        needsLayout = true;
        full = false;

        path = new Path();
    }

    final Path buildPath() {

        if (needsLayout) {
            width = view.graphImage.getWidth() * 0.9f;
            height = view.graphImage.getHeight();
            startX = view.centerX - (width / 1.97f);
            baseY = view.graphBaseY;
            // A width of 270 gives a step of 0.9. A height of 100 gives a scale of 0.5, so a
            // sample of 200 plots 100 pixels above baseY.
            stepX = width / sampleCount;
            scaleY = height / maxValue;
            needsLayout = false;
        }

        path.reset();
        path.moveTo(startX, baseY);

        // Before the ring is full, slots 1 through writeIndex are drawn. Once full, reading starts
        // just past the newest slot. For example, writeIndex 299 gives readStart 300, which wraps
        // to slot 0.
        int len = full ? sampleCount : writeIndex;
        for (int i = 0; i < len; i++) {
            if (i == 0 && full) {
                readStart = writeIndex + 1;
            }
            int idx = readStart + i;
            if( idx > (samples.length - 1)) {
                idx = idx - sampleCount;
            }
            if (i == 0) {
                // The first point starts a new contour one step left of startX, so the earlier
                // moveTo is left as a lone point. With no samples, the path holds only that point.
                path.moveTo(startX - stepX, baseY - scaleY * samples[idx]);
            }
            path.lineTo(startX + stepX * i, baseY - scaleY * samples[idx]);
        }

        return path;
    }

    /**
     * The index advances before the write, so the first sample lands in slot 1, where reading
     * starts until the buffer is full.
     */
    final void addSample(float mag) {
        writeIndex++;
        if (writeIndex > (samples.length - 1)) {
            writeIndex = 0;
            full = true;
        }
        // Values above the cap are stored as the cap, so 350 becomes 200.
        samples[writeIndex] = Math.min(mag, maxValue);
    }


}
