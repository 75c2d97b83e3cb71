/*
 * Keeps a ring buffer of levels, clamped to 100, and turns it into the line path of the waveform
 * strip. The slot count follows SmartSound.sampleDuration at construction, capped at 3000. Beyond
 * that, addSample collects groupSize readings and stores the mean of the three largest as one
 * slot. buildPath draws oldest to newest, left to right, and rebuilds only when no group is half
 * filled. reset rewinds the indexes.
 */
package kr.dradavan.sound;

import android.graphics.Path;

class WaveformBuffer {
    final CustomView view;
    final int capacity;
    final int maxValue;

    int[] samples; 
    int groupSize;
    int[] groupBuffer; 
    int groupIndex;

    int writeIndex;
    int startIndex; // 起点索引
    boolean needsLayout;
    boolean wrapped;

    float plotWidth;
    float plotHeight;
    float plotStartX;
    float plotBaseY;
    float stepX; // 横轴步长
    float scaleY; // 纵轴比例

    Path path;

    WaveformBuffer(CustomView cv) {
        view = cv;
        // Read once, so a later duration change affects only buffers built afterwards.
        capacity = SmartSound.sampleDuration;
        maxValue = 100;
        // A duration of 150 gives 150 slots and groupSize 0, with a one-slot groupBuffer that is
        // never used. A duration of 9000 gives 3000 slots with groups of 3.
        samples = new int[capacity <= 3000 ? capacity : 3000];
        groupSize = capacity / 3000;
        groupBuffer = new int[groupSize > 0 ? groupSize : 1];
        groupIndex = 0;
        writeIndex = 0;
        startIndex = 1;
        needsLayout = true;
        wrapped = false;
        path = new Path();
    }
    
    /** 平均电平计算 **/
    private int averageGroup() {
        // Keeps the three largest values by swapping each larger one down the list, which
        // overwrites groupBuffer. Returns their mean: {5, 9, 2, 7} gives (9+7+5)/3 = 7, and a
        // group of 1 or 2 gives the mean of just those.
        int[] maxValues = new int[]{0, 0, 0};

        for (int i = 0; i < groupSize; i++) {
            if (groupBuffer[i] > maxValues[0]) {
            	// Three XORs swap groupBuffer[i] with maxValues[0] without a temporary; the
            	// smaller value then moves on to the next comparison.
            	maxValues[0] = groupBuffer[i] ^ maxValues[0];
            	groupBuffer[i] = groupBuffer[i] ^ maxValues[0];
            	maxValues[0] = groupBuffer[i] ^ maxValues[0];
            }

            if (groupBuffer[i] > maxValues[1]) {
            	maxValues[1] = groupBuffer[i] ^ maxValues[1];
            	groupBuffer[i] = groupBuffer[i] ^ maxValues[1];
            	maxValues[1] = groupBuffer[i] ^ maxValues[1];
            }
            
            if (groupBuffer[i] > maxValues[2]) {
            	maxValues[2] = groupBuffer[i] ^ maxValues[2];
            	groupBuffer[i] = groupBuffer[i] ^ maxValues[2];
            	maxValues[2] = groupBuffer[i] ^ maxValues[2];
            }
        }

        return Math.round((maxValues[0] + maxValues[1] + maxValues[2]) / (float) Math.min(groupSize, 3));
    }

    final void addSample(int level) {
        if (capacity <= 3000) {
            // The index moves first, so the first sample lands in slot 1.
            writeIndex += 1;

            if (writeIndex > samples.length - 1) {
                writeIndex = 0;
                wrapped = true;
            }

            samples[writeIndex] = Math.min(level, maxValue);

        } else {
            // With groupSize 3, the first two readings are only buffered. The third writes one
            // averaged slot and resets groupIndex.
            if (groupIndex == groupSize - 1) {
                groupBuffer[groupIndex] = Math.min(level, maxValue);
                writeIndex += 1;

                if (writeIndex > samples.length - 1) {
                    writeIndex = 0;
                    wrapped = true;
                }

                samples[writeIndex] = averageGroup();
                groupIndex = 0;
            } else {
                groupBuffer[groupIndex] = Math.min(level, maxValue);
                groupIndex += 1;
            }
        }
    }

    final void reset() {
        // Only the indexes and the start time are reset; old values stay until they are
        // overwritten. Drawing starts at slot 1, where the first new sample lands.
        startIndex = 1;
        writeIndex = 0;
        view.startTime = System.currentTimeMillis();
        wrapped = false;
    }

    final Path buildPath() {
    	// 布局计算只需执行一次，数值在运行中不变化
        if (needsLayout) {
            plotWidth = (float) view.bottomBitmap.getWidth() * 0.9f;
            plotHeight = (float) view.bottomBitmap.getHeight();
            // Landscape places the plot near the right edge of the view; portrait centres it
            // horizontally.
            plotStartX = view.landscape ? view.viewWidth - (plotWidth / 0.945f) - view.density : (float) (view.viewWidth / 2) - (plotWidth / 2.0f);
            plotBaseY = view.landscape ? view.centerY + (float) view.bottomBitmap.getHeight() - (3.0f * view.density) : view.viewHeight - (view.tickSpacing * view.scale * 5.0f);
            // There is one slot per step: with 150 slots each sample gets 1/150 of plotWidth, and
            // a level of 100 reaches plotHeight above the base.
            stepX = plotWidth / (float) samples.length;
            scaleY = plotHeight / (float) maxValue;

            if (capacity == 150) {
                plotStartX = plotStartX + (view.viewWidth / 200);
            }

            needsLayout = false;
        }

        // With grouping, the path is rebuilt only after a full group is stored, and the previous
        // path is returned in between. Without grouping, groupIndex stays 0.
        if (groupIndex == 0) {
            path.reset();
            path.moveTo(plotStartX, plotBaseY);

            // Before wrapping, slots 1 through writeIndex are drawn. After wrapping, all slots are
            // drawn from the oldest, writeIndex + 1: writeIndex 149 of 150 slots gives 150, which
            // wraps to slot 0.
            for (int i = 0; i < (wrapped ? samples.length : writeIndex); i++) {
                if (i == 0 && wrapped) {
                	startIndex = writeIndex + 1;
                }

                int iS = startIndex + i;

                if (iS > samples.length - 1) {
                    iS -= samples.length;
                }

                // The line starts one step left of plotStartX at the first sample's height rather
                // than at the baseline.
                if (i == 0) {
                	path.moveTo(plotStartX - stepX, plotBaseY - (scaleY * samples[iS]));
                }
                path.lineTo(plotStartX + (stepX * i), plotBaseY - (scaleY * samples[iS]));
            }
        }

        return path;
    }
}
