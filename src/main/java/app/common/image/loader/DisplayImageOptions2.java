package app.common.image.loader;

import android.graphics.BitmapFactory;

/**
 * How an image is loaded: whether it is kept in the memory and disk caches, and the options it
 * is decoded with. Made by its Builder.
 */
public class DisplayImageOptions2 {

    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final BitmapFactory.Options decodingOptions;

    private DisplayImageOptions2(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        decodingOptions = builder.decodingOptions;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private BitmapFactory.Options decodingOptions;

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder setCacheInMemory(boolean cacheInMemory) {
            return cacheInMemory(cacheInMemory);
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder setCacheOnDisk(boolean cacheOnDisk) {
            return cacheOnDisk(cacheOnDisk);
        }

        public Builder decodingOptions(BitmapFactory.Options decodingOptions) {
            this.decodingOptions = decodingOptions;
            return this;
        }

        public Builder setDecodingOptions(BitmapFactory.Options decodingOptions) {
            return decodingOptions(decodingOptions);
        }

        public DisplayImageOptions2 build() {
            return new DisplayImageOptions2(this);
        }
    }
}
