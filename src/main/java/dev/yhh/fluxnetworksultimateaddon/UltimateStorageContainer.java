/*
 * Streams a storage's energy balance and its network's external input and output from the server
 * to the player who has this container open, and rebuilds them on the client. On the server,
 * func_75142_b samples the values once every twenty idle calls and encodes a new snapshot only
 * when one of them changed. It then sends that snapshot one part per call until every byte has
 * gone out. On the client, receive passes each matching part to an Assembler. Each complete
 * snapshot replaces clientState and bumps clientRevision, which the getters read.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.common.core.ContainerCore;

import java.io.IOException;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;

import sonar.fluxnetworks.api.energy.BigNumber;

public final class UltimateStorageContainer extends ContainerCore {

    private final EntityPlayer player;
    private final UltimateDevice.Storage storage;
    private final UltimateStorageSync.Assembler assembler = new UltimateStorageSync.Assembler();
    /**
     * Starts at Long.MIN_VALUE, so the first sample is sent unless energyRevision returns that
     * same value with zero flows.
     */
    private long lastRevision = Long.MIN_VALUE;
    /**
     * Counts idle calls left before the next sample; it only counts down while no snapshot is
     * being sent.
     */
    private int ticksUntilNextSnapshot;
    /**
     * Encoded snapshot still being sent, or null when none is pending; offset is how many of its
     * bytes have already gone out.
     */
    private byte[] outgoing;
    private int offset;

    /**
     * lastInput and lastOutput are the flows from the last sample that was encoded, used to detect
     * a change.
     */
    private BigNumber lastInput = BigNumber.valueOf(0L);

    private BigNumber lastOutput = BigNumber.valueOf(0L);

    /**
     * Last fully assembled snapshot on the client; all zeros until the first one arrives.
     */
    private UltimateStorageSync.DisplayState clientState = UltimateStorageSync.DisplayState.empty();

    private long clientRevision;

    UltimateStorageContainer(EntityPlayer player, UltimateDevice.Storage storage) {
        super(player, storage);
        this.player = player;
        this.storage = storage;
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        // A null world makes the check fail before any coordinate lookup.
        World world = storage.func_145831_w();
        // the block must still be loaded and still hold this very tile
        boolean loaded = world != null && super.func_75145_c(player)
                && world.func_72899_e(storage.field_145851_c, storage.field_145848_d, storage.field_145849_e)
                && world.func_147438_o(storage.field_145851_c, storage.field_145848_d, storage.field_145849_e) == storage;
        // the server additionally checks the player's access to the storage
        return loaded && (world.field_72995_K || storage.canAccess(player));
    }

    @Override
    public void func_75142_b() {
        super.func_75142_b();

        // Only the server side sends, and only while this container is the player's open one and
        // still passes func_75145_c.
        if (!(player instanceof EntityPlayerMP) ||
                player.field_71070_bA != this ||
                !func_75145_c(player)) {
            return;
        }

        // A new sample is taken only after the previous snapshot has been sent in full, so parts
        // of two snapshots never interleave.
        if (outgoing == null) {
            if (ticksUntilNextSnapshot > 0) {
                ticksUntilNextSnapshot--;
                return;
            }
            long revision = storage.energyRevision();
            IFluxNetwork network = storage.getNetwork();
            BigNumber input = UltimateNetworkTick.getExternalInput(network);
            BigNumber output = UltimateNetworkTick.getExternalOutput(network);
            // Set before the unchanged check, so an unchanged sample also waits: with 19, the next
            // sample comes on the twentieth idle call.
            ticksUntilNextSnapshot = 19;
            if (revision == lastRevision &&
                    input.compareTo(lastInput) == 0 &&
                    output.compareTo(lastOutput) == 0) {
                return;
            }
            lastRevision = revision;
            // Copies are kept so the baseline stays fixed even if the returned objects are later
            // modified.
            lastInput = input.deepCopy();
            lastOutput = output.deepCopy();
            try {
                outgoing = UltimateStorageSync.encode(new UltimateStorageSync.DisplayState(
                        storage.getEnergyStored(),
                        input,
                        output));
            } catch (IOException e) {
                UltimateStorageSync.logSnapshotFailure(e);
                // outgoing stays null, and the baseline has already been updated, so these same
                // values are not encoded again until one of them changes.
                return;
            }
            offset = 0;
        }
        // send returns the bytes it covered. For a 60,000-byte snapshot, offset goes 24,576,
        // 49,152, then 60,000 over three calls.
        offset += UltimateStorageSync.send(
                (EntityPlayerMP) player,
                field_75152_c,
                storage,
                outgoing,
                offset);
        if (offset == outgoing.length) {
            outgoing = null;
        }
    }

    void receive(UltimateStorageSync.SnapshotPart part) {
        // Parts for another window id or another block position, or arriving after access is lost,
        // are dropped.
        if (part.window != field_75152_c ||
                !part.matches(storage) ||
                !func_75145_c(player)) {
            return;
        }
        try {
            // Returns null until the last part of a snapshot arrives.
            UltimateStorageSync.DisplayState snapshot = assembler.accept(part);
            if (snapshot != null) {
                clientState = snapshot;
                clientRevision++;
            }
        } catch (IOException | RuntimeException e) {
            // A corrupt snapshot is logged, and the previously shown values stay in place.
            UltimateStorageSync.logSnapshotFailure(e);
        }
    }

    public BigNumber getClientBalance() {
        // Each getter returns the result of deepCopy instead of the stored instance.
        return clientState.balance.deepCopy();
    }

    public BigNumber getClientInput() {
        return clientState.input.deepCopy();
    }

    public BigNumber getClientOutput() {
        return clientState.output.deepCopy();
    }

    public long getClientRevision() {
        // Rises by one for each assembled snapshot, so a reader can tell new data arrived by
        // comparing with an earlier reading.
        return clientRevision;
    }
}
