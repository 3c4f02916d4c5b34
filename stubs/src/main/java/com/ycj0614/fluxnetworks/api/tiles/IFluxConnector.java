// Stand-in for the host energy mod's connector.
package com.ycj0614.fluxnetworks.api.tiles;

import com.ycj0614.fluxnetworks.api.network.ConnectionType;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.ITransferHandler;

public interface IFluxConnector {
    IFluxNetwork getNetwork();

    int getNetworkID();

    boolean isChunkLoaded();

    ConnectionType getConnectionType();

    ITransferHandler getTransferHandler();

    long getTransferBuffer();

    long getLogicLimit();

    int getLogicPriority();
}
