/*
 * Carries the picker options as a serializable value. Builder starts from the same defaults as the
 * fields here, and each setter stores its value and returns the builder for chaining. build()
 * copies every builder field through the private constructor. Nothing is checked on the way, so
 * maxNum, the aspect ratio and the output size arrive exactly as set.
 */
package com.drasatro.duck.imgsel.config;

import java.io.Serializable;

/**
 * Options of the image list screen, built with {@link Builder} and passed to it in the intent.
 * cropSize gives the crop aspect ratio (aspectX:aspectY) and output size (outputX x outputY).
 */
public class ISListConfig implements Serializable {

    /**
     * The constructor overwrites these initializers, and it is the only way to make an instance,
     * so the Builder's defaults are the ones that count.
     */
    public boolean multiSelect = true;
    public boolean rememberSelected = true;
    public int maxNum = 9;
    public boolean needCrop = false;
    public boolean cropByImageMaxSize = false;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 500;
    public int outputY = 500;
    /**
     * The fields from btnBgColor down stay 0 or null unless the builder sets them.
     */
    public int btnBgColor;
    public int btnTextColor;
    public int statusBarColor;
    public int titleColor;
    public int titleBgColor;
    public String title;
    public int backResId;
    public String filePath;

    /**
     * Copies field by field, so changing the builder afterwards does not change a config already
     * built.
     */
    private ISListConfig(Builder builder) {
        this.multiSelect = builder.multiSelect;
        this.rememberSelected = builder.rememberSelected;
        this.maxNum = builder.maxNum;
        this.needCrop = builder.needCrop;
        this.cropByImageMaxSize = builder.cropByImageMaxSize;
        this.aspectX = builder.aspectX;
        this.aspectY = builder.aspectY;
        this.outputX = builder.outputX;
        this.outputY = builder.outputY;
        this.btnBgColor = builder.btnBgColor;
        this.btnTextColor = builder.btnTextColor;
        this.statusBarColor = builder.statusBarColor;
        this.titleColor = builder.titleColor;
        this.titleBgColor = builder.titleBgColor;
        this.title = builder.title;
        this.backResId = builder.backResId;
        this.filePath = builder.filePath;
    }

    /**
     * Also Serializable. Its defaults match the outer class: multi-select of up to 9, remembered
     * selection, no crop, a 1:1 ratio and 500x500 output.
     */
    public static class Builder implements Serializable {
        private boolean multiSelect = true;
        private boolean rememberSelected = true;
        private int maxNum = 9;
        private boolean needCrop = false;
        private boolean cropByImageMaxSize = false;
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputX = 500;
        private int outputY = 500;
        private int btnBgColor;
        private int btnTextColor;
        private int statusBarColor;
        private int titleColor;
        private int titleBgColor;
        private String title;
        private int backResId;
        private String filePath;

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            this.rememberSelected = rememberSelected;
            return this;
        }

        /**
         * maxNum is stored as given; no range check happens here.
         */
        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder cropByImageMaxSize(boolean cropByImageMaxSize) {
            this.cropByImageMaxSize = cropByImageMaxSize;
            return this;
        }

        /**
         * The first two numbers are the ratio and the last two the output size, as in cropSize(16,
         * 9, 1600, 900). They are not checked against each other.
         */
        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.outputX = outputX;
            this.outputY = outputY;
            return this;
        }

        public Builder btnBgColor(int btnBgColor) {
            this.btnBgColor = btnBgColor;
            return this;
        }

        public Builder btnTextColor(int btnTextColor) {
            this.btnTextColor = btnTextColor;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder backResId(int backResId) {
            this.backResId = backResId;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Each call makes a new config from the current builder values, so one builder can produce
         * several configs.
         */
        public ISListConfig build() {
            return new ISListConfig(this);
        }
    }
}
