/*
 * Wraps one SyncAppGlideModule so that Glide's configuration hooks run the app module's own code,
 * and supplies the factory that decides which request manager class Glide builds. The options,
 * component registration and manifest-parsing answers all come from that single module instance.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import net.evvotec.sync.util.glide.GlideRequestManager;
import net.evvotec.sync.util.glide.SyncAppGlideModule;

/**
 * What Glide's annotation processor writes for the app module: Glide finds it by this name, runs
 * SyncAppGlideModule through it and makes every request manager a GlideRequestManager, which
 * the callers of Glide.with cast to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once in the constructor, so every delegated hook works on the same instance.
     */
    private final SyncAppGlideModule appGlideModule;

    /**
     * The context argument is not used; the app module is built without it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new SyncAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    /**
     * An empty set excludes no other modules.
     */
    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new factory object is returned on each call.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Every request manager Glide creates through this factory is a
                // GlideRequestManager.
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
