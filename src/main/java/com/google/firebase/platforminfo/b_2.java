/*
 * Stateless singleton factory, returned by b() and passed by c_2.b() to the component builder,
 * which creates the user-agent publisher on demand.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentFactory;

final class b_2 implements ComponentFactory {
    /**
     * Holds no state, so every b() call returns this one instance.
     */
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static ComponentFactory b() {
        return a;
    }

    @Override // com.google.firebase.components.k
    public Object create(com.google.firebase.components.ComponentContainer container) {
        // Builds c_2 from every registered e_2 and d_2.a().
        return new c_2(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }
}
