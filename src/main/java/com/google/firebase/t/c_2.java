package com.google.firebase.t;

import com.google.firebase.components.t;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
    private final d_2 b;
    private final String a;

    c_2(Set set, d_2 registry) {
        this.a = c(set);
        this.b = registry;
    }

    public static com.google.firebase.components.f_2 b() {
        com.google.firebase.components.e_2 builder = com.google.firebase.components.f_2.a(i.class);
        builder.b(t.h(e_2.class));
        builder.f(b_2.b());
        return builder.d();
    }

    /**
     * Joins entries as "name/version" with single spaces and no trailing space, e.g. x 1.0 and y 2
     * give "x/1.0 y/2". An empty set gives "".
     */
    private static String c(Set set) {
        StringBuilder sb = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            e_2 next = (e_2) it.next();
            sb.append(next.a());
            sb.append('/');
            sb.append(next.b());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // com.google.firebase.t.i
    public String a() {
        // The set from b is read on every call, while the constructor's set is joined once.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + " " + c(this.b.b());
    }
}
