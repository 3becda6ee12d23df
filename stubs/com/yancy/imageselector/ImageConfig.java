/*
 * Stand-in for the ImageConfig of the image selector library com.yancy.imageselector (not served by
 * Maven Central): the options of one selection (colours, several pictures and how many).
 */
package com.yancy.imageselector;

import java.io.Serializable;

public class ImageConfig implements Serializable {

    private final ImageLoader imageLoader;
    private final boolean mutiSelect;
    private final int maxSize;
    /**
     * In this stub only the title background colour has a getter, so the toolbar, submit and title
     * text colours are stored but cannot be read back. The library's selector screen applies them.
     */
    private final int steepToolBarColor;
    private final int titleBgColor;
    private final int titleSubmitTextColor;
    private final int titleTextColor;

    private ImageConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        mutiSelect = builder.mutiSelect;
        maxSize = builder.maxSize;
        steepToolBarColor = builder.steepToolBarColor;
        titleBgColor = builder.titleBgColor;
        titleSubmitTextColor = builder.titleSubmitTextColor;
        titleTextColor = builder.titleTextColor;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean isMutiSelect() {
        return mutiSelect;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getTitleBgColor() {
        return titleBgColor;
    }

    public static class Builder implements Serializable {
        private final ImageLoader imageLoader;
        private boolean mutiSelect;
        private int maxSize = 1;
        private int steepToolBarColor;
        private int titleBgColor;
        private int titleSubmitTextColor;
        private int titleTextColor;

        public Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder mutiSelect() {
            mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
