/*
 * Holds image-loading settings that are built once through a nested Builder and read back through
 * getters. The options class has no setters, so the values stay fixed after build. Defaults come
 * from the Builder, whose chained setters cover only width, height and placeholder.
 */
package me.dt.imageloader;

import android.graphics.drawable.Drawable;

import me.dt.imageloader.transformation.RoundedCornerTransformation;

public class ImageLoadOptions {
    private int width;
    private int height;
    private int cornerRadius;
    private boolean crossFade;
    private boolean centerCrop;
    private boolean fitCenter;
    private boolean circleCrop;
    private boolean preload;
    private boolean retryOnError;
    private boolean asBitmap;
    private boolean animate;
    private DiskCacheStrategy diskCacheStrategy;
    private RoundedCornerTransformation.CornerType cornerType;
    private OnLoaderProgressCallback progressCallback;
    private Drawable placeholder;
    /**
     * Independent of width and height; nothing here keeps the two in step.
     */
    private ImageSize size;

    public final int getCornerRadius() {
        return cornerRadius;
    }

    public final boolean isCrossFade() {
        return crossFade;
    }

    public final int getWidth() {
        return width;
    }

    public final Drawable getPlaceholder() {
        return placeholder;
    }

    public final ImageSize getSize() {
        return size;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isCenterCrop() {
        return centerCrop;
    }


    public final boolean isAnimate() {
        return animate;
    }

    public final boolean isFitCenter() {
        return fitCenter;
    }


    public final boolean isPreload() {
        return preload;
    }

    public final boolean isRetryOnError() {
        return retryOnError;
    }

    public final boolean isAsBitmap() {
        return asBitmap;
    }

    public final boolean isCircleCrop() {
        return circleCrop;
    }

    public final DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public final RoundedCornerTransformation.CornerType getCornerType() {
        return cornerType;
    }

    /**
     * Copies all sixteen Builder fields one to one, so each getter returns what the Builder held
     * at build time.
     */
    private ImageLoadOptions(Builder builder) {
        this.width = builder.width;
        this.placeholder = builder.placeholder;
        this.height = builder.height;
        this.centerCrop = builder.centerCrop;
        this.animate = builder.animate;
        this.size = builder.size;
        this.fitCenter = builder.fitCenter;
        this.retryOnError = builder.retryOnError;
        this.preload = builder.preload;
        this.asBitmap = builder.asBitmap;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.crossFade = builder.crossFade;
        this.cornerRadius = builder.cornerRadius;
        this.cornerType = builder.cornerType;
        this.progressCallback = builder.progressCallback;
        this.circleCrop = builder.circleCrop;
    }

    /**
     * Stored as given; the Builder starts with DEFAULT.
     */
    public enum DiskCacheStrategy {
        All,
        NONE,
        SOURCE,
        RESULT,
        DEFAULT
    }

    public static final class Builder {
        /**
         * Both start at -1 and are public, so callers can assign them directly as well as through
         * setWidth and setHeight; no range is checked.
         */
        public int width = -1;
        public int height = -1;
        private Drawable placeholder;
        private ImageSize size;
        private boolean centerCrop = false;
        private boolean animate = false;
        private boolean asBitmap = false;
        private boolean fitCenter = false;
        private boolean preload = false;
        private boolean retryOnError = false;
        private int cornerRadius = 0;
        /**
         * These defaults, like the false booleans and null placeholder, size and callback, are
         * copied into every options object this Builder builds.
         */
        private RoundedCornerTransformation.CornerType cornerType = RoundedCornerTransformation.CornerType.ALL;
        private boolean crossFade = false;
        private boolean circleCrop = false;
        private OnLoaderProgressCallback progressCallback;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;

        public Builder() {
        }


        /**
         * Returns this Builder for chaining. For example, new
         * Builder().setWidth(200).setHeight(100).build() gives width 200, height 100 and all other
         * defaults.
         */
        public final Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public final Builder setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public final Builder setHeight(int height) {
            this.height = height;
            return this;
        }


        /**
         * Each call creates a new options object from the current values, so one Builder can build
         * several, and later setter calls leave built objects unchanged.
         */
        public final ImageLoadOptions build() {
            return new ImageLoadOptions(this);
        }
    }

    /**
     * A plain width and height pair read through getters.
     */
    public static final class ImageSize {
        private int width;
        private int height;

        public final int getWidth() {
            return width;
        }

        public final int getHeight() {
            return height;
        }
    }


}
