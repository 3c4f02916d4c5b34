// Stand-in for the host energy mod's own point: fills a long buffer from the network.
package com.ycj0614.fluxnetworks.common.tileentity;

import com.ycj0614.fluxnetworks.api.network.ConnectionType;
import com.ycj0614.fluxnetworks.api.network.ITransferHandler;
import com.ycj0614.fluxnetworks.common.connection.transfer.BasicTransferHandler;

public class TileFluxPoint extends TileFluxConnector {
    private final ITransferHandler handler = new BasicTransferHandler<TileFluxPoint>(this) {};

    @Override public ConnectionType getConnectionType() { return ConnectionType.POINT; }
    @Override public ITransferHandler getTransferHandler() { return handler; }
}
