/*
 * Runs energy through one or two networks in a fresh world and checks amounts at each device. It
 * covers exact values beyond the long range through plug, storage and point, priority order
 * between points, and whole units crossing between the addon's devices and the base mod's plug and
 * point. Each test builds its own world, owner and public network, and only the ticks it calls
 * move energy.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;
import com.ycj0614.fluxnetworks.common.registry.RegistryBlocks;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxPoint;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.ForgeDirection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

class NetworkTransferTest {
    private WorldServer world;
    private EntityPlayerMP owner;
    private FluxNetworkServer network;

    @BeforeEach
    void build() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        // Each test gets a fresh public network owned by the same player; the last argument is an
        // empty string.
        network = TestGame.network(owner, SecurityType.PUBLIC, "");
    }

    private static void assertExact(BigNumber expected, BigNumber actual) {
        // Compares with compareTo rather than equals; the message is built only when the check
        // fails.
        assertEquals(0, expected.compareTo(actual), () -> expected + " != " + actual);
    }

    @Test
    void plugStorageAndPointMoveExactValuesPastLongMax() {
        UltimateDevice.Plug plug = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], 0, 64, 0, network);
        UltimateDevice.Storage storage = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 5, 64, 0, network);
        UltimateDevice.Point point = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 10, 64, 0, network);
        // All three per-tick limits are switched off, so 1e30 can cross in a single tick.
        for (TileFluxCore device : new TileFluxCore[]{plug, storage, point}) device.disableLimit = true;
        Machines.ExactSink sink = new Machines.ExactSink(BigNumber.scientific("4", "20"));
        world.func_147455_a(11, 64, 0, sink);
        // Every test here ticks once after placing its neighbours and before any energy enters.
        world.tick();

        plug.receiveEnergy(BigNumber.scientific("1", "30"), false);
        world.tick();
        // The sink takes its full 4e20, so the storage keeps 1e30 - 4e20 and the plug ends with
        // nothing; both amounts are past Long.MAX_VALUE, about 9.22e18.
        assertExact(BigNumber.scientific("4", "20"), sink.getEnergyStored());
        assertExact(BigNumber.scientific("1", "30").subtract(BigNumber.scientific("4", "20")), storage.getEnergyStored());
        assertEquals(0, plug.getEnergyStored().signum());

        // The sink is full, so the storage keeps its balance and the point gives nothing back.
        TestGame.ticks(world, 3);
        assertExact(BigNumber.scientific("1", "30").subtract(BigNumber.scientific("4", "20")), storage.getEnergyStored());
        assertEquals(0, point.getEnergyStored().signum());

        // A new receiver on the point is then served from the storage.
        Machines.ExactSink second = new Machines.ExactSink(BigNumber.scientific("3", "25"));
        // Placed above the point at 10, 65, 0, so it is a second neighbour of the same point.
        world.func_147455_a(10, 65, 0, second);
        world.tick();
        assertExact(BigNumber.scientific("3", "25"), second.getEnergyStored());
        // After the new sink's 3e25, the storage holds 1e30 - 4e20 - 3e25.
        assertExact(BigNumber.scientific("1", "30").subtract(BigNumber.scientific("4", "20")).subtract(BigNumber.scientific("3", "25")),
                storage.getEnergyStored());
    }

    @Test
    void higherPriorityPointsAreServedFirst() {
        UltimateDevice.Plug plug = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], 0, 64, 0, network);
        UltimateDevice.Point low = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 10, 64, 0, network);
        // The high point is a tier 1 block and the low point tier 0; only the priority set below
        // decides the order.
        UltimateDevice.Point high = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[1], 20, 64, 0, network);
        Machines.LongSink lowSink = new Machines.LongSink(800L);
        Machines.LongSink highSink = new Machines.LongSink(800L);
        world.func_147455_a(11, 64, 0, lowSink);
        world.func_147455_a(21, 64, 0, highSink);
        high.priority = 5;
        world.tick();
        plug.receiveEnergyL(1000L, false);
        world.tick();
        assertEquals(800L, highSink.stored);
        // The 1000 units fill the high-priority sink to its 800, and the low one gets the
        // remaining 200.
        assertEquals(200L, lowSink.stored);
    }

    @Test
    void wholeUnitsMoveBetweenUltimateAndHostDevices() {
        TileFluxCore hostPlug = TestGame.place(owner, RegistryBlocks.FLUX_PLUG, 0, 64, 0, network);
        TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 10, 64, 0, network);
        Machines.LongSink sink = new Machines.LongSink(Long.MAX_VALUE);
        world.func_147455_a(11, 64, 0, sink);

        // A second network owned by the same player carries the other direction: the ultimate plug
        // feeds the base mod's point.
        FluxNetworkServer other = TestGame.network(owner, SecurityType.PUBLIC, "");
        UltimateDevice.Plug plug = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], 0, 70, 0, other);
        TileFluxPoint hostPoint = TestGame.place(owner, RegistryBlocks.FLUX_POINT, 10, 70, 0, other);
        world.tick();

        // 700 units enter the base mod's plug through its transfer handler and reach the ultimate
        // point's long sink.
        hostPlug.getTransferHandler().receiveFromSupplier(700L, ForgeDirection.UP, false);
        plug.receiveEnergyL(300L, false);
        world.tick();
        assertEquals(700L, sink.stored);
        // The base mod's point has no neighbour, so its 300 units stay in its transfer buffer.
        assertEquals(300L, hostPoint.getTransferBuffer());
        assertEquals(0L, plug.getEnergyStoredL());
    }
}
