// Stand-in for the host energy mod's network.
package com.ycj0614.fluxnetworks.api.network;

import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public interface IFluxNetwork {
    int getNetworkID();

    String getNetworkName();

    boolean isInvalid();

    List<IFluxConnector> getConnections(FluxLogicType type);

    AccessLevel getMemberPermission(EntityPlayer player);

    <T> T getSetting(NetworkSettings<T> setting);
}
