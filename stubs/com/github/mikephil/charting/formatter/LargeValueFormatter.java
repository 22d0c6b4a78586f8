// Stand-in for MPAndroidChart's LargeValueFormatter: writes large values short, with k/m/b/t suffixes (8000 -> "8k").
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class LargeValueFormatter extends ValueFormatter {
    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};
    private final DecimalFormat format = new DecimalFormat("#.#");
    private String appendix = "";

    public LargeValueFormatter() {
    }

    public LargeValueFormatter(String appendix) {
        this.appendix = appendix == null ? "" : appendix;
    }

    public void setAppendix(String appendix) {
        this.appendix = appendix == null ? "" : appendix;
    }

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int step = 0;
        while (Math.abs(v) >= 1000 && step < SUFFIX.length - 1) {
            v /= 1000;
            step++;
        }
        return format.format(v) + SUFFIX[step] + appendix;
    }
}
