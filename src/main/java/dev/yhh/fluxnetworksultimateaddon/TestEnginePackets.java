/*
 * Networking and GUI wiring for the Test Engine. register sets up the FluxUltEngine channel, with
 * Apply (id 0) handled on the server and State (id 1) on the client, and installs this class as
 * the GUI handler; channel is null until register runs. Both directions compress an NBT compound,
 * split it into parts of at most PART_SIZE bytes tagged with the container's window id, and put it
 * back together in the container before decode. On the server, a complete Apply payload either
 * selects a network or sets enabled and output after validOutput. Each handled payload is answered
 * with a snapshot carrying a response code.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.common.handler.PacketHandler;

import cpw.mods.fml.common.network.IGuiHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTSizeTracker;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;

import sonar.fluxnetworks.api.energy.BigNumber;

public final class TestEnginePackets implements IGuiHandler {

    /**
     * Response codes sent in the snapshot's response field. The handler itself produces only
     * NETWORK_SUCCESS; other values come from the tile's chooseNetwork.
     */
    public static final int NETWORK_SUCCESS = 0;
    public static final int NETWORK_PASSWORD_REQUIRED = 1;
    public static final int NETWORK_WRONG_PASSWORD = 2;
    public static final int NETWORK_REJECTED = 3;

    static final int GUI_ID = 1;
    /**
     * Part.fromBytes rejects any offset that is not a multiple of this, so sender and receiver
     * must share the same value.
     */
    private static final int PART_SIZE = 24 * 1024;
    /**
     * Limits on the compressed size. sendState quietly skips larger snapshots, send throws for
     * larger configurations, and fromBytes rejects any part whose total is over the limit.
     */
    private static final int MAX_SNAPSHOT = 1024 * 1024;
    private static final int MAX_APPLICATION = 128 * 1024;

    private static SimpleNetworkWrapper channel;

    static void register() {
        NetworkRegistry.INSTANCE.registerGuiHandler(FluxNetworksUltimateAddon.instance, new TestEnginePackets());
        channel = NetworkRegistry.INSTANCE.newSimpleChannel("FluxUltEngine");
        channel.registerMessage(ApplyHandler.class, Apply.class, 0, Side.SERVER);
        channel.registerMessage(StateHandler.class, State.class, 1, Side.CLIENT);
    }

    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        // Only GUI_ID at a position where func_72899_e is true yields a tile; anything else
        // returns null and no GUI opens.
        TileEntity tile = id == GUI_ID && world.func_72899_e(x, y, z) ? world.func_147438_o(x, y, z) : null;
        if (!(tile instanceof TestEngineTile)) {
            return null;
        }
        TestEngineContainer menu = new TestEngineContainer((TestEngineTile)tile);
        // The canAccess check is skipped when world.field_72995_K is set, so there only
        // func_75145_c has to pass.
        return menu.func_75145_c(player) &&
                (world.field_72995_K || menu.engine.canAccess(player)) ? menu : null;
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        // The client builds its container through the same method and wraps it in the proxy's
        // screen, so the same checks apply.
        Object menu = getServerGuiElement(id, player, world, x, y, z);
        return menu == null ? null : FluxNetworksUltimateAddon.proxy.createTestEngineScreen((TestEngineContainer)menu);
    }

    /**
     * The tag holds enabled and output but no network int, which is what makes the server treat it
     * as an output change.
     */
    public static void apply(TestEngineContainer container, boolean enabled, BigNumber output) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("enabled", enabled);
        tag.func_74782_a("output", output.toTag());
        send(container, tag);
    }

    /**
     * A tag with a network int is handled as network selection. The server drops a password longer
     * than 256 characters without a reply.
     */
    public static void chooseNetwork(TestEngineContainer container, int id, String password) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("network", id);
        tag.func_74778_a("password", password);
        send(container, tag);
    }

    private static void send(TestEngineContainer container, NBTTagCompound value) {
        try {
            // Example: a 50000-byte payload goes out as three parts at offsets 0, 24576 and 49152,
            // the last holding 848 bytes.
            byte[] bytes = CompressedStreamTools.func_74798_a(value);
            if (bytes.length > MAX_APPLICATION) {
                // The same limit as MAX_APPLICATION, so callers get an IllegalArgumentException
                // instead of parts the server would reject.
                throw new IllegalArgumentException("Test Engine configuration is too large");
            }
            for (int offset = 0; offset < bytes.length; offset += PART_SIZE) {
                Apply packet = new Apply();
                packet.window = container.field_75152_c;
                packet.total = bytes.length;
                packet.offset = offset;
                packet.bytes = Arrays.copyOfRange(
                        bytes,
                        offset,
                        Math.min(bytes.length, offset + PART_SIZE)
                );
                channel.sendToServer(packet);
            }
        } catch (IOException exception) {
            throw new IllegalArgumentException("Could not encode Test Engine configuration", exception);
        }
    }

    static void sendState(
            EntityPlayerMP player,
            TestEngineContainer container,
            int response,
            boolean networkChanged
    ) {
        // Sends only while player.field_71070_bA is this container, so a player who has moved on
        // to another container gets nothing.
        if (player.field_71070_bA != container) {
            return;
        }
        try {
            NBTTagCompound tag = container.engine.createSnapshot();
            tag.func_74768_a("response", response);
            tag.func_74757_a("network_changed", networkChanged);
            byte[] data = CompressedStreamTools.func_74798_a(tag);
            // Oversized snapshots are skipped with no error and no reply.
            if (data.length > MAX_SNAPSHOT) {
                return;
            }
            for (int offset = 0; offset < data.length; offset += PART_SIZE) {
                State state = new State();
                state.window = container.field_75152_c;
                state.total = data.length;
                state.offset = offset;
                state.bytes = Arrays.copyOfRange(
                        data,
                        offset,
                        Math.min(data.length, offset + PART_SIZE)
                );
                channel.sendTo(state, player);
            }
        } catch (IOException ignored) {
        }
    }

    public static final class Apply extends Part {
        @Override
        int maximum() {
            return MAX_APPLICATION;
        }
    }

    public static final class ApplyHandler implements IMessageHandler<Apply, IMessage> {
        @Override
        public IMessage onMessage(Apply message, MessageContext context) {
            // fromBytes leaves bytes null for any invalid part, so such parts are dropped before
            // any work is scheduled.
            if (message.bytes == null) {
                return null;
            }
            PacketHandler.handlePacket(() -> {
                EntityPlayerMP player = context.getServerHandler().field_147369_b;
                // Parts are accepted only for the window id that is open now, so a late part from
                // an earlier screen is ignored.
                if (!(player.field_71070_bA instanceof TestEngineContainer) ||
                        player.field_71070_bA.field_75152_c != message.window) {
                    return;
                }
                TestEngineContainer container = (TestEngineContainer)player.field_71070_bA;
                // Reach and access are checked again for every part, not just when the GUI opened.
                if (!container.func_75145_c(player) || !container.engine.canAccess(player)) {
                    return;
                }
                byte[] assembled = container.receiveApplyPart(message);
                if (assembled == null) {
                    return;
                }
                try {
                    // Decode, IllegalArgumentException and ArithmeticException failures anywhere
                    // below end handling quietly, with no reply.
                    NBTTagCompound tag = decode(assembled);
                    int response = NETWORK_SUCCESS;
                    // An int network key decides the kind of request, and any output in the same
                    // tag is then ignored. A payload with neither key still gets a success
                    // snapshot back.
                    boolean select = tag.func_150297_b("network", Constants.NBT.TAG_INT);
                    if (select) {
                        String password = tag.func_74779_i("password");
                        if (password.length() > 256) {
                            return;
                        }
                        response = container.engine.chooseNetwork(
                                player,
                                tag.func_74762_e("network"),
                                password
                        );
                    } else if (tag.func_150297_b("output", Constants.NBT.TAG_COMPOUND)) {
                        NBTTagCompound output = tag.func_74775_l("output");
                        // Output that fails validation is dropped without a reply. Valid output is
                        // rebuilt with BigNumber.fromTag and given to the tile together with
                        // enabled.
                        if (!validOutput(output)) {
                            return;
                        }
                        container.engine.apply(tag.func_74767_n("enabled"), BigNumber.fromTag(output));
                    }
                    // network_changed is true only for a selection the tile answered with
                    // NETWORK_SUCCESS; any other response goes back with it false.
                    sendState(player, container, response, select && response == NETWORK_SUCCESS);
                } catch (IOException | IllegalArgumentException | ArithmeticException ignored) {
                }
            }, context);
            return null;
        }
    }

    /**
     * Accepts an output tag only if all of these hold: the coefficient is a decimal string of 1 to
     * 4096 characters, its value is zero or in [0.1, 10), there is no overflow key, and the
     * nonzero digit entries, including any energy_level layers, total at most 4096. Example: 9.99
     * and 0 pass, while 10, 0.05 and -1 fail.
     */
    static boolean validOutput(NBTTagCompound tag) {
        String text = tag.func_74779_i("coefficient");
        if (text.isEmpty() || text.length() > 4096 || tag.func_74764_b("overflow")) {
            return false;
        }
        BigDecimal coefficient;
        try {
            coefficient = new BigDecimal(text);
        } catch (NumberFormatException ignored) {
            return false;
        }
        if (coefficient.signum() < 0 || coefficient.signum() > 0 && (coefficient.compareTo(new BigDecimal("0.1")) < 0
                || coefficient.compareTo(BigDecimal.TEN) >= 0)) {
            return false;
        }
        // Only nonzero digits count toward the 4096 budget. Zero entries are still checked for
        // type, sign and index.
        int entries = countDigits(tag, "m", "K", "digits", "maxCounter", "maxPlus1", "maxPlus2");
        if (entries < 0 || entries > 4096) {
            return false;
        }
        // energy_level is optional. If present it must be a compound, and its layers share the
        // same 4096 budget as the other entries.
        if (tag.func_74764_b("energy_level")) {
            if (!tag.func_150297_b("energy_level", Constants.NBT.TAG_COMPOUND)) {
                return false;
            }
            int level = countDigits(
                    tag.func_74775_l("energy_level"),
                    "layer0",
                    "layer1",
                    "layer2",
                    "layer3"
            );
            if (level < 0 || entries + level > 4096) {
                return false;
            }
        }
        return true;
    }

    // Counts non-zero digit entries, or returns -1 if any entry is malformed.
    private static int countDigits(NBTTagCompound tag, String... names) {
        int entries = 0;
        for (String name : names) {
            // Missing names are skipped; a name present with the wrong tag type fails the whole
            // count.
            if (!tag.func_74764_b(name)) {
                continue;
            }
            if (!tag.func_150297_b(name, Constants.NBT.TAG_COMPOUND)) {
                return -1;
            }
            NBTTagCompound digits = tag.func_74775_l(name);
            for (Object key : digits.func_150296_c()) {
                String index = (String)key;
                // Each entry must be a non-negative long under a decimal index from 0 to 65535.
                // Example: the key "70000" or "x" returns -1.
                if (!digits.func_150297_b(index, Constants.NBT.TAG_LONG) ||
                        digits.func_74763_f(index) < 0) {
                    return -1;
                }
                try {
                    int slot = Integer.parseInt(index);
                    if (slot < 0 || slot >= 65536) {
                        return -1;
                    }
                } catch (NumberFormatException ignored) {
                    return -1;
                }
                if (digits.func_74763_f(index) != 0) {
                    entries++;
                }
            }
        }
        return entries;
    }

    public static final class State extends Part {
        @Override
        int maximum() {
            return MAX_SNAPSHOT;
        }
    }

    public static final class StateHandler implements IMessageHandler<State, IMessage> {
        @Override
        public IMessage onMessage(State message, MessageContext context) {
            if (message.bytes == null) {
                return null;
            }
            PacketHandler.handlePacket(() -> {
                EntityPlayer player = PacketHandler.getPlayer(context);
                // Parts go only to the matching open container; a null player or another window
                // drops them.
                if (player != null && player.field_71070_bA instanceof TestEngineContainer &&
                        player.field_71070_bA.field_75152_c == message.window) {
                    ((TestEngineContainer)player.field_71070_bA).receivePart(message);
                }
            }, context);
            return null;
        }
    }

    static NBTTagCompound decode(byte[] bytes) throws IOException {
        // The read is bounded by 8L * 1024L * 1024L, which is 8 MiB, passed to NBTSizeTracker.
        return CompressedStreamTools.func_152457_a(bytes, new NBTSizeTracker(8L * 1024L * 1024L));
    }

    /**
     * On the wire, window, offset and total go as three ints followed by the raw part bytes. The
     * part length is not written; the reader takes it from the bytes left in the buffer.
     */
    public abstract static class Part implements IMessage {
        int window;
        int offset;
        int total;
        byte[] bytes;

        abstract int maximum();

        @Override
        public void toBytes(ByteBuf out) {
            out.writeInt(window).writeInt(offset).writeInt(total).writeBytes(bytes);
        }

        // Leaves bytes null when the part header or length is invalid.
        @Override
        public void fromBytes(ByteBuf in) {
            // 13 is the 12 header bytes plus at least one payload byte.
            if (in.readableBytes() < 13) {
                return;
            }
            window = in.readInt();
            offset = in.readInt();
            total = in.readInt();
            // A part must start on a PART_SIZE boundary inside total and carry exactly the
            // expected length. Example: total 50000 at offset 49152 must carry 848 bytes.
            if (total <= 0 || total > maximum() || offset < 0 || offset >= total ||
                    offset % PART_SIZE != 0 || in.readableBytes() != Math.min(PART_SIZE, total - offset)) {
                return;
            }
            bytes = new byte[in.readableBytes()];
            in.readBytes(bytes);
        }
    }
}
