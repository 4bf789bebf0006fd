/*
 * Narrows Glide's RequestOptions so each option method returns GlideRequestOptions, which keeps
 * the subclass type across chained calls. GlideRequestManager holds its default options as this
 * class and uses applyOptions to copy plain options into a fresh instance. Most overrides forward
 * to the superclass and cast the result, so they rely on it being this object or a copy of the
 * same class. lock instead returns this directly.
 */
package net.evvotec.sync.util.glide;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @NonNull
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions requestOptions) {
        // Merges requestOptions into these options, and values set in the argument take
        // precedence.
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    /**
     * Does the same merge as apply, under a name that is not an override; GlideRequestManager
     * calls it on a new instance to convert plain RequestOptions.
     */
    public GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions optionalCenterCrop() {
        // Center-crops only when the decoded type supports it; otherwise the call adds nothing.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions lock() {
        // Locking marks these options as finished. The superclass result is dropped and this is
        // returned, so the chain keeps the GlideRequestOptions type.
        super.lock();
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        // Pins the load to width by height pixels instead of the target's own size.
        return (GlideRequestOptions) super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions set(@NonNull Option optionKey, @NonNull Object options) {
        return (GlideRequestOptions) super.set(optionKey, options);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions signature(@NonNull Key force) {
        // The signature joins the cache key, so a new value causes the same model to be loaded
        // again rather than served from cache.
        return (GlideRequestOptions) super.signature(force);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean b) {
        // True keeps results out of the memory cache, while disk caching is governed by
        // diskCacheStrategy.
        return (GlideRequestOptions) super.skipMemoryCache(b);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean b) {
        return (GlideRequestOptions) super.useAnimationPool(b);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions autoClone() {
        // With autoClone, changing locked options works on a copy and returns it, so callers must
        // keep the returned object.
        return (GlideRequestOptions) super.autoClone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> aClass) {
        return (GlideRequestOptions) super.decode(aClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses which stages of the load Glide caches on disk.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @Override
    public GlideRequestOptions clone() {
        // clone() and its Object bridge both go through super.clone(), so both produce the same kind of copy,
        // which must keep this class for the cast.
        return (GlideRequestOptions)super.clone();
    }
}
