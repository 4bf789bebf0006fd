package com.google.firebase.t;

import com.google.firebase.components.k;

final class b_2 implements k {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static k b() {
        return a;
    }

    @Override // com.google.firebase.components.k
    public Object a(com.google.firebase.components.g_2 container) {
        // Builds c_2 from every registered e_2 and d_2.a().
        return new c_2(container.b(e_2.class), d_2.a());
    }
}
