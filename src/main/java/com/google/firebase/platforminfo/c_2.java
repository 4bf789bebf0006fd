/*
 * Builds a user-agent string from library name and version pairs. The set given to the constructor
 * is formatted once and cached. Each getUserAgent call appends whatever the registrar holds at
 * that moment.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements UserAgentPublisher {
    private final GlobalLibraryVersionRegistrar b;
    private final String a;

    c_2(Set set, GlobalLibraryVersionRegistrar registry) {
        this.a = c(set);
        this.b = registry;
    }

    /**
     * Component for UserAgentPublisher that depends on the set of all LibraryVersion components.
     */
    public static com.google.firebase.components.Component b() {
        com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(b_2.b());
        return builder.build();
    }

    /**
     * Joins entries as name/version separated by single spaces in the set's iteration order. For
     * example, pairs (x,1) and (y,2) give "x/1 y/2"; an empty set gives an empty string.
     */
    private static String c(Set set) {
        StringBuilder sb = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = (LibraryVersion) it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // com.google.firebase.t.i
    public String getUserAgent() {
        // If the cached part is empty while versions are registered, the result starts with a
        // space.
        if (this.b.getRegisteredVersions().isEmpty()) {
            return this.a;
        }
        return this.a + " " + c(this.b.getRegisteredVersions());
    }
}
