// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (the library is not
// served): the data sets a LineChart draws, with their common x and y range.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public int getEntryCount() {
        int n = 0;
        for (LineDataSet set : dataSets) n += set.getEntryCount();
        return n;
    }

    /**
     * These ranges are worked out again from the sets on each call here, unlike MPAndroidChart,
     * which keeps them from construction until notifyDataChanged().
     */
    public float getXMin() {
        float v = Float.MAX_VALUE;
        for (LineDataSet set : dataSets) v = Math.min(v, set.getXMin());
        return v;
    }

    public float getXMax() {
        float v = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) v = Math.max(v, set.getXMax());
        return v;
    }

    public float getYMin() {
        float v = Float.MAX_VALUE;
        for (LineDataSet set : dataSets) v = Math.min(v, set.getYMin());
        return v;
    }

    public float getYMax() {
        float v = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) v = Math.max(v, set.getYMax());
        return v;
    }
}
