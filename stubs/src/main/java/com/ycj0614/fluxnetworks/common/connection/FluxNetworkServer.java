// Stand-in for the host energy mod's server network: members, access, the per-tick cycle
// (cycle start, registered transfer cycles, cycle end, observers) and its statistics.
package com.ycj0614.fluxnetworks.common.connection;

import com.ycj0614.fluxnetworks.api.network.AccessLevel;
import com.ycj0614.fluxnetworks.api.network.FluxLogicType;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.NetworkSettings;
import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.entity.player.EntityPlayer;

public class FluxNetworkServer implements IFluxNetwork {
    private static final List<Predicate<FluxNetworkServer>> CYCLES = new ArrayList<Predicate<FluxNetworkServer>>();
    private static final List<Consumer<FluxNetworkServer>> OBSERVERS = new ArrayList<Consumer<FluxNetworkServer>>();

    private final int id;
    private final UUID owner;
    private final String name;
    private final int color;
    private final SecurityType security;
    private final String password;
    private final List<IFluxConnector> connections = new ArrayList<IFluxConnector>();
    private final NetworkStatistics statistics = new NetworkStatistics(this);

    FluxNetworkServer(int id, UUID owner, String name, int color, SecurityType security, String password) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.color = color;
        this.security = security;
        this.password = password;
    }

    /** A transfer cycle answers true when it has handled the network's tick. */
    public static void registerTransferCycle(Predicate<FluxNetworkServer> cycle) { CYCLES.add(cycle); }

    public static void registerTransferObserver(Consumer<FluxNetworkServer> observer) { OBSERVERS.add(observer); }

    @Override public int getNetworkID() { return id; }
    @Override public String getNetworkName() { return name; }
    @Override public boolean isInvalid() { return false; }
    /**
     * The logic type is ignored here and every connection is returned. The mod's server network
     * instead keeps a separate list for each logic type and returns only the one asked for.
     */
    @Override public List<IFluxConnector> getConnections(FluxLogicType type) { return new ArrayList<IFluxConnector>(connections); }

    @Override
    public AccessLevel getMemberPermission(EntityPlayer player) {
        UUID id = player.func_146103_bH().getId();
        if (id.equals(owner)) return AccessLevel.OWNER;
        return security == SecurityType.PUBLIC ? AccessLevel.USER : AccessLevel.BLOCKED;
    }

    /**
     * Every setting gives the network colour here, whatever setting is asked for. In the mod's
     * server network, each setting holds its own value.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSetting(NetworkSettings<T> setting) {
        return (T) Integer.valueOf(color);
    }

    public String getPassword() { return password; }
    public NetworkStatistics getStatistics() { return statistics; }
    public void addConnection(IFluxConnector connector) { if (!connections.contains(connector)) connections.add(connector); }
    public void removeConnection(IFluxConnector connector) { connections.remove(connector); }

    /** One network tick. */
    public void tick() {
        List<IFluxConnector> members = getConnections(FluxLogicType.ANY);
        for (IFluxConnector connector : members) connector.getTransferHandler().onCycleStart();
        for (Predicate<FluxNetworkServer> cycle : CYCLES) {
            if (cycle.test(this)) break;
        }
        for (IFluxConnector connector : members) connector.getTransferHandler().onCycleEnd();
        for (Consumer<FluxNetworkServer> observer : OBSERVERS) observer.accept(this);
        statistics.update();
    }
}
