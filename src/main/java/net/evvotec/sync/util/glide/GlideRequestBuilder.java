package net.evvotec.sync.util.glide;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.a0.f.u;
import com.bumptech.glide.load.o;
import com.bumptech.glide.load.r;
import com.bumptech.glide.load.w;
import com.bumptech.glide.load.y.x;
import com.bumptech.glide.p;
import com.bumptech.glide.s;

/**
 * Every override casts the superclass result back to GlideRequestBuilder. This holds only while
 * the superclass returns this instance or a copy of the same class.
 */
public class GlideRequestBuilder extends p implements Cloneable {
    /**
     * Package-private, so instances come only from GlideRequestManager.i, which passes the
     * manager's own glide and context.
     */
    GlideRequestBuilder(@NonNull com.bumptech.glide.d_2 glide, @NonNull s requestManager, @NonNull Class<?> aClass, @NonNull Context context) {
        super(glide, requestManager, aClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a H() {
        return (GlideRequestBuilder)super.H();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a I() {
        return (GlideRequestBuilder) super.I();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a J() {
        return (GlideRequestBuilder)super.J();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a L(int width, int height) {
        return (GlideRequestBuilder)super.L(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a M(int resourceId) {
        return (GlideRequestBuilder)super.M(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a a(@NonNull com.bumptech.glide.z.a options) {
        // Routes through Y_2 rather than super.a, so both overrides share a single path.
        return (GlideRequestBuilder)super.Y_2(options);
    }

    @NonNull
    @Override
    @CheckResult
    public p Y_2(@NonNull com.bumptech.glide.z.a options) {
        return (GlideRequestBuilder)super.Y_2(options);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a N(@NonNull com.bumptech.glide.h priority) {
        return (GlideRequestBuilder)super.N(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a P(@NonNull r optionKey, @NonNull Object options) {
        return (GlideRequestBuilder)super.P(optionKey, options);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a Q(@NonNull o force) {
        return (GlideRequestBuilder)super.Q(force);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a R(boolean skip) {
        return (GlideRequestBuilder)super.R(skip);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a S(@NonNull w transformation) {
        return (GlideRequestBuilder)super.S(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a W(boolean isTransform) {
        return (GlideRequestBuilder)super.W(isTransform);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder clone() {
        return (GlideRequestBuilder)super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public p f0(@Nullable Uri uri) {
        // Here and in h0, i0 and X, the superclass result is dropped and this is returned, so
        // chained calls keep working on the same builder.
        super.f0(uri);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public p g0(@Nullable Integer resourceId) {
        return (GlideRequestBuilder)super.g0(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public  p h0(@Nullable Object model) {
        super.h0(model);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public  p i0(@Nullable String model) {
        super.i0(model);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public p X(@Nullable com.bumptech.glide.z.d_2 requestListener) {
        super.X(requestListener);
        return this;
    }

    @NonNull
    @Override
    public  com.bumptech.glide.z.a d_3() {
        // Delegates to clone, so d_3 and clone always yield the same GlideRequestBuilder copy.
        return clone();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a e(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder)super.e(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a f(@NonNull x strategy) {
        return (GlideRequestBuilder)super.f(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a g(@NonNull u strategy) {
        return (GlideRequestBuilder)super.g(strategy);
    }

    /**
     * downsample, centerCrop and overrideSize wrap f, J and M and return GlideRequestBuilder
     * directly, so callers need no cast.
     */
    @NonNull
    @CheckResult
    public GlideRequestBuilder downsample(@NonNull x strategy) {
        return (GlideRequestBuilder)super.f(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder centerCrop() {
        return (GlideRequestBuilder)super.J();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder overrideSize(int size) {
        // The single size value goes to M as its only int argument.
        return (GlideRequestBuilder)super.M(size);
    }
}
