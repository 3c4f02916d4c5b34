// Stand-in for the host energy mod's "no network".
package com.ycj0614.fluxnetworks.common.connection;

import com.ycj0614.fluxnetworks.api.network.AccessLevel;
import com.ycj0614.fluxnetworks.api.network.FluxLogicType;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.NetworkSettings;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;

import java.util.Collections;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public class FluxNetworkInvalid implements IFluxNetwork {
    public static final FluxNetworkInvalid instance = new FluxNetworkInvalid();

    @Override public int getNetworkID() { return -1; }
    @Override public String getNetworkName() { return "Please select a network"; }
    @Override public boolean isInvalid() { return true; }
    @Override public List<IFluxConnector> getConnections(FluxLogicType type) { return Collections.emptyList(); }
    @Override public AccessLevel getMemberPermission(EntityPlayer player) { return AccessLevel.BLOCKED; }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSetting(NetworkSettings<T> setting) {
        return (T) Integer.valueOf(0xFFFFFF);
    }
}
