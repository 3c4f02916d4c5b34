/*
 * Carries storage display snapshots from the server to one client over the "FluxUltStorage"
 * channel. encode turns a DisplayState into compressed NBT bytes, and send transmits one slice of
 * them as a SnapshotPart tagged with window id, dimension, block coordinates, total size and
 * offset. On the client, fromBytes validates each part and onMessage queues it through
 * PacketHandler to the open UltimateStorageContainer. There the Assembler joins in-order parts and
 * decodes the finished snapshot. register must run before send, which uses the channel it creates.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.common.handler.PacketHandler;

import cpw.mods.fml.common.FMLLog;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTSizeTracker;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.Constants;

import org.apache.logging.log4j.Level;

import sonar.fluxnetworks.api.energy.BigNumber;

/** Sends Ultimate balances to an open storage screen in bounded chunks. */
public final class UltimateStorageSync implements IMessageHandler<
        UltimateStorageSync.SnapshotPart, IMessage> {
    /**
     * Largest payload per part, 24 KiB; every part except the last of a snapshot carries exactly
     * this many bytes.
     */
    static final int PART_BYTES = 24_576;
    /**
     * Upper bound of 16 MiB on an encoded snapshot, enforced both by encode and by fromBytes.
     */
    static final int MAX_BYTES = 16 * 1024 * 1024;
    // seven ints precede the payload
    private static final int HEADER_BYTES = 4 * 7;
    private static SimpleNetworkWrapper network;

    static void register() {
        network = NetworkRegistry.INSTANCE.newSimpleChannel("FluxUltStorage");
        // Parts are handled only on the client side, with discriminator 0.
        network.registerMessage(UltimateStorageSync.class, SnapshotPart.class, 0, Side.CLIENT);
    }

    static byte[] encode(DisplayState value) throws IOException {
        NBTTagCompound data = new NBTTagCompound();
        data.func_74782_a("balance", value.balance.toTag());
        data.func_74782_a("input", value.input.toTag());
        data.func_74782_a("output", value.output.toTag());
        // The three values are serialized as one compound by CompressedStreamTools.func_74798_a.
        byte[] result = CompressedStreamTools.func_74798_a(data);
        // Capping here keeps every snapshot the sender builds within the size that fromBytes
        // accepts.
        if (result.length > MAX_BYTES) {
            throw new IOException("Ultimate storage snapshot exceeds the channel limit");
        }
        return result;
    }

    /** The complete external display state transmitted as one bounded snapshot. */
    static final class DisplayState {
        final BigNumber balance;
        final BigNumber input;
        final BigNumber output;

        DisplayState(BigNumber balance, BigNumber input, BigNumber output) {
            this.balance = balance;
            this.input = input;
            this.output = output;
        }

        static DisplayState empty() {
            return new DisplayState(
                    BigNumber.valueOf(0L),
                    BigNumber.valueOf(0L),
                    BigNumber.valueOf(0L));
        }
    }

    static int send(
            EntityPlayerMP player,
            int window,
            UltimateDevice.Storage storage,
            byte[] data,
            int offset) {
        // The last slice is cut short at the end of the data. At offset 49,152 of 60,000, end is
        // 60,000 and 10,848 is returned.
        int end = Math.min(data.length, offset + PART_BYTES);
        network.sendTo(new SnapshotPart(
                window,
                storage.func_145831_w().field_73011_w.field_76574_g,
                storage.field_145851_c,
                storage.field_145848_d,
                storage.field_145849_e,
                data.length,
                offset,
                Arrays.copyOfRange(data, offset, end)), player);
        return end - offset;
    }

    static void logSnapshotFailure(Throwable cause) {
        FMLLog.log(
                "FluxNetworksUltimateAddon",
                Level.WARN,
                cause,
                "Could not synchronize the Ultimate storage balance");
    }

    @Override
    public IMessage onMessage(SnapshotPart part, MessageContext context) {
        // A malformed body leaves bytes null in fromBytes, so no main-thread work is queued for it.
        if (part.bytes == null) {
            // Returning null means no reply message is sent.
            return null;
        }
        PacketHandler.handlePacket(() -> {
            EntityPlayer player = PacketHandler.getPlayer(context);
            // Parts are dropped when no player is resolved or a different container is open.
            if (player == null || !(player.field_71070_bA instanceof UltimateStorageContainer)) {
                return;
            }
            ((UltimateStorageContainer) player.field_71070_bA).receive(part);
        }, context);
        return null;
    }

    public static final class SnapshotPart implements IMessage {
        /**
         * size is the full snapshot length, offset is where this part's bytes begin in it, and
         * bytes is null when decoding rejected the part.
         */
        int window;
        int dimension;
        int x;
        int y;
        int z;
        int size;
        int offset;
        byte[] bytes;

        /**
         * The public no-argument constructor lets the channel create an empty message before
         * filling it through fromBytes.
         */
        public SnapshotPart() {}

        SnapshotPart(
                int window,
                int dimension,
                int x,
                int y,
                int z,
                int size,
                int offset,
                byte[] bytes) {
            this.window = window;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.size = size;
            this.offset = offset;
            this.bytes = bytes;
        }

        boolean matches(UltimateDevice.Storage storage) {
            // A storage with no world never matches.
            return storage.func_145831_w() != null &&
                    storage.func_145831_w().field_73011_w.field_76574_g == dimension &&
                    storage.field_145851_c == x &&
                    storage.field_145848_d == y &&
                    storage.field_145849_e == z;
        }

        @Override
        public void fromBytes(ByteBuf buffer) {
            if (buffer.readableBytes() < HEADER_BYTES) {
                // A buffer shorter than the seven header ints leaves every field at its default
                // and bytes null.
                return;
            }
            window = buffer.readInt();
            dimension = buffer.readInt();
            x = buffer.readInt();
            y = buffer.readInt();
            z = buffer.readInt();
            size = buffer.readInt();
            offset = buffer.readInt();
            int length = buffer.readableBytes();
            // This rejects oversized, misaligned or wrongly sized parts before allocating.
            if (size <= 0 ||
                    size > MAX_BYTES ||
                    offset < 0 ||
                    offset >= size ||
                    offset % PART_BYTES != 0 ||
                    length != Math.min(PART_BYTES, size - offset)) {
                return;
            }
            bytes = new byte[length];
            buffer.readBytes(bytes);
        }

        @Override
        public void toBytes(ByteBuf buffer) {
            // Writes fields in the same order fromBytes reads them.
            buffer.writeInt(window)
                    .writeInt(dimension)
                    .writeInt(x)
                    .writeInt(y)
                    .writeInt(z);
            buffer.writeInt(size)
                    .writeInt(offset)
                    .writeBytes(bytes);
        }
    }

    static final class Assembler {
        /**
         * pending holds the snapshot being rebuilt and offset how much of it is filled.
         */
        private byte[] pending;
        private int offset;

        DisplayState accept(SnapshotPart part) throws IOException {
            if (part.bytes == null) {
                return null;
            }
            // a part at offset zero starts a new snapshot
            if (part.offset == 0) {
                // An offset-zero part discards any partial snapshot and allocates the full size it
                // announces.
                pending = new byte[part.size];
                offset = 0;
            }
            // parts that do not continue the pending snapshot are ignored
            if (pending == null ||
                    pending.length != part.size ||
                    offset != part.offset) {
                return null;
            }
            System.arraycopy(part.bytes, 0, pending, offset, part.bytes.length);
            offset += part.bytes.length;
            if (offset != pending.length) {
                return null;
            }
            byte[] complete = pending;
            // Cleared before parsing, so a parse failure does not leave a stale buffer behind.
            pending = null;
            NBTTagCompound data = CompressedStreamTools.func_152457_a(complete,
                    new NBTSizeTracker(67_108_864L));
            if (!data.func_150297_b("balance", Constants.NBT.TAG_COMPOUND) ||
                    !data.func_150297_b("input", Constants.NBT.TAG_COMPOUND) ||
                    !data.func_150297_b("output", Constants.NBT.TAG_COMPOUND)) {
                // Thrown to the caller, which logs it and keeps the previous state.
                throw new IOException("Ultimate storage snapshot is missing a balance or flow value");
            }
            return new DisplayState(
                    BigNumber.fromTag(data.func_74775_l("balance")),
                    BigNumber.fromTag(data.func_74775_l("input")),
                    BigNumber.fromTag(data.func_74775_l("output")));
        }
    }
}
