package video.downloaderbrowser.app.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    /**
     * Constructor for internal use.
     *
     * @param glide              The Glide singleton.
     * @param lifecycle          The Lifecycle implementation that will inform this RequestManager about Activity and
     *                           Fragment lifecycle events.
     * @param treeNode           The RequestManagerTreeNode returned by a retained Headless/SupportRequestManagerFragment.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected final void setRequestOptions(RequestOptions requestOptions) {
        // Options that are already GlideOptions are passed on unchanged. Any other RequestOptions
        // is first copied into a new GlideOptions, so the stored options always keep that type.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().applyOptions(requestOptions));
        }
    }

    @Override
    public final <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every builder this manager creates is a GlideRequest, built on this manager's Glide and
        // Context.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }
}
