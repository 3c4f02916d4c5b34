// Stand-in for FML's SimpleNetworkWrapper: each message crosses as bytes to the other side.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Class<?>, Integer> discriminators = new HashMap<Class<?>, Integer>();
    private final Map<Integer, Registration> registrations = new HashMap<Integer, Registration>();

    public SimpleNetworkWrapper(String name) {
        this.name = name;
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int discriminator, Side side) {
        try {
            // Keyed by discriminator alone, so one discriminator registered for both sides keeps
            // only the later side; FML keeps a handler on each side.
            registrations.put(discriminator, new Registration(create(handler), message, side));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalArgumentException("Cannot create the handler for " + message, failure);
        }
        discriminators.put(message, discriminator);
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        deliver(message, Side.CLIENT, player.client());
    }

    public void sendToServer(IMessage message) {
        EntityPlayer client = Minecraft.func_71410_x().field_71439_g;
        deliver(message, Side.SERVER, client.server());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(IMessage message, Side side, EntityPlayer receiver) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException(message.getClass() + " is not registered on " + name);
        ByteBuf buffer = Unpooled.buffer();
        buffer.writeByte(discriminator);
        message.toBytes(buffer);
        // The handler runs inside the sending call; FML writes the bytes to the connection and
        // handles them later on the other side.
        Registration registration = registrations.get((int) buffer.readByte());
        if (registration.side != side) throw new IllegalStateException(message.getClass() + " is not handled on the " + side + " side");
        try {
            IMessage received = create(registration.message);
            received.fromBytes(buffer);
            IMessage reply = ((IMessageHandler) registration.handler).onMessage(received, new MessageContext(side, receiver));
            if (reply != null) {
                if (side == Side.SERVER) sendTo(reply, (EntityPlayerMP) receiver);
                else deliver(reply, Side.SERVER, receiver.server());
            }
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot create " + registration.message, failure);
        }
    }

    private static <T> T create(Class<T> type) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static final class Registration {
        final IMessageHandler<?, ?> handler;
        final Class<? extends IMessage> message;
        final Side side;

        Registration(IMessageHandler<?, ?> handler, Class<? extends IMessage> message, Side side) {
            this.handler = handler;
            this.message = message;
            this.side = side;
        }
    }
}
