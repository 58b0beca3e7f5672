package video.downloaderbrowser.app.util;

import android.content.Context;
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
 * Each override calls the RequestBuilder method with the same signature and casts the result back
 * to GlideRequest, so chained calls keep this type. The casts hold only while those base methods
 * return this instance or a copy of the same class. Otherwise they throw ClassCastException at run
 * time.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder implements Cloneable {

    /**
     * Package-private. Instances come from GlideRequests.a(Class).
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final RequestBuilder a(BaseRequestOptions options) {
        // Both option-apply entry points lead to applyOptions and so to the same base a(options).
        return applyOptions(options);
    }

    @Override
    public final BaseRequestOptions b(BaseRequestOptions options) {
        return applyOptions(options);
    }

    private GlideRequest<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
        return (GlideRequest) super.a(options);
    }

    @Override
    public final RequestBuilder a() {
        // The casts are unchecked at compile time. A base method returning a plain RequestBuilder
        // would fail here, not at the call site.
        return (GlideRequest) super.a();
    }

    @Override
    public final RequestBuilder a(byte[] bytes) {
        return (GlideRequest) super.a(bytes);
    }

    @Override
    public final RequestBuilder a(Uri uri) {
        return (GlideRequest) super.a(uri);
    }

    @Override
    public final RequestBuilder a(String string) {
        return (GlideRequest) super.a(string);
    }

    @Override
    public final RequestBuilder a(Object model) {
        return (GlideRequest) super.a(model);
    }

    @Override
    public final RequestBuilder a(RequestBuilder requestBuilder) {
        return (GlideRequest) super.a(requestBuilder);
    }

    @Override
    public final RequestBuilder b(RequestListener listener) {
        return (GlideRequest) super.b(listener);
    }

    @Override
    public final RequestBuilder a(RequestListener listener) {
        return (GlideRequest) super.a(listener);
    }

    @Override
    public final BaseRequestOptions g() {
        return (GlideRequest) super.g();
    }

    @Override
    public final BaseRequestOptions f() {
        return (GlideRequest) super.f();
    }

    @Override
    public final BaseRequestOptions a(Transformation[] transformations) {
        return (GlideRequest) super.a(transformations);
    }

    @Override
    public final BaseRequestOptions a(Transformation transformation) {
        return (GlideRequest) super.a(transformation);
    }

    @Override
    public final BaseRequestOptions e() {
        return (GlideRequest) super.e();
    }

    @Override
    public final BaseRequestOptions d() {
        return (GlideRequest) super.d();
    }

    @Override
    public final BaseRequestOptions c() {
        return (GlideRequest) super.c();
    }

    @Override
    public final BaseRequestOptions a(DownsampleStrategy strategy) {
        return (GlideRequest) super.a(strategy);
    }

    @Override
    public final BaseRequestOptions a(Class resourceClass) {
        return (GlideRequest) super.a(resourceClass);
    }

    @Override
    public final BaseRequestOptions a(Option option, Object value) {
        return (GlideRequest) super.a(option, value);
    }

    @Override
    public final BaseRequestOptions b() {
        return (GlideRequest) super.a();
    }

    @Override
    public final BaseRequestOptions a(Key key) {
        return (GlideRequest) super.a(key);
    }

    @Override
    public final BaseRequestOptions a(int width, int height) {
        return (GlideRequest) super.a(width, height);
    }

    @Override
    public final BaseRequestOptions b(boolean flag) {
        return (GlideRequest) super.b(flag);
    }

    @Override
    public final BaseRequestOptions b(int value) {
        return (GlideRequest) super.b(value);
    }

    @Override
    public final BaseRequestOptions a(int value) {
        return (GlideRequest) super.a(value);
    }

    @Override
    public final BaseRequestOptions a(Drawable drawable) {
        return (GlideRequest) super.a(drawable);
    }

    @Override
    public final BaseRequestOptions a(Priority priority) {
        return (GlideRequest) super.a(priority);
    }

    @Override
    public final BaseRequestOptions a(DiskCacheStrategy strategy) {
        return (GlideRequest) super.a(strategy);
    }

    @Override
    public final BaseRequestOptions a(boolean flag) {
        return (GlideRequest) super.a(flag);
    }

    @Override
    public final BaseRequestOptions a(float value) {
        return (GlideRequest) super.a(value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the result of the base a() cast to GlideRequest, so a clone keeps the subclass
        // type.
        return (GlideRequest) super.a();
    }
}
