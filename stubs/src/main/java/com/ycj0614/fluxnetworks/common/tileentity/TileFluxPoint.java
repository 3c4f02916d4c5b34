// Stand-in for the host energy mod's own point: fills a long buffer from the network and hands it
// to the RF receivers beside it.
package com.ycj0614.fluxnetworks.common.tileentity;

import com.ycj0614.fluxnetworks.api.network.ConnectionType;
import com.ycj0614.fluxnetworks.api.network.ITransferHandler;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;
import com.ycj0614.fluxnetworks.common.connection.transfer.BasicTransferHandler;
import com.ycj0614.fluxnetworks.common.core.LegacyRfPort;
import com.ycj0614.fluxnetworks.common.core.RfNeighbors;

import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

public class TileFluxPoint extends TileFluxConnector {
    private final LegacyRfPort rf = new LegacyRfPort();
    private final ITransferHandler handler = new BasicTransferHandler<TileFluxPoint>(this) {
        @Override
        public void updateTransfers(ForgeDirection... faces) {
            for (ForgeDirection face : faces) {
                TileEntity target = field_145850_b.func_147438_o(field_145851_c + face.offsetX, field_145848_d + face.offsetY, field_145849_e + face.offsetZ);
                if (target == null || target instanceof IFluxConnector) continue;
                rf.send(buffer, Integer.MAX_VALUE, offer -> RfNeighbors.push(target, face.getOpposite(), offer), this::sendOut);
            }
        }
    };

    @Override public ConnectionType getConnectionType() { return ConnectionType.POINT; }
    @Override public ITransferHandler getTransferHandler() { return handler; }
}
