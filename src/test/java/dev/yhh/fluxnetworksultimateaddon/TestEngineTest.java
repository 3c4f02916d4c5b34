/*
 * Checks the test engine block: who may open its screen, and how it pushes energy into its
 * network's storage or into its neighbours. It also checks when it refreshes the snapshot sent to
 * an open screen and how network choices with passwords are answered. Each test places an
 * authorized engine at 2, 64, 0 for owner. open right-clicks that spot and returns the server
 * container, and client reads the container held on the player's client side.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.ForgeDirection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

class TestEngineTest {
    private WorldServer world;
    private EntityPlayerMP owner;
    private TestEngineTile engine;

    @BeforeEach
    void build() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        engine = TestGame.placeAuthorizedEngine(owner);
    }

    private TestEngineContainer open(EntityPlayerMP player) {
        world.rightClick(player, 2, 64, 0);
        // Returns null when the right-click opened no engine container, as when opening is
        // refused.
        return player.field_71070_bA instanceof TestEngineContainer ? (TestEngineContainer) player.field_71070_bA : null;
    }

    private TestEngineContainer client(EntityPlayerMP player) {
        return (TestEngineContainer) player.client().field_71070_bA;
    }

    @Test
    void anEmptyHandedClickOpensTheEngineOnBothSides() {
        TestEngineContainer server = open(owner);
        assertNotNull(server);
        TestEngineContainer client = client(owner);
        assertNotSame(server, client);
        // Both sides share one window id, which pairs the server and client containers.
        assertEquals(server.field_75152_c, client.field_75152_c);
        assertEquals("TestEngineGui", Minecraft.func_71410_x().field_71462_r.getClass().getSimpleName());
    }

    @Test
    void aFullHandAFarPlayerOrAStrangerOpensNothing() {
        // Holding any item, here an engine, blocks opening.
        owner.setHeldItem(new ItemStack(Item.func_150898_a(FluxNetworksUltimateAddon.TEST_ENGINE)));
        assertNull(open(owner));
        owner.setHeldItem(null);

        EntityPlayerMP far = TestGame.player(world, "far");
        // At 40 blocks from the engine, the player is out of reach.
        far.setPosition(40, 64, 0);
        assertNull(open(far));

        FluxNetworkServer locked = TestGame.network(owner, SecurityType.ENCRYPTED, "secret");
        // The owner binds the engine to the locked network with an empty password and gets 0;
        // after that, a stranger cannot open it but the owner still can.
        assertEquals(0, engine.chooseNetwork(owner, locked.getNetworkID(), ""));
        assertNull(open(TestGame.player(world, "stranger")));
        assertNotNull(open(owner));
    }

    @Test
    void theEngineFillsItsNetworksStorageOrItsNeighboursAndSnapshotsTheOpenScreen() {
        FluxNetworkServer network = TestGame.network(owner, SecurityType.PUBLIC, "");
        UltimateDevice.Storage storage = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 5, 64, 0, network);
        engine.chooseNetwork(owner, network.getNetworkID(), "");
        world.tick();
        // Output is 10^24 per tick; the storage holds 3 × 10^24 after three ticks, one before the
        // snapshot is read and two more after.
        engine.apply(true, BigNumber.scientific("1", "24"));
        open(owner);
        world.tick();
        NBTTagCompound first = client(owner).getSnapshot();
        assertNotNull(first);
        // The snapshot object stays the same for the next two ticks and is replaced within the
        // twentieth tick after the first.
        TestGame.ticks(world, 2);
        assertEquals(0, BigNumber.scientific("3", "24").compareTo(storage.getEnergyStored()));
        assertSame(first, client(owner).getSnapshot());
        TestGame.ticks(world, 18);
        assertNotSame(first, client(owner).getSnapshot());

        // Network 0 detaches the engine, so it feeds its neighbours instead.
        engine.chooseNetwork(owner, 0, "");
        engine.apply(true, BigNumber.valueOf(1000L));
        // The engine starts at the side it turned to; the two long neighbours sit on that side
        // and the next, so each leads once in two ticks. The exact neighbour comes first always.
        int start = engine.createSnapshot().func_74762_e("next_start_side");
        Machines.LongSink leading = new Machines.LongSink(Long.MAX_VALUE);
        Machines.LongSink next = new Machines.LongSink(Long.MAX_VALUE);
        // The exact sink holds at most 300, while the long sinks take any amount.
        Machines.ExactSink exact = new Machines.ExactSink(BigNumber.valueOf(300L));
        setBeside(start, leading);
        setBeside(start + 1, next);
        setBeside(start + 2, exact);
        // Tick one: exact takes 300 and leading takes the remaining 700. Tick two starts one side
        // on: exact is full, next takes all 1000 and leading gets nothing.
        TestGame.ticks(world, 2);
        assertEquals(300L, exact.getEnergyStored().getEnergyStoredLong());
        assertEquals(700L, leading.stored);
        assertEquals(1000L, next.stored);
    }

    private void setBeside(int side, net.minecraft.tileentity.TileEntity tile) {
        // side % 6 wraps around, so start + 1 and start + 2 stay valid directions when start is 4
        // or 5.
        ForgeDirection direction = ForgeDirection.VALID_DIRECTIONS[side % 6];
        world.func_147455_a(2 + direction.offsetX, 64 + direction.offsetY, direction.offsetZ, tile);
    }

    @Test
    void disabledOrUnauthorizedEnginesGiveNothing() {
        Machines.LongSink sink = new Machines.LongSink(Long.MAX_VALUE);
        // The sink sits directly below the engine.
        world.func_147455_a(2, 63, 0, sink);
        // The first tick runs disabled and the second enabled but unauthorized; neither tick moves
        // any energy.
        engine.apply(false, BigNumber.valueOf(1000L));
        world.tick();
        engine.apply(true, BigNumber.valueOf(1000L));
        engine.setAuthorized(false);
        world.tick();
        assertEquals(0L, sink.stored);
    }

    @Test
    void overLongPasswordsGetNoReplyAndAStrangerNeedsTheRightOne() {
        FluxNetworkServer locked = TestGame.network(owner, SecurityType.ENCRYPTED, "secret");
        EntityPlayerMP stranger = TestGame.player(world, "stranger");
        open(stranger);
        TestEngineContainer screen = client(stranger);
        // A 300-character password gets no reply at all.
        char[] tooLong = new char[300];
        java.util.Arrays.fill(tooLong, 'x');
        TestEnginePackets.chooseNetwork(screen, locked.getNetworkID(), new String(tooLong));
        assertNull(screen.pollNetworkReply());
        // An empty password gets PASSWORD_REQUIRED and a wrong one WRONG_PASSWORD, and the engine
        // stays on network 0.
        TestEnginePackets.chooseNetwork(screen, locked.getNetworkID(), "");
        assertEquals(TestEnginePackets.NETWORK_PASSWORD_REQUIRED, screen.pollNetworkReply().func_74762_e("response"));
        TestEnginePackets.chooseNetwork(screen, locked.getNetworkID(), "wrong");
        assertEquals(TestEnginePackets.NETWORK_WRONG_PASSWORD, screen.pollNetworkReply().func_74762_e("response"));
        assertEquals(0, engine.createSnapshot().func_74762_e("network_id"));
    }
}
