package com.elnoren.scan;

import java.io.Serializable;

/**
 * How the code scanner (ScanActivity, extra "options") behaves: beep on a result, offer picking
 * the code from a picture (album) or typing it in (input), close as soon as a code is read
 * (autoFinish), and whether it starts scanning right away (enabled).
 */
public class ScanOptions implements Serializable {
    public boolean beepEnabled;
    public boolean albumEnabled = true;
    public boolean inputEnabled;
    public boolean autoFinish = true;
    public boolean enabled = true;

    public static class Builder {
        private final ScanOptions options = new ScanOptions();

        public Builder setBeepEnabled(boolean beepEnabled) {
            options.beepEnabled = beepEnabled;
            return this;
        }

        public Builder albumEnabled(boolean albumEnabled) {
            options.albumEnabled = albumEnabled;
            return this;
        }

        public Builder inputEnabled(boolean inputEnabled) {
            options.inputEnabled = inputEnabled;
            return this;
        }

        public Builder setAutoFinish(boolean autoFinish) {
            options.autoFinish = autoFinish;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            options.enabled = enabled;
            return this;
        }

        public ScanOptions build() {
            return options;
        }
    }
}
