// Stand-in for the host energy mod's typed network settings.
package com.ycj0614.fluxnetworks.api.network;

public final class NetworkSettings<T> {
    public static final NetworkSettings<Integer> NETWORK_COLOR = new NetworkSettings<Integer>();

    private NetworkSettings() {}
}
