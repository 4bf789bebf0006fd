/*
 * Two helpers that contribute LibraryVersion components into a set. b hands the name and extractor
 * to a factory and declares a required Context. a wraps a fixed name and version and throws
 * NullPointerException if either is null.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class h {
    public static com.google.firebase.components.Component b(String str, LibraryVersionComponent.VersionExtractor contextVersionSource) {
        com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.intoSetBuilder(LibraryVersion.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(f_2.b(str, contextVersionSource));
        return builder.build();
    }

    public static com.google.firebase.components.Component a(String str, String str2) {
        return com.google.firebase.components.Component.intoSet(new a(str, str2), LibraryVersion.class);
    }
}
