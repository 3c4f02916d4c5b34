/*
 * Checks an ultimate plug and point on one network, placed at 0, 64, 0 and 10, 64, 0. It covers
 * every input form the plug accepts and every neighbour type the point feeds, along with per-tick
 * limits, IC2 voltage refusal and whole GregTech packets. The last test covers a neighbour that
 * calls back during a delivery. Amounts are read from the Machines tiles after ticks.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.ForgeDirection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

class PlugAndPointTest {
    private WorldServer world;
    private EntityPlayerMP owner;
    private FluxNetworkServer network;
    private UltimateDevice.Plug plug;
    private UltimateDevice.Point point;

    @BeforeEach
    void build() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        network = TestGame.network(owner, SecurityType.PUBLIC, "");
        plug = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], 0, 64, 0, network);
        point = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 10, 64, 0, network);
    }

    @Test
    void plugTakesRfIc2GregTechLongAndExactInputAndThePointDeliversItAll() {
        Machines.LongSink sink = new Machines.LongSink(Long.MAX_VALUE);
        world.func_147455_a(11, 64, 0, sink);
        world.func_147455_a(1, 64, 0, new Machines.RfSource(4000));
        world.tick();
        // The RF source's 4000 RF arrive as 1000 units, so RF counts 4 to a unit.
        assertEquals(1000L, sink.stored);

        assertEquals(400, plug.receiveEnergy(ForgeDirection.EAST, 400, false));
        // A 32 V IC2 packet is taken whole and 0 is left over.
        assertEquals(0D, plug.injectEnergy(ForgeDirection.EAST, 32D, 32D));
        // Two 512 V GregTech packets are taken, adding 1024 units.
        assertEquals(2L, plug.injectEnergyUnits(ForgeDirection.EAST, 512L, 2L));
        assertEquals(500L, plug.receiveEnergyL(500L, false));
        assertEquals(7L, plug.receiveEnergy(BigNumber.valueOf(7L), false).getEnergyStoredLong());
        world.tick();
        // The totals in order: the source's 1000, 400 RF as 100, 32 from IC2, 1024 from GregTech,
        // 500 long and 7 exact.
        assertEquals(1000L + 100L + 32L + 1024L + 500L + 7L, sink.stored);
        assertEquals(0L, plug.getEnergyStoredL());
    }

    @Test
    void plugInputStopsAtTheTickLimitUnlessItIsDisabled() {
        world.tick();
        plug.limit = 500L;
        assertEquals(500L, plug.receiveEnergyL(800L, false));
        // The limit of 500 is used up, so the next 800 and the RF offer both get nothing until a
        // tick passes.
        assertEquals(0L, plug.receiveEnergyL(800L, false));
        assertEquals(0, plug.receiveEnergy(ForgeDirection.EAST, 400, false));
        world.tick();
        assertEquals(500L, plug.receiveEnergyL(800L, false));
        plug.disableLimit = true;
        // With the limit off, the full 800 goes in during the same tick in which 500 already
        // entered.
        assertEquals(800L, plug.receiveEnergyL(800L, false));
    }

    @Test
    void ic2OverVoltageIsRefusedWholeAndGregTechTakesOnlyWholePackets() {
        world.tick();
        // At 2048 V the whole 600 is refused and returned. From the UNKNOWN side even a 32 V offer
        // is refused.
        assertEquals(600D, plug.injectEnergy(ForgeDirection.EAST, 600D, 2048D));
        assertEquals(600D, plug.injectEnergy(ForgeDirection.UNKNOWN, 600D, 32D));
        assertEquals(0L, plug.injectEnergyUnits(ForgeDirection.EAST, 2048L, 1L));
        plug.limit = 1500L;
        // With a 1500 limit, two 512 V packets fit (1024) and a third would make 1536, so only 2
        // are taken.
        assertEquals(2L, plug.injectEnergyUnits(ForgeDirection.EAST, 512L, 4L));
        assertEquals(1024L, plug.getEnergyStoredL());
    }

    @Test
    void pointFeedsExactLongGregTechAndRfNeighboursAndPaysIc2Draws() {
        Machines.ExactSink exact = new Machines.ExactSink(BigNumber.valueOf(100L));
        Machines.LongSink longSink = new Machines.LongSink(200L);
        Machines.GtMachine machine = new Machines.GtMachine(1L);
        Machines.RfSink rf = new Machines.RfSink(400);
        world.func_147455_a(10, 63, 0, exact);
        world.func_147455_a(10, 65, 0, longSink);
        world.func_147455_a(10, 64, -1, machine);
        // Four neighbours sit on four sides of the point: exact below, long above, GregTech at z -
        // 1 and RF at z + 1.
        world.func_147455_a(10, 64, 1, rf);
        world.tick();
        plug.receiveEnergyL(10000L, false);
        TestGame.ticks(world, 2);

        assertEquals(100L, exact.getEnergyStored().getEnergyStoredLong());
        assertEquals(200L, longSink.stored);
        assertEquals(512L, machine.energy);
        assertEquals(400L, rf.received);
        long balance = point.getEnergyStoredL();
        // 9088 remain: 10000 less 100 exact, 200 long, 512 from one GregTech packet and 400 RF
        // counted as 100.
        assertEquals(10000L - 100L - 200L - 512L - 100L, balance);
        assertEquals(512D, point.getOfferedEnergy());
        point.drawEnergy(100.5D);
        // A draw of 100.5 removes 101, so a fraction is rounded up to a whole unit.
        assertEquals(balance - 101L, point.getEnergyStoredL());
    }

    @Test
    void pointOutputStopsAtItsTickLimit() {
        Machines.LongSink longSink = new Machines.LongSink(1000L);
        world.func_147455_a(11, 64, 0, longSink);
        point.limit = 150L;
        world.tick();
        plug.receiveEnergyL(1000L, false);
        world.tick();
        assertEquals(150L, longSink.stored);
        world.tick();
        // A limit of 150 gives 150 per tick: 150 after the first delivery tick and 300 after the
        // second.
        assertEquals(300L, longSink.stored);
    }

    @Test
    void aNeighbourCallingBackDuringADeliveryGetsNothing() {
        // Starts at -1 so that a final 0 proves the nested call ran and got nothing.
        long[] reentered = {-1L};
        world.func_147455_a(11, 64, 0, new Machines.ExactSink(BigNumber.valueOf(50L)) {
            @Override
            public BigNumber receiveEnergy(BigNumber maximum, boolean simulate) {
                if (!simulate) reentered[0] = point.extractEnergyL(1000L, false);
                return super.receiveEnergy(maximum, simulate);
            }
        });
        world.tick();
        plug.receiveEnergyL(1000L, false);
        world.tick();
        assertEquals(0L, reentered[0]);
        // The point's own balance reads 0 after the delivery, so the nested extraction could not
        // have taken any energy.
        assertEquals(0L, point.getEnergyStoredL());
    }
}
