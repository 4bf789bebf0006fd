/*
 * Narrows Glide's RequestBuilder so each chaining method returns GlideRequestBuilder, letting
 * callers keep the subclass type across a chain of calls. Most overrides forward to the superclass
 * and cast its result. That cast relies on the superclass handing back an object of this class,
 * which holds when it returns this builder or a clone of it. The load overloads for Uri, Object
 * and String, and addListener, instead return this after calling the superclass. Callers reach
 * these builders through GlideRequestManager, which also stores its default options as
 * GlideRequestOptions.
 */
package net.evvotec.sync.util.glide;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Declares Cloneable so that clone() below can return a copy typed as this class, and the casts
 * that follow a copy still succeed.
 */
public class GlideRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so instances come only from GlideRequestManager.as, which passes the
     * manager's own glide and context.
     */
    GlideRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull RequestManager requestManager, @NonNull Class<?> aClass, @NonNull Context context) {
        super(glide, requestManager, aClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder optionalCenterCrop() {
        // Applies center-crop only when the type being decoded supports that transformation;
        // otherwise the call leaves the request unchanged.
        return (GlideRequestBuilder)super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder optionalCenterInside() {
        return (GlideRequestBuilder) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder optionalFitCenter() {
        return (GlideRequestBuilder)super.optionalFitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder override(int width, int height) {
        // Fixes the target size in pixels, so the load uses these dimensions instead of the
        // measured size of the target.
        return (GlideRequestBuilder)super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder placeholder(int resourceId) {
        // Takes an Android drawable resource id that is shown while the load is still running.
        return (GlideRequestBuilder)super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder apply(@NonNull com.bumptech.glide.request.BaseRequestOptions options) {
        // Merges the given options into this builder's options, and values set in the argument
        // take precedence over the ones already here.
        return (GlideRequestBuilder)super.apply(options);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestBuilder)super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder set(@NonNull Option optionKey, @NonNull Object options) {
        // Stores one option value under its typed key for the decoders and loaders of this request
        // to read.
        return (GlideRequestBuilder)super.set(optionKey, options);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder signature(@NonNull Key force) {
        // The signature becomes part of the cache key, so changing it makes Glide treat the same
        // model as a new cache entry.
        return (GlideRequestBuilder)super.signature(force);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder skipMemoryCache(boolean skip) {
        // Passing true keeps this request's result out of the memory cache; disk caching is set
        // separately through diskCacheStrategy.
        return (GlideRequestBuilder)super.skipMemoryCache(skip);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder transform(@NonNull Transformation transformation) {
        return (GlideRequestBuilder)super.transform(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder useAnimationPool(boolean isTransform) {
        return (GlideRequestBuilder)super.useAnimationPool(isTransform);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder clone() {
        // Without the cast, callers would get the plain RequestBuilder type and lose the narrowed
        // chaining methods.
        return (GlideRequestBuilder)super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder load(@Nullable Uri uri) {
        // Here and in load(Object), load(String) and addListener, the superclass result is dropped and this is returned, so
        // chained calls keep working on the same builder.
        super.load(uri);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder load(@Nullable Integer resourceId) {
        // Unlike the other load overloads, this one casts the superclass result instead of
        // returning this.
        return (GlideRequestBuilder)super.load(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public  GlideRequestBuilder load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public  GlideRequestBuilder load(@Nullable String model) {
        super.load(model);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder addListener(@Nullable com.bumptech.glide.request.RequestListener requestListener) {
        super.addListener(requestListener);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder decode(@NonNull Class resourceClass) {
        // Sets the resource class that the request decodes into.
        return (GlideRequestBuilder)super.decode(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses what Glide writes to and reads from its disk cache for this request, whether
        // source data, the decoded resource, both or neither.
        return (GlideRequestBuilder)super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder downsample(@NonNull DownsampleStrategy strategy) {
        // Sets how the decoded bitmap is scaled down relative to the target size.
        return (GlideRequestBuilder)super.downsample(strategy);
    }
}
