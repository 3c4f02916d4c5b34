/*
 * Checks how an open storage screen's client container gets the storage balance and network flows,
 * and how an encoded snapshot split into parts is put back together. Setup fills an unlimited
 * storage with 10^30, opens its screen and keeps the client container. Parts count only when they
 * arrive in order for the current window, and the client revision rises once per complete
 * snapshot.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

class StorageSyncTest {
    private WorldServer world;
    private EntityPlayerMP owner;
    private UltimateDevice.Plug plug;
    private UltimateDevice.Storage storage;
    private UltimateStorageContainer client;

    @BeforeEach
    void open() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        FluxNetworkServer network = TestGame.network(owner, SecurityType.PUBLIC, "");
        plug = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], 0, 64, 0, network);
        storage = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 2, 64, 0, network);
        storage.disableLimit = true;
        world.tick();
        storage.receiveEnergy(BigNumber.scientific("1", "30"), false);
        world.rightClick(owner, 2, 64, 0);
        client = (UltimateStorageContainer) owner.client().field_71070_bA;
        // Server and client hold separate containers, so values reach the client only through
        // sync.
        assertNotSame(owner.field_71070_bA, client);
    }

    @Test
    void theOpenScreenGetsTheBalanceAndTheNetworkFlows() {
        // One tick delivers the first snapshot, so the client balance equals 10^30.
        world.tick();
        assertEquals(0, BigNumber.scientific("1", "30").compareTo(client.getClientBalance()));
        // 40 ticks of 100 into the plug close two 20-tick windows, so input reads 100 per tick and
        // output 0.
        for (int tick = 0; tick < 40; tick++) {
            plug.receiveEnergyL(100L, false);
            world.tick();
        }
        assertEquals(100L, client.getClientInput().getEnergyStoredLong());
        assertEquals(0, client.getClientOutput().signum());
    }

    /**
     * Builds the part that starts at offset for the storage at 2, 64, 0, carrying the total length
     * and at most PART_BYTES bytes; the last part may be shorter.
     */
    private UltimateStorageSync.SnapshotPart part(int window, byte[] data, int offset) {
        int end = Math.min(data.length, offset + UltimateStorageSync.PART_BYTES);
        return new UltimateStorageSync.SnapshotPart(window, 0, 2, 64, 0, data.length, offset, Arrays.copyOfRange(data, offset, end));
    }

    @Test
    void partsOutOfOrderForAnotherWindowOrOversizedAreDropped() throws IOException {
        BigNumber wide = BigNumber.valueOf(3L);
        Random random = new Random(7L);
        // 4000 random limbs from a fixed seed make an encoding long enough to need several parts;
        // masking with Long.MAX_VALUE clears each sign bit.
        for (int index = 0; index < 4000; index++) wide.setM(index, random.nextLong() & Long.MAX_VALUE);
        byte[] data = UltimateStorageSync.encode(new UltimateStorageSync.DisplayState(wide, wide, wide));
        int window = client.field_75152_c;
        long revision = client.getClientRevision();

        // A part that does not start at offset 0, and parts tagged with window + 1, leave the
        // revision unchanged.
        client.receive(part(window, data, UltimateStorageSync.PART_BYTES));
        client.receive(part(window + 1, data, 0));
        client.receive(part(window + 1, data, UltimateStorageSync.PART_BYTES));
        assertEquals(revision, client.getClientRevision());

        ByteBuf oversized = Unpooled.buffer();
        part(window, data, 0).toBytes(oversized);
        // Overwrites the int at byte 20 of the encoded part with MAX_BYTES + 1; fromBytes then
        // keeps no bytes.
        oversized.setInt(20, UltimateStorageSync.MAX_BYTES + 1);
        UltimateStorageSync.SnapshotPart read = new UltimateStorageSync.SnapshotPart();
        read.fromBytes(oversized);
        assertNull(read.bytes);

        // Once every part arrives in order for the right window, the revision rises by exactly one
        // and the balance equals the wide value.
        for (int offset = 0; offset < data.length; offset += UltimateStorageSync.PART_BYTES) client.receive(part(window, data, offset));
        assertEquals(revision + 1, client.getClientRevision());
        assertEquals(0, wide.compareTo(client.getClientBalance()));
    }
}
