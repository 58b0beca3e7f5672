package video.downloaderbrowser.app.util;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions whose applied and cloned results stay typed as GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public final GlideOptions apply(BaseRequestOptions<?> options) {
        // Routed through applyOptions so the result keeps the GlideOptions type.
        return applyOptions(options);
    }

    public final GlideOptions applyOptions(BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final GlideOptions clone() {
        // Copies via the base clone() and casts, so a clone is still a GlideOptions.
        return (GlideOptions) super.clone();
    }
}
