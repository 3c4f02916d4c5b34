// Stand-in for the host energy mod's network security: open to all, or by password.
package com.ycj0614.fluxnetworks.api.network;

public enum SecurityType {
    PUBLIC, ENCRYPTED
}
