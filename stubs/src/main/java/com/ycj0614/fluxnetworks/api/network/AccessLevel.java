// Stand-in for the host energy mod's member permission.
package com.ycj0614.fluxnetworks.api.network;

public enum AccessLevel {
    OWNER, USER, BLOCKED;

    public boolean canAccess() { return this != BLOCKED; }
}
