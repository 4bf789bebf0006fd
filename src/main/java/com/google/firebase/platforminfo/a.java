/*
 * Immutable name and version pair implementing LibraryVersion. Null parts are rejected at
 * construction with a NullPointerException whose message names the missing field.
 */
package com.google.firebase.platforminfo;

import java.util.Objects;

import javax.annotation.Nonnull;

final class a extends LibraryVersion {
    private final String a_2;
    private final String b;

    a(String str, String str2) {
        Objects.requireNonNull(str, "Null libraryName");
        this.a_2 = str;
        Objects.requireNonNull(str2, "Null version");
        this.b = str2;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equality accepts any LibraryVersion, not just this class, and compares name and version
        // through its getters.
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion libraryVersionInfo = (LibraryVersion) obj;
        return this.a_2.equals(libraryVersionInfo.getLibraryName()) && this.b.equals(libraryVersionInfo.getVersion());
    }

    @Override // com.google.firebase.t.e_2
    @Nonnull
    public String getLibraryName() {
        return this.a_2;
    }

    @Override // com.google.firebase.t.e_2
    @Nonnull
    public String getVersion() {
        return this.b;
    }

    @Override
    public int hashCode() {
        // Mixes the two string hashes with the multiplier 1000003; int arithmetic wraps on
        // overflow.
        return ((this.a_2.hashCode() ^ 1000003) * 1000003) ^ this.b.hashCode();
    }

    @Override
    public String toString() {
        // For example, name x and version 1 print as LibraryVersion{libraryName=x, version=1}.
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.a_2);
        builder.append(", version=");
        builder.append(this.b);
        builder.append("}");
        return builder.toString();
    }
}
