// Stand-in for the host energy mod's view of what a screen is connected through.
package com.ycj0614.fluxnetworks.api.network;

public interface INetworkConnector {
    int getNetworkID();

    IFluxNetwork getNetwork();
}
