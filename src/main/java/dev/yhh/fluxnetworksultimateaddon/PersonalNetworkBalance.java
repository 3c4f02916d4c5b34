/*
 * Carries one player's personal network balance from the server to that player's client as a
 * single eight-byte long. register has to run before send because it creates the channel and binds
 * the handler for client-side delivery under discriminator 0. The handler passes the value to the
 * proxy's display method through the flux mod's packet helper.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.common.handler.PacketHandler;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public final class PersonalNetworkBalance implements IMessage {
    private static SimpleNetworkWrapper channel;
    /**
     * Balance in FE; the interface caller has already clamped it to the long range with
     * getLongBalance.
     */
    private long energy;

    static void register() {
        channel = NetworkRegistry.INSTANCE.newSimpleChannel("FluxUltPersonal");
        channel.registerMessage(Handler.class, PersonalNetworkBalance.class, 0, Side.CLIENT);
    }

    static void send(EntityPlayerMP player, long energy) {
        PersonalNetworkBalance packet = new PersonalNetworkBalance();
        packet.energy = energy;
        channel.sendTo(packet, player);
    }

    @Override public void toBytes(ByteBuf buffer) { buffer.writeLong(energy); }
    @Override public void fromBytes(ByteBuf buffer) { energy = buffer.readLong(); }

    public static final class Handler implements IMessageHandler<PersonalNetworkBalance, IMessage> {
        /**
         * Returns null, so no reply message is sent back.
         */
        @Override public IMessage onMessage(PersonalNetworkBalance message, MessageContext context) {
            PacketHandler.handlePacket(() -> FluxNetworksUltimateAddon.proxy.showPersonalBalance(message.energy), context);
            return null;
        }
    }
}
