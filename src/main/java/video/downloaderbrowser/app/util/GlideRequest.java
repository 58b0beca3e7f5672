/*
 * Wraps Glide's RequestBuilder so that each chained option or load call returns GlideRequest
 * instead of the base type. Each override calls the same method in RequestBuilder and casts the
 * result. The cast holds because the base methods return this builder or a copy made through
 * clone(), which this class overrides to keep the subclass type.
 */
package video.downloaderbrowser.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * TranscodeType is the resource type the request delivers, for example Drawable or Bitmap;
 * GlideRequests.as(Class) fixes it when the builder is created.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private. Instances come from GlideRequests.as(Class).
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // All four arguments go to RequestBuilder unchanged; requests built here are later tracked
        // by this requestManager.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        // Routes through applyOptions so that the cast sits in one place.
        return applyOptions(options);
    }

    private GlideRequest<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
        // The given options are merged into this builder's own options, so values set in options
        // replace ones already present.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * In RequestBuilder, load(byte[]) also turns off disk caching and memory caching unless those
     * were already set, because raw bytes have no stable cache key.
     */
    @Override
    public final GlideRequest<TranscodeType> load(byte[] bytes) {
        return (GlideRequest<TranscodeType>) super.load(bytes);
    }

    @Override
    public final GlideRequest<TranscodeType> load(Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    public final GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * The typed overloads pick a matching loader directly; load(Object) accepts any model that a
     * registered loader can handle.
     */
    @Override
    public final GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * The given builder runs only when this request fails.
     */
    @Override
    public final GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType> requestBuilder) {
        return (GlideRequest<TranscodeType>) super.error(requestBuilder);
    }

    /**
     * listener replaces any listeners set before it, whereas addListener below appends to them.
     */
    @Override
    public final GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public final GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    /**
     * fitCenter, circleCrop, centerCrop and centerInside each set a bitmap transformation that
     * scales the image to the target size.
     */
    @Override
    public final GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    public final GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    /**
     * With several transformations, they are applied in the order given, as one combined
     * transformation.
     */
    @Override
    public final GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @Override
    public final GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    public final GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public final GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    /**
     * Turns off the transition animation when the loaded resource is shown.
     */
    @Override
    public final GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    @Override
    public final GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Limits decoding to the given resource class.
     */
    @Override
    public final GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public final <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    /**
     * The key becomes part of the cache key, so changing it makes cached entries for the same
     * model miss.
     */
    @Override
    public final GlideRequest<TranscodeType> signature(Key key) {
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    /**
     * Loads at this fixed size in pixels instead of the target view's size.
     */
    @Override
    public final GlideRequest<TranscodeType> override(int width, int height) {
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    /**
     * Passing true bypasses the memory cache for this request.
     */
    @Override
    public final GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public final GlideRequest<TranscodeType> error(int value) {
        // error(int) and placeholder(int) take drawable resource ids, shown on failure and while
        // loading respectively.
        return (GlideRequest<TranscodeType>) super.error(value);
    }

    @Override
    public final GlideRequest<TranscodeType> placeholder(int value) {
        return (GlideRequest<TranscodeType>) super.placeholder(value);
    }

    @Override
    public final GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public final GlideRequest<TranscodeType> priority(Priority priority) {
        // Sets the order in which this request is scheduled relative to other pending loads.
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    public final GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * Passing true makes the request fail instead of fetching when the resource is not already
     * cached.
     */
    @Override
    public final GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * Scales the target size; a value of 0.5 with a 200x100 target loads 100x50. Glide rejects
     * values outside 0 to 1 with IllegalArgumentException.
     */
    @Override
    public final GlideRequest<TranscodeType> sizeMultiplier(float value) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(value);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // Returns the base clone() cast to GlideRequest, so a clone keeps the subclass type.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
