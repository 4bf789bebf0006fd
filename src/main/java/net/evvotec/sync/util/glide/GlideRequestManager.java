/*
 * Replaces Glide's RequestManager with one whose requests are built as GlideRequestBuilder and
 * whose default options are held as GlideRequestOptions. The as method creates the typed builders.
 * asBitmap and asDrawable call the superclass and cast its result, so they rely on it building
 * through as. setRequestOptions converts any incoming options to the subclass before storing them.
 */
package net.evvotec.sync.util.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(com.bumptech.glide.Glide glide, Lifecycle connectivityMonitor, RequestManagerTreeNode treeNode, Context context) {
        super(glide, connectivityMonitor, treeNode, context);
    }

    @NonNull
    @Override
    public GlideRequestBuilder as(@NonNull Class clazz) {
        // Builds the subclass directly, so every request from this manager is a
        // GlideRequestBuilder. The casts in asBitmap and asDrawable depend on this.
        return new GlideRequestBuilder(glide, this, clazz, context);
    }
    @NonNull
    @Override
    public RequestBuilder asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @NonNull
    @Override
    public RequestBuilder asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        // Options that are already the subclass are stored as they are. Any other options are
        // copied into a new GlideRequestOptions first, so the stored defaults always have this
        // class.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }
}
