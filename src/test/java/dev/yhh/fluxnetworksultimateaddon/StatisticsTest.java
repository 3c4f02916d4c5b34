/*
 * Checks how network statistics handle energy beyond the range of a long. It covers formatted
 * text, the NBT round trip, falling back to older long-only keys, and the 20-tick averaging of
 * energy entering and leaving through ultimate and host devices. Each test gets a fresh world,
 * owner and public network; devices are placed on it and the world is ticked before values are
 * read back.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;
import com.ycj0614.fluxnetworks.common.connection.NetworkStatistics;
import com.ycj0614.fluxnetworks.common.connection.NetworkStatistics.Metric;
import com.ycj0614.fluxnetworks.common.registry.RegistryBlocks;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.ForgeDirection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

class StatisticsTest {
    private WorldServer world;
    private EntityPlayerMP owner;
    private FluxNetworkServer network;

    @BeforeEach
    void build() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        network = TestGame.network(owner, SecurityType.PUBLIC, "");
    }

    @Test
    void statisticsCaptureBigValuesAndReadBackFormattedTheSame() {
        UltimateDevice.Storage storage = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 0, 64, 0, network);
        UltimateDevice.Storage huge = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 2, 64, 0, network);
        storage.disableLimit = true;
        huge.disableLimit = true;
        world.tick();
        storage.receiveEnergy(BigNumber.valueOf(1_050_000L), false);
        huge.receiveEnergy(BigNumber.scientific("2", "30"), false);
        world.tick();
        NetworkStatistics statistics = network.getStatistics();
        // The total, 2 × 10^30 + 1,050,000, is far past a long, so format keeps the exact sum
        // while get saturates at Long.MAX_VALUE.
        String exact = BigNumber.scientific("2", "30").add(BigNumber.valueOf(1_050_000L)).toCalculationString();
        assertEquals(exact, statistics.format(Metric.ENERGY));
        assertEquals("0 FE", statistics.format(Metric.BUFFER));
        assertEquals(Long.MAX_VALUE, statistics.get(Metric.ENERGY));

        // Writing into a tag and reading into a fresh instance must give the same text for every
        // metric, so the exact big values survive NBT.
        NBTTagCompound tag = new NBTTagCompound();
        statistics.writeNBT(tag);
        NetworkStatistics read = new NetworkStatistics(network);
        read.readNBT(tag);
        for (Metric metric : Metric.values()) assertEquals(statistics.format(metric), read.format(metric));
    }

    @Test
    void olderLongKeysAreReadWhenTheBigKeysAreMissing() {
        // Only long keys are present, so readNBT falls back to them: l1 feeds INPUT, l3 BUFFER and
        // l4 ENERGY, and -5 comes out as 0 FE.
        NBTTagCompound legacy = new NBTTagCompound();
        legacy.func_74772_a("l1", 42L);
        legacy.func_74772_a("l3", 2_500_000_000L);
        legacy.func_74772_a("l4", -5L);
        NetworkStatistics read = new NetworkStatistics(network);
        read.readNBT(legacy);
        assertEquals("42 FE/t", read.format(Metric.INPUT));
        // 2,500,000,000 is shown with two decimals as 2.50 B.
        assertEquals("2.50 B FE", read.format(Metric.BUFFER));
        assertEquals("0 FE", read.format(Metric.ENERGY));
    }

    @Test
    void externalRatesAverageTwentyTicksFromUltimateAndHostDevices() {
        UltimateDevice.Plug plug = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], 0, 64, 0, network);
        TileFluxCore hostPlug = TestGame.place(owner, RegistryBlocks.FLUX_PLUG, 2, 64, 0, network);
        // The first window closes with nothing recorded; the second averages what came in.
        TestGame.ticks(world, 20);
        // Input is checked before each tick, so every check comes before the window closes on the
        // twentieth tick and still reads 0.
        for (int tick = 0; tick < 20; tick++) {
            assertEquals(0, UltimateNetworkTick.getExternalInput(network).signum());
            plug.receiveEnergyL(100L, false);
            hostPlug.getTransferHandler().receiveFromSupplier(40L, ForgeDirection.UP, false);
            world.tick();
        }
        // 100 from the ultimate plug plus 40 from the host plug each tick averages to 140 per
        // tick.
        assertEquals(140L, UltimateNetworkTick.getExternalInput(network).getEnergyStoredLong());
        assertEquals("140 FE/t", network.getStatistics().format(Metric.INPUT));

        // A host point hands its buffer to the RF machine beside it, 4 RF to a unit.
        TestGame.place(owner, RegistryBlocks.FLUX_POINT, 4, 64, 0, network);
        // The sink takes up to 400 RF per tick; that is 100 units at 4 RF each, so all 100 per
        // tick from the plug reaches it.
        Machines.RfSink machine = new Machines.RfSink(400);
        world.func_147455_a(5, 64, 0, machine);
        // One full window runs first, so the measured window holds only steady flow.
        TestGame.ticks(world, 20);
        long before = machine.received;
        for (int tick = 0; tick < 20; tick++) {
            plug.receiveEnergyL(100L, false);
            world.tick();
        }
        // 20 ticks × 400 RF = 8000 RF received.
        assertEquals(20 * 400L, machine.received - before);
        assertEquals(100L, UltimateNetworkTick.getExternalOutput(network).getEnergyStoredLong());
        assertEquals("100 FE/t", network.getStatistics().format(Metric.OUTPUT));
    }
}
