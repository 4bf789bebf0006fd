package net.evvotec.sync.util.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.p;
import com.bumptech.glide.s;
import com.bumptech.glide.w.i;
import com.bumptech.glide.w.q;

public class GlideRequestManager extends s {
    public GlideRequestManager(com.bumptech.glide.d_2 glide, i connectivityMonitor, q treeNode, Context context) {
        super(glide, connectivityMonitor, treeNode, context);
    }

    @NonNull
    @Override
    public GlideRequestBuilder i(@NonNull Class clazz) {
        // Builds the subclass directly, so every request from this manager is a
        // GlideRequestBuilder. The casts in j and k depend on this.
        return new GlideRequestBuilder(f, this, clazz, g);
    }
    @NonNull
    @Override
    public p j() {
        return (GlideRequestBuilder) super.j();
    }

    @NonNull
    @Override
    public p k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    protected void o(@NonNull com.bumptech.glide.z.e_2 requestOptions) {
        // Options of any other class are first copied into a new GlideRequestOptions, so only that
        // class is ever passed on.
        if (requestOptions instanceof GlideRequestOptions) {
            super.o(requestOptions);
        } else {
            super.o(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }
}
