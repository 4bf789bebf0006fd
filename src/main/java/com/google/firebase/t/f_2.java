package com.google.firebase.t;

import android.content.Context;

import com.google.firebase.components.k;

final class f_2 implements k {
    private final String a;
    private final g_2 b;

    private f_2(String str, g_2 contextVersionSource) {
        this.a = str;
        this.b = contextVersionSource;
    }

    public static k b(String str, g_2 contextVersionSource) {
        return new f_2(str, contextVersionSource);
    }

    @Override // com.google.firebase.components.k
    public Object a(com.google.firebase.components.g_2 container) {
        // The version comes from the container's Context through g_2 when this component is
        // created.
        return new a(this.a, this.b.a((Context) container.a(Context.class)));
    }
}
