package com.google.android.gms.common.api;

/*
 * Stand-in for Play services' OAuth scope (com.google.android.gms.common.api.Scope).
 */

public final class Scope {
    private final String uri;

    /**
     * Unlike Play services, this accepts a null or empty uri without throwing.
     */
    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
