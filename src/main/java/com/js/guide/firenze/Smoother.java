package com.js.guide.firenze;

public class Smoother {

    // smoothing factor, between 0 (extreme smoothing) and 1 (no smoothing)
    static final float ALPHA = 0.15f;

    /**
     * Exponential smoothing done in place on oldValues. For example, old 10 and new 20 give 10 +
     * 0.15 × 10 = 11.5. On the first call newValues itself is returned, so later calls modify that
     * array. Both arrays need equal length.
     */
    protected static float[] smoothValues(float[] newValues, float[] oldValues) {
        if (oldValues == null) return newValues;

        // smooth
        for (int i = 0; i < newValues.length; i++) {
            oldValues[i] += ALPHA * (newValues[i] - oldValues[i]);
        }

        return oldValues;
    }

}
