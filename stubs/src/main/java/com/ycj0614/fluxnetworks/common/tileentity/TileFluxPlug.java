// Stand-in for the host energy mod's own plug: takes energy from outside into a long buffer.
package com.ycj0614.fluxnetworks.common.tileentity;

import com.ycj0614.fluxnetworks.api.network.ConnectionType;
import com.ycj0614.fluxnetworks.api.network.ITransferHandler;
import com.ycj0614.fluxnetworks.common.connection.transfer.BasicTransferHandler;

public class TileFluxPlug extends TileFluxConnector {
    private final ITransferHandler handler = new BasicTransferHandler<TileFluxPlug>(this) {};

    @Override public ConnectionType getConnectionType() { return ConnectionType.PLUG; }
    @Override public ITransferHandler getTransferHandler() { return handler; }
}
