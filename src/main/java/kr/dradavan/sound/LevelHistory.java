/*
 * Keeps the last 50 levels in a ring buffer and turns them into a mirrored zigzag path centred on
 * the dial. addValue overwrites the oldest slot. buildPath lays out each value as two points, one
 * below and one above the centre line, with the newest value at the right edge. reset only rewinds
 * the indexes.
 */
package kr.dradavan.sound;

import android.graphics.Path;

class LevelHistory {
    final CustomView view;
    final int capacity;

    float[] values; 
    int writeIndex;
    int startIndex;
    boolean needsLayout;
    boolean wrapped;

    float baseY;
    float startX;
    float graphWidth;
    float graphHeight;
    float stepX; // 横轴步长
    float scaleY; // 纵轴间隔

    Path path;

    LevelHistory(CustomView cv) {
        view = cv;
        capacity = 50;
        values = new float[capacity];
        writeIndex = 0;
        startIndex = 1;
        needsLayout = true;
        wrapped = false;
    }
    
    final void reset() {
        // Drawing starts at slot 1, where the first new value lands.
        startIndex = 1;
        writeIndex = 0;
        wrapped = false;
    }
    
    final void addValue(float value) {
    	// The index moves first, so the first value lands in slot 1 and slot 0 fills only when the
    	// index wraps.
    	writeIndex += 1;

        if (writeIndex > values.length - 1) {
            writeIndex = 0;
            wrapped = true;
        }

        values[writeIndex] = value;
    }

    final Path buildPath() {
    	// 布局计算只需执行一次
        if (needsLayout) {
        	graphWidth = view.dialBitmap.getWidth() * 0.75f;
        	graphHeight = (view.dialBitmap.getHeight() / 2) * 0.7f;
 
            startX = view.centerX - graphWidth / 2.0f;
            baseY = view.centerY;
            // Each value takes two steps, so 50 values span the 100 steps of graphWidth. A value
            // of 120 swings the full graphHeight each way.
            stepX = graphWidth / 100.0f;
            scaleY = graphHeight / 120.0f; // 最大值显示范围

            needsLayout = false;
        }

        path = new Path();

        if (wrapped) {
            path.moveTo(startX, baseY);

            for (int i = 0; i < capacity; i++) {
                if (i == 0) {
                    // Once the buffer is full, drawing begins at the oldest slot, just after the
                    // newest: writeIndex 49 gives startIndex 50, which wraps to slot 0.
                    startIndex = writeIndex + 1;
                }

                int iS = startIndex + i;

                if (iS > values.length - 1) {
                    iS -= capacity;
                }

                path.lineTo(startX + (stepX * (i * 2.0f + 1.0f)), baseY + (scaleY * values[iS]));
                path.lineTo(startX + (stepX * (i * 2.0f + 2.0f)), baseY - (scaleY * values[iS]));
            }

        } else {
            // Until the buffer fills, the trace is shifted right so its newest value ends at the
            // right edge: writeIndex 10 gives offset 40 and a start 80 steps in.
            int offset = capacity - writeIndex;
            path.moveTo(startX + (stepX * offset * 2.0f), baseY);

            for (int i = 0; i < writeIndex; i++) {
                int iS = startIndex + i;

                if (iS > values.length - 1) {
                    iS -= capacity;
                }

                path.lineTo(startX + (stepX * offset * 2.0f) + (stepX * (i * 2.0f + 1.0f)), baseY + (scaleY * values[iS]));
                path.lineTo(startX + (stepX * offset * 2.0f) + (stepX * (i * 2.0f + 2.0f)), baseY - (scaleY * values[iS]));
            }
        }

        return path;
    }
}
