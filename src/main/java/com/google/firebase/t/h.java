package com.google.firebase.t;

import android.content.Context;

import com.google.firebase.components.t;

public class h {
    public static com.google.firebase.components.f_2 b(String str, g_2 contextVersionSource) {
        // Declares Context as a dependency so f_2 can read the version from it.
        com.google.firebase.components.e_2 builder = com.google.firebase.components.f_2.g(e_2.class);
        builder.b(t.g(Context.class));
        builder.f(f_2.b(str, contextVersionSource));
        return builder.d();
    }

    /**
     * For a version already known, registered as a ready value.
     */
    public static com.google.firebase.components.f_2 a(String str, String str2) {
        return com.google.firebase.components.f_2.f(new a(str, str2), e_2.class);
    }
}
