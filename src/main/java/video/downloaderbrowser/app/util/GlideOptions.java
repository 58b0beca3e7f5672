package video.downloaderbrowser.app.util;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions whose applied and cloned results stay typed as GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public final BaseRequestOptions b(BaseRequestOptions options) {
        // Routed through applyOptions so the result keeps the GlideOptions type.
        return applyOptions(options);
    }

    public final GlideOptions applyOptions(BaseRequestOptions<?> options) {
        return (GlideOptions) super.b(options);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Copies via the base b() and casts, so a clone is still a GlideOptions.
        return (GlideOptions) super.b();
    }
}
