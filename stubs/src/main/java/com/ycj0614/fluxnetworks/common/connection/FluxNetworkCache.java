// Stand-in for the host energy mod's network registry; one JVM, so the client sees the same.
package com.ycj0614.fluxnetworks.common.connection;

import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.SecurityType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FluxNetworkCache {
    public static final FluxNetworkCache instance = new FluxNetworkCache();
    private final Map<Integer, FluxNetworkServer> networks = new LinkedHashMap<Integer, FluxNetworkServer>();
    private int lastId;

    public IFluxNetwork getNetwork(int id) {
        IFluxNetwork network = networks.get(id);
        return network == null ? FluxNetworkInvalid.instance : network;
    }

    public IFluxNetwork getClientNetwork(int id) {
        return getNetwork(id);
    }

    public FluxNetworkServer createNetwork(UUID owner, String name, int color, SecurityType security, String password) {
        FluxNetworkServer network = new FluxNetworkServer(++lastId, owner, name, color, security, password);
        networks.put(network.getNetworkID(), network);
        return network;
    }

    public List<FluxNetworkServer> getAllNetworks() {
        return new ArrayList<FluxNetworkServer>(networks.values());
    }

    /** One tick of every network. */
    public void tickNetworks() {
        for (FluxNetworkServer network : getAllNetworks()) network.tick();
    }
}
