/*
 * A ComponentFactory that keeps a string and a version extractor and, in create, pairs the string
 * with the version the extractor reads from the container's Context.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.ComponentFactory;

final class f_2 implements ComponentFactory {
    private final String a;
    private final LibraryVersionComponent.VersionExtractor b;

    private f_2(String str, LibraryVersionComponent.VersionExtractor contextVersionSource) {
        this.a = str;
        this.b = contextVersionSource;
    }

    /**
     * The constructor is private, so this method is the only way to get an instance, and each call
     * returns a new one.
     */
    public static ComponentFactory b(String str, LibraryVersionComponent.VersionExtractor contextVersionSource) {
        return new f_2(str, contextVersionSource);
    }

    @Override // com.google.firebase.components.k
    public Object create(com.google.firebase.components.ComponentContainer container) {
        // The version comes from the container's Context through g_2 when this component is
        // created.
        return new a(this.a, this.b.extract(container.get(Context.class)));
    }
}
