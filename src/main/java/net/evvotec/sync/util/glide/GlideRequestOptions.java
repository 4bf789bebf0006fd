package net.evvotec.sync.util.glide;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.a0.f.u;
import com.bumptech.glide.load.o;
import com.bumptech.glide.load.r;
import com.bumptech.glide.load.w;
import com.bumptech.glide.load.y.x;

/**
 * Every override casts the superclass result to GlideRequestOptions, so it relies on the
 * superclass returning this instance or a copy of the same class; anything else throws
 * ClassCastException.
 */
public final class GlideRequestOptions extends com.bumptech.glide.z.e_2 implements Cloneable {
    @NonNull
    @Override
    public com.bumptech.glide.z.a a(@NonNull com.bumptech.glide.z.a requestOptions) {
        return (GlideRequestOptions) super.a(requestOptions);
    }

    /**
     * Not an override, so GlideRequestManager can call it to copy options of another class into a
     * fresh GlideRequestOptions.
     */
    public GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.z.a options) {
        return (GlideRequestOptions) super.a(options);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a H() {
        return (GlideRequestOptions) super.H();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a G() {
        // Returns this instead of the superclass result, so the caller always gets back the same
        // instance.
        super.G();
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a I() {
        return (GlideRequestOptions) super.I();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a J() {
        return (GlideRequestOptions) super.J();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a L(int width, int height) {
        return (GlideRequestOptions) super.L(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a M(int resourceId) {
        return (GlideRequestOptions) super.M(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a N(@NonNull com.bumptech.glide.h priority) {
        return (GlideRequestOptions) super.N(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a P(@NonNull r optionKey, @NonNull Object options) {
        return (GlideRequestOptions) super.P(optionKey, options);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a Q(@NonNull o force) {
        return (GlideRequestOptions) super.Q(force);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a R(boolean b) {
        return (GlideRequestOptions) super.R(b);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a S(@NonNull w transformation) {
        return (GlideRequestOptions) super.S(transformation);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.z.a W(boolean b) {
        return (GlideRequestOptions) super.W(b);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a b() {
        return (GlideRequestOptions) super.b();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a e(@NonNull Class<?> aClass) {
        return (GlideRequestOptions) super.e(aClass);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a f(@NonNull x strategy) {
        return (GlideRequestOptions) super.f(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a g(@NonNull u strategy) {
        return (GlideRequestOptions) super.g(strategy);
    }

    @NonNull
    @Override
    public Object clone() {
        // clone and d_3 share one path through super.d_3(), so both produce the same kind of copy,
        // which must keep this class for the cast.
        return (GlideRequestOptions)super.d_3();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.z.a d_3() {
        return (GlideRequestOptions)super.d_3();
    }
}
