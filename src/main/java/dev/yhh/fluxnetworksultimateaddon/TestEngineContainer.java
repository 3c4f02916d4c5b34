/*
 * Container for an open Test Engine screen, shared by both directions of TestEnginePackets. On the
 * sending side, func_75142_b resends the engine's snapshot every 20 calls to each EntityPlayerMP
 * in field_75149_d that still passes func_75145_c and canAccess. Incoming State parts are put back
 * together by receivePart into the latest snapshot. Apply parts are put together separately
 * through receiveApplyPart, so the two streams never mix. Replies that are failures or network
 * changes wait in networkReply until pollNetworkReply takes them.
 */
package dev.yhh.fluxnetworksultimateaddon;

import java.io.IOException;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.nbt.NBTTagCompound;

public final class TestEngineContainer extends Container {

    /**
     * The tile this container was opened on; the packet code reads it for snapshots, changes and
     * access checks.
     */
    final TestEngineTile engine;
    private NBTTagCompound snapshot;
    private NBTTagCompound networkReply;
    /**
     * Starts at 19, so the first func_75142_b call reaches 20 and sends a snapshot at once.
     */
    private int updateTicks = 19;
    /**
     * Each stream has its own buffer, so State and Apply parts can't overwrite each other's
     * pending bytes.
     */
    private final Assembly incomingState = new Assembly();
    private final Assembly incomingApply = new Assembly();

    TestEngineContainer(TestEngineTile engine) {
        this.engine = engine;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        // Every check must pass: the same world object, func_145837_r false, func_72899_e true at
        // the engine's position, this exact engine at that position, and func_70092_e to the block
        // centre (coordinates plus 0.5) no more than 64.
        return player.field_70170_p == engine.func_145831_w() && !engine.func_145837_r() &&
                player.field_70170_p.func_72899_e(engine.field_145851_c, engine.field_145848_d, engine.field_145849_e) &&
                player.field_70170_p.func_147438_o(engine.field_145851_c, engine.field_145848_d,
                        engine.field_145849_e) == engine &&
                player.func_70092_e(engine.field_145851_c + 0.5, engine.field_145848_d + 0.5,
                        engine.field_145849_e + 0.5) <= 64;
    }

    @Override
    public void func_75142_b() {
        // Example: counts go 20 (send, reset to 0), then 1 to 19 (skip), then 20 (send), giving
        // one send per 20 calls.
        if (++updateTicks < 20) {
            return;
        }
        updateTicks = 0;
        for (Object watcher : field_75149_d) {
            if (watcher instanceof EntityPlayerMP && func_75145_c((EntityPlayerMP)watcher) &&
                    engine.canAccess((EntityPlayerMP)watcher)) {
                // Periodic sends carry NETWORK_SUCCESS with no network change, so they refresh the
                // snapshot but never fill networkReply.
                TestEnginePackets.sendState((EntityPlayerMP)watcher, this, TestEnginePackets.NETWORK_SUCCESS, false);
            }
        }
    }

    void receivePart(TestEnginePackets.State state) {
        byte[] payload = incomingState.receive(state);
        if (payload == null) {
            return;
        }
        try {
            // A payload that fails to decode is dropped, and the earlier snapshot stays.
            snapshot = TestEnginePackets.decode(payload);
            if (snapshot.func_74762_e("response") != TestEnginePackets.NETWORK_SUCCESS ||
                    snapshot.func_74767_n("network_changed")) {
                // Only failures or network changes are queued. A newer one replaces one that
                // hasn't been read.
                networkReply = snapshot;
            }
        } catch (IOException | IllegalArgumentException ignored) {
        }
    }

    byte[] receiveApplyPart(TestEnginePackets.Apply apply) {
        return incomingApply.receive(apply);
    }

    public NBTTagCompound getSnapshot() {
        return snapshot;
    }

    /**
     * Hands out each queued reply once, then clears it, so later calls return null until another
     * arrives.
     */
    public NBTTagCompound pollNetworkReply() {
        NBTTagCompound reply = networkReply;
        networkReply = null;
        return reply;
    }

    // Rebuilds a payload from parts that must arrive in order; a part at offset 0 starts over.
    private static final class Assembly {
        private byte[] pending;
        private int nextOffset;

        /**
         * Example with total 50000: offset 0 sets up 50000 bytes, offset 24576 continues, and
         * offset 49152 brings nextOffset to 50000 and returns the buffer. A part with the wrong
         * offset or total is dropped, and later parts keep failing until an offset-0 part starts
         * over.
         */
        byte[] receive(TestEnginePackets.Part part) {
            if (part.offset == 0) {
                pending = new byte[part.total];
                nextOffset = 0;
            }
            if (pending == null || pending.length != part.total || part.offset != nextOffset) {
                return null;
            }
            System.arraycopy(part.bytes, 0, pending, nextOffset, part.bytes.length);
            nextOffset += part.bytes.length;
            if (nextOffset != pending.length) {
                return null;
            }
            byte[] complete = pending;
            // Cleared so a repeated final part can't complete the same buffer again.
            pending = null;
            return complete;
        }
    }
}
